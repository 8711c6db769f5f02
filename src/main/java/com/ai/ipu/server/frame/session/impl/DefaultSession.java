/*
 * A serializable session holding context data, a last-access time and a HashSet of sub-application
 * IDs. The set starts empty. addAppId uses HashSet.add, so a duplicate ID returns false and leaves
 * the set unchanged.
 */
package com.ai.ipu.server.frame.session.impl;

import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.session.ISession;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * 默认会话对象，可序列化存入redis或memcached
 * 
 */
public class DefaultSession implements ISession, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Serializing the session also serializes this non-transient field, so the context data object
	 * must itself be serializable.
	 */
	private IContextData contextData;
	private long latestTime;
	private Set<String> appIds = new HashSet<String>();

	public DefaultSession(IContextData contextData, long latestTime) {
		this.contextData = contextData;
		this.latestTime = latestTime;
	}

	@Override
	public IContextData getContextData() {
		return contextData;
	}

	@Override
	public long getLatestTime() {
		return latestTime;
	}

	@Override
	public void setLatestTime(long latestTime) {
		this.latestTime = latestTime;
	}

	@Override
	public Set<String> getAppIds() {
		// Returns the live set, so changes made through it alter the session.
		return appIds;
	}

	@Override
	public boolean addAppId(String appId) {
		return appIds.add(appId);
	}
}
