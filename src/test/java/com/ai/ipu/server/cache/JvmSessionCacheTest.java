package com.ai.ipu.server.cache;

import com.ai.ipu.cache.jvm.JCache;
import com.ai.ipu.server.frame.session.ISession;

/** 未设置cache时会话存放在JVM中 */
public class JvmSessionCacheTest extends SessionCacheCase {

	@Override
	protected ISession stored(String sessionId) throws Exception {
		return (ISession) ((JCache) CacheFactory.getCache("SSN_CACHE")).get(sessionId);
	}
}
