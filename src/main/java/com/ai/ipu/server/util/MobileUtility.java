/*
 * Every method here always throws, so control never returns to the caller. Messages and codes
 * become a BaseException. error(Exception) rethrows runtime exceptions unchanged and wraps checked
 * ones.
 */
package com.ai.ipu.server.util;

import com.ailk.common.BaseException;

/**
 * 异常抛出工具
 */
public class MobileUtility {

	public static void error(String message) {
		throw new BaseException(null, message, null);
	}

	/**
	 * @param message 异常信息
	 * @param code 错误编码
	 */
	public static void error(String message, String code) {
		throw new BaseException(code, message, null);
	}

	public static void error(Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new BaseException(e);
	}

	public static void error(String message, Exception e) {
		throw new BaseException(null, message, e);
	}
}
