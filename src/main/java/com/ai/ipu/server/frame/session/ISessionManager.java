package com.ai.ipu.server.frame.session;

import com.ai.ipu.cache.ICache;
import com.ai.ipu.server.frame.context.IContextData;
import com.ailk.common.data.IData;

/**
 * 
 * 提供session管理功能
 * 
 */
public interface ISessionManager {
	
	/**
	 * 创建session
	 * 
	 * @param contextData
	 * @return
	 */
	public String createSession(IContextData contextData);
	
	/**
	 * 更新session
	 * 
	 * @param contextData
	 */
	public void updateSession(IContextData contextData);
	
	/**
	 * 销毁session
	 */
	public void destorySession();
	
	/**
	 * 校验session
	 * 
	 * @param sessionid
	 * @param pageData
	 * @throws Exception
	 */
	public void verify(String sessionid, IData pageData) throws Exception;
	
	/**
	 * 定制session校验
	 * 
	 * @param sessionid
	 * @param pageData
	 * @throws Exception
	 */
	public void customVerify(String sessionid, IData pageData, IContextData contextData) throws Exception;
	
	/**
	 * 抛出异常
	 * 
	 * @param mes
	 * @throws Exception
	 */
	public void error(String mes) throws Exception;
	
	/**
	 * 获取sessionID
	 * 
	 * @return
	 */
	public String getSessionId();
	
	/**
	 * 校验session
	 * 
	 * @param sessionStringId
	 * @return
	 * @throws Exception
	 */
	public boolean checkSession(String sessionStringId) throws Exception;
	
	/**
	 * 创建子应用session
	 * 
	 * @param contextData
	 * @return
	 * @throws Exception
	 */
	public String createSubContextData(IContextData contextData) throws Exception;
	
	/**
	 * 更新子应用session
	 * 
	 * @param contextData
	 * @throws Exception
	 */
	public void updateSubContextData(IContextData contextData) throws Exception;
	
	/**
	 * 获取子应用ID
	 * 
	 * @return
	 */
	public String getAppId();
	
	/**
	 * 获取session缓存
	 * 
	 * @return
	 * @throws Exception
	 */
	public ICache getSessionCache() throws Exception;
}
