/*
 * Turns exceptions into answers for the client. For data requests it builds a map with a result
 * code and message. For page requests it writes the exception message as HTML to the current
 * response.
 */
package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.server.frame.handle.IExceptionHandler;
import com.ai.ipu.server.servlet.ServletManager;
import com.ailk.common.BaseException;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import javax.servlet.http.HttpServletResponse;

/**
 * 默认异常处理
 * 
 */
public class DefaultExceptionHandler implements IExceptionHandler {
	private static final String X_RESULTCODE = "X_RESULTCODE";
	private static final String X_RESULTINFO = "X_RESULTINFO";
	private static final String ERROR_CODE = "-1";

	@Override
	public IData dataError(Exception e, String dataAction, String data) throws Exception {
		// A BaseException supplies its own code. Any other exception, or a BaseException with a
		// null code, falls back to -1. For example, new Exception("bean failed") gives code -1 and
		// info "bean failed".
		String code = e instanceof BaseException ? ((BaseException) e).getCode() : null;
		IData result = new DataMap();
		result.put(X_RESULTCODE, code == null ? ERROR_CODE : code);
		result.put(X_RESULTINFO, e.getMessage());
		return result;
	}

	@Override
	public void pageError(Exception e, String pageAction, String data) throws Exception {
		HttpServletResponse response = ServletManager.getResponse();
		response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
		// A null message is printed as the text null. The flush that follows pushes the text out
		// to the client.
		response.getWriter().print(e.getMessage());
		response.getWriter().flush();
	}
}
