/*
 * Maps each action name in server-data.xml to its attribute map (class, method, verify,
 * errorMethod, encrypt) and supplies built-in definitions for five standard actions that the file
 * leaves out. loadConfig parses the file, keys each action element's attributes by its name
 * attribute, then adds the missing standard actions, each handled by IpuCommonBean. The static
 * getters read one attribute of a named action through the lazily created singleton. Their
 * defaults differ: verification is on unless the value is exactly "false", while encryption is on
 * only for exactly "true".
 */
package com.ai.ipu.server.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.common.xml.Dom4jHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 解析IPU配置文件
 * 
 * <br>
 */
public class DataConfig extends AbstractConfig {
	private static final String DATA_CONFIG_FILE = "server-data.xml";
	private static final String ROOT_PATH = "datas";
	private static final String DATA_PATH = "action";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_CLASS = "class";
	private static final String ATTR_METHOD = "method";
	private static final String ATTR_VERIFY = "verify";
	private static final String ATTR_ERROR_METHOD = "errorMethod";
	private static final String ATTR_ENCRYPT = "encrypt";

	private static DataConfig config;

	private DataConfig() throws Exception {
	}

	@NonJavaDoc
	protected Map<String, ?> loadConfig() throws Exception {
		Dom4jHelper dh = new Dom4jHelper(getClass().getClassLoader().getResourceAsStream(DATA_CONFIG_FILE));
		Map<String, Object> originData = dh.getAll();
		List<Map<String, Object>> datas = (List<Map<String, Object>>) originData.get(ROOT_PATH);

		Map<String, Object> attrsMap = null;

		Map<String, Object> datasMap = new HashMap<String, Object>();
		for (Map<String, Object> data : datas) {
			attrsMap = (Map<String, Object>) data.get(DATA_PATH + "_attr");
			// If two actions share a name, the later one replaces the earlier one.
			datasMap.put((String) attrsMap.get(ATTR_NAME), attrsMap);
		}

        Map<String, String> dataMap = null;
		// 以下系统标准action在配置中缺失时补充默认定义
		if (datasMap.get("getResKey") == null) {
			// These default maps carry no name or errorMethod entry.
			dataMap = new HashMap<String, String>();
			dataMap.put(ATTR_CLASS, "com.ai.ipu.server.frame.bean.IpuCommonBean");
			dataMap.put(ATTR_METHOD, "getResKey");
			dataMap.put(ATTR_VERIFY, "false");
			// getResKey is the only built-in action with encryption on.
			dataMap.put(ATTR_ENCRYPT, "true");
			datasMap.put("getResKey", dataMap);
		}

		if (datasMap.get("getVersion") == null) {
			dataMap = new HashMap<String, String>();
			dataMap.put(ATTR_CLASS, "com.ai.ipu.server.frame.bean.IpuCommonBean");
			dataMap.put(ATTR_METHOD, "getVersion");
			dataMap.put(ATTR_VERIFY, "false");
			dataMap.put(ATTR_ENCRYPT, "false");
			datasMap.put("getVersion", dataMap);
		}

		if (datasMap.get("dynamicPluginDownload") == null) {
			dataMap = new HashMap<String, String>();
			dataMap.put(ATTR_CLASS, "com.ai.ipu.server.frame.bean.IpuCommonBean");
			dataMap.put(ATTR_METHOD, "dynamicPluginDownload");
			dataMap.put(ATTR_VERIFY, "false");
			dataMap.put(ATTR_ENCRYPT, "false");
			datasMap.put("dynamicPluginDownload", dataMap);
		}

		if (datasMap.get("getServerPage") == null) {
			dataMap = new HashMap<String, String>();
			dataMap.put(ATTR_CLASS, "com.ai.ipu.server.frame.bean.IpuCommonBean");
			dataMap.put(ATTR_METHOD, "getServerPage");
			dataMap.put(ATTR_VERIFY, "false");
			dataMap.put(ATTR_ENCRYPT, "false");
			datasMap.put("getServerPage", dataMap);
		}

		if (datasMap.get("getCountServers") == null) {
			dataMap = new HashMap<String, String>();
			dataMap.put(ATTR_CLASS, "com.ai.ipu.server.frame.bean.IpuCommonBean");
			dataMap.put(ATTR_METHOD, "getCountServers");
			dataMap.put(ATTR_VERIFY, "false");
			dataMap.put(ATTR_ENCRYPT, "false");
			datasMap.put("getCountServers", dataMap);
		}

		return datasMap;
	}

	@NonJavaDoc
	protected static DataConfig getInstance() throws Exception {
		if (config == null) {
			config = new DataConfig();
		}
		return config;
	}

	/**
	 * 获取业务处理类
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static String getClass(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_CLASS);
	};

	public static String getMethod(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_METHOD);
	};

	public static String getErrorMethod(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_ERROR_METHOD);
	};

	public static boolean isVerify(String name) throws Exception {
		String verify = getInstance().getAttrValue(name, ATTR_VERIFY);
		// An absent verify attribute counts as verified, so only the exact text "false" turns
		// checking off.
		return !"false".equals(verify);
	};

	public static boolean isEncrypt(String name) throws Exception {
		String encrypt = getInstance().getAttrValue(name, ATTR_ENCRYPT);
		// An absent encrypt attribute means no encryption.
		return "true".equals(encrypt);
	};
}
