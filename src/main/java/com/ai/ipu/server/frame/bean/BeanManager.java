package com.ai.ipu.server.frame.bean;

/**
 * 
 * Bean实例管理
 * 
 */
public class BeanManager {
	/**
	 * 创建Bean实例
	 * 
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static Object createBean(Class<?> clazz) throws Exception {
		return clazz.newInstance();
	}
}
