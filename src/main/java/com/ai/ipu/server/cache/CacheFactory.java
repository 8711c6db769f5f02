/*
 * Hands out named caches, building each one on its first request and keeping it in a synchronized
 * map for later calls. The public getCache does an unlocked lookup first. Only on a miss does it
 * enter the private overload, which looks again under the class lock so that two racing callers
 * build one instance. The kind of cache comes from the "cache" setting read by createCache.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.cache.ICache;
import com.ai.ipu.cache.jvm.JCache;
import com.ai.ipu.server.config.MobileConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 缓存工厂,负责生池,管理并实例化指定的缓存。
 * 
 * 
 */
public class CacheFactory {
	private static final Logger LOG = Logger.getLogger(CacheFactory.class);
	// 缓存容器
	private static Map<String, ICache> caches = Collections.synchronizedMap(new HashMap<String, ICache>());
	// Memcache配置文件位置
	private static final String MEMCACHE_PROPERTIES = "memcache.properties";
	// memcache
	private static final String MEMCACHE_XML = "memcache.xml";

	/**
	 * 按名称获取缓存，不存在时根据配置创建
	 * 
	 * @param cacheName 缓存名称
	 * @return
	 * @throws Exception
	 */
	public static ICache getCache(String cacheName) throws Exception {
		ICache cache = caches.get(cacheName);
		if (null == cache) {
			// cache is still null here, so the overload's first argument carries nothing; the
			// overload does its own lookup.
			cache = getCache(cache, cacheName);
		}
		return cache;
	}

	private static ICache createCache(String cacheName) throws Exception {
		// An absent "cache" entry reads as "jvm". "redis" and "mem" (with only memcache.xml on the
		// classpath) use the library factory; cases that fall through the checks get a new JCache.
		String cache = MobileConfig.getValue("cache", "jvm");
		if (cache.equals("mem")) {
			if (FileUtil.checkFileInClasspath(MEMCACHE_PROPERTIES)) {
				return null;
			} else if (!FileUtil.checkFileInClasspath(MEMCACHE_PROPERTIES) && FileUtil.checkFileInClasspath(MEMCACHE_XML)) {
				return com.ai.ipu.cache.CacheFactory.getCache(com.ai.ipu.cache.CacheFactory.CacheType.wadeMem, cacheName);
			}
		} else if (cache.equals("redis")) {
			return com.ai.ipu.cache.CacheFactory.getCache(com.ai.ipu.cache.CacheFactory.CacheType.redis, cacheName);
		}
		return new JCache();
	}

	private static ICache getCache(ICache existing, String cacheName) throws Exception {
		ICache cache = existing;
		// Looking again inside the lock stops two threads that both missed the unlocked lookup
		// from creating two caches for one name.
		synchronized (CacheFactory.class) {
			cache = caches.get(cacheName);
			if (cache != null) {
				return cache;
			}
			cache = createCache(cacheName);
			caches.put(cacheName, cache);
			if (LOG.isInfoEnabled()) {
				LOG.info("初始化缓存" + cacheName + "成功");
			}
		}
		return cache;
	}

}
