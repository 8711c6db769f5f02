/*
 * Runs the shared session test without a cache setting, reading sessions straight from the in-JVM
 * cache named SSN_CACHE. It also checks that concurrent first requests for one cache name all get
 * the same instance.
 */
package com.ai.ipu.server.cache;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.cache.ICache;
import com.ai.ipu.cache.jvm.JCache;
import com.ai.ipu.server.frame.session.ISession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** 未设置cache时会话存放在JVM中 */
public class JvmSessionCacheTest extends SessionCacheCase {

	@Override
	protected ISession stored(String sessionId) throws Exception {
		// The cast assumes the in-JVM implementation is in use. Here sessions are keyed by the
		// bare ID, without the SSN_CACHE: prefix used by the redis and memcached tests.
		return (ISession) ((JCache) CacheFactory.getCache("SSN_CACHE")).get(sessionId);
	}

	/** 多个线程同时首次取同名缓存，得到同一个实例 */
	@Test
	public void concurrentFirstCallsShareOneCache() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(8);
		// All eight tasks wait on this latch and are released together after submission, so their
		// first getCache calls overlap.
		CountDownLatch start = new CountDownLatch(1);
		List<Future<ICache>> calls = new ArrayList<Future<ICache>>();
		for (int i = 0; i < 8; i++) {
			calls.add(pool.submit(() -> {
				start.await();
				return CacheFactory.getCache("SHARED");
			}));
		}
		start.countDown();
		Set<ICache> caches = new HashSet<ICache>();
		for (Future<ICache> call : calls) {
			caches.add(call.get());
		}
		pool.shutdown();
		// A single distinct cache among the eight results means no thread ended up with a cache of
		// its own.
		assertEquals(1, caches.size());
	}
}
