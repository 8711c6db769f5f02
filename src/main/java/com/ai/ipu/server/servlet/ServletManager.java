/*
 * Drives server-side page output and data calls for one request at a time. The request, the
 * response and the current page and data action codes live in thread-local slots, so the handling
 * thread must call setRequest and setResponse before render or getWebResourcePath. render looks up
 * a page's template and data action and runs getBizData. It merges the result with the visible
 * mobile config into one model map and binds that map to the response writer. getBizData wraps the
 * configured business method with session verification, commit or rollback, session refresh and
 * context cleanup, and reaches it by reflection through transfBizData, invokeBizData and
 * invokeLocal.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.server.config.AdapterConfig;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.config.PageConfig;
import com.ai.ipu.server.engine.ITemplateEngine;
import com.ai.ipu.server.frame.bean.BeanManager;
import com.ai.ipu.server.frame.context.IContext;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.context.IContextManager;
import com.ai.ipu.server.frame.context.impl.AbstractContextManager;
import com.ai.ipu.server.frame.handle.IExceptionHandler;
import com.ai.ipu.server.frame.handle.ISecurityHandler;
import com.ai.ipu.server.frame.handle.IServletHandler;
import com.ai.ipu.server.frame.handle.impl.DefaultExceptionHandler;
import com.ai.ipu.server.frame.handle.impl.DefaultSecurityHandler;
import com.ai.ipu.server.frame.handle.impl.DefaultServletHandler;
import com.ai.ipu.server.frame.session.ISessionManager;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * IPU生成页面页面处理类
 *
 */
public class ServletManager {

    private static final transient Logger LOG = Logger.getLogger(ServletManager.class);

    /**
     * Each slot is fetched by name from ThreadLocalManager, so values set here belong to the
     * current thread and stay there until overwritten; nothing in this class clears them.
     */
    private static ThreadLocal<HttpServletRequest> requestThreadLocal =
            ThreadLocalManager.getThreadLocal("requestThreadLocal", HttpServletRequest.class);
    private static ThreadLocal<HttpServletResponse> responseThreadLocal =
            ThreadLocalManager.getThreadLocal("responseThreadLocal", HttpServletResponse.class);
    private static ThreadLocal<String> pageThreadLocal =
            ThreadLocalManager.getThreadLocal("pageThreadLocal", String.class);
    private static ThreadLocal<String> dataThreadLocal =
            ThreadLocalManager.getThreadLocal("dataThreadLocal", String.class);

    /**
     * Character encoding taken from the encode config key when the class loads; it falls back to
     * UTF-8 when the key is absent or reading config throws, and the error is logged.
     */
    public static final String encode;

    static {
        String _encode = null;
        try {
            _encode = MobileConfig.getValue("encode");
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }

        encode = _encode == null ? "UTF-8" : _encode;
    }

    /**
     * 设置Request对象
     *
     * @param request Request
     */
    public static void setRequest(HttpServletRequest request) {
        requestThreadLocal.set(request);
    }

    /**
     * 获取Request对象
     *
     * @return request Request
     */
    public static HttpServletRequest getRequest() {
        return requestThreadLocal.get();
    }

    /**
     * 设置Response对象
     *
     * @param response Response
     */
    public static void setResponse(HttpServletResponse response) {
        responseThreadLocal.set(response);
    }

    /**
     * 获取Response对象
     *
     * @return response Response
     */
    public static HttpServletResponse getResponse() {
        return responseThreadLocal.get();
    }

    /**
     * 设置当前执行的页面代码
     *
     * @param pageAction 页面代码
     */
    public static void setPageAction(String pageAction) {
        pageThreadLocal.set(pageAction);
    }

    /**
     * 获取当前执行的页面代码
     *
     * @return String
     */
    public static String getPageAction() {
        return pageThreadLocal.get();
    }

    /**
     * 设置当前执行的数据代码
     *
     * @param dataAction 数据代码
     */
    public static void setDataAction(String dataAction) {
        dataThreadLocal.set(dataAction);
    }

    /**
     * 获取当前执行的数据代码
     *
     * @return String
     */
    public static String getDataAction() {
        return dataThreadLocal.get();
    }

    /**
     * 取Context。
     *
     * @return Context
     */
    public static IContext<?> getContext() throws Exception {
        // Returns the context held by the shared context manager singleton, the same manager
        // getBizData commits, rolls back and destroys.
        return AbstractContextManager.getInstance().getContext();
    }

    /**
     * 打开页面
     *
     * @param pageAction 页面访问代码
     * @throws Exception e
     */
    public static void openPage(String pageAction) throws Exception {
        // With no data, render calls getBizData with an empty DataMap if the page has a data
        // action.
        render(pageAction, null, false);
    }

    /**
     * 打开页面
     *
     * @param pageAction 页面访问代码
     * @param data       页面数据
     * @throws Exception e
     */
    public static void openPage(String pageAction, String data) throws Exception {
        // The DataMap built from data becomes the input parameters of the page's data action, not
        // the template model itself.
        render(pageAction, new DataMap(data), false);
    }

    /**
     * 打开页面模板
     *
     * @param pageAction 页面访问代码
     * @param context    页面数据
     * @throws Exception e
     */
    public static void openTemplate(String pageAction, String context) throws Exception {
        // With isContext true, the DataMap built from context is merged straight into the model
        // and no data action runs.
        render(pageAction, new DataMap(context), true);
    }

    /**
     * 渲染页面
     *
     * @param pageAction 页面访问代码
     * @param pageData   页面数据
     * @throws Exception e
     */
    public static void render(String pageAction, IData pageData, boolean isContext) throws Exception {
        // Recorded first so code reached during the data call can read the current page through
        // getPageAction.
        setPageAction(pageAction);
        Map pageContext = new HashMap();
        // Put in before any data is merged, so a Mobile key in the business result or pageData
        // replaces it; when getVisible returns null the model has no Mobile entry.
        Map global = MobileConfig.getVisible();
        if (global != null) {
            global.put("isApp", false);// 在服务端输出页面时isApp为false
            pageContext.put("Mobile", global);
        }
        String templateFile = PageConfig.getTemplate(pageAction);
        // The engine type defaults to mustable when the engine key is unset; the servlet handler
        // turns the type and template path into an ITemplateEngine.
        String engineType = MobileConfig.getValue("engine", "mustable");
        ITemplateEngine template = getServletHandler().getTemplateEngine(engineType, templateFile);
        if (!isContext) {
            String dataAction = PageConfig.getData(pageAction);
            // A page whose data action is missing or empty renders with only the Mobile and action
            // entries.
            if (dataAction != null && !"".equals(dataAction)) {
                IData param = pageData == null ? new DataMap() : pageData;
                // The transformed result must be a Map or null; any other type fails this cast
                // with ClassCastException before anything is written.
                Map datas = (Map) getBizData(dataAction, param);
                if (datas != null) {
                    pageContext.putAll(datas);
                }
            }
        } else if (pageData != null) {
            pageContext.putAll(pageData);
        }
        // Written after all merges, so it always overrides an action key coming from the data.
        pageContext.put("action", pageAction);
        // Requires setResponse on this thread; the template writes directly to the response
        // writer.
        getResponse().setContentType("text/html; charset=" + encode);
        template.bind(getResponse().getWriter(), pageContext);
    }

    /**
     * 执行数据代码
     *
     * @param dataAction 数据代码
     * @param param      输入参数
     * @return Object
     * @throws Exception
     */
    public static Object getBizData(String dataAction, IData param) throws Exception {

        // Stays null until session verification passes, so a verification failure skips both
        // rollback and destroy.
        IContextManager contextManager = null;
        Object result = null;
        try {
            setDataAction(dataAction);
            // 服务端会话校验
            ISessionManager sessionManager = AbstractSessionManager.getInstance();
            // param must not be null; a missing SESSION_ID reaches verify as an empty string.
            String sessionId = param.getString("SESSION_ID", "");
            sessionManager.verify(sessionId, param);

            // 实例化context
            contextManager = AbstractContextManager.getInstance();

            // 数据处理
            result = transfBizData(dataAction, param);

            // 事务提交
            contextManager.commit();
        } catch (Exception e) {
            // Rollback happens only when the context manager was obtained; the original exception
            // is then rethrown unchanged.
            if (contextManager != null) {
                // 事务回滚
                contextManager.rollback();
            }
            throw e;
        } finally {
            // Runs after both success and failure: context data marked dirty during the call is
            // written back to the session before cleanup.
            try {
                // 若SessionData被修改，则刷新会话
                IContext<IContextData> context = AbstractContextManager.getInstance().getContext();
                IContextData contextData = context.getContextData();
                if (contextData != null && contextData.isDirty()) {
                    // 根据是否存在AppId选择更新方式
                    ISessionManager sessionManager = AbstractSessionManager.getInstance();
                    if (sessionManager.getAppId() == null) {
                        AbstractSessionManager.getInstance().updateSession(contextData);
                    } else {
                        AbstractSessionManager.getInstance().updateSubContextData(contextData);
                    }
                }
            } finally {
                // This nested finally destroys the context even when the session update throws.
                if (contextManager != null) {
                    // 回收缓存数据
                    contextManager.destroy();
                }
            }
        }
        // Parameters and result are logged only after a successful call, because an exception
        // leaves the method before this point.
        if (LOG.isDebugEnabled()) {
            LOG.debug("[" + dataAction + "]\u63a5\u53e3\u53c2\u6570:" + param);
            LOG.debug("[" + dataAction + "]\u63a5\u53e3\u7ed3\u679c:" + result);
        }
        return result;
    }

    /**
     * 数据转换
     *
     * @param action 接口代码
     * @param param  接口参数
     * @return Object
     * @throws Exception e
     */
    private static Object transfBizData(String action, IData param) throws Exception {
        // afterBizData sees the raw result from invokeBizData; only afterwards may transfData
        // replace it, and the transformed value is what callers get.
        getServletHandler().beforeBizData(action, param);
        Object obj = invokeBizData(action, param);
        getServletHandler().afterBizData(action, param, obj);
        // 扩展点，处理获取到的数据
        obj = getServletHandler().transfData(obj);
        return obj;
    }

    /**
     * 数据接口执行方法
     *
     * @param dataAction 接口代码
     * @param param      接口参数
     * @return Object
     * @throws Exception e
     */
    private static Object invokeBizData(String dataAction, IData param) throws Exception {
        // 如果该接口配置了默认值并且使用默认值,则使用默认值
        if (AdapterConfig.isExist(getDataAction()) && !AdapterConfig.isSwitch(getDataAction())) {
            // Reads the code from the thread-local set in getBizData, which matches dataAction
            // here. When an adapter entry exists and its switch is off, the configured default is
            // returned and no business class is loaded.
            return new DataMap(AdapterConfig.getDefault(getDataAction()));
        }
        // Class and method names come from the data configuration for this action code.
        String className = DataConfig.getClass(dataAction);
        String methodName = DataConfig.getMethod(dataAction);
        if (className == null || methodName == null) {
            MobileUtility.error(dataAction + "\u6570\u636e\u63a5\u53e3\u914d\u7f6e\u5f02\u5e38");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("[" + dataAction + "]\u8c03\u7528\u63a5\u53e3\u7c7b:" + className + "." + methodName);
        }
        return invokeLocal(className, methodName, param);
    }

    /**
     * 本地调用接口方法
     *
     * @param className  目标类名
     * @param methodName 目标方法名
     * @param param      方法参数
     * @return Object
     * @throws Exception e
     */
    public static Object invokeLocal(String className, String methodName, IData param) throws Exception {
        // Loaded through this class's loader. The instance comes from BeanManager.createBean, and
        // the target method must take exactly one IData parameter, since that signature is fixed
        // here.
        Class clazz = Class.forName(className);
        return ReflectUtil.invokeMethod(clazz, BeanManager.createBean(clazz), methodName, new Object[] { param },
                new Class[] { IData.class });
    }

    /**
     * 将页面对象写入输出对象中
     *
     * @param out 输出对象
     * @throws Exception e
     */
    public static void doResponse(Object out) throws Exception {
        // Output format follows whichever handler getServletHandler created.
        getServletHandler().doResponse(out);
    }

    /**
     * Set once by getExceptionHandler and shared by every thread afterwards.
     */
    private static volatile IExceptionHandler exceptionHandler = null;

    /**
     * 获取异常处理器
     *
     * @return IExceptionHandler
     * @throws Exception e
     */
    public static IExceptionHandler getExceptionHandler() throws Exception {
        // Created lazily under the class lock from the class named by the exceptionHandler key, or
        // DefaultExceptionHandler when it is unset. The inner null check stops a thread that
        // waited on the lock from replacing a handler another thread just created.
        if (exceptionHandler == null) {
            synchronized (ServletManager.class) {
                String exceptionHandlerValue = MobileConfig.getValue("exceptionHandler");
                if (exceptionHandler == null) {
                    if (exceptionHandlerValue == null) {
                        exceptionHandler = new DefaultExceptionHandler();
                    } else {
                        exceptionHandler = (IExceptionHandler) ReflectUtil.newInstance(exceptionHandlerValue);
                    }
                }
            }
        }
        return exceptionHandler;
    }

    private static volatile IServletHandler servletHandler = null;

    /**
     * 获取servlet处理器
     *
     * @return IServletHandler
     * @throws Exception e
     */
    public static IServletHandler getServletHandler() throws Exception {
        // Same lazy pattern keyed on servletHandler; render, transfBizData and doResponse all
        // share the single instance made here.
        if (servletHandler == null) {
            synchronized (ServletManager.class) {
                String servletHandlerValue = MobileConfig.getValue("servletHandler");
                if (servletHandler == null) {
                    if (servletHandlerValue == null) {
                        servletHandler = new DefaultServletHandler();
                    } else {
                        servletHandler = (IServletHandler) ReflectUtil.newInstance(servletHandlerValue);
                    }
                }
            }
        }
        return servletHandler;
    }

    private static volatile ISecurityHandler securityHandle = null;

    /**
     * Same lazy pattern keyed on securityHandler with DefaultSecurityHandler as the default; here
     * the config is read only inside the inner check.
     */
    public static ISecurityHandler getSecurityHandle() throws Exception {
        if (securityHandle == null) {
            synchronized (ServletManager.class) {
                if (securityHandle == null) {
                    String securityHandlerValue = MobileConfig.getValue("securityHandler");
                    if (securityHandlerValue == null) {
                        securityHandle = new DefaultSecurityHandler();
                    } else {
                        securityHandle = (ISecurityHandler) ReflectUtil.newInstance(securityHandlerValue);
                    }
                }
            }
        }
        return securityHandle;
    }

    /**
     * Once filled from the first request that reaches getWebResourcePath, it serves every later
     * caller.
     */
    private static String webResourcePath = null;

    /**
     * 获取项目文件webapp的路径
     *
     * @return String
     * @throws MalformedURLException e
     */
    public static String getWebResourcePath() throws MalformedURLException {
        // With no request on this thread, IpuUtility.error is called and an empty string returned
        // without caching, so a later call that has a request can still fill the cache.
        if (webResourcePath == null) {
            HttpServletRequest request = getRequest();
            if (request == null) {
                IpuUtility.error("\u8bf7\u6c42\u5bf9\u8c61\u4e3a\u7a7a");
                return "";
            } else {
                // File path of the web application root, resolved through the servlet context
                // resource for /.
                webResourcePath = request.getSession().getServletContext().getResource("/").getPath();
            }
        }
        return webResourcePath;
    }
}
