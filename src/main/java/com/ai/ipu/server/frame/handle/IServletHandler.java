/*
 * Per-request hooks. beforeBizData and afterBizData receive the action and parameters, and
 * afterBizData also gets the business result. transfData converts that result, getTemplateEngine
 * picks an engine by type for a template file, and doResponse writes the output.
 */
package com.ai.ipu.server.frame.handle;

import com.ai.ipu.server.engine.ITemplateEngine;
import com.ailk.common.data.IData;

/**
 * Servlet处理器
 * 
 */
public interface IServletHandler {
	void beforeBizData(String action, IData param) throws Exception;

	/**
	 * 处理业务返回的数据
	 */
	Object transfData(Object obj) throws Exception;

	void afterBizData(String action, IData param, Object obj) throws Exception;

	ITemplateEngine getTemplateEngine(String engineType, String templateFile) throws Exception;

	/**
	 * 输出结果
	 */
	void doResponse(Object out) throws Exception;
}
