/*
 * Wraps a session's context data of type T with commit, rollback and destroy hooks for any
 * resources tied to it.
 */
package com.ai.ipu.server.frame.context;

/**
 * 上下文，持有当前会话的上下文数据
 */
public interface IContext<T> {
	T getContextData();

	void commit() throws Exception;

	void rollback() throws Exception;

	void destroy() throws Exception;
}
