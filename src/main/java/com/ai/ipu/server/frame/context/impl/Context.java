/*
 * Returns the data passed to the constructor unchanged. The three lifecycle hooks do nothing, so
 * calling them in any order, or more than once, has no effect.
 */
package com.ai.ipu.server.frame.context.impl;

import com.ai.ipu.server.frame.context.IContext;

/**
 * 默认上下文，不持有需要提交或释放的资源
 */
public class Context<T> implements IContext<T> {
	private T contextData;

	public Context(T contextData) {
		this.contextData = contextData;
	}

	@Override
	public T getContextData() {
		return contextData;
	}

	@Override
	public void commit() throws Exception {
	}

	@Override
	public void rollback() throws Exception {
	}

	@Override
	public void destroy() throws Exception {
	}
}
