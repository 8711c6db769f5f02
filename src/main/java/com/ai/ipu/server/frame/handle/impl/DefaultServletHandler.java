/*
 * Default hooks around a business call. The before and after hooks are empty, transfData fills in
 * result status fields, a lookup maps an engine type to a template engine, and doResponse writes
 * the result out. An InputStream result is streamed as a download. Any other result becomes a
 * string, is encrypted when the data action requires it, and is written as text with an exact
 * Content-Length.
 */
package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.engine.ITemplateEngine;
import com.ai.ipu.server.engine.impl.BeetlTemplateEngine;
import com.ai.ipu.server.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.server.engine.impl.VelocityTemplateEngine;
import com.ai.ipu.server.frame.handle.IServletHandler;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet处理的默认实现
 * 
 */
public class DefaultServletHandler implements IServletHandler {
	/** apache logger对象 **/
	private static final transient Logger LOG = Logger.getLogger(DefaultServletHandler.class);
	private static final String X_RECORDNUM = "X_RECORDNUM";
	private static final String X_RESULTCODE = "X_RESULTCODE";
	private static final String X_RESULTINFO = "X_RESULTINFO";
	private static final String SUCCESS_CODE = "0";

	@NonJavaDoc
	@Override
	public void beforeBizData(String action, IData param) throws Exception {
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object transfData(Object obj) throws Exception {
		// A null result becomes an empty DataMap, so the response still carries the status fields.
		if (null == obj) {
			obj = new DataMap();
		}

		if (obj instanceof IData) {
			IData data = (IData) obj;
			// Fields the business code already set are kept, and only missing ones are filled. An
			// empty IData gets 0, NULL and 0; a non-empty one gets 0, OK and 1.
			String msg = data.isEmpty() ? "NULL" : "OK";
			int count = data.isEmpty() ? 0 : 1;
			if (null == data.get(X_RESULTCODE))
				data.put(X_RESULTCODE, SUCCESS_CODE);
			if (null == data.get(X_RESULTINFO))
				data.put(X_RESULTINFO, msg);
			if (null == data.get(X_RECORDNUM))
				data.put(X_RECORDNUM, count);
			obj = data;
		} else if (obj instanceof IDataset) {
			IDataset dataset = (IDataset) obj;
			// Status fields go into the first row only. An empty dataset first gains a blank row
			// and so reports X_RECORDNUM 1, while a three-row dataset reports 3.
			if (0 == dataset.size()) {
				dataset.add(new DataMap());
			}
			IData data = (IData) dataset.get(0);
			if (null == data.get(X_RESULTCODE))
				data.put(X_RESULTCODE, SUCCESS_CODE);
			if (null == data.get(X_RESULTINFO))
				data.put(X_RESULTINFO, "OK");
			if (null == data.get(X_RECORDNUM))
				data.put(X_RECORDNUM, dataset.size());
			obj = dataset;
		}
		// Results that are neither IData nor IDataset are returned unchanged.
		return obj;
	}

	@NonJavaDoc
	@Override
	public void afterBizData(String action, IData param, Object obj) throws Exception {
	}

	@Override
	public ITemplateEngine getTemplateEngine(String engineType, String templateFile) throws Exception {
		ITemplateEngine templateEngine = null;
		// Only these three exact type strings match; any other value goes to MobileUtility.error.
		if ("mustable".equals(engineType)) {
			templateEngine = new MustacheTemplateEngine(templateFile);
		} else if ("beetl".equals(engineType)) {
			templateEngine = new BeetlTemplateEngine(templateFile);
		} else if ("velocity".equals(engineType)) {
			templateEngine = new VelocityTemplateEngine(templateFile);
		} else {
			MobileUtility.error("没有匹配的模板引擎");
		}
		return templateEngine;
	}

	@Override
	public void doResponse(Object out) throws Exception {
		if (out instanceof InputStream) {
			InputStream in = (InputStream) out;
			// 下载
			OutputStream os = null;
			try {
				int length = 0;// 读取的每一个数据块的长度。
				byte[] buf = new byte[1024];
				os = ServletManager.getResponse().getOutputStream();
				// Copies in 1024-byte chunks until read returns -1, and the finally block closes
				// both streams even if the copy fails.
				while ((length = in.read(buf)) != -1) {
					os.write(buf, 0, length);
				}
				os.flush();
			} catch (Exception e) {
				MobileUtility.error("下载文件失败!", e);
			} finally {
				in.close();
				if (os != null) {
					os.close();
				}
			}
		} else {
			String outstr = out == null ? "" : out.toString();
			HttpServletResponse response = ServletManager.getResponse();
			String dataAction = ServletManager.getDataAction();
			if (!StringUtil.isEmpty(outstr)) 
            {
                if (DataConfig.isEncrypt(dataAction)) 
                {
                	if (LOG.isDebugEnabled()) {
                    LOG.debug(">>> doResponse plaintext: " + outstr);
                }
				outstr = ServletManager.getSecurityHandle().responseEncrypt(outstr);
            }
			} else {
				// A null or empty result is sent as the literal text null and is never encrypted.
				outstr = "null";
			}
			response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
			// The length is the byte count in ServletManager.encode, not the character count, so
			// multi-byte characters are counted correctly.
			response.setHeader("Content-Length", "" + outstr.getBytes(ServletManager.encode).length);
			if (LOG.isDebugEnabled()) {
				LOG.debug(">>> doResponse outstr: " + outstr);
			}
			response.getWriter().print(outstr);
			response.getWriter().flush();// 刷新缓存，使输出流的数据全部写回客户端
		}
	}
}
