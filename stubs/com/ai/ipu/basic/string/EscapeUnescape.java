/*
 * Stand-in for the framework base library's JavaScript unescape (com.ai.ipu.basic, not served by
 * any registry): %XX and %uXXXX sequences become their characters, the rest stays.
 */
package com.ai.ipu.basic.string;

public class EscapeUnescape {
	public static String unescape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%' && src.startsWith("u", i + 1) && isHex(src, i + 2, 4)) {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && isHex(src, i + 1, 2)) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String src, int start, int len) {
		if (start + len > src.length()) {
			return false;
		}
		for (int i = start; i < start + len; i++) {
			if (Character.digit(src.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
