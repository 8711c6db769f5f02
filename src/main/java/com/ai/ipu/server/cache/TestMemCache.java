/*
 * Manual driver for the memcache factory. main reads KEY0 and KEY1 from the session_cache group
 * 10000 times, pausing 2 seconds between rounds and logging the values at debug level. The other
 * helpers fill and read a cluster of session_cache1 and session_cache2, and testSpending times the
 * cluster read through SpendingTest.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.server.cache.intf.IMemCache;

import org.apache.log4j.Logger;

@NonJavaDoc
class TestMemCache {
	private static final Logger LOG = Logger.getLogger(TestMemCache.class);

	public static void main(String[] args) {
		int counter = 2;
		for (int i = 0; i < 10000; i++) {
			testMemcache(counter);
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				LOG.error("InterruptedException", e);
			}
		}

	}

	static void testSpending() {
		new SpendingTest() {

			@Override
			protected int run() {
				int counter = 2;
				testCluster(counter);
				return counter;
			}
		}.exec();

	}

	static void testMemcache(int counter) {
		IMemCache cache = MemCacheFactory.getCache("session_cache");
		for (int i = 0; i < counter; i++) {
			LOG.debug(cache.get("KEY" + i));
		}
	}

	static void initCluster(int counter) {
		// The names and their order match testCluster, so both helpers share one cached cluster.
		IMemCache cache = MemCacheFactory.getCluster("session_cache1", "session_cache2");
		for (int i = 0; i < counter; i++) {
			cache.set("KEY" + i, i);
		}
	}

	static void testCluster(int counter) {
		IMemCache cache = MemCacheFactory.getCluster("session_cache1", "session_cache2");
		for (int i = 0; i < counter; i++) {
			LOG.debug(cache.get("KEY" + i));
		}
	}
}
