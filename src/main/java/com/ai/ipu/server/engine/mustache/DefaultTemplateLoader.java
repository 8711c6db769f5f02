/*
 * Supplies partials to the Mustache compiler. A name ending in .html is read as a template file:
 * from the classpath under the Spring Boot web root in boot mode, or from templateRoot otherwise.
 * Any other name is looked up in the data map, and the string form of its value is used as the
 * partial text.
 */
package com.ai.ipu.server.engine.mustache;

import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.util.MobileUtility;
import com.ai.ipu.server.util.SpringBootUtil;
import com.samskivert.mustache.Mustache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

/**
 * The default implementation of {@link Mustache.TemplateLoader}
 * 
 */
public class DefaultTemplateLoader implements Mustache.TemplateLoader {
	private Map<?, ?> data;
	private String templateRoot;

	public DefaultTemplateLoader(Map<?, ?> data, String templateRoot) {
		this.data = data;
		this.templateRoot = templateRoot;

	}

	/**
	 * Used in boot mode, where templateRoot stays null because files come from the classpath.
	 */
	public DefaultTemplateLoader(Map<?, ?> data) {
		this.data = data;
	}

	@Override
	public Reader getTemplate(String partial) throws Exception {
		// A null name gives an empty partial.
		if (partial == null) {
			return new StringReader("");
		}
		if (partial.endsWith(".html")) {
			if ("boot".equals(MobileConfig.getValue("productType"))) {
				InputStream is = this.getClass().getClassLoader()
						.getResourceAsStream(SpringBootUtil.getWebRoot() + partial);
				if (is == null) {
					MobileUtility.error("template not found: " + SpringBootUtil.getWebRoot() + partial);
				}
				// The encoding comes from the encode setting, with no default supplied here.
				return new InputStreamReader(is, MobileConfig.getValue("encode"));
			} else {
				FileInputStream fis = new FileInputStream(templateRoot + partial);
				return new InputStreamReader(fis, MobileConfig.getValue("encode"));
			}
		}
		// A partial that is not a file is a data value: with data {footer: "<p>x</p>"}, a partial
		// named footer renders that text, and a missing or null key renders nothing.
		return new StringReader(data.get(partial) == null ? "" : data.get(partial).toString());
	}
}
