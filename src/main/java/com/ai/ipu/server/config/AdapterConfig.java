/*
 * Loads message adapter definitions from XML files under an "adapter" directory of the classpath
 * root and answers lookups by adapter name. The static block creates the singleton when the class
 * loads. getInstance walks the directory with FileRecursion, which hands each file passing
 * fileFliter to fileDo. fileDo parses a file into a map of desc, switch, default and request and
 * response field lists, filed under the file name without ".xml". The public getters read one key
 * of that per-adapter map through getAttrValue. AdapterItem holds one field mapping.
 */
package com.ai.ipu.server.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.FileRecursion;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.file.IFileOperation;
import com.ai.ipu.server.util.MobileUtility;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 报文转换配置
 * 
 * 
 */
@NonJavaDoc
public class AdapterConfig extends AbstractConfig implements IFileOperation {
	protected static transient Logger log = Logger.getLogger(AbstractConfig.class);
	/**
	 * Starts empty and is replaced by the absolute classpath root once getInstance resolves it.
	 */
	private static String baseClassPath = "";
	private static AdapterConfig config;
	static {
		try {
			getInstance();
		} catch (Exception e) {
			log.error(e);
		}
	}

	protected AdapterConfig() throws Exception {
	};

	/**
	 * 加载配置文件方法
	 * 
	 * @return
	 * @throws Exception
	 */
	protected Map<String, ?> loadConfig() throws Exception {
		// Returns an empty map; adapter entries are added by fileDo during the directory scan, not
		// here.
		Map<String, Object> adapterData = new HashMap<String, Object>();
		return adapterData;
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 * @throws Exception
	 */
	protected static AdapterConfig getInstance() throws Exception {
		if (config == null) {
			// Assigned before the scan, so later calls return this instance without scanning
			// again, even when this call returns null below.
			config = new AdapterConfig();
			if (baseClassPath == null) {
				MobileUtility.error("classPath is null: " + baseClassPath);
				return null;
			}
			// An empty resource name asks for the classpath root. When that yields nothing, the
			// lookup is retried with baseClassPath using the platform's separators.
			URL url = AdapterConfig.class.getClassLoader().getResource("");
			if (url == null) {
				baseClassPath = baseClassPath.replace("/", File.separator);
				url = AdapterConfig.class.getClassLoader().getResource(baseClassPath);
				if (url == null) {
					MobileUtility.error("not found the specified root directory: " + baseClassPath);
					return null;
				}
			}

			// Only an existing directory root is scanned; for example, a root of /app/classes
			// leads to scanning /app/classes/adapter.
			File file = new File(url.toURI());
			if (file.exists() && file.isDirectory()) {
				baseClassPath = file.getAbsolutePath();
				String rootPath = FileUtil.connectFilePath(new String[] { baseClassPath, "adapter" });
				new FileRecursion(config).recursion(rootPath);
			}
			else return null;
		}

		return config;
	}

	private static List<AdapterItem> getAdapter(String name, String path) throws Exception {
		AdapterConfig config = getInstance();
		// Only an entry that is a Map is read further; any other result gives null.
		Object adapter = config.getAttrValue(config, name);
		if (adapter != null && adapter instanceof Map) {
			// path is one of the keys set in fileDo, such as "request/field".
			return (List<AdapterItem>) ((Map) adapter).get(path);
		}
		return null;
	}

	private static String getValue(String name, String path) throws Exception {
		AdapterConfig config = getInstance();
		Object adapter = config.getAttrValue(config, name);
		if (adapter != null && adapter instanceof Map) {
			return (String) ((Map) adapter).get(path);
		}
		return null;
	}

	/**
	 * 获取请求适配器
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static List<AdapterItem> getRequestAdapter(String name) throws Exception {
		return getAdapter(name, "request/field");
	};

	/**
	 * 获取响应适配器
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static List<AdapterItem> getResponseAdapter(String name) throws Exception {
		return getAdapter(name, "response/field");
	};

	/**
	 * 获取适配器描述
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static String getDesc(String name) throws Exception {
		String value = getValue(name, "desc");
		// A missing desc element reads as an empty string.
		return value == null ? "" : value;
	};

	/**
	 * 是否存在
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static boolean isExist(String name) throws Exception {
		AdapterConfig config = getInstance();
		Object adapter = config.getAttrValue(config, name);
		// True whenever an entry was registered under name, whatever it contains.
		if (adapter != null) return true;
		return false;
	};

	/**
	 * 开关
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static boolean isSwitch(String name) throws Exception {
		String value = getValue(name, "switch");
		// A missing switch element means enabled. Otherwise only the exact text "true" enables, so
		// "TRUE" or "yes" disables.
		if (value == null) {
			return true;
		} else {
			return "true".equals(value);
		}
	};

	/**
	 * 获取默认值,用于设置请求报文,如果不存在该字段,则设置默认值
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static String getDefault(String name) throws Exception {
		String value = getValue(name, "default");
		return value == null ? "" : value;
	};

	@SuppressWarnings("unchecked")
	public void fileDo(File file) throws Exception {
		// elementText gives null for a missing child element, and the getters then apply their own
		// defaults.
		Element root = new SAXReader().read(file).getRootElement();
		Map<String, Object> adapter = new HashMap<String, Object>();
		adapter.put("desc", root.elementText("desc"));
		adapter.put("switch", root.elementText("switch"));
		adapter.put("default", root.elementText("default"));
		adapter.put("request/field", getItems(root.element("request")));
		adapter.put("response/field", getItems(root.element("response")));
		// For example, login.xml registers adapter "login". Two files with the same name in
		// different subdirectories share one key, so one replaces the other.
		String name = file.getName().substring(0, file.getName().length() - ".xml".length());
		((Map<String, Object>) configsMap.get(AdapterConfig.class.getSimpleName())).put(name, adapter);
	}

	private List<AdapterItem> getItems(Element parent) {
		List<AdapterItem> items = new ArrayList<AdapterItem>();
		// An absent request or response element yields an empty list, not null.
		if (parent != null) {
			for (Element field : parent.elements("field")) {
				items.add(new AdapterItem(field.attributeValue("input"), field.attributeValue("output"),
						field.attributeValue("type")));
			}
		}
		return items;
	}

	public void dirDo(File file) throws Exception {

	}

	public boolean fileFliter(File dir, String name) {
		// The match is case-sensitive, so files ending in ".XML" are not loaded.
		if (name.endsWith(".xml")) {
			return true;
		}
		return false;
	}

	public boolean dirFliter(File dir, String name) {
		// Every subdirectory is descended into.
		return true;
	}

	/**
	 * 文件夹遍历前执行该方法
	 */
	public void beforeDirDo(File file) throws Exception {
	}

	/**
	 * 适配器字段项
	 */
	public static class AdapterItem {
		private String input;
		private String output;
		private String type;

		public AdapterItem(String input, String output, String type) {
			// A blank side copies the other. For example, input null, output "userId" and type
			// null give userId@userId@string.
			this.input = ((input == null || "".equals(input)) ? output : input);
			this.output = (output == null || "".equals(output) ? input : output);
			this.type = (type == null || "".equals(type) ? "string" : type);
		}

		public String getInput() {
			return input;
		}

		public String getOutput() {
			return output;
		}

		public String getType() {
			return type;
		}

		public String toString() {
			return input + "@" + output + "@" + type;
		}
	}
}
