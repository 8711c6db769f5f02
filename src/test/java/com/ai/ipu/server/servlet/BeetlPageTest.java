/*
 * Switches the engine setting to beetl and checks that the BeetlPage template renders the posted
 * NAME, plus configured values, into exactly the expected HTML.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BeetlPageTest {

	@Test
	public void beetlRendersPage() throws Exception {
		WebAppServer.setConfig("engine", "beetl");
		String html = new String(WebAppServer.postBytes("/mobile", null, "action", "BeetlPage", "data", "{\"NAME\":\"Ann\"}"), "UTF-8");
		assertEquals("<p>Ann|TestApp|false|BeetlPage</p>", html);
	}
}
