/*
 * With productType set to boot, the EchoPage template and its partial are read from classpath
 * static resources, as the boot markers in the expected HTML show.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootPageTest {

	@Test
	public void templateAndPartialFromClassPath() throws Exception {
		WebAppServer.setConfig("productType", "boot");
		String html = new String(WebAppServer.postBytes("/mobile", null, "action", "EchoPage", "data", "{\"NAME\":\"Ann\"}"), "UTF-8");
		assertEquals("<p boot>Ann</p><i>boot part</i>", html);
	}
}
