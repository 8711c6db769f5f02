/*
 * Stand-in for the framework base library's reflection helpers (com.ai.ipu.basic, not served by
 * any registry). invokeMethod rethrows the target's own exception; newInstance picks the public
 * constructor whose parameters take the given arguments.
 */
package com.ai.ipu.basic.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectUtil {
	public static Object invokeMethod(Class<?> clazz, Object obj, String methodName, Object[] args, Class<?>[] types)
			throws Exception {
		try {
			return clazz.getMethod(methodName, types).invoke(obj, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		}
	}

	public static Object newInstance(String className) throws Exception {
		return newInstance(className, null, null);
	}

	public static Object newInstance(String className, Object[] args, Class<?>[] types) throws Exception {
		Class<?> clazz = Class.forName(className);
		if (types == null) {
			return newInstance(clazz, args);
		}
		return clazz.getConstructor(types).newInstance(args);
	}

	public static Object newInstance(Class<?> clazz, Object[] args) throws Exception {
		Object[] params = args == null ? new Object[0] : args;
		for (Constructor<?> constructor : clazz.getConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			if (types.length != params.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < types.length && match; i++) {
				match = params[i] == null || types[i].isInstance(params[i]);
			}
			if (match) {
				return constructor.newInstance(params);
			}
		}
		throw new NoSuchMethodException(clazz.getName() + ".<init>");
	}
}
