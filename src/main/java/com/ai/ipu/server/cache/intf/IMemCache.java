/*
 * A minimal key/value contract shared by single memcached groups and clusters of groups.
 */
package com.ai.ipu.server.cache.intf;

/**
 * Memcache缓存
 * 
 */
public interface IMemCache {
	Object get(String key);

	boolean set(String key, Object value);
}
