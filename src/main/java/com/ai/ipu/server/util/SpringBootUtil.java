/*
 * Supplies the fixed classpath prefix under which static web resources are looked up.
 */
package com.ai.ipu.server.util;

/**
 * productType为boot时，模板从类路径的静态资源目录读取
 */
public class SpringBootUtil {
	private static final String WEB_ROOT = "static/";

	/**
	 * 类路径下的web根目录，以/结尾
	 */
	public static String getWebRoot() {
		return WEB_ROOT;
	}
}
