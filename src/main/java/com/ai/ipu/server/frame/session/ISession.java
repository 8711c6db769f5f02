/*
 * A session pairs its context data with a last-access timestamp and the set of sub-application IDs
 * attached to it.
 */
package com.ai.ipu.server.frame.session;

import com.ai.ipu.server.frame.context.IContextData;

import java.util.Set;

/**
 * 
 * 会话对象
 * 
 */
public interface ISession {
	IContextData getContextData();

	long getLatestTime();

	void setLatestTime(long latestTime);

	/**
	 * 子应用ID集合
	 */
	Set<String> getAppIds();

	/**
	 * 添加子应用ID，已存在时返回false
	 */
	boolean addAppId(String appId);
}
