/*
 * Stand-in for the framework cache library (com.ai.ipu.cache, not served by any registry): a named
 * key-value cache.
 */
package com.ai.ipu.cache;

public interface ICache {
	Object get(String key) throws Exception;

	void put(String key, Object value) throws Exception;

	void remove(String key) throws Exception;
}
