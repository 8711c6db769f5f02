/*
 * Wraps one memcached client bound to a named SockIOPool. The constructor configures and starts
 * the pool under the group name, then builds a client on that same name. get and set pass straight
 * through to the client.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.intf.IMemCache;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/**
 * 一个Memcache分组，使用以分组名命名的连接池
 * 
 */
public class MemCache implements IMemCache {
	private MemCachedClient client;

	public MemCache(String group, int initConn, int minConn, int maxConn, int maxIdle, int maintSleep, String[] address,
			int hashingAlg) {
		// getInstance returns the pool registered under this name, so each group keeps its own
		// pool. initialize must run after every setting and before the client is used.
		SockIOPool pool = SockIOPool.getInstance(group);
		pool.setServers(address);
		pool.setInitConn(initConn);
		pool.setMinConn(minConn);
		pool.setMaxConn(maxConn);
		pool.setMaxIdle(maxIdle);
		pool.setMaintSleep(maintSleep);
		pool.setHashingAlg(hashingAlg);
		pool.initialize();
		client = new MemCachedClient(group);
	}

	@Override
	public Object get(String key) {
		return client.get(key);
	}

	@Override
	public boolean set(String key, Object value) {
		return client.set(key, value);
	}
}
