/*
 * Keeps one context per thread in a ThreadLocal and builds it lazily from the session cache on the
 * first getContext call in that thread. Commit, rollback and destroy act on that thread's context.
 * The concrete manager is a process-wide singleton created by reflection from the class name given
 * to initManageClass, so that call must come before the first getInstance.
 */
package com.ai.ipu.server.frame.context.impl;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.cache.ICache;
import com.ai.ipu.server.frame.context.IContext;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.context.IContextManager;
import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.util.MobileUtility;

import org.apache.log4j.Logger;

/**
 * 上下文管理器 默认使用线程进行绑定
 */
public abstract class AbstractContextManager implements IContextManager {
	/** apache logger对象 **/
	private static final transient Logger LOGGER = Logger.getLogger(AbstractContextManager.class);
	/** Context的ThreadLocal **/
	@SuppressWarnings("rawtypes")
	protected ThreadLocal<IContext> contextThreadLocal = ThreadLocalManager.getThreadLocal("contextThreadLocal", IContext.class);
	/** context管理器单例 **/
	private static volatile IContextManager manager;
	/** context管理器类名 **/
	private static String contextManagerClass;

	/**
	 * 获取contextManager实例，<b>请使用AbstractContextManager.
	 * initManageClass(String className)指定类</b>
	 * 
	 * @return
	 * @throws Exception
	 */
	public static IContextManager getInstance() throws Exception {
		// Double-checked locking on the volatile field makes sure concurrent first calls create
		// only one manager.
		if (manager == null) {
			synchronized (AbstractContextManager.class) {
				if (manager == null) {
					manager = (IContextManager) ReflectUtil.newInstance(contextManagerClass, null, null);
				}
			}
		}
		return manager;
	}

	/**
	 * 指定contextManager
	 * 
	 * @param className
	 */
	public static void initManageClass(String className) {
		// Only the first class name is kept, and later calls are ignored.
		if (AbstractContextManager.contextManagerClass == null) {
			AbstractContextManager.contextManagerClass = className;
		}
	}

	/**
	 * 创建上下文
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public IContext createContext(IContextData contextData) {
		return new Context<IContextData>(contextData);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public IContext<IContextData> getContext() {
		IContext context = contextThreadLocal.get();
		if (context == null) {
			try {
				ICache cache = AbstractSessionManager.getInstance().getSessionCache();
				IContextData contextData = null;// 当前环境
				String sessionId = AbstractSessionManager.getInstance().getSessionId();
				String appId = AbstractSessionManager.getInstance().getAppId();
				ISession session = null;
				// 判断当前是否需要次级上下文
				if (!StringUtil.isEmpty(sessionId)) {
					session = (ISession) cache.get(sessionId);
				}
				// The session's own context data is used when the session exists and no appId is
				// given. When both sessionId and appId are present, the data is the sub-context
				// cached under their joined key; sessionId abc with appId app1 gives abc_app1. In
				// every other case contextData stays null and the context wraps null.
				if (session != null && StringUtil.isEmpty(appId)) {
					contextData = session.getContextData();
				} else if (!StringUtil.isEmpty(sessionId) && !StringUtil.isEmpty(appId)) {
					String subContextId = sessionId + "_" + appId;
					contextData = (IContextData) cache.get(subContextId);
				}
				context = createContext(contextData);
				// Later calls in this thread reuse this cached context without reading the session
				// cache again.
				contextThreadLocal.set(context);
			} catch (Exception e) {
				// If MobileUtility.error returns, null is returned and nothing is cached, so the
				// next call in this thread tries again.
				MobileUtility.error(e);
			}
		}
		return context;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void commit() throws Exception {
		String threadId = String.valueOf(Thread.currentThread().getId());
		// Only a context already created in this thread is committed; with none, only a debug
		// message is logged. Rollback and destroy follow the same rule.
		if (contextThreadLocal.get() != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("commit database Context[" + threadId + "] successed");
			}
			IContext context = contextThreadLocal.get();
			context.commit();
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("context[" + threadId + "] is null when commit database");
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void rollback() throws Exception {
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (contextThreadLocal.get() != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("rollback database Context[" + threadId + "] ...");
			}
			IContext context = contextThreadLocal.get();
			context.rollback();
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("context[" + threadId + "] is null when rollback database");
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void destroy() throws Exception {
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (contextThreadLocal.get() != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("destroy database Context[" + threadId + "] ...");
			}
			IContext context = contextThreadLocal.get();
			context.destroy();
			context = null;
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("context[" + threadId + "] is null when destroy database");
			}
		}
	}
}
