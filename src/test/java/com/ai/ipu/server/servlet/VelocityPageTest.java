/*
 * Switches the engine setting to velocity and checks that VelocityPage renders with the data and
 * the app values. It also checks that a missing template gives a page naming the template's path.
 * The engine setting is not reset afterwards.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VelocityPageTest {

	@Test
	public void velocityRendersPageAsFirstEngine() throws Exception {
		WebAppServer.setConfig("engine", "velocity");
		String html = new String(WebAppServer.postBytes("/mobile", null, "action", "VelocityPage", "data", "{\"NAME\":\"Ann\"}"), "UTF-8");
		assertEquals("<p>Ann|TestApp|false|VelocityPage</p>", html);
		// 模板不存在：由DefaultExceptionHandler.pageError输出异常信息
		html = new String(WebAppServer.postBytes("/mobile", null, "action", "MissingPage"), "UTF-8");
		assertTrue(html, html.contains("template/missing.html"));
	}
}
