/*
 * Computes an MD5 digest for each resource file under the web application root and writes them as
 * relative-path=digest pairs to res.version.properties in that root. execute lists the root's
 * top-level entries, drops names in the filter list, turns the rest into absolute paths and passes
 * them to createVersionFile. createVersionFile walks each path with fileOperation, then walks the
 * encrypt folder with encryptFileOperation. Both operations send files to md5File, which fills the
 * shared static Properties that is stored last. The root and the key prefix are fixed in the
 * static initializer when the class loads, and main takes optional extra top-level names to skip
 * plus a debug flag.
 */
package com.ai.ipu.server.tool;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.FileRecursion;
import com.ai.ipu.basic.file.impl.BasicFileOperation;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.util.MobileUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 计算版本文件
 */
public class VersionTool {
	/**
	 * 日志记录器
	 */
	private static final transient Logger LOG = Logger.getLogger(VersionTool.class);

	/**
	 * md5文件名称
	 */
	private static final String MD5_FILE_NAME = "res.version.properties";

	/**
	 * 加密文件所在文件夹，其中的文件单独校验
	 */
	private static final String ENCRYPT_DIR = "encrypt";

	/**
	 * 需要过滤掉的文件和目录
	 */
	private static String[] DEFAULT_FILTER_FILES = { MD5_FILE_NAME, ENCRYPT_DIR, "WEB-INF", "META-INF" };

	/**
	 * 项目路径
	 */
	private static String BASE_PATH;

	/**
	 * Shared map from relative path to hex digest. md5File fills it during the walks and
	 * createVersionFile writes it at the end; it is never cleared, so entries from an earlier call
	 * in the same JVM stay.
	 */
	private static Properties pro = new Properties();

	/**
	 * Base path prefix that md5File removes from each file path to form the key.
	 */
	private static String replace;

	/**
	 * Set from main's second argument; only the exact string "true" turns on per-name debug
	 * logging in the filter.
	 */
	private static String isDebug;
	
	static BasicFileOperation fileOperation;
	
	static BasicFileOperation encryptFileOperation;

	static {
		replace = getBasePath();

        // The base path comes from a URL path, which on Windows starts with a slash before the
        // drive, e.g. "/C:/app/". File paths in md5File have no such slash once backslashes become
        // "/", so the leading character is dropped so the prefix can match.
        boolean isWin = System.getProperty("os.name").toLowerCase().indexOf("win") != -1;
        if (isWin) {
			replace = replace.substring(1);
		}
        
        fileOperation = new BasicFileOperation() {
            private String[] dirFilters = { "CVS", ".svn" };
            private String[] suffixFilters = { ".html" };
            private String fileEncrypt;
            {
                try {
                    // Read once when this operation is built, with "false" as the default; if the
                    // lookup throws, the field stays null and .html files are not skipped.
                    fileEncrypt = MobileConfig.getValue("fileEncrypt", "false");
                } catch (Exception e) {
                    LOG.error("Exception:", e);
                }
            }

            @Override
            public void fileDo(File file) throws Exception {
                md5File(file);
            }

            @Override
            public boolean fileFliter(File dir, String name) {
                if ("true".equals(isDebug)) {
                    LOG.debug(dir + File.separator + name);
                }

                // 开启文件加密时仅对非html文件校验
                if ("true".equals(fileEncrypt)) {
                    for (String filter : suffixFilters) {
                        if (name.endsWith(filter)) {
                            return false;
                        }
                    }
                } 
                
                // Names starting with "." such as ".gitignore" are skipped whatever the encryption
                // setting.
                if (name.startsWith(".")) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean dirFliter(File dir, String name) {
                // Only exact directory names match, so "CVS" is skipped but "cvs" is not.
                for (String filter : dirFilters) {
                    if (name.equals(filter)) {
                        return false;
                    }
                }
                return true;
            }
        };
        
        // Used only for the encrypt folder: it accepts every file name and overrides no directory
        // filter, so files there get digests even though the main walk excludes that folder.
        encryptFileOperation = new BasicFileOperation() {

            @Override
            public void fileDo(File file) throws Exception {
                md5File(file);
            }

            @Override
            public boolean fileFliter(File dir, String name) {
                return true;
            }
        };
	}

	/**
	 * 执行，计算项目目录下未被过滤的文件的md5并生成版本文件
	 * 
	 * @param paths 需要过滤的目录
	 */
	public static void execute(final String[] paths) {
		if (paths != null) {
			// Extra names are merged into the shared static list, so they stay excluded on later
			// calls too.
			DEFAULT_FILTER_FILES = StringUtil.mergeStringArray(DEFAULT_FILTER_FILES, paths);
		}
		final String[] filterFiles = DEFAULT_FILTER_FILES;

		// Checks only top-level entry names under the base path and needs an exact match; nested
		// files with these names are not affected.
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				for (String path : filterFiles) {
					if (path.equals(name)) {
						return false;
					}
				}
				return true;
			}
		};

		// e.g. a root holding js, css, WEB-INF and res.version.properties yields ["js","css"].
		String[] targetPaths = new File(getBasePath()).list(filter);

		try {
			// Errors are logged and passed to MobileUtility.error instead of being thrown to the
			// caller.
			createVersionFile(transPaths(targetPaths));
		} catch (Exception e) {
			LOG.error("Exception:", e);
			MobileUtility.error(e);
		}
	}
	
	/**
	 * 获取工程路径
	 */
	private static String getBasePath() {
		// Derives the webapp root from the classpath root once and caches it:
		// "/opt/app/WEB-INF/classes/" becomes "/opt/app/".
		if (BASE_PATH == null) {
			String classPath = Thread.currentThread().getContextClassLoader().getResource("").getPath();
			BASE_PATH = classPath.replace("WEB-INF/classes/", "");
		}

		return BASE_PATH;
	}

	/**
	 * 将相对路径转化为绝对路径
	 */
	private static String[] transPaths(String[] resPaths){
		String[] fullPaths = new String[resPaths.length];

		int len = resPaths.length; 
		for(int i = 0; i < len; i++) {
			// The base path ends with "/", so "/opt/app/" + "js" gives "/opt/app/js".
			fullPaths[i] = getBasePath() + resPaths[i];
		}
		
		return fullPaths;
	}
	/**
	 * 创建版本文件
	 * 
	 * @param paths 需要计算的文件夹
	 */
	public static void createVersionFile(String[] paths) throws Exception {
		BufferedWriter mbw = null;
		try {
			String md5Path = getBasePath() + MD5_FILE_NAME;
			File md5File = new File(md5Path);
			// The target file is created before the walk; the top-level filter keeps it out of the
			// digests.
			if (!md5File.exists()) {
				md5File.createNewFile();
			}

			FileRecursion fileRecursion = new FileRecursion(fileOperation);
			for (String path : paths) {
				fileRecursion.recursion(path);
			}
			// 单独处理加密文件
			fileRecursion = new FileRecursion(encryptFileOperation);
			// Runs after the main walk, so encrypt entries go into the same Properties.
			fileRecursion.recursion(getBasePath() + ENCRYPT_DIR);

			// FileWriter without append truncates, so the stored properties replace any earlier
			// contents.
			mbw = new BufferedWriter(new FileWriter(md5File));
			pro.store(mbw, "资源文件的版本控制");

		} finally {
			if (mbw != null) {
				try {
					mbw.close();
				} catch (IOException e) {
					LOG.error("Exception:", e);
				}
			}
		}
	}

	static void md5File(File file) throws Exception {
		//统一成/分隔并去掉项目路径前缀
        String keyPath = file.toString().replace("\\", "/");
        // e.g. prefix "/opt/app/" turns "/opt/app/js/a.js" into key "js/a.js"; String.replace
        // removes every occurrence, not only the leading one.
        keyPath = keyPath.replace(replace, "");
        String md5 = MD5.hexDigestByFile(file);
        pro.put(keyPath, md5);
	}

	@NonJavaDoc
	public static void main(String[] args) {
		String[] paths = null;
		if (args.length > 0) {
			// The bar is escaped because split takes a regex; "docs|test" gives ["docs","test"].
			paths = args[0].split("\\|");
		}
		// Set before execute and read while the filter runs, so it takes effect even though
		// fileOperation was built at class load.
		isDebug = args.length > 1 ? args[1] : null;
		execute(paths);
	}

}
