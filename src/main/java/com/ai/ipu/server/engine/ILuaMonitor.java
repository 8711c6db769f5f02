/*
 * Holds the latest error and trace text reported from Lua scripts, so Java callers can read them
 * afterwards.
 */
package com.ai.ipu.server.engine;

/**
 * lua脚本监视器，lua端通过setError/setTrace报告错误
 */
public interface ILuaMonitor {
	String getError();

	String getTrace();

	void setError(String error);

	void setTrace(String trace);
}
