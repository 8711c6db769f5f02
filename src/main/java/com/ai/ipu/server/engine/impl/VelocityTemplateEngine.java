/*
 * Parses a template once at construction into a Velocity node tree, using one RuntimeInstance
 * shared by all instances. That tree is then rendered against a data map on each bind. The shared
 * engine is configured from velocity.properties, with the template root as the file loader path,
 * only when no server type has been set yet. add parses another file and appends its tree as the
 * last child, so that file renders after the main template.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.engine.AbstractTemplateEngine;
import com.ai.ipu.server.servlet.ServletManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.InternalContextAdapterImpl;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.parser.node.SimpleNode;

/**
 * VelocityTemplateEngine is a java implementation of {@link ITemplateEngine}
 *
 */
public class VelocityTemplateEngine extends AbstractTemplateEngine {

	protected static Logger log = Logger.getLogger(VelocityTemplateEngine.class);
	/**
	 * Shared by all instances and configured only through init.
	 */
	private static RuntimeInstance engine = new RuntimeInstance();

	private SimpleNode node;

	public VelocityTemplateEngine(String templateName) throws Exception {
		super(templateName);
		// Must run before the file is opened, because TEMPLATE_ROOT is filled in by the base init
		// on the first construction.
		init(ServletManager.getRequest());
		InputStream in = new FileInputStream(TEMPLATE_ROOT + templateName);

		String encode = MobileConfig.getValue("encode", "UTF-8");
		Reader reader = new InputStreamReader(in, encode);

		try {
			node = engine.parse(reader, templateName);
		} finally {
			reader.close();
		}
	}

	protected void init(HttpServletRequest request) {
		try {
			// SERVER_TYPE is set by the base init, so a non-null value means that setup has
			// already run.
			if (SERVER_TYPE != null) {
				return;
			}

			super.init();

			Properties pro = new Properties();
			pro.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("velocity.properties"));
			pro.setProperty("file.resource.loader.path", TEMPLATE_ROOT);

			engine.init(pro);
		} catch (Exception e) {
			log.error(e);
		}
	}

	@Override
	protected void render(Map<?, ?> data, Writer out) throws Exception {

		// A new context is built for each render from that call's data, and the parsed node is
		// initialised against it before rendering.
		InternalContextAdapterImpl ica = new InternalContextAdapterImpl(new VelocityContext((Map) data));
		node.init(ica, engine);
		node.render(ica, out);
	}

	/**
	 * 新增子模板
	 * 
	 * @param templateName
	 * @throws Exception
	 */
	public void add(String templateName) throws Exception {
		InputStream in = new FileInputStream(TEMPLATE_ROOT + templateName);

		String encode = MobileConfig.getValue("encode", "UTF-8");
		Reader reader = new InputStreamReader(in, encode);

		SimpleNode addNode;
		try {
			addNode = engine.parse(reader, templateName);
		} finally {
			reader.close();
		}
		// Appending at index jjtGetNumChildren puts the sub-template after all existing children;
		// for example, a node with 3 children gets the new one at index 3.
		node.jjtAddChild(addNode, node.jjtGetNumChildren());
	}
}
