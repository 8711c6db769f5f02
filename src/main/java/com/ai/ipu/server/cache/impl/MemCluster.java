/*
 * Sends writes to every listed group and reads from the first group that holds a non-null value.
 * Each group is looked up through MemCacheFactory on every call.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.MemCacheFactory;
import com.ai.ipu.server.cache.intf.IMemCache;

/**
 * Memcache分组集群：写入每个分组，从第一个有值的分组读取
 * 
 */
public class MemCluster implements IMemCache {
	private String[] groups;

	public MemCluster(String... groups) {
		this.groups = groups;
	}

	@Override
	public Object get(String key) {
		for (String group : groups) {
			Object value = MemCacheFactory.getCache(group).get(key);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	@Override
	public boolean set(String key, Object value) {
		boolean result = true;
		for (String group : groups) {
			// The set call sits before && result, so one failed group never skips the remaining
			// writes. The result is true only if every group succeeded, and also true when no
			// groups were given.
			result = MemCacheFactory.getCache(group).set(key, value) && result;
		}
		return result;
	}
}
