/*
 * Stand-in for the luajava binding's Lua state (org.keplerproject.luajava, a native library no
 * registry serves), running Lua on luaj: a state loads a file and calls its global functions with
 * Java values, which Lua code sees as userdata with callable methods.
 */
package org.keplerproject.luajava;

import java.util.concurrent.atomic.AtomicLong;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	private static final AtomicLong PEERS = new AtomicLong();

	private final int stateId;
	private final long peer = PEERS.incrementAndGet();
	private Globals globals = JsePlatform.debugGlobals();

	public LuaState(int stateId) {
		this.stateId = stateId;
	}

	public long getCPtrPeer() {
		return peer;
	}

	/**
	 * 执行lua文件，出错时抛出LuaError
	 */
	public void doFile(String fileName) {
		globals.loadfile(fileName).call();
	}

	/**
	 * 调用全局函数，返回值转为Java对象（nil为null）
	 */
	public Object call(String function, Object arg) {
		LuaValue result = globals.get(function).call(CoerceJavaToLua.coerce(arg));
		return CoerceLuaToJava.coerce(result, Object.class);
	}

	public void close() {
		globals = null;
	}

	@Override
	public String toString() {
		return "LuaState[" + stateId + "]";
	}
}
