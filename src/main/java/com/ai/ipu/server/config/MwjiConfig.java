/*
 * Reads mwji.properties into a flat key map through PropertiesHelper and serves HTTP and Hessian
 * endpoint settings from it through a lazily created singleton. HTTP lookups build the key from a
 * system code: for example, syscode "abc" reads "abc.http.addr" and "abc.http.svc". Hessian
 * lookups use the fixed keys hessian.addr and hessian.svc.
 */
package com.ai.ipu.server.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.PropertiesHelper;

import java.util.Map;

/**
 * 
 * Description: 读取mwji.properties配置<br>
 * 
 */
public class MwjiConfig extends AbstractConfig {
	private static final String MWJI_CONFIG_FILE = "mwji.properties";

	private static MwjiConfig config;

	private MwjiConfig() throws Exception {
	}

	@NonJavaDoc
	protected static MwjiConfig getInstance() throws Exception {
		if (config == null) {
			config = new MwjiConfig();
		}
		return config;
	}

	@NonJavaDoc
	protected Map<String, ?> loadConfig() throws Exception {
		return new PropertiesHelper(MWJI_CONFIG_FILE).getProMap();
	}

	public static String getHttpAddr(String syscode) throws Exception {
		return (String) getInstance().getAttrValue(syscode + ".http.addr");
	};

	public static String getHttpSvc(String syscode) throws Exception {
		return (String) getInstance().getAttrValue(syscode + ".http.svc");
	};

	public static String getHessianAddr() throws Exception {
		return (String) getInstance().getAttrValue("hessian.addr");
	};

	public static String getHessianSvc() throws Exception {
		return (String) getInstance().getAttrValue("hessian.svc");
	};
}
