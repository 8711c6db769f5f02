/*
 * Stand-in for the framework base library's properties reader (com.ai.ipu.basic, not served by
 * any registry): a class-path properties file as a map.
 */
package com.ai.ipu.basic.file;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesHelper {
	private Map<String, String> proMap = new HashMap<String, String>();

	public PropertiesHelper(String fileName) throws Exception {
		InputStream in = PropertiesHelper.class.getClassLoader().getResourceAsStream(fileName);
		if (in == null) {
			throw new FileNotFoundException(fileName);
		}
		Properties props = new Properties();
		try {
			props.load(in);
		} finally {
			in.close();
		}
		for (String name : props.stringPropertyNames()) {
			proMap.put(name, props.getProperty(name));
		}
	}

	public Map<String, String> getProMap() {
		return proMap;
	}
}
