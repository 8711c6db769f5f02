/*
 * Builds a temporary web root under target holding a fixed set of files plus any extras. Each file
 * contains its own path, so every file has different bytes and a different MD5. It also checks
 * what the tools wrote. Encrypted copies must appear under encrypt for exactly the given names and
 * decrypt to the original text. res.version.properties must map exactly the given paths to their
 * MD5 hex.
 */
package com.ai.ipu.server.tool;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.server.servlet.ServletManager;

import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 测试用：target下的web根目录（文件内容为"<文件名>\n</x>"），以及工具输出的校验
 */
class WebRoot {
	/**
	 * Includes files under skip, WEB-INF and WEB-INF/classes that the tests expect the tools to
	 * leave out.
	 */
	static final String[] FILES = { "index.html", "notes.txt", "conf/server-page.xml", "conf/server-data.xml",
			"conf/server-config.xml", "conf/site.css", "skip/server-data.xml", "skip/b.html", "WEB-INF/server-data.xml",
			"WEB-INF/classes/c.html" };

	static File make(String... extra) throws Exception {
		// Each call makes a new folder, so tests do not see each other's output; the folders are
		// not deleted.
		File root = Files.createTempDirectory(Paths.get("target"), "webroot").toFile().getAbsoluteFile();
		for (String name : Stream.concat(Stream.of(FILES), Stream.of(extra)).toArray(String[]::new)) {
			Path file = new File(root, name).toPath();
			Files.createDirectories(file.getParent());
			// For example, notes.txt holds "<notes.txt>\n</x>"; the newline lets the decrypt check
			// prove line breaks survive.
			Files.write(file, ("<" + name + ">\n</x>").getBytes(StandardCharsets.UTF_8));
		}
		return root;
	}

	/** encrypt下恰好是这些文件，解密后为原文（保留换行） */
	static void assertEncrypted(File root, String... names) throws Exception {
		Path dir = new File(root, "encrypt").toPath();
		try (Stream<Path> files = Files.walk(dir)) {
			// Both sides are sorted lists, so walk order does not matter while any missing or
			// extra file fails. relativize uses the platform separator, so names written with /
			// match only where that is the separator.
			assertEquals(Stream.of(names).sorted().collect(Collectors.toList()), files.filter(Files::isRegularFile)
					.map(p -> dir.relativize(p).toString()).sorted().collect(Collectors.toList()));
		}
		// Uses the resource key from the security handle the servlets use, so the test decrypts
		// with the same key the tool encrypted with.
		Key key = DES.getKey(ServletManager.getSecurityHandle().getResKey());
		for (String name : names) {
			String text = new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
			assertEquals("<" + name + ">\n</x>", DES.decryptString(key, text));
		}
	}

	/** res.version.properties恰好记录这些文件及其MD5 */
	static void assertVersions(File root, String... names) throws Exception {
		Map<String, String> expected = new HashMap<String, String>();
		for (String name : names) {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(root, name).toPath()));
			// BigInteger drops leading zero digits, and %032x pads them back to 32 hex digits;
			// signum 1 keeps the value positive. A digest starting with byte 0x0a therefore starts
			// "0a".
			expected.put(name, String.format("%032x", new BigInteger(1, md5)));
		}
		Properties versions = new Properties();
		try (FileReader in = new FileReader(new File(root, "res.version.properties"))) {
			versions.load(in);
		}
		// Properties equals a map with the same entries, so any missing, extra or different entry
		// fails.
		assertEquals(expected, versions);
	}
}
