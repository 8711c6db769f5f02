/*
 * Business methods that clients call by name, each taking an IData and returning an IData or a
 * stream: the resource key, version settings, a plugin file download, the page and count-server
 * maps, and sub-context creation. Values come from MobileConfig, PageConfig, CountServerConfig,
 * the security handler and the session manager. Only the download reads its param, using the
 * FILE_PATH entry.
 */
package com.ai.ipu.server.frame.bean;

import com.ai.ipu.server.config.CountServerConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.config.PageConfig;
import com.ai.ipu.server.frame.context.impl.DefaultContextData;
import com.ai.ipu.server.frame.session.ISessionManager;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ai.ipu.server.util.ServletUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * IPU公共Bean 所有Bean的方法第一个参数为IData
 * 
 */
public class IpuCommonBean extends AbstractBean {
	/**
	 * 获取资源密钥KEY
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public IData getResKey(IData param) throws Exception {
		IData key = new DataMap();
		key.put("KEY", ServletManager.getSecurityHandle().getResKey());
		return key;
	}

	/**
	 * 获取资源版本信息
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public IData getVersion(IData param) throws Exception {
		IData version = new DataMap();
		// The defaults passed to getValue here are 1.0, true, false and an empty resourceVersion.
		String clientVersion = MobileConfig.getValue("clientVersion", "1.0");
		version.put("clientVersion", clientVersion);
		String isForceUpdate = MobileConfig.getValue("isForceUpdate", "true");
		version.put("isForceUpdate", isForceUpdate);
		String productMode = MobileConfig.getValue("productMode", "false");
		version.put("productMode", productMode);
		String resourceVersion = MobileConfig.getValue("resourceVersion", "");
		version.put("resourceVersion", resourceVersion);
		return version;
	}

	/**
	 * 插件动态下载
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public InputStream dynamicPluginDownload(IData param) throws Exception {
		String filePath = param.getString("FILE_PATH");
		String basePath = ServletUtil.getServerBasicPath(getRequest());
		// FILE_PATH is appended directly to the base path, so it is read as a path relative to
		// that folder.
		filePath = basePath + filePath;

		File file = new File(filePath);
		// 只允许下载服务器基础路径下的文件
		if (!file.getCanonicalPath().startsWith(new File(basePath).getCanonicalPath() + File.separator)
				|| !file.isFile()) {
			// Reached when the canonical path lies outside the base folder or is not a regular
			// file. With base /srv/app/ and FILE_PATH ../etc/x, the canonical path is /srv/etc/x;
			// it lacks the /srv/app/ prefix and is refused. Appending the separator also keeps a
			// sibling such as /srv/app2/x from matching.
			MobileUtility.error("文件不存在:" + filePath);
		}
		// The stream is returned open, and the caller owns it and must close it.
		return new FileInputStream(file);
	}

	/**
	 * 
	 * 获取动态页面使用的接口地址
	 * 
	 * @return
	 */
	public IData getServerPage(IData param) throws Exception {
		IData result = new DataMap();
		Map<String, ?> pageMap = PageConfig.getPageMap();
		Set<String> keySet = pageMap.keySet();
		for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
			String s = it.next();
			Object value = pageMap.get(s);
			// Entries are copied into a fresh DataMap instead of returning the configuration map
			// itself.
			result.put(s, value);
		}
		return result;
	}

	public IData getCountServers(IData param) throws Exception {
		IData result = new DataMap();
		Map<String, ?> countMap = CountServerConfig.getCountServerMap();
		Set<String> keySet = countMap.keySet();
		IData serversMap = new DataMap();
		for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
			String s = it.next();
			Object value = countMap.get(s);
			serversMap.put(s, value);
		}
		// Unlike getServerPage, the servers are nested under the key count_servers instead of
		// being placed at the top level.
		result.put("count_servers", serversMap);
		return result;

	}

	/**
	 * 创建次级上下文接口
	 * 
	 * @param param
	 * @return SUB_CONTEXT_ID 次级上下文标识
	 * @throws Exception
	 */
	public IData createSubContextData(IData param) throws Exception {
        IData result = new DataMap();
		ISessionManager sessionManager = AbstractSessionManager.getInstance();
		String sessionId = sessionManager.getSessionId();
		String subContextId = "";
		// A sub-context is created only when checkSession accepts the current session id.
		// Otherwise SUB_CONTEXT_ID keeps the empty string if the error call returns.
		if (sessionManager.checkSession(sessionId)) {
			subContextId = sessionManager
					.createSubContextData(new DefaultContextData()); // 创建次级上下文
		} else {
			sessionManager.error("登陆超时,请重新登录");
		}
		result.put("SUB_CONTEXT_ID", subContextId);
		return result;
	}

}
