/*
 * Loads name/value settings from server-config.xml and tracks which of them are marked visible.
 * loadConfig keys each config element's attribute map by its name attribute. It also rebuilds
 * visibleMap with the name-to-value pairs whose visible attribute is exactly "true". getValue
 * reads the value attribute for a name, with an overload that returns a fallback when the value is
 * null. getConfig returns the whole map stored for this class in configsMap.
 */
package com.ai.ipu.server.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.common.xml.Dom4jHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * Description: IPU的基本配置信息的解释
 * 
 * <br>
 *
 */
public class MobileConfig extends AbstractConfig {
	private static final String MOBILE_CONFIG_FILE = "server-config.xml";
	private static final String ROOT_PATH = "configs";
	private static final String CONFIG_PATH = "config";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";
	private static MobileConfig config;
	private Map<String, String> visibleMap;

	private MobileConfig() throws Exception {
	}

	@NonJavaDoc
	protected Map<String, ?> loadConfig() throws Exception {
		Dom4jHelper dh = new Dom4jHelper(getClass().getClassLoader().getResourceAsStream(MOBILE_CONFIG_FILE));
		Map<String, Object> originData = dh.getAll();
		List<Map<String, Object>> configs = (List<Map<String, Object>>) originData.get(ROOT_PATH);
		
		Map<String, Object> attrsMap = null;

		Map<String, Object> configsMap = new HashMap<String, Object>();
		// A fresh map on each load keeps entries from an earlier load from surviving.
		visibleMap = new HashMap<String, String>();
		for (Map<String, Object> config : configs) {
			attrsMap = (Map<String, Object>) config.get(CONFIG_PATH + "_attr");
			configsMap.put((String) attrsMap.get(ATTR_NAME), attrsMap);
			if ("true".equals(attrsMap.get("visible"))) {
				visibleMap.put((String) attrsMap.get(ATTR_NAME), (String) attrsMap.get(ATTR_VALUE));
			}
		}
		return configsMap;
	}

	@NonJavaDoc
	protected static MobileConfig getInstance() throws Exception {
		if (config == null) {
			config = new MobileConfig();
		}
		return config;
	}

	public static String getValue(String name, String _default) throws Exception {
		String value = getValue(name);
		// For example, getValue("cache", "jvm") returns "jvm" when no cache entry has a value.
		return value == null ? _default : value;
	}

	public static String getValue(String name) throws Exception {
		return (String) getInstance().getAttrValue(name, ATTR_VALUE);
	};

	@NonJavaDoc
	public static Map<String, ?> getConfig() throws Exception {
		// Called first so that the singleton exists before configsMap is read.
		getInstance();
		return configsMap.get(MobileConfig.class.getSimpleName());
	}

	@NonJavaDoc
	public static Map<String, ?> getVisible() throws Exception {
		return getInstance().visibleMap;
	}
}
