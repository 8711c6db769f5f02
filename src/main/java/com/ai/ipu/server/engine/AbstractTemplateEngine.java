/*
 * Base class for template engines. It holds the template name and, the first time it is needed,
 * finds the web root from the servlet context of the current request. Subclasses render a data map
 * either into a writer supplied by the caller or into an internal StringWriter that getHtml reads
 * back. Both bind variants close the writer after rendering, even when rendering fails.
 */
package com.ai.ipu.server.engine;

import com.ai.ipu.server.servlet.ServletManager;

import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractTemplateEngine implements ITemplateEngine {

	protected StringWriter out;

	protected String templateName;

	/**
	 * Static fields shared by every engine subclass; set by the first successful init and then
	 * reused.
	 */
	protected static String TEMPLATE_ROOT;
	protected static String SERVER_TYPE;

	public AbstractTemplateEngine(String templateName) throws Exception {
		this.templateName = templateName;
	}

	protected void init() throws MalformedURLException {
		HttpServletRequest request = ServletManager.getRequest();
		// Once the root is known, later calls return without reading the request.
		if (TEMPLATE_ROOT != null) {
			return;
		}
		if (SERVER_TYPE == null) {
			String serverInfo = request.getSession().getServletContext().getServerInfo();
			serverInfo = serverInfo.toUpperCase();
			// A server whose info string contains TOMCAT or BES is typed T and uses getRealPath;
			// any other server is typed W and uses the path of the resource URL for /.
			SERVER_TYPE = (serverInfo.contains("TOMCAT") || serverInfo.contains("BES")) ? "T" : "W";
			if (SERVER_TYPE.equals("T")) {
				TEMPLATE_ROOT = request.getSession().getServletContext().getRealPath("/");
			} else if (SERVER_TYPE.equals("W")) {
				TEMPLATE_ROOT = request.getSession().getServletContext().getResource("/").getPath();
			}
		}
	}

	@Override
	public void bind(Writer out, Map<?, ?> data) throws Exception {
		try {
			render(data, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public void bind(Map<?, ?> data) throws Exception {
		out = new StringWriter();
		try {
			render(data, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public String getHtml() {
		// Returns an empty string until bind(Map) has run. The writer form of bind does not set
		// this field, because its parameter hides it.
		if (out == null) {
			return "";
		}
		return out.getBuffer().toString();
	}

	protected abstract void render(Map<?, ?> data, Writer out) throws Exception;
}
