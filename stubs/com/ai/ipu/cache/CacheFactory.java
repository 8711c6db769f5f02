/*
 * Stand-in for the framework cache library (com.ai.ipu.cache, not served by any registry): caches
 * kept in redis (Jedis, address from the class-path redis.properties: host, port) or in memcached
 * (Memcached-Java-Client, servers from the class-path memcache.xml: <memcache><server
 * address="host:port"/></memcache>). Values are stored as serialized Java objects; keys are
 * prefixed with the cache name.
 */
package com.ai.ipu.cache;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.common.xml.Dom4jHelper;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.JedisPooled;

public class CacheFactory {
	public enum CacheType {
		redis, wadeMem
	}

	private static JedisPooled jedis;

	public static ICache getCache(CacheType type, String name) throws Exception {
		if (type == CacheType.redis) {
			return new RedisCache(getJedis(), name);
		}
		return new MemCache(name);
	}

	private static synchronized JedisPooled getJedis() throws Exception {
		if (jedis == null) {
			Map<String, String> props = new PropertiesHelper("redis.properties").getProMap();
			jedis = new JedisPooled(props.get("host"), Integer.parseInt(props.get("port")));
		}
		return jedis;
	}

	private static class RedisCache implements ICache {
		private JedisPooled jedis;
		private String prefix;

		RedisCache(JedisPooled jedis, String name) {
			this.jedis = jedis;
			this.prefix = name + ":";
		}

		private byte[] key(String key) {
			return (prefix + key).getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public Object get(String key) throws Exception {
			byte[] value = jedis.get(key(key));
			if (value == null) {
				return null;
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(value))) {
				return in.readObject();
			}
		}

		@Override
		public void put(String key, Object value) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(value);
			}
			jedis.set(key(key), bytes.toByteArray());
		}

		@Override
		public void remove(String key) {
			jedis.del(key(key));
		}
	}

	private static class MemCache implements ICache {
		private MemCachedClient client;
		private String prefix;

		@SuppressWarnings("unchecked")
		MemCache(String name) throws Exception {
			SockIOPool pool = SockIOPool.getInstance(name);
			if (!pool.isInitialized()) {
				Dom4jHelper helper = new Dom4jHelper(CacheFactory.class.getClassLoader().getResourceAsStream("memcache.xml"));
				List<String> servers = new ArrayList<String>();
				for (Object list : helper.getAll().values()) {
					for (Map<String, Object> server : (List<Map<String, Object>>) list) {
						servers.add((String) ((Map<String, Object>) server.get("server_attr")).get("address"));
					}
				}
				pool.setServers(servers.toArray(new String[servers.size()]));
				pool.initialize();
			}
			this.client = new MemCachedClient(name);
			this.prefix = name + ":";
		}

		@Override
		public Object get(String key) {
			return client.get(prefix + key);
		}

		@Override
		public void put(String key, Object value) {
			client.set(prefix + key, value);
		}

		@Override
		public void remove(String key) {
			client.delete(prefix + key);
		}
	}
}
