/*
 * Renders a named template with Beetl. One GroupTemplate, shared by all instances, loads files
 * from TEMPLATE_ROOT in the configured encoding, defaulting to UTF-8. render binds the data map
 * into the template and writes the result to the given writer.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.engine.AbstractTemplateEngine;

import java.io.Writer;
import java.util.Map;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;
import org.beetl.core.resource.FileResourceLoader;

/**
 * BeetlTemplateEngine is a java implementation of {@link ITemplateEngine}
 *
 */
public class BeetlTemplateEngine extends AbstractTemplateEngine {

	/**
	 * Created lazily on the first render and reused afterwards. Because the getter is
	 * synchronized, concurrent first renders cannot build two of them.
	 */
	private static GroupTemplate groupTemplate;

	public BeetlTemplateEngine(String templateName) throws Exception {
		super(templateName);
		super.init();
	}

	private static synchronized GroupTemplate getGroupTemplate() throws Exception {
		if (groupTemplate == null) {
			FileResourceLoader loader = new FileResourceLoader(TEMPLATE_ROOT, MobileConfig.getValue("encode", "UTF-8"));
			groupTemplate = new GroupTemplate(loader, Configuration.defaultConfiguration());
		}
		return groupTemplate;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void render(Map<?, ?> data, Writer out) throws Exception {
		// The template is fetched by name from the shared group on every render.
		Template template = getGroupTemplate().getTemplate(templateName);
		// Beetl's binding takes a Map<String, Object>, so the incoming map is cast without
		// checking its key types.
		template.binding((Map<String, Object>) data);
		template.renderTo(out);
	}
}
