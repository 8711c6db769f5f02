/*
 * A plain mutable holder for the error and trace text a Lua script reports. Both start null, and
 * each setter overwrites the previous value.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.engine.ILuaMonitor;

/**
 * 默认lua脚本监视器
 */
public class LuaMonitor implements ILuaMonitor {
	private String error;
	private String trace;

	@Override
	public String getError() {
		return error;
	}

	@Override
	public String getTrace() {
		return trace;
	}

	@Override
	public void setError(String error) {
		this.error = error;
	}

	@Override
	public void setTrace(String trace) {
		this.trace = trace;
	}
}
