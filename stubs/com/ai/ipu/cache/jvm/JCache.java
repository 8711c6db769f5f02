/*
 * Stand-in for the framework cache library (com.ai.ipu.cache, not served by any registry): a cache
 * held in this JVM.
 */
package com.ai.ipu.cache.jvm;

import com.ai.ipu.cache.ICache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JCache implements ICache {
	private Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

	@Override
	public Object get(String key) {
		return cache.get(key);
	}

	@Override
	public void put(String key, Object value) {
		cache.put(key, value);
	}

	@Override
	public void remove(String key) {
		cache.remove(key);
	}
}
