/*
 * Stand-in for the base data library (com.ailk.common.data, not served by any registry): a map
 * of named values.
 */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {
	String getString(String key);

	String getString(String key, String defaultValue);
}
