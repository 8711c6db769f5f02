/*
 * Handles page requests. It URL-decodes and decrypts the data parameter as requested, parses it
 * into a DataMap, and adds any cookies the data does not already carry. It then hands the page
 * action, the data and the context flag to ServletManager.render. Errors go to the exception
 * handler's pageError, and per-thread values are cleared after every request.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.handle.IExceptionHandler;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * 页面请求servlet AppServer
 * 
 */
public class MobileUiServlet extends HttpServlet {
	
	private static final long serialVersionUID = -266973962209891790L;
	protected static transient Logger log = Logger.getLogger(MobileUiServlet.class);
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		ServletManager.setRequest(request);
		ServletManager.setResponse(response);
		
		// 获取action
		String pageAction = request.getParameter("action");
		
		String data = request.getParameter("data");
		// 请求数据解密用的key
		String key = request.getParameter("key");
		
		// 是否需要将请求的参数转为上下文对象
		String is_context = request.getParameter("isContext");
		// 前端是否有Encode操作
		String isEncode = request.getParameter("isEncode");
		// 记录Rest调用时长
		long startTime = System.currentTimeMillis();
		
		try {
			ServletManager.setPageAction(pageAction);
			// URL-decoding happens only when the client says it encoded the data and the data is
			// not the empty object, and it runs before decryption.
			if (data != null && !"{}".equals(data) && "true".equals(isEncode))
			{
				data = URLDecoder.decode(data, MobileConfig.getValue("encode", "UTF-8"));
			}
			
			// Any value other than exactly "true" leaves isContext false.
			boolean isContext = false;
			if ("true".equals(is_context)) {
				isContext = true;
			}
			
			// Unlike the data servlet, decryption here depends only on a key being present.
			if (key != null) {
				data = ServletManager.getSecurityHandle().requestDecrypt(key, data);
			}
			// With no action, the request falls back to the configured index page.
			if (pageAction == null) {
				pageAction = MobileConfig.getValue("indexPage");
			}
			if (log.isDebugEnabled()) {
				log.debug(">>> 进入MobileUiServlet post");
				log.debug(">>> pageAction: " + pageAction);
				log.debug(">>> data: " + data);
				log.debug(">>> isContext: " + isContext);
			}
			IData pageData = null;
			if (data == null) {
				pageData = new DataMap();
			} else {
				pageData = new DataMap(data);
			}
			
			// 获取Cookie数据
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				// Request data wins over cookies: a cookie is added, after its value is unescaped,
				// only under a name the data lacks. For example, data {a:1} with cookies a and b
				// adds only b.
				for (Cookie cookie : cookies) {
					String cookieName = cookie.getName();
					// 只传递不存在的Cookie,避免被篡改
					if (!pageData.containsKey(cookieName)) {
						// cookie值是转义后的字符串，需要先反转义
						String cookieValue = EscapeUnescape.unescape(cookie.getValue());
						pageData.put(cookieName, cookieValue);
					}
				}
			}
			// 页面渲染
			ServletManager.render(pageAction, pageData, isContext);
			
		} catch (Exception e) {
			log.error("[[[[[" + pageAction + "]]]]]] pageAction error", e);
			try {
				IExceptionHandler eHandler = ServletManager.getExceptionHandler();
				// The return value of pageError is not used, and a failure inside it is only
				// logged.
				eHandler.pageError(e, pageAction, data);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		} finally {
			// This runs on success and failure alike, releasing this request's ThreadLocalManager
			// values.
			ThreadLocalManager.removes();
		}
		
		// 记录调用响应时间
		if (log.isDebugEnabled()) {
			// The elapsed time is shown in seconds, e.g. 1250 ms becomes 1.25s.
			double time = (System.currentTimeMillis() - startTime) / 1000.0;
			log.debug("mobile servlet invoke finish, use time: " + time + "s");
		}
	}
}
