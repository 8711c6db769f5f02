/*
 * Stand-in for the base library's error helper (com.ailk.common.util, not served by any
 * registry): throws the message as a BaseException.
 */
package com.ailk.common.util;

import com.ailk.common.BaseException;

public class Utility {
	public static void error(String message) {
		throw new BaseException(null, message, null);
	}
}
