/*
 * Stand-in for the framework base library's thread-local registry (com.ai.ipu.basic, not served
 * by any registry): one ThreadLocal per name, so values can be cleared by name or all at once at
 * the end of a request.
 */
package com.ai.ipu.basic.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadLocalManager {
	private static final Map<String, ThreadLocal<?>> THREAD_LOCALS = new ConcurrentHashMap<String, ThreadLocal<?>>();

	@SuppressWarnings("unchecked")
	public static <T> ThreadLocal<T> getThreadLocal(String name, Class<T> type) {
		ThreadLocal<?> threadLocal = THREAD_LOCALS.get(name);
		if (threadLocal == null) {
			synchronized (THREAD_LOCALS) {
				threadLocal = THREAD_LOCALS.get(name);
				if (threadLocal == null) {
					threadLocal = new ThreadLocal<T>();
					THREAD_LOCALS.put(name, threadLocal);
				}
			}
		}
		return (ThreadLocal<T>) threadLocal;
	}

	public static void remove(String name) {
		ThreadLocal<?> threadLocal = THREAD_LOCALS.get(name);
		if (threadLocal != null) {
			threadLocal.remove();
		}
	}

	public static void removes() {
		for (ThreadLocal<?> threadLocal : THREAD_LOCALS.values()) {
			threadLocal.remove();
		}
	}
}
