/*
 * Creates the context for given context data, exposes the current one, and commits, rolls back or
 * destroys it.
 */
package com.ai.ipu.server.frame.context;

/**
 * 上下文管理器
 */
public interface IContextManager {
	@SuppressWarnings("rawtypes")
	IContext createContext(IContextData contextData);

	IContext<IContextData> getContext();

	void commit() throws Exception;

	void rollback() throws Exception;

	void destroy() throws Exception;
}
