/*
 * Stand-in for the framework base library's string helpers (com.ai.ipu.basic, not served by any
 * registry).
 */
package com.ai.ipu.basic.string;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String[] mergeStringArray(String[] first, String[] second) {
		String[] merged = new String[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}
}
