/*
 * Renders a template with the samskivert Mustache compiler, using {% %} delimiters and an empty
 * default for missing values. When productType is boot, the template is read from the classpath
 * under the Spring Boot web root; otherwise it is read from the file system under the template
 * root. When isUseTag is true, the rendered HTML is passed through the Lua htmlparse function from
 * index.lua, with a monitor that supplies the error text if the result is null. The final text is
 * appended to the writer.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.engine.AbstractTemplateEngine;
import com.ai.ipu.server.engine.ILuaMonitor;
import com.ai.ipu.server.engine.mustache.DefaultTemplateLoader;
import com.ai.ipu.server.util.LibraryLoad;
import com.ai.ipu.server.util.LuaUtil;
import com.ai.ipu.server.util.SpringBootUtil;
import com.ailk.common.util.Utility;
import com.samskivert.mustache.Mustache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * MustacheTemplateEngine is a java implementation of {@link ITemplateEngine}
 *
 */
public class MustacheTemplateEngine extends AbstractTemplateEngine {

	protected static transient Logger log = Logger.getLogger(MustacheTemplateEngine.class);

	/**
	 * Tags in templates are written as {%name%} instead of the usual double braces.
	 */
	private static final String DELIMS = "{% %}";

	public MustacheTemplateEngine(String templateName) throws Exception {
		super(templateName);
		// May read the template root from the current request, so the first construction needs a
		// request available from ServletManager.
		super.init();
	}

	@Override
	protected void render(Map<?, ?> data, Writer out) throws Exception {
		log.debug("*************start***************");
		InputStream in = null;
		try {
			Reader reader = null;
			Mustache.Compiler compiler = null;
			// Boot mode reads from packaged resources under getWebRoot, and the one-argument
			// loader makes partials load the same way.
			if ("boot".equals(MobileConfig.getValue("productType"))) {
				log.debug("*************boot***************");
				in = this.getClass().getClassLoader().getResourceAsStream(SpringBootUtil.getWebRoot() + templateName);

				String encode = MobileConfig.getValue("encode", "UTF-8");
				reader = new InputStreamReader(in, encode);

				// An empty default value makes a missing variable render as nothing instead of
				// raising an error.
				compiler = Mustache.compiler().defaultValue("").withLoader(new DefaultTemplateLoader(data))
						.withDelims(DELIMS);
			} else {
				in = new FileInputStream(TEMPLATE_ROOT + templateName);

				String encode = MobileConfig.getValue("encode", "UTF-8");
				reader = new InputStreamReader(in, encode);

				compiler = Mustache.compiler().defaultValue("").withLoader(new DefaultTemplateLoader(data, TEMPLATE_ROOT))
						.withDelims(DELIMS);
			}

			// Partials named in the template are resolved by DefaultTemplateLoader against this
			// same data map.
			String html = compiler.compile(reader).execute(data);
			Object result = html;

			log.debug("******MustacheTemplateEngine*******" + MobileConfig.getValue("isUseTag", "false") + "***************");
			if ("true".equals(MobileConfig.getValue("isUseTag", "false"))) {

				String luaBasePath = LibraryLoad.getLibPath() + File.separator;
				ILuaMonitor monitor = new LuaMonitor();
				// A value of -1 means no Lua file was loaded, so the finally block closes only a
				// handle that was actually returned.
				int idx = -1;
				try {
					idx = LuaUtil.loadLuaFile(luaBasePath + LuaUtil.getBasePath() + File.separator + "index.lua");
					log.debug("******MustacheTemplateEngine*******idx=" + idx);

					// 设置监视器
					LuaUtil.execLua("setMonitor", idx, monitor);
					log.debug("******MustacheTemplateEngine*******setMonitor monitor=" + monitor);

					// 设置根路径
					LuaUtil.execLua("setPackagePath", idx, luaBasePath + LuaUtil.getBasePath());
					log.debug("******MustacheTemplateEngine*******setPackagePath monitor=" + luaBasePath + LuaUtil.getBasePath());

					// Lua transforms the whole rendered page, and on success its return value
					// replaces the plain HTML.
					result = LuaUtil.execLua("htmlparse", idx, html);
					log.debug("******MustacheTemplateEngine*******result=" + result);

					// A null result means the Lua side failed. The monitor's error and trace are
					// passed to Utility.error, and nothing is written.
					if (result == null) {
						Utility.error(monitor.getError() + "\n" + monitor.getTrace());
						return;
					}
				} finally {
					if (idx >= 0) {
						LuaUtil.close(idx);
					}
				}
			}
			out.append(result.toString());

		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
}
