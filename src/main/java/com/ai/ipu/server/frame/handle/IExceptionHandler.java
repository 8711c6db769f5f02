package com.ai.ipu.server.frame.handle;

import com.ailk.common.data.IData;

/**
 * 异常处理器
 * 
 */
public interface IExceptionHandler {
	/**
	 * 数据请求异常，返回给客户端的数据
	 */
	IData dataError(Exception e, String dataAction, String data) throws Exception;

	/**
	 * 页面请求异常，输出到页面
	 */
	void pageError(Exception e, String pageAction, String data) throws Exception;
}
