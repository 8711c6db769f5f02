/*
 * Base class for beans whose public methods are called from outside. Subclasses get the current
 * request, response, page action, data action and context, each read through static ServletManager
 * calls. They also get a logger created for the concrete subclass.
 */
package com.ai.ipu.server.frame.bean;

import com.ai.ipu.server.frame.context.IContext;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.servlet.ServletManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * 超类，所有直接被外部调用的被声明为public的方法，需要继承此类
 * 
 *
 */
public abstract class AbstractBean {
	/** apache logger对象 **/
	protected final transient Logger log = Logger.getLogger(this.getClass());

    /**
     * Checks isDebugEnabled first, so debug calls cost little when debug logging is off.
     */
    protected void debug(Object message) {
        if (log.isDebugEnabled()) {
            log.debug(message);
        }
    }
    
	/**
	 * 获取当前请求对象
	 * 
	 * @return
	 */
    protected HttpServletRequest getRequest(){
        return ServletManager.getRequest();
	}
	/**
	 * 获取当前响应对象
	 * 
	 * @return
	 */
    protected HttpServletResponse getResponse(){
        return ServletManager.getResponse();
	}
	/**
	 * 当前页面
	 * 
	 * @return
	 */
    protected String getPageAction(){
        return ServletManager.getPageAction();
	}
	/**
	 * 获取请求的action，不是页面就是biz方法名
	 * 
	 * @return
	 */
    protected String getDataAction(){
        return ServletManager.getDataAction();
	}
	
	/**
	 * 获取当前context
	 * 
	 * @return
	 * @throws Exception
	 */
    protected IContext<?> getContext() throws Exception {
		return ServletManager.getContext();
	}
	
	/**
	 * 获取contextData，避免强制转换
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected IContextData getContextData() throws Exception{
		// The unchecked cast lets subclasses get IContextData without casting themselves. It
		// assumes getContext returns a non-null context.
		IContext<IContextData> context= (IContext<IContextData>) getContext();
		return context.getContextData();
	}

}
