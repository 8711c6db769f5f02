/*
 * Builds memcached pools, one per group, from memcache.properties when the class loads, and serves
 * them by group name. It also builds and keeps cluster objects that span several groups. The
 * static block collects group names from every property key, reads pool settings per group with
 * defaults, and registers a MemCache for each group that has a cluster list. A failure while
 * loading is logged, and the map keeps the groups registered before it. getCluster keys each
 * cluster by the printed name array, so the same names in another order make a separate cluster.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.server.cache.impl.MemCache;
import com.ai.ipu.server.cache.impl.MemCluster;
import com.ai.ipu.server.cache.intf.IMemCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 缓存工厂，负责生池,管理并实例化指定的缓存。
 * 
 * 
 */
public class MemCacheFactory {
	private static final Logger LOG = Logger.getLogger(MemCacheFactory.class);
	// 缓存容器
	private static Map<String, IMemCache> caches = new ConcurrentHashMap<>();
	// Memcache配置文件位置
	private static final String MEMCACHE_PROPERTIES = "memcache.properties";
	static {
		InputStream ins = null;
		try {
			ins = CacheFactory.class.getClassLoader().getResourceAsStream(MEMCACHE_PROPERTIES);
			if (null == ins) {
				// A missing file lands in the catch below, leaving caches empty, so getCache then
				// logs and returns null for any name.
				throw new FileNotFoundException(MEMCACHE_PROPERTIES);
			}
			Properties props = new Properties();
			props.load(ins);
			Set<String> groups = getGroups(props);
			for (String group : groups) {
				// Keys follow memcache.<group>.<setting>. For example,
				// memcache.session.max_conn=30 gives group "session" a max of 30, and unset
				// settings take the defaults written here.
				int hashing_alg = Integer.parseInt(props.getProperty("memcache." + group + ".hashing_alg", "0"));
				String init_conn = props.getProperty("memcache." + group + ".init_conn", "5");
				String min_conn = props.getProperty("memcache." + group + ".min_conn", "5");
				String max_conn = props.getProperty("memcache." + group + ".max_conn", "20");
				String max_idle = props.getProperty("memcache." + group + ".max_idle", "60000");
				String maint_sleep = props.getProperty("memcache." + group + ".maint_sleep", "30");
				String cluster = props.getProperty("memcache." + group + ".cluster");
				// StringUtils.split returns null for a null input, so a group without a cluster
				// entry is logged and skipped.
				String[] address = StringUtils.split(cluster, ',');
				if (address == null) {
					LOG.error("memcache.properties缺少memcache." + group + ".cluster");
					continue;
				}
				// Sorting makes the address order passed to MemCache independent of the order
				// written in the file.
				Arrays.sort(address);
				IMemCache cache = new MemCache(group, Integer.parseInt(init_conn), Integer.parseInt(min_conn), Integer.parseInt(max_conn), Integer.parseInt(max_idle),
						Integer.parseInt(maint_sleep), address, hashing_alg);
				LOG.info("Memcached连接初始化成功，分组组名:" + group);
				caches.put(group, cache);
			}
		} catch (Exception e) {
			// A bad number in any setting throws out of the loop, so groups not yet reached are
			// not registered.
			LOG.error(e.getMessage());
		} finally {
			if (null != ins) {
				try {
					ins.close();
				} catch (IOException e) {
					LOG.error(e.getMessage());
				}
			}
		}

	}

	// 防止外部new的私有化
	private MemCacheFactory() {
	}

	/**
	 * 按分组名获取Memcache缓存，不存在时记录错误并返回null
	 * 
	 * @param cacheName 分组名，与配置文件中memcache.分组名.xxx一致
	 * @return
	 */
	public static IMemCache getCache(String cacheName) {
		IMemCache cache = caches.get(cacheName);
		if (null == cache) {
			LOG.error("缓存池中没有可用的连接cacheName=" + cacheName + "，请确认缓存地址是否配置正确、缓存是否开启!");
		}
		// For an unknown group this returns null after logging.
		return caches.get(cacheName);
	}

	private static Set<String> getGroups(Properties props) {
		Set<String> groups = new HashSet<>();
		Set<String> keys = props.stringPropertyNames();
		for (String key : keys) {
			// Any key's second dot-separated part counts as a group, whether or not the key starts
			// with "memcache". Keys with fewer than two parts are logged and skipped.
			String[] items = StringUtils.split(key, '.');
			if (items.length < 2) {
				LOG.error("memcache.properties格式有误！ " + key);
				continue;
			}
			groups.add(items[1]);
		}
		return groups;
	}

	private static Map<String, IMemCache> cacheCluster = new ConcurrentHashMap<String, IMemCache>();

	public static IMemCache getCluster(String... cacheNames) {
		// For example, ("session_cache1", "session_cache2") gives the key "[session_cache1,
		// session_cache2]".
		String key = Arrays.toString(cacheNames);
		IMemCache cluster = cacheCluster.get(key);
		if (null == cluster) {
			if (null != cacheCluster.get(key)) {
				return cacheCluster.get(key);
			} else {
				cluster = getCluster(cluster, key, cacheNames);
			}
		}
		return cacheCluster.get(key);
	}

	private static IMemCache getCluster(IMemCache existing, String key, String... cacheNames) {
		IMemCache cluster = existing;
		// The check is repeated under the class lock, so two threads that missed together create
		// only one MemCluster per key.
		synchronized (MemCacheFactory.class) {
			cluster = cacheCluster.get(key);
			if (null == cluster) {
				cluster = new MemCluster(cacheNames);
				cacheCluster.put(key, cluster);
				if (LOG.isInfoEnabled()) {
					LOG.info("初始化缓存集群" + key + "成功");
				}
			}
		}
		return cacheCluster.get(key);
	}
}
