/*
 * A template engine binds data either straight to a writer or into a buffer that getHtml reads
 * back.
 */
package com.ai.ipu.server.engine;

import java.io.Writer;
import java.util.Map;

/**
 * 模板引擎
 */
public interface ITemplateEngine {
	/**
	 * 绑定数据并输出到out
	 */
	void bind(Writer out, Map<?, ?> data) throws Exception;

	/**
	 * 绑定数据，结果通过getHtml获取
	 */
	void bind(Map<?, ?> data) throws Exception;

	/**
	 * Returns the markup produced by the bind overload that takes no writer.
	 */
	String getHtml();
}
