/*
 * Checks that loadLib finds a native library on the class path and returns a file with identical
 * bytes. It also checks the path helpers. getAppPath gives the classes folder for classes loaded
 * from a directory and the jar's folder for classes loaded from a jar. The classes path is
 * target/classes and the lib path is target/lib.
 */
package com.ai.ipu.server.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class LibraryLoadTest {

	@Test
	public void loadsLibraryFromClassPathAndFindsClassFolders() throws Exception {
		// 64位Linux上loadLib("syslookup")在类路径中查找/syslookup-64.so
		Path lib = Paths.get(System.getProperty("java.home"), "lib", "libsyslookup.so");
		// Copies the JDK's libsyslookup.so to the class-path name that loadLib looks for. The test
		// therefore needs that JDK file and, as the comment above says, a 64-bit Linux.
		Files.copy(lib, Paths.get("target/test-classes/syslookup-64.so"), StandardCopyOption.REPLACE_EXISTING);
		String loaded = LibraryLoad.loadLib("syslookup");
		// loaded is a file path, and its bytes must equal the JDK's library.
		assertArrayEquals(Files.readAllBytes(lib), Files.readAllBytes(Paths.get(loaded)));

		String classes = new File("target/classes").getAbsolutePath();
		assertEquals(classes, LibraryLoad.getAppPath(LibraryLoad.class));
		assertEquals(classes, LibraryLoad.getClassesPath());
		assertEquals(new File("target/lib").getAbsolutePath(), LibraryLoad.getLibPath());
		// jar中的类：jar所在目录
		File junit = new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		assertEquals(junit.getParent(), LibraryLoad.getAppPath(Test.class));
	}
}
