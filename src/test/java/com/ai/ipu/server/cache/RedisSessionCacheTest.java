package com.ai.ipu.server.cache;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.junit.BeforeClass;

import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.servlet.WebAppServer;

import redis.clients.jedis.Jedis;

/** cache为redis时会话存放在redis中（redis.properties） */
public class RedisSessionCacheTest extends SessionCacheCase {

	@BeforeClass
	public static void setUp() throws Exception {
		WebAppServer.setConfig("cache", "redis");
	}

	@Override
	protected ISession stored(String sessionId) throws Exception {
		// try-with-resources closes the Jedis connection even if reading or deserializing fails.
		try (Jedis jedis = new Jedis("127.0.0.1", 6380)) {
			// The key is SSN_CACHE: plus the ID, as UTF-8 bytes. The value is a Java-serialized
			// session, rebuilt here with ObjectInputStream.
			byte[] value = jedis.get(("SSN_CACHE:" + sessionId).getBytes("UTF-8"));
			return (ISession) new ObjectInputStream(new ByteArrayInputStream(value)).readObject();
		}
	}
}
