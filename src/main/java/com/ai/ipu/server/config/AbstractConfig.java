package com.ai.ipu.server.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Description: 配置基类，各配置按子类名存放于configsMap
 * 
 * <br>
 */
public abstract class AbstractConfig {
	protected static Map<String, Map<String, ?>> configsMap = new HashMap<String, Map<String, ?>>();

	public AbstractConfig() throws Exception {
		configsMap.put(getClass().getSimpleName(), loadConfig());
	}

	/**
	 * 加载配置
	 * 
	 * @return
	 * @throws Exception
	 */
	protected abstract Map<String, ?> loadConfig() throws Exception;

	/**
	 * 获取配置项
	 * 
	 * @param name
	 * @return
	 */
	public Object getAttrValue(String name) {
		return configsMap.get(getClass().getSimpleName()).get(name);
	}

	/**
	 * 获取配置项的属性值，不存在时返回null
	 * 
	 * @param name
	 * @param attr
	 * @return
	 */
	public String getAttrValue(String name, String attr) {
		Object item = getAttrValue(name);
		if (item instanceof Map) {
			Object value = ((Map<?, ?>) item).get(attr);
			return value == null ? null : value.toString();
		}
		return null;
	}

	/**
	 * 获取指定配置的配置项
	 * 
	 * @param config
	 * @param name
	 * @return
	 */
	public Object getAttrValue(AbstractConfig config, String name) {
		return config.getAttrValue(name);
	}
}
