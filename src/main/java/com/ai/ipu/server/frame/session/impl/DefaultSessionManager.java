/*
 * A session manager whose customVerify hook is empty, so it adds no check of its own on any
 * request.
 */
package com.ai.ipu.server.frame.session.impl;

import com.ai.ipu.server.frame.context.IContextData;
import com.ailk.common.data.IData;

/**
 * 默认session管理，不做定制校验
 */
public class DefaultSessionManager extends AbstractSessionManager {

	@Override
	public void customVerify(String sessionid, IData pageData, IContextData contextData) throws Exception {
	}
}
