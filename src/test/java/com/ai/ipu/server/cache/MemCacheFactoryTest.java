/*
 * Exercises MemCacheFactory against running memcached groups. It covers set/get on a single group,
 * writes through a two-group cluster, null for an unknown group, and that cache=mem gives no
 * session cache from CacheFactory.
 */
package com.ai.ipu.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ai.ipu.server.cache.intf.IMemCache;
import com.ai.ipu.server.servlet.WebAppServer;

/**
 * memcache.properties（src/test/memcache，单独的surefire执行）中的分组
 */
public class MemCacheFactoryTest {

	@Test
	public void groupsSetAndGetThroughMemcached() {
		// The nanoTime suffix gives each run a fresh key, so values left by earlier runs cannot
		// satisfy the assertions.
		String key = "KEY" + System.nanoTime();
		IMemCache cache = MemCacheFactory.getCache("session_cache");
		assertTrue(cache.set(key, 1));
		// The stored Integer 1 comes back as an Integer, so the Object overload of assertEquals
		// matches it.
		assertEquals(1, cache.get(key));
		assertNull(MemCacheFactory.getCache("unknown"));
	}

	@Test
	public void clusterSetsOnEveryGroup() {
		String key = "CLUSTER" + System.nanoTime();
		// set returns true only if both groups accepted the write. Each group is then read on its
		// own to show that both hold the value.
		assertTrue(MemCacheFactory.getCluster("session_cache1", "session_cache2").set(key, "v"));
		assertEquals("v", MemCacheFactory.getCache("session_cache1").get(key));
		assertEquals("v", MemCacheFactory.getCache("session_cache2").get(key));
		assertEquals("v", MemCacheFactory.getCluster("session_cache1", "session_cache2").get(key));
	}

	/** memcache.properties存在时，cache为mem不提供会话缓存 */
	@Test
	public void memCacheSettingGivesNoCache() throws Exception {
		WebAppServer.setConfig("cache", "mem");
		assertNull(CacheFactory.getCache("SSN_CACHE"));
	}
}
