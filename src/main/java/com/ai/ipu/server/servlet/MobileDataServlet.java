/*
 * Handles data requests. doGet and doPost share one path: it stores the request and response in
 * ServletManager, decrypts the data parameter when required, parses it into a DataMap and passes
 * it with the action to ServletManager.getBizData. Errors turn into a result from the exception
 * handler. In a finally block the result is written through ServletManager.doResponse and the
 * per-thread values are cleared. init registers the context and session manager classes from
 * configuration.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.context.impl.AbstractContextManager;
import com.ai.ipu.server.frame.context.impl.DefaultContextManager;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.frame.session.impl.DefaultSessionManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * 数据请求servlet
 * 
 */
public class MobileDataServlet extends HttpServlet {
	private static final long serialVersionUID = 2702412158760664510L;
	protected static transient Logger log = Logger.getLogger(MobileDataServlet.class);
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			// 读取 ContextManager 配置
			String ctxClassName = MobileConfig.getValue("contextManager", DefaultContextManager.class.getName());
			// 读取 SessionManager 配置
			String sesClassName = MobileConfig.getValue("sessionManager", DefaultSessionManager.class.getName());
			// Failures in this block are only logged, so the servlet still starts.
			if (ctxClassName == null || "".equals(ctxClassName)) {
				MobileUtility.error("需要指定ContextManager类");
			}
			if (sesClassName == null || "".equals(sesClassName)) {
				MobileUtility.error("需要指定SessionManager类");
			}
			// 配置Context管理类
			AbstractContextManager.initManageClass(ctxClassName);
			// 配置Session管理类
			AbstractSessionManager.initManageClass(sesClassName);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		ServletManager.setRequest(request);
		ServletManager.setResponse(response);
		// 获取 dataAction, data, key
		String dataAction = request.getParameter("action");
		String data = request.getParameter("data");
		String key = request.getParameter("key");
		
		// 记录Rest调用时长
		long startTime = System.currentTimeMillis();
		Object result = null;
		
		try { // 开始Rest服务调用
			ServletManager.setDataAction(dataAction);
			
			// 生产模式下，或带有key且该action需要加密时，先解密请求数据
			if ("true".equals(MobileConfig.getValue("productMode")) || (key != null && DataConfig.isEncrypt(dataAction))) {
				// In production mode decryption runs on every request, even when no key is sent;
				// otherwise it runs only when a key is sent and the action is marked for
				// encryption.
				data = ServletManager.getSecurityHandle().requestDecrypt(key, data);
			}
			
			if (log.isDebugEnabled()) {
				log.debug(">>> 进入MobileDataServlet post");
				log.debug(">>> dataAction: " + dataAction);
				log.debug(">>> data: " + data);
			}
			
			// A missing data parameter gives an empty map rather than a parse of null.
			IData param = data == null ? new DataMap() : new DataMap(data);
			// 开始业务处理。
			result = ServletManager.getBizData(dataAction, param);
			
		} catch (Exception e) {
			log.error("[[[[[" + dataAction + "]]]]]] dataAction error", e);
			try {
				
				// The handler's return value becomes the response body; if the handler fails too,
				// its exception message is sent instead.
				result = ServletManager.getExceptionHandler().dataError(e, dataAction, data);
				
			} catch (Exception ex) {
				result = ex.getMessage();
				log.error(ex.getMessage(), ex);
			}
		} finally {
			try {
				ServletManager.doResponse(result);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				String outError = "返回信息加密异常：" + e.getMessage();
				response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
				// The length is counted in bytes of the configured encoding, not in characters,
				// since a non-ASCII character may take more than one byte.
				response.setHeader("Content-Length", "" + outError.getBytes(ServletManager.encode).length);
				if (log.isDebugEnabled()) {
					log.debug(">>> doResponse outstr: " + outError);
				}
				response.getWriter().print(outError);
				response.getWriter().flush();
			} finally {
				// This runs even when writing the response fails, so this request's
				// ThreadLocalManager values are released before the thread serves another request.
				ThreadLocalManager.removes();
			}
		}
		
		// 记录调用响应时间
		if (log.isDebugEnabled()) {
			// The elapsed time is shown in seconds, e.g. 1250 ms becomes 1.25s; this is skipped if
			// an exception escapes the response block.
			double time = (System.currentTimeMillis() - startTime) / 1000.0;
			log.debug("mobiledata servlet invoke finish, use time: " + time + "s");
		}
	}
}
