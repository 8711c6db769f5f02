package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class DataServletTest {

	@Test
	public void getVersionAnswersServerConfig() throws Exception {
		JSONObject version = new JSONObject(WebAppServer.post("/mobiledata", "action", "getVersion"));
		assertEquals("0", version.get("X_RESULTCODE"));
		assertEquals("2.3", version.get("clientVersion"));
		assertEquals("false", version.get("isForceUpdate"));
		assertEquals("false", version.get("productMode"));
		assertEquals("7", version.get("resourceVersion"));
	}
}
