/*
 * Stand-in for the framework base library's class helpers (com.ai.ipu.basic, not served by any
 * registry).
 */
package com.ai.ipu.basic.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ClassUtil {
	/**
	 * 类是否声明了非final的成员变量
	 */
	public static boolean isExistField(Class<?> clazz) {
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isFinal(field.getModifiers())) {
				return true;
			}
		}
		return false;
	}
}
