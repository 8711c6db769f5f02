/*
 * Builds a web root with an extra encrypt/e.html and points the context class loader at its
 * WEB-INF/classes, then runs the version tool. It expects an MD5 entry for index.html, notes.txt,
 * the conf files and encrypt/e.html, and nothing from skip or WEB-INF.
 */
package com.ai.ipu.server.tool;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class VersionToolTest {

	@Test
	public void writesMd5OfEachFileOutsideSkippedFolders() throws Exception {
		File root = WebRoot.make("encrypt/e.html");
		URL classes = new File(root, "WEB-INF/classes/").toURI().toURL();
		// A null parent leaves WEB-INF/classes as the only root resource the tool can find.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes }, null));
		VersionTool.main(new String[] { "skip|none", "false" });
		WebRoot.assertVersions(root, "index.html", "notes.txt", "conf/server-page.xml", "conf/server-data.xml",
				"conf/server-config.xml", "conf/site.css", "encrypt/e.html");
	}
}
