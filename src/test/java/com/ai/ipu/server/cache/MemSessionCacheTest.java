/*
 * Runs the shared session test with cache=mem, reading the stored session back through a separate
 * memcached pool.
 */
package com.ai.ipu.server.cache;

import org.junit.BeforeClass;

import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.servlet.WebAppServer;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/** cache为mem时会话存放在memcached中（memcache.xml） */
public class MemSessionCacheTest extends SessionCacheCase {

	@BeforeClass
	public static void setUp() throws Exception {
		WebAppServer.setConfig("cache", "mem");
	}

	@Override
	protected ISession stored(String sessionId) throws Exception {
		SockIOPool pool = SockIOPool.getInstance("check");
		pool.setServers(new String[] { "127.0.0.1:11212" });
		pool.initialize();
		return (ISession) new MemCachedClient("check").get("SSN_CACHE:" + sessionId);
	}
}
