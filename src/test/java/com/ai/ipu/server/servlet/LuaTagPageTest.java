/*
 * Checks page rendering with tag processing turned on. The class setup copies index.lua and
 * tags.lua from src/test/lua into the Lua base folder under LibraryLoad.getLibPath() and sets
 * isUseTag, so it must run before any request. Each test then posts an EchoPage request to the
 * embedded server. One test checks the start of the rendered HTML. The other sends a name that
 * makes tag rendering fail, then waits for MobileUiServlet's log to show the error and a Lua stack
 * traceback.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.server.util.LibraryLoad;
import com.ai.ipu.server.util.LuaUtil;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class LuaTagPageTest {

	@BeforeClass
	public static void installScripts() throws Exception {
		// The scripts go to the folder that LuaUtil.getBasePath() names, relative to the library
		// path. mkdirs returns false when that folder already exists, and that result is ignored.
		File dir = new File(LibraryLoad.getLibPath(), LuaUtil.getBasePath());
		dir.mkdirs();
		for (String name : new String[] { "index.lua", "tags.lua" }) {
			Files.copy(new File("src/test/lua", name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The entry goes into the map that MobileConfig.getConfig() returns and is not undone
		// here, so later requests in the same JVM also see it.
		WebAppServer.setConfig("isUseTag", "true");
	}

	private static String page(String name) throws Exception {
		// The name is spliced into the JSON without escaping, so it must not contain quotes or
		// backslashes.
		return new String(WebAppServer.postBytes("/mobile", null, "action", "EchoPage", "data", "{\"NAME\":\"" + name + "\"}"), "UTF-8");
	}

	@Test
	public void htmlPassesThroughLuaTags() throws Exception {
		// Only the first 19 characters are compared: `<p class="tag">` is 15 characters plus
		// "Ann|" is 4. substring throws if the response is shorter.
		assertEquals("<p class=\"tag\">Ann|", page("Ann").substring(0, 19));
	}

	@Test
	public void failingScriptReportsMonitorErrorAndTrace() throws Exception {
		// 模板引擎已关闭响应输出，错误由MobileUiServlet记录到日志
		StringWriter log = new StringWriter();
		// The appender is never removed, so it also collects whatever later requests log.
		Logger.getLogger(MobileUiServlet.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		page("FAIL_TAG");
		// 响应在记录日志前已结束：等待服务端线程写完日志
		for (int i = 0; i < 50 && !log.toString().contains("stack traceback"); i++) {
			// Polls at most 50 times at 100 ms, about 5 seconds, then asserts anyway; on failure
			// the assertion message prints the whole log.
			Thread.sleep(100);
		}
		assertTrue(log.toString(), log.toString().contains("tag failed") && log.toString().contains("stack traceback"));
	}
}
