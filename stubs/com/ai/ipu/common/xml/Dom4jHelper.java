/*
 * Stand-in for the framework's XML reader (com.ai.ipu.common.xml, not served by any registry):
 * getAll gives {root name: [ {child name + "_attr": {attribute: value}} ... ]}.
 */
package com.ai.ipu.common.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Dom4jHelper {
	private Element root;

	public Dom4jHelper(InputStream in) throws Exception {
		try {
			root = new SAXReader().read(in).getRootElement();
		} finally {
			in.close();
		}
	}

	public Map<String, Object> getAll() {
		List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		for (Element child : root.elements()) {
			Map<String, Object> attrs = new HashMap<String, Object>();
			for (Attribute attr : child.attributes()) {
				attrs.put(attr.getName(), attr.getValue());
			}
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(child.getName() + "_attr", attrs);
			children.add(item);
		}
		Map<String, Object> all = new HashMap<String, Object>();
		all.put(root.getName(), children);
		return all;
	}
}
