/*
 * Stand-in for the base data library (com.ailk.common.data, not served by any registry): an IData
 * read from JSON and written as JSON; nested objects become DataMap, arrays DatasetList.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataMap extends HashMap<String, Object> implements IData {
	private static final long serialVersionUID = 1L;

	public DataMap() {
	}

	public DataMap(String json) {
		JSONObject object = new JSONObject(json);
		for (String key : object.keySet()) {
			put(key, fromJson(object.get(key)));
		}
	}

	static Object fromJson(Object value) {
		if (value instanceof JSONObject) {
			return new DataMap(value.toString());
		}
		if (value instanceof JSONArray) {
			return new DatasetList((JSONArray) value);
		}
		return JSONObject.NULL.equals(value) ? null : value;
	}

	@Override
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	@Override
	public String getString(String key, String defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public String toString() {
		return new JSONObject(this).toString();
	}
}
