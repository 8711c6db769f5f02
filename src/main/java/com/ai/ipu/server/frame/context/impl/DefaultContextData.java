/*
 * Map-backed context data. The put(String, Object) override sets the dirty flag before storing,
 * even when the value equals the existing one. setDirty(false) clears the flag once the changes
 * have been handled.
 */
package com.ai.ipu.server.frame.context.impl;

import com.ai.ipu.server.frame.context.IContextData;
import com.ailk.common.data.impl.DataMap;

/**
 * 默认上下文数据，put后标记为dirty
 */
public class DefaultContextData extends DataMap implements IContextData {
	private static final long serialVersionUID = 1L;

	private boolean dirty;

	@Override
	public Object put(String key, Object value) {
		dirty = true;
		return super.put(key, value);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
