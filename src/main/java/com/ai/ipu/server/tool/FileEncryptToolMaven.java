/*
 * Build-time variant of the encryption tool, driven by three command-line arguments, that
 * DES-encrypts the web root's selected files into an encrypt folder. replace is not set when the
 * class loads: main fills it through init before execute runs, and fileDo reads it as each file is
 * written. execute filters top-level entries, prefixes them with the base path and passes them to
 * FileRecursion with fileOperation. fileOperation's fileFliter and fileDo choose and encrypt
 * single files. Settings live in static fields shared by main, execute and fileOperation.
 */
package com.ai.ipu.server.tool;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.FileRecursion;
import com.ai.ipu.basic.file.impl.BasicFileOperation;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.Key;

import org.apache.log4j.Logger;

public class FileEncryptToolMaven {

    private static final transient Logger LOG = Logger.getLogger(FileEncryptToolMaven.class);
    private static final String ENCRYPT_DIR = "encrypt";// 加密后输出文件路径
    private static final String[] ENCRYPT_FILTERS = { ".html" };// 只有这类文件需要加密
    /**
     * Not final; execute appends the names from the third argument, and the result persists for
     * later calls.
     */
    private static String[] DEFAULT_FILTER_DIRS = { ENCRYPT_DIR, "WEB-INF", "META-INF" };
    private static final String[] CONFIG_FILE = { "server-page.xml", "server-data.xml", "server-config.xml" };
    private static String BASE_PATH;
    
    /**
     * Holds the first argument, set in main before init.
     */
    private static String TARGET_PATH;
    /**
     * Second argument; only the exact string true logs each file path as it is encrypted.
     */
    private static String isDebug;
    /**
     * Null until init runs; fileDo builds its source and target paths from it, so init must come
     * before execute.
     */
    private static String replace;

    private static void init() {
    	BASE_PATH = TARGET_PATH;
    	// getBasePath also fills BASE_PATH on its first call, so both fields hold the same root.
    	replace = getBasePath();
    }
    
    /**
     * 执行加密操作
     *
     * @param paths 需要忽略的目录名
     */
    public static void execute(String[] paths) {
        // (如果配置中有目录名，合并默认路径)
        if (paths != null) {
            DEFAULT_FILTER_DIRS = StringUtil.mergeStringArray(DEFAULT_FILTER_DIRS, paths);
        }
        String[] filterFiles = DEFAULT_FILTER_DIRS;
        // 拿到所有的文件和路径信息
        String[] targetPaths = new File(getBasePath()).list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                // Each candidate is a direct child of the base path: files pass only with an .html
                // suffix, and folders pass unless their name appears in filterFiles.
                file = new File(file, name);
                if (file.isFile()) {
                    // 文件符合过滤条件
                    for (String filter : ENCRYPT_FILTERS) {
                        if (name.endsWith(filter)) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    // 文件夹过滤
                    for (String path : filterFiles) {
                        if (path.equals(name)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        });
        // Failures are logged and thrown again, so main fails; outputs already written remain.
        try {
            // 加密文件
            fileEncrypt(transPaths(targetPaths));
        } catch (Exception e) {
            LOG.error("Exception:", e);
            MobileUtility.error(e);
        }
    }

    public static String getBasePath() {
        if (BASE_PATH == null) {
            // For example /srv/app/WEB-INF/classes/ becomes /srv/app/; a class path without that
            // segment is used unchanged.
            String classPath = Thread.currentThread().getContextClassLoader().getResource("").getPath();
            BASE_PATH = classPath.replace("WEB-INF/classes/", "");
        }
        return BASE_PATH;
    }

    private static String[] transPaths(String[] resPaths) {
        String[] fullPaths = new String[resPaths.length];
        int len = resPaths.length;
        for (int i = 0; i < len; i++) {
            // The base path ends with / as a directory resource path does, so /srv/app/ plus css
            // gives /srv/app/css.
            fullPaths[i] = getBasePath() + resPaths[i];
        }
        return fullPaths;
    }

    /**
     * 文件加密
     *
     * @param paths
     * @throws Exception
     */
    public static void fileEncrypt(String[] paths) throws Exception {
        // A single FileRecursion and fileOperation are reused across all top-level paths.
        FileRecursion fileRecursion = new FileRecursion(fileOperation);
        for (String path : paths) {
            fileRecursion.recursion(path);
        }
    }

    /**
     * 文件加密过滤器
     */
    static BasicFileOperation fileOperation = new BasicFileOperation() {
        private String[] filters = ENCRYPT_FILTERS;
        private String separator = "/";
        private Key resKey;
        private String fileEncrypt = null;
        {
            try {
                // Defaults to false; only the string true adds .html files to what fileFliter
                // accepts.
                fileEncrypt = MobileConfig.getValue("fileEncrypt", "false");
            } catch (Exception e) {
                LOG.error("Exception:", e);
            }
        }

        @Override
        public void fileDo(File file) throws Exception {
            // replace without its first character is cut from the slash-normalised path; with
            // replace /D:/app/ and file D:\app\page\b.html the relative part is page/b.html.
            String srcFilePath = file.toString().replace("\\", separator).replace(replace.substring(1), "");
            String tarFilePath = replace + ENCRYPT_DIR + separator + srcFilePath;
            // Everything before the last slash is the folder that must exist before writing.
            String dirPath = tarFilePath.substring(0, tarFilePath.lastIndexOf(separator));
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            BufferedReader reader = null;
            FileOutputStream out = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                if ("true".equals(isDebug)) {
                    LOG.debug(file.getAbsolutePath());
                }
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[4096];
                int len;
                // Read in blocks, so the encrypted text keeps the file's line breaks.
                while ((len = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, len);
                }
                String result = sb.toString();
                if (resKey == null) {
                    // Created once from the security handler's resource key and kept in this
                    // instance for the rest of the run.
                    resKey = DES.getKey(ServletManager.getSecurityHandle().getResKey());
                }
                out = new FileOutputStream(tarFilePath);
                OutputStreamWriter ops = new OutputStreamWriter(out, "UTF-8");
                // The DES-encrypted string is written as UTF-8, replacing any file already at the
                // target path.
                String encryptString = DES.encryptString(resKey, result);
                ops.write(encryptString);
                ops.close();
                out.close();
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }

        @Override
        public boolean fileFliter(File dir, String name) {
            // With fileEncrypt true, a.html passes; the three server config files pass regardless;
            // anything else is rejected.
            if ("true".equals(fileEncrypt)) {
                for (String filter : filters) {
                    if (name.endsWith(filter)) {
                        return true;
                    }
                }
            }
            for (String filter : CONFIG_FILE) {
                if (name.equals(filter)) {
                    return true;
                }
            }
            return false;
        }
    };

    @NonJavaDoc
    public static void main(String[] args) {
    	LOG.debug("FileEncryptToolMaven begin...");
    	LOG.debug("FileEncryptToolMaven param length ..." + args.length);
    	// Exactly three arguments are needed: target path, debug flag and |-separated folder names
    	// to skip; any other count only logs a debug message and does nothing.
    	if (args.length == 3){
	    	LOG.debug("args[0] = " + args[0]);
	    	LOG.debug("args[1] = " + args[1]);
	    	LOG.debug("args[2] = " + args[2]);
	        TARGET_PATH = args[0];
	        init();
	        
	        isDebug = args[1];
	        String[] paths = null;
	        if (args[2] != null) {
	            paths = args[2].split("\\|");
	        }
	        execute(paths);
    	}else{
    		LOG.debug("FileEncryptToolMaven param error ...");
    	}
    }
}
