/*
 * Turns fileEncrypt on and makes the context class loader see only the web root's WEB-INF/classes
 * folder. It then runs the encrypt tool and expects index.html plus the three conf server files
 * under encrypt. The rest of the web root, including the skip and WEB-INF files, is absent from
 * encrypt.
 */
package com.ai.ipu.server.tool;

import com.ai.ipu.server.servlet.WebAppServer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class FileEncryptToolTest {

	@Test
	public void encryptsHtmlAndServerFilesOfTheWebRoot() throws Exception {
		File root = WebRoot.make();
		WebAppServer.setConfig("fileEncrypt", "true");
		// 工具类加载时由上下文类加载器的根资源（WEB-INF/classes/）得出web根目录
		URL classes = new File(root, "WEB-INF/classes/").toURI().toURL();
		// The parent loader is null, so that folder is the only root resource visible. The loader
		// stays set on the current thread after the test.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes }, null));
		FileEncryptTool.main(new String[] { "skip|none", "false" });
		WebRoot.assertEncrypted(root, "index.html", "conf/server-page.xml", "conf/server-data.xml",
				"conf/server-config.xml");
	}
}
