/*
 * Reads server-page.xml from the classpath through Dom4jHelper and indexes the attribute map of
 * each action element under its name attribute, so a page name leads to its template and data
 * attributes. The static getters go through one lazily created instance and the inherited
 * getAttrValue. getPageMap instead calls loadConfig directly, so it parses the file again on every
 * call.
 */
package com.ai.ipu.server.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.common.xml.Dom4jHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跳转页面配置文件
 *
 */
public class PageConfig extends AbstractConfig {
	/**
	 * Classpath resource name, resolved by the class loader that loaded this class.
	 */
	private static final String PAGE_CONFIG_FILE = "server-page.xml";
	private static final String ROOT_PATH = "pages";
	private static final String PAGE_PATH = "action";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_TEMPLATE = "template";
	private static final String ATTR_DATA = "data";

	private static PageConfig config;

	private PageConfig() throws Exception {

	}

	@NonJavaDoc
	@Override
	protected Map<String, ?> loadConfig() throws Exception {
		Dom4jHelper dh = new Dom4jHelper(getClass().getClassLoader().getResourceAsStream(PAGE_CONFIG_FILE));
		Map<String, Object> originData = dh.getAll();
		// pages action
		List<Map<String, Object>> pages = (List<Map<String, Object>>) originData.get(ROOT_PATH);

		// 按页面名称索引各action的属性
		Map<String, Object> attrsMap = null;
		Map<String, Object> pagesMap = new HashMap<String, Object>();

		// Each entry of the pages list is one action element whose attributes are read under the
		// key action_attr. For example, name=login with template=login.html gives the entry login
		// mapped to that attribute map. A later action with the same name replaces the earlier
		// one.
		for (Map<String, Object> page : pages) {
			attrsMap = (Map<String, Object>) page.get(PAGE_PATH + "_attr");
			pagesMap.put((String) attrsMap.get(ATTR_NAME), attrsMap);
		}

		return pagesMap;
	}

	@NonJavaDoc
	protected static PageConfig getInstance() throws Exception {
		// Created on the first call and reused by every later call.
		if (config == null)
			config = new PageConfig();

		return config;
	}

	/**
	 * 获取配置文件中的跳转页面
	 * 
	 * @param name
	 *            跳转页面名称
	 * @return 跳转页面
	 */
	public static String getTemplate(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_TEMPLATE);
	}

	/**
	 * 获取配置文件data值
	 * 
	 * @param name
	 *            跳转页面名称
	 * @return data值
	 */
	public static String getData(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_DATA);
	}

	@NonJavaDoc
	public static Map<String, ?> getPageMap() throws Exception {
		// Calls loadConfig directly, so the XML is read and indexed again each time.
		return getInstance().loadConfig();
	}
}
