/*
 * A shared session test. It logs in through /mobiledata, visits with the returned SESSION_ID, then
 * checks both the visit reply and the raw stored session. Each subclass selects its cache through
 * configuration and implements stored for that cache.
 */
package com.ai.ipu.server.cache;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.servlet.WebAppServer;
import com.ailk.common.data.IData;

/**
 * 会话缓存：Bean创建的会话被下一个请求找到，并存放在所配置的缓存中（每种cache一个测试类）
 */
public abstract class SessionCacheCase {

	/** 直接从该缓存读取的会话 */
	protected abstract ISession stored(String sessionId) throws Exception;

	@Test
	public void sessionKeptInCache() throws Exception {
		String login = WebAppServer.post("/mobiledata", "action", "login", "data", "{\"USER\":\"x\"}");
		String sessionId = new JSONObject(login).getString("SESSION_ID");
		// This visit succeeds only if the second request finds the session that login created.
		String visit = WebAppServer.post("/mobiledata", "action", "visit", "data", "{\"SESSION_ID\":\"" + sessionId + "\"}");
		assertEquals("x", new JSONObject(visit).get("USER"));
		// Reads the cache directly, so this proves the session really lives in the configured
		// store.
		assertEquals("x", ((IData) stored(sessionId).getContextData()).getString("USER"));
	}
}
