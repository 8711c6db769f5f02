/*
 * With fileEncrypt on, runs the Maven version tool on the web root. It expects
 * res.version.properties to list exactly notes.txt, the conf files and encrypt/e.html with their
 * MD5s. index.html, the skip folder and WEB-INF are absent.
 */
package com.ai.ipu.server.tool;

import com.ai.ipu.server.servlet.WebAppServer;

import java.io.File;

import org.junit.Test;

public class VersionToolMavenTest {

	@Test
	public void writesMd5UnderTargetPathLeavingHtmlToEncrypt() throws Exception {
		File root = WebRoot.make("encrypt/e.html");
		// fileEncrypt为true时html只以encrypt下的加密文件计入
		WebAppServer.setConfig("fileEncrypt", "true");
		VersionToolMaven.main(new String[] { root + "/", "false", "skip" });
		WebRoot.assertVersions(root, "notes.txt", "conf/server-page.xml", "conf/server-data.xml",
				"conf/server-config.xml", "conf/site.css", "encrypt/e.html");
	}
}
