/*
 * Reads count-servers.xml from the classpath into a map from each server element's url attribute
 * to its weight attribute. getWeight reads that map through the lazily created singleton.
 * getCountServerMap calls loadConfig directly, so each call re-reads and re-parses the file rather
 * than returning the stored map.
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
 * Description: 解析负载的计数服务列表配置文件
 * 
 * <br>
 *
 */
public class CountServerConfig extends AbstractConfig {
	private static final String COUNT_CONFIG_FILE = "count-servers.xml";
	private static final String ROOT_PATH = "servers";
	private static final String COUNT_PATH = "server";
	private static final String ATTR_URL = "url";
	private static final String ATTR_WEIGHT = "weight";

	private static CountServerConfig config;

	protected CountServerConfig() throws Exception {
	};

	@NonJavaDoc
	protected Map<String, ?> loadConfig() throws Exception {
		Dom4jHelper dh = new Dom4jHelper(getClass().getClassLoader().getResourceAsStream(COUNT_CONFIG_FILE));
		Map<String, Object> originData = dh.getAll();
		List<Map<String, Object>> servers = (List<Map<String, Object>>) originData.get(ROOT_PATH);

		Map<String, Object> attrsMap = null;

		Map<String, Object> countServerMap = new HashMap<String, Object>();
		for (Map<String, Object> page : servers) {
			// Each server element's attributes sit in its "server_attr" entry of the parsed data.
			attrsMap = (Map<String, Object>) page.get(COUNT_PATH + "_attr");
			// When two servers share a url, the later one's weight replaces the earlier one.
			countServerMap.put((String) attrsMap.get(ATTR_URL), attrsMap.get(ATTR_WEIGHT));
		}

		return countServerMap;
	}

	@NonJavaDoc
	protected static CountServerConfig getInstance() throws Exception {
		if (config == null) {
			config = new CountServerConfig();
		}
		return config;
	}

	/**
	 * 获取计算服务的权重
	 * 
	 * @param url 服务器地址
	 * @return
	 * @throws Exception
	 */
	public static String getWeight(String url) throws Exception {
		return (String) getInstance().getAttrValue(url);
	}

	public static Map<String, ?> getCountServerMap() throws Exception {
		return getInstance().loadConfig();
	};
}
