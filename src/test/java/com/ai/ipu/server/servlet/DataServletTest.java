/*
 * End-to-end tests of the /mobiledata endpoint through WebAppServer. They cover version info,
 * result fields added to bean answers, server pages and count servers, plugin download limits,
 * DES-encrypted exchange, error codes, sessions with sub-contexts and timeout, adapter defaults,
 * and pages opened from beans. Settings changed inside a test are reset in finally, so later tests
 * see the defaults.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.server.config.AdapterConfig;
import com.ai.ipu.server.config.CountServerConfig;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DataServletTest {

	/**
	 * Posts alternating name/value pairs and parses the reply as a JSON object.
	 */
	private static JSONObject call(String... params) throws Exception {
		return new JSONObject(WebAppServer.post("/mobiledata", params));
	}

	@Test
	public void getVersionAnswersServerConfig() throws Exception {
		// getVersion is answered from server configuration, with every value returned as a string.
		JSONObject version = call("action", "getVersion");
		assertEquals("0", version.get("X_RESULTCODE"));
		assertEquals("2.3", version.get("clientVersion"));
		assertEquals("false", version.get("isForceUpdate"));
		assertEquals("false", version.get("productMode"));
		assertEquals("7", version.get("resourceVersion"));
	}

	@Test
	public void beanResultsCarryResultCodeInfoAndCount() throws Exception {
		// A single map result gets X_RESULTCODE 0, X_RESULTINFO OK and X_RECORDNUM 1 added beside
		// its own keys. Nested maps and arrays survive the round trip.
		JSONObject data = call("action", "echo", "data", "{\"A\":\"1\",\"B\":{\"C\":[1,2]}}");
		assertEquals("1", data.get("A"));
		assertEquals(2, data.getJSONObject("B").getJSONArray("C").length());
		assertEquals("0", data.get("X_RESULTCODE"));
		assertEquals("OK", data.get("X_RESULTINFO"));
		assertEquals(1, data.get("X_RECORDNUM"));
		// Without data the echoed map is empty, so the info is NULL and the count is 0.
		JSONObject empty = call("action", "echo");
		assertEquals("NULL", empty.get("X_RESULTINFO"));
		assertEquals(0, empty.get("X_RECORDNUM"));
		// A list answer stays an array. The first row carries the result code and the row count, 2
		// here, while the second row still has its ROW value.
		JSONArray list = new JSONArray(WebAppServer.post("/mobiledata", "action", "list"));
		assertEquals(2, list.getJSONObject(0).get("X_RECORDNUM"));
		assertEquals("0", list.getJSONObject(0).get("X_RESULTCODE"));
		assertEquals(2, list.getJSONObject(1).get("ROW"));
	}

	@Test
	public void serverPagesAndCountServers() throws Exception {
		// Each page name maps to its template path and its data action.
		JSONObject pages = call("action", "getServerPage");
		assertEquals("template/echo.html", pages.getJSONObject("EchoPage").get("template"));
		assertEquals("echo", pages.getJSONObject("EchoPage").get("data"));
		JSONObject servers = call("action", "getCountServers").getJSONObject("count_servers");
		// Two servers are configured. Weights come back as strings keyed by server URL.
		assertEquals(2, servers.length());
		assertEquals("3", servers.get("http://127.0.0.1:8081/count"));
		assertEquals("1", CountServerConfig.getWeight("http://127.0.0.1:8082/count"));
	}

	@Test
	public void pluginDownloadStaysUnderWebRoot() throws Exception {
		// A path inside the web root returns the raw bytes of the file.
		byte[] plugin = WebAppServer.postBytes("/mobiledata", null, "action", "dynamicPluginDownload", "data",
				"{\"FILE_PATH\":\"plugin/p.bin\"}");
		assertArrayEquals(Files.readAllBytes(new File("src/test/webapp/plugin/p.bin").toPath()), plugin);
		// A path that climbs out with .. is refused with code -1 and a file-not-found message.
		JSONObject refused = call("action", "dynamicPluginDownload", "data", "{\"FILE_PATH\":\"../pom.xml\"}");
		assertEquals("-1", refused.get("X_RESULTCODE"));
		assertTrue(refused.getString("X_RESULTINFO").startsWith("文件不存在"));
	}

	@Test
	public void encryptedExchange() throws Exception {
		// The key parameter value is derived from the plain DES key, and replies are encrypted
		// with that same DES key.
		String key = WebAppServer.clientKey("k3y5ecrt");
		SecretKey desKey = DES.getKey("k3y5ecrt");

		// The reply is encrypted JSON holding the resource key under KEY.
		String resKey = WebAppServer.post("/mobiledata", "action", "getResKey", "key", key);
		assertEquals("r3sK3y07", new JSONObject(DES.decryptString(desKey, resKey)).get("KEY"));

		// Request data is DES-encrypted with the client key, and the secret action's reply is
		// encrypted the same way.
		String data = DES.encryptString(desKey, "{\"A\":\"secret\"}");
		String answer = WebAppServer.post("/mobiledata", "action", "secret", "key", key, "data", data);
		assertEquals("secret", new JSONObject(DES.decryptString(desKey, answer)).get("A"));
		// 未配置encrypt的action不解密
		assertEquals("-1", call("action", "echo", "key", key, "data", data).get("X_RESULTCODE"));

		// With productMode true, echo accepts the same encrypted data and answers with the
		// decrypted field. The mode is switched back in finally.
		WebAppServer.setConfig("productMode", "true");
		try {
			assertEquals("secret", call("action", "echo", "key", key, "data", data).get("A"));
		} finally {
			WebAppServer.setConfig("productMode", "false");
		}
	}

	@Test
	public void errorsAnswerCodeAndMessage() throws Exception {
		// A plain Exception thrown by the bean gives code -1 and its own message.
		JSONObject failed = call("action", "fail");
		assertEquals("-1", failed.get("X_RESULTCODE"));
		assertEquals("bean failed", failed.get("X_RESULTINFO"));
		// Without SESSION_ID the session check answers -100. An unknown action without a session
		// also gets -100, because it fails that check before the action lookup.
		JSONObject noSession = call("action", "visit");
		assertEquals("-100", noSession.get("X_RESULTCODE"));
		assertEquals("会话ID为空,请联系管理员", noSession.get("X_RESULTINFO"));
		assertEquals("-100", call("action", "unknown").get("X_RESULTCODE"));
		String sessionId = login("tom");
		// With a valid session, the unknown action fails with -1 and a message beginning with the
		// action's name.
		JSONObject unknown = call("action", "unknown", "data", "{\"SESSION_ID\":\"" + sessionId + "\"}");
		assertEquals("-1", unknown.get("X_RESULTCODE"));
		assertTrue(unknown.getString("X_RESULTINFO").startsWith("unknown"));
	}

	private static String login(String user) throws Exception {
		return call("action", "login", "data", "{\"USER\":\"" + user + "\"}").getString("SESSION_ID");
	}

	/**
	 * APP_ID selects the context: an empty value means the main one, and app1 means the
	 * sub-context.
	 */
	private static JSONObject visit(String sessionId, String appId) throws Exception {
		return call("action", "visit", "data", "{\"SESSION_ID\":\"" + sessionId + "\",\"APP_ID\":\"" + appId + "\"}");
	}

	@Test
	public void sessionsAndContextData() throws Exception {
		String sessionId = login("tom");
		assertEquals("tom", visit(sessionId, "").get("USER"));
		// The second visit sees VISITS 1, written back after the first visit.
		assertEquals(1, visit(sessionId, "").get("VISITS"));
		// Prefixing 0 makes an unknown session ID, which is answered with -100.
		assertEquals("-100", visit("0" + sessionId, "").get("X_RESULTCODE"));

		// subContext attaches app1 to the session. Its context ID is the session ID, an
		// underscore, and the app ID.
		JSONObject sub = call("action", "subContext", "data", "{\"SESSION_ID\":\"" + sessionId + "\",\"APP_ID\":\"app1\"}");
		assertEquals(sessionId + "_app1", sub.get("SUB_CONTEXT_ID"));
		// The sub-context keeps its own data: it has no USER from login and counts VISITS
		// separately. The main context, visited twice before, then reports 2.
		assertFalse(visit(sessionId, "app1").has("USER"));
		assertEquals(1, visit(sessionId, "app1").get("VISITS"));
		assertEquals(2, visit(sessionId, "").get("VISITS"));

		// After logout, both the main context and the app1 sub-context fail.
		call("action", "logout", "data", "{\"SESSION_ID\":\"" + sessionId + "\"}");
		assertEquals("会话对象为空,请重新登录", visit(sessionId, "").get("X_RESULTINFO"));
		assertEquals("-100", visit(sessionId, "app1").get("X_RESULTCODE"));

		String timedOut = login("ann");
		// A timeout of 0 makes the just-created session expire at once. The expired session is
		// removed, so the next visit reports an empty session even after the timeout is restored.
		WebAppServer.setConfig("sessionTimeout", "0");
		try {
			assertEquals("登陆超时,请重新登录", visit(timedOut, "").get("X_RESULTINFO"));
		} finally {
			WebAppServer.setConfig("sessionTimeout", "1800");
		}
		assertEquals("会话对象为空,请重新登录", visit(timedOut, "").get("X_RESULTINFO"));
	}

	@Test
	public void adapterDefaultAnswersWithoutBean() throws Exception {
		// adapted has no bean, so the adapter's default answer comes back. Adapter entries print
		// as three @-separated fields.
		assertEquals("default", call("action", "adapted").get("ANSWER"));
		assertEquals("adapted action", AdapterConfig.getDesc("adapted"));
		assertEquals("USER@USER_ID@string", AdapterConfig.getRequestAdapter("adapted").get(0).toString());
		assertEquals("NAME@NAME@int", AdapterConfig.getResponseAdapter("adapted").get(0).toString());
	}

	@Test
	public void beanOpensPagesAndInvokesLocally() throws Exception {
		// A data action that opens a page returns HTML instead of JSON, starting with the rendered
		// template and its partial.
		String page = WebAppServer.post("/mobiledata", "action", "page", "data", "{\"NAME\":\"Ann\"}");
		assertTrue(page, page.startsWith("<p>Ann||TestApp|false|EchoPage</p><i>part Ann</i>"));
		String template = WebAppServer.post("/mobiledata", "action", "page", "data", "{\"NAME\":\"Bob\",\"MODE\":\"template\"}");
		assertTrue(template, template.startsWith("<p>Bob||TestApp|false|EchoPage</p>"));
		JSONObject local = call("action", "local", "data", "{\"A\":\"1\"}");
		assertEquals("1", local.get("A"));
		// WEB_ROOT is the canonical test web root with a trailing slash.
		assertEquals(new File("src/test/webapp").getCanonicalPath() + "/", local.get("WEB_ROOT"));
	}
}
