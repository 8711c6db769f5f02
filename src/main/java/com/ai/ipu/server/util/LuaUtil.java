package com.ai.ipu.server.util;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateExtendFactory;

/**
 * lua脚本执行工具，lua状态由LuaStateExtendFactory按索引管理
 */
public class LuaUtil {
	/**
	 * lua脚本目录，位于LibraryLoad.getLibPath()下
	 */
	private static final String BASE_PATH = "lua";

	/**
	 * 加载lua文件
	 * 
	 * @param path 文件路径
	 * @return lua状态索引
	 */
	public static int loadLuaFile(String path) {
		LuaState state = LuaStateExtendFactory.newLuaState();
		int index = LuaStateExtendFactory.insertLuaState(state);
		try {
			state.doFile(path);
		} catch (RuntimeException e) {
			close(index);
			MobileUtility.error("lua文件加载失败:" + path, e);
		}
		return index;
	}

	/**
	 * 执行lua全局函数
	 * 
	 * @param function 函数名
	 * @param index lua状态索引
	 * @param arg 参数
	 * @return 函数返回值，nil为null
	 */
	public static Object execLua(String function, int index, Object arg) {
		return LuaStateExtendFactory.getExistingState(index).call(function, arg);
	}

	/**
	 * 关闭lua状态
	 * 
	 * @param index lua状态索引
	 */
	public static void close(int index) {
		LuaState state = LuaStateExtendFactory.getExistingState(index);
		if (state != null) {
			state.close();
		}
		LuaStateExtendFactory.removeLuaState(index);
	}

	/**
	 * index.lua所在目录名
	 */
	public static String getBasePath() {
		return BASE_PATH;
	}
}
