/*
 * Posts form requests to /mobile on the embedded server and compares the rendered pages. With no
 * action, the index page comes back. EchoPage fills its template from the data JSON, cookies and
 * app values. The data can also arrive URL-encoded, or DES-encrypted with the DES key RSA-wrapped.
 * ContextPage shows that isContext decides whether a failing data call is made.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.basic.cipher.DES;

import java.net.URLEncoder;

import org.junit.Test;

public class PageServletTest {

	private static String page(String cookie, String... params) throws Exception {
		return new String(WebAppServer.postBytes("/mobile", cookie, params), "UTF-8");
	}

	@Test
	public void indexPageWithoutAction() throws Exception {
		assertEquals("<html>Index</html>", page(null));
	}

	@Test
	public void templateFilledWithDataMobileAndCookies() throws Exception {
		// The C cookie uses a %uXXXX escape; the expected output shows it unescaped, and the NAME
		// cookie does not override the NAME in data.
		String html = page("C=%u4E2D%20x; NAME=cookie", "action", "EchoPage", "data",
				"{\"NAME\":\"Ann\",\"PARTIAL\":\"<b>{%NAME%}</b>\"}");
		// PARTIAL holds a template fragment that is itself filled with NAME, which yields
		// `<b>Ann</b>`.
		assertEquals("<p>Ann|中 x|TestApp|false|EchoPage</p><i>part Ann</i><b>Ann</b>\n", html);
	}

	@Test
	public void encodedEncryptedAndContextData() throws Exception {
		// The data is URL-encoded here and encoded again by postBytes. After form decoding the
		// server still holds it encoded once, and isEncode tells it to decode that. The & in the
		// name comes out as &amp;.
		String encoded = URLEncoder.encode("{\"NAME\":\"A&B\"}", "UTF-8");
		assertTrue(page(null, "action", "EchoPage", "isEncode", "true", "data", encoded).startsWith("<p>A&amp;B|"));
		String data = DES.encryptString(DES.getKey("pagekey1"), "{\"NAME\":\"Sec\"}");
		String key = WebAppServer.clientKey("pagekey1");
		// key carries the DES key RSA-encrypted with the public half of private_key; the server
		// must recover it before it can decrypt data.
		assertTrue(page(null, "action", "EchoPage", "key", key, "data", data).startsWith("<p>Sec|"));
		// ContextPage的数据接口会失败：isContext为true时不调用
		assertTrue(page(null, "action", "ContextPage", "isContext", "true", "data", "{\"NAME\":\"Ctx\"}").startsWith("<p>Ctx|"));
		// Without isContext, the data call fails and its message "bean failed" is the whole
		// response.
		assertEquals("bean failed", page(null, "action", "ContextPage", "data", "{\"NAME\":\"Ctx\"}"));
	}
}
