/*
 * Resolves the web application's root directory on disk through the servlet context of the
 * request's session.
 */
package com.ai.ipu.server.util;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet工具
 */
public class ServletUtil {
	/**
	 * 获取web应用根目录，以/结尾
	 */
	public static String getServerBasicPath(HttpServletRequest request) {
		String path = request.getSession().getServletContext().getRealPath("/");
		// Appends the platform separator only when it is missing, so /srv/app becomes /srv/app/
		// and /srv/app/ stays as it is.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
