/*
 * Stand-in for the framework base library's file helpers (com.ai.ipu.basic, not served by any
 * registry).
 */
package com.ai.ipu.basic.file;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static String connectFilePath(String[] paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths) {
			if (sb.length() > 0 && !sb.toString().endsWith(File.separator) && !path.startsWith(File.separator)) {
				sb.append(File.separator);
			}
			sb.append(path);
		}
		return sb.toString();
	}

	public static boolean checkFileInClasspath(String fileName) {
		return FileUtil.class.getClassLoader().getResource(fileName) != null;
	}

	public static void writeFile(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
