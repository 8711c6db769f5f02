/*
 * Runs the Maven encrypt tool with the web root as the first argument. It then checks that exactly
 * the three conf server files appear under encrypt and that each decrypts to its original text.
 */
package com.ai.ipu.server.tool;

import java.io.File;

import org.junit.Test;

public class FileEncryptToolMavenTest {

	@Test
	public void encryptsServerFilesUnderTargetPath() throws Exception {
		File root = WebRoot.make();
		// fileEncrypt默认false：html不加密
		FileEncryptToolMaven.main(new String[] { root + "/", "false", "skip" });
		WebRoot.assertEncrypted(root, "conf/server-page.xml", "conf/server-data.xml", "conf/server-config.xml");
	}
}
