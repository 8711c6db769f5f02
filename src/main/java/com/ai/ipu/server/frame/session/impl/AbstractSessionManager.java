/*
 * Keeps login sessions in the cache named SSN_CACHE. Each random session ID maps to one ISession
 * entry, and each sub app's context is stored under the key sessionId_appId. A single manager
 * instance is built by reflection from the class name given to initManageClass. The current
 * session ID and app ID travel in per-thread values: createSession and verify set them, and the
 * update, sub-context and destroy methods read them, so those calls must come later in the same
 * request thread. verify also enforces the idle timeout and refreshes the last access time on
 * success.
 */
package com.ai.ipu.server.frame.session.impl;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.cache.ICache;
import com.ai.ipu.server.cache.CacheFactory;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.frame.session.ISessionManager;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * session管理的抽象实现
 * session存放在SSN_CACHE缓存中
 *
 */
public abstract class AbstractSessionManager implements ISessionManager {
	
	protected static final String SSN_CACHE = "SSN_CACHE";
	
	protected static final String SESSION_ERROR_CODE = "-100";
	
	private static final transient Logger LOGGER = Logger.getLogger(AbstractSessionManager.class);
	
	/**
	 * sessionID存储ThreadLocal
	 */
	protected ThreadLocal<String> sessionIdThreadLocal = ThreadLocalManager.getThreadLocal("sessionIdThreadLocal", String.class);
	
	/**
	 * 子应用ID存储ThreadLocal
	 */
	protected ThreadLocal<String> appIdThreadLocal = ThreadLocalManager.getThreadLocal("appIdThreadLocal", String.class);;
	
	// 管理类
	private static volatile ISessionManager manager;
	
	// manager类名
	private static String sessionManagerClass;
	
	/**
	 * Double-checked locking on the volatile field builds the manager only once; initManageClass
	 * must have run first, because the class name it stored is what gets instantiated here.
	 */
	public static ISessionManager getInstance() throws Exception {
		if (manager == null) {
			synchronized (AbstractSessionManager.class) {
				if (manager == null) {
					manager = (ISessionManager) ReflectUtil.newInstance(sessionManagerClass, null, null);
				}
			}
		}
		return manager;
	}
	
	/**
	 * 初始化session管理类
	 * 
	 * @param className
	 */
	public static void initManageClass(String className) {
		// Only the first non-null name is kept and later calls are ignored, so the manager class
		// cannot change once it is set.
		if (sessionManagerClass == null) {
			sessionManagerClass = className;
		}
	}
	
	@Override
	public String createSession(IContextData contextData) {
		
		// The ID is 32 SecureRandom decimal digits followed by the millisecond clock in decimal,
		// e.g. 32 digits plus 1234567890123 gives a 45-character ID.
		String sessionId = getRandomNumber(SESSION_RANDOM_LENGTH) + String.valueOf(System.currentTimeMillis());
		
		try {
			ICache cache = getSessionCache();
			if (null == cache) {
				MobileUtility.error(SSN_CACHE + " not found!");
				return sessionId;
			}
			
			ISession element = this.createSessionEntity(contextData);
			
			cache.put(sessionId, element);
			
			// session创建后，应将context缓存移除，防止同一线程创建新session后无法获取最新的context信息
			ThreadLocalManager.remove("contextThreadLocal");
			
			// Binding the new ID to this thread lets createSubContextData and updateSession in the
			// same request find the session without being given the ID.
			this.setSessionId(sessionId);
		} catch (Exception e) {
			MobileUtility.error(e);
		}
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Create Session [" + sessionId + "]");
		}
		return sessionId;
	}
	
	/**
	 * 创建Session对象
	 * 
	 * @param contextData
	 * @return
	 */
	protected ISession createSessionEntity(IContextData contextData) {
		// Subclasses may override this to store another ISession type; the current time is passed
		// in along with the context.
		return new DefaultSession(contextData, System.currentTimeMillis());
	}
	
	@Override
	public void updateSession(IContextData contextData) {
		try {
			ICache cache = getSessionCache();
			String sessionId = getSessionId();
			
			Object element = cache.get(sessionId);
			if (element == null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("No Cached Element[" + sessionId + "]!");
				}
			}
			
			// The entry is rebuilt from scratch, so the context is marked clean and the app IDs
			// registered on the old entry are copied over; without that copy destorySession could
			// no longer find the sub-app contexts to remove.
			contextData.setDirty(false);
			ISession session = this.createSessionEntity(contextData);
			if (element != null) {
				// 保留已登记的子应用，注销时据此移除子应用的contextData
				for (String appId : ((ISession) element).getAppIds()) {
					session.addAppId(appId);
				}
			}
			cache.put(sessionId, session);
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Session Update [" + sessionId + "]!");
			}
		} catch (Exception e) {
			MobileUtility.error(e);
		}
	}
	
	@Override
	public void destorySession() {
		try {
			ICache cache = getSessionCache();
			String sessionId = this.getSessionId();
			
			Object element = cache.get(sessionId);
			// With no entry for this ID nothing is removed, and that includes the sub-app
			// contexts.
			if (element == null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("No Cached Element[" + sessionId + "]!");
				}
				return;
			}
			
			cache.remove(sessionId);
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Session Logout [" + sessionId + "]!");
			}
			
			// 移除相关子应用的contextData
			ISession session = (ISession) element;
			Set<String> appIdSet = session.getAppIds();
			Iterator<String> it = appIdSet.iterator();
			while (it.hasNext()) {
				// Each registered app ID gives one extra key, e.g. session abc with app A1 gives
				// abc_A1.
				String subContextId = sessionId + "_" + it.next();
				cache.remove(subContextId);
			}
		} catch (Exception e) {
			MobileUtility.error(e);
		}
	}
	
	/**
	 * The session and app IDs are recorded on the thread before any check, so they are set even
	 * when the action is exempt from verification or a later check fails.
	 */
	@Override
	public void verify(String sessionId, IData param) throws Exception {
		// 缓存sessionId信息
		this.setSessionId(sessionId);
		
		// 缓存appId信息
		if (!StringUtil.isEmpty(param.getString("APP_ID"))) {
			appIdThreadLocal.set(param.getString("APP_ID"));
		}
		
		// 判断是否需要被校验
		if (!DataConfig.isVerify(ServletManager.getDataAction())) {
			return;
		}
		
		if (StringUtil.isEmpty(sessionId)) {
			LOGGER.debug("the sessionId is null");
			this.error("会话ID为空,请联系管理员");
			return;
		}
		
		// 获取session缓存
		ICache cache = getSessionCache();
		
		if (null == cache) {
			this.error(SSN_CACHE + " not found!");
			return;
		}
		
		// A missing entry means the ID was never created, was destroyed, or was removed by the
		// timeout check below.
		ISession session = (ISession) cache.get(sessionId);
		if (session == null) {
			this.error("会话对象为空,请重新登录");
			return;
		}
		
		//获取对应的contextData:主应用或子应用，主要为了校验权限
		IContextData contextData;
		// A non-empty APP_ID selects the sub app's context stored by createSubContextData;
		// otherwise the main session's context is used. customVerify receives that context before
		// the timeout is checked.
		if (!StringUtil.isEmpty(param.getString("APP_ID"))) {// 子应用
			String subContextId = getSessionId() + "_" + getAppId();
			contextData = (IContextData) cache.get(subContextId);
		}
		else {// 主应用
			contextData = session.getContextData();
		}
		customVerify(sessionId, param, contextData);
		
		// 判断session是否过期
		long cacheUpdateTime = session.getLatestTime();
		
		long sysTime = System.currentTimeMillis();
		
		// sessionTimeout is in seconds, so the default gives 1800 * 1000 = 1,800,000 ms; a session
		// idle for exactly that long already counts as expired.
		long sessionTimeout = Long.parseLong(MobileConfig.getValue("sessionTimeout", DEFAULT_SESSION_TIMEOUT)) * SECOND_TO_MS;
		if ((sysTime - cacheUpdateTime) >= sessionTimeout) {
			// The expired entry is removed before reporting, so the next request with this ID
			// finds no session at all.
			cache.remove(sessionId);
			this.error("登陆超时,请重新登录");
			
		}
		else {
			// On success the latest time moves to now and the session is put back, which restarts
			// the idle window on every verified request.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Update Cached Session [" + sessionId + "]" + " the system time is [" + sysTime + "]");
			}
			// 更新访问时间
			session.setLatestTime(sysTime);
			// session被成功获取，则更新session缓存中的latestTime
			cache.put(sessionId, session);
		}
	}
	
	@Override
	public boolean checkSession(String sessionId) throws Exception {
		ICache cache = getSessionCache();
		// This only tests that the entry is present; unlike verify it neither checks the timeout
		// nor refreshes the access time.
		Object element = cache.get(sessionId);
		return element != null;
	}
	
	@Override
	public String createSubContextData(IContextData contextData) throws Exception {
		// The session and app IDs must already be on the thread, and the context is stored under
		// the key sessionId_appId.
		String sessionId = getSessionId();
		String appId = getAppId();
		String subContextId = sessionId + "_" + appId;
		ICache cache = getSessionCache();
		
		if (null == cache) {
			MobileUtility.error(SSN_CACHE + " not found!");
			return subContextId;
		}
		
		cache.put(subContextId, contextData);
		
		// session创建后，应将context缓存移除，防止同一线程创建新session后无法获取最新的context信息
		ThreadLocalManager.remove("contextThreadLocal");
		
		// 将appId放入Set集合
		ISession session = (ISession) cache.get(sessionId);
		// addAppId returns false for an app that is already registered, and in that case the
		// session entry is not rewritten.
		boolean added = session.addAppId(appId);
		
		if (added) {
			cache.put(sessionId, session);
		}
		else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Session对象已存在" + appId);
			}
		}
		return subContextId;
	}
	
	@Override
	public void updateSubContextData(IContextData contextData) throws Exception {
		// The sub-app context is overwritten even when none was stored before; that case is only
		// logged.
		String subContextId = getSessionId() + "_" + getAppId();
		ICache cache = getSessionCache();
		
		Object oldContextData = cache.get(subContextId);
		if (oldContextData == null && LOGGER.isDebugEnabled()) {
			LOGGER.debug("No Cached Sub ContextData[" + subContextId + "]!");
		}
		contextData.setDirty(false);
		cache.put(subContextId, contextData);
	}
	
	@Override
	public void error(String error) {
		// Every session failure is reported with error code -100.
		MobileUtility.error(error, SESSION_ERROR_CODE);
	}
	
	@Override
	public String getSessionId() {
		return sessionIdThreadLocal.get();
	}
	
	@Override
	public String getAppId() {
		return appIdThreadLocal.get();
	}
	
	public void setSessionId(String sessionId) {
		sessionIdThreadLocal.set(sessionId);
	}
	
	@Override
	public ICache getSessionCache() throws Exception {
		ICache cache = CacheFactory.getCache(SSN_CACHE);
		if (null == cache) {
			MobileUtility.error(SSN_CACHE + " not found!");
		}
		return cache;
	}
	
	private static final String[] NUM = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	
	// 用于生成session id的随机数
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	
	// session id中随机数字的位数
	private static final int SESSION_RANDOM_LENGTH = 32;
	
	/**
	 * Builds len decimal digits, each an independent SecureRandom draw from 0 to 9 mapped through
	 * NUM; a len of 0 yields an empty string.
	 */
	public static String getRandomNumber(int len) {
		String randomCode = "";
		for (int i = 0; i < len; i++) {
			int number = SECURE_RANDOM.nextInt(NUMBER_TEN);
			randomCode = randomCode + NUM[number];
		}
		return randomCode;
	}
	
	private static final int SECOND_TO_MS = 1000;
	
	private static final int NUMBER_THREE = 3;
	
	private static final int NUMBER_TEN = 10;
	
	/**
	 * The default idle timeout is in seconds and is kept as a string, in the same form as the
	 * configured value.
	 */
	private static final String DEFAULT_SESSION_TIMEOUT = "1800";
}
