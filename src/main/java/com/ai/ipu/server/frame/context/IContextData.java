/*
 * Context data that tracks whether it has been modified, so a holder can tell whether it needs
 * saving.
 */
package com.ai.ipu.server.frame.context;

/**
 * 上下文数据，被修改后为dirty，由ServletManager写回会话
 */
public interface IContextData {
	boolean isDirty();

	void setDirty(boolean dirty);
}
