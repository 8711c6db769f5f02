/*
 * Offline tool that DES-encrypts selected web files into an encrypt folder under the web
 * application root. execute keeps the root's top-level .html files and every top-level folder not
 * named in DEFAULT_FILTER_DIRS, turns them into full paths and hands them to FileRecursion with
 * fileOperation. fileOperation's fileFliter accepts .html names only when the fileEncrypt config
 * is true and always accepts the three server config files. fileDo reads one file as UTF-8,
 * encrypts it with a key from the security handler and writes it under the mirrored path. The root
 * comes once from the class path and is shared through BASE_PATH and replace.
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

public class FileEncryptTool {

    private static final transient Logger LOG = Logger.getLogger(FileEncryptTool.class);

    private static final String ENCRYPT_DIR = "encrypt";// 加密后输出文件路径

    private static final String[] ENCRYPT_FILTERS = { ".html" };// 只有这类文件需要加密

    /**
     * Not final: execute merges extra names into it, and the merged array stays for any later call
     * in the same JVM.
     */
    private static String[] DEFAULT_FILTER_DIRS = { ENCRYPT_DIR, "WEB-INF", "META-INF" };

    private static final String[] CONFIG_FILE = { "server-page.xml", "server-data.xml", "server-config.xml" };

    private static String BASE_PATH;

    /**
     * Filled during class initialisation, so the base path is fixed as soon as the class loads.
     */
    private static String replace = getBasePath();

    /**
     * Set from the second command-line argument; only the exact string true enables per-file debug
     * logging.
     */
    private static String isDebug;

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
                // Only direct children of the root are tested; non-.html files at the top are
                // dropped, while accepted folders go to fileEncrypt whole.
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
                        // Folder names must match exactly, so WEB-INF, META-INF and the encrypt
                        // output folder are never taken.
                        if (path.equals(name)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        });
        // Any exception while building paths or encrypting is logged and thrown again, so the tool
        // fails; files written before it stay in place.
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
            // The context class loader's root resource is the classes folder; removing
            // WEB-INF/classes/ turns /srv/app/WEB-INF/classes/ into /srv/app/, and other layouts
            // keep the path unchanged.
            String classPath = Thread.currentThread().getContextClassLoader().getResource("").getPath();
            BASE_PATH = classPath.replace("WEB-INF/classes/", "");
        }
        return BASE_PATH;
    }

    private static String[] transPaths(String[] resPaths) {
        String[] fullPaths = new String[resPaths.length];
        int len = resPaths.length;
        for (int i = 0; i < len; i++) {
            // list returns bare names, so each gets the base path as prefix: /srv/app/ plus page
            // gives /srv/app/page.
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
        // One FileRecursion, sharing fileOperation and its cached key, serves every path.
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
        // Read once when fileOperation is built; any value other than true keeps .html files out
        // of fileFliter.
        private String fileEncrypt = null;
        {
            try {
                fileEncrypt = MobileConfig.getValue("fileEncrypt", "false");
            } catch (Exception e) {
                LOG.error("Exception:", e);
            }
        }

        @Override
        public void fileDo(File file) throws Exception {
            // Backslashes become slashes, then replace minus its first character is removed. With
            // replace /D:/app/ and file D:\app\page\a.html this gives page/a.html and a target of
            // /D:/app/encrypt/page/a.html.
            String srcFilePath = file.toString().replace("\\", separator).replace(replace.substring(1), "");
            String tarFilePath = replace + ENCRYPT_DIR + separator + srcFilePath;
            String dirPath = tarFilePath.substring(0, tarFilePath.lastIndexOf(separator));
            File dirFile = new File(dirPath);
            // The mirrored folders under encrypt must exist before the output stream opens.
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
                // Read in blocks, so the text that gets encrypted keeps the file's line breaks.
                while ((len = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, len);
                }
                String result = sb.toString();
                // Built on first use from the security handler's resource key and reused for every
                // later file.
                if (resKey == null) {
                    resKey = DES.getKey(ServletManager.getSecurityHandle().getResKey());
                }
                out = new FileOutputStream(tarFilePath);
                OutputStreamWriter ops = new OutputStreamWriter(out, "UTF-8");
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
            // With fileEncrypt true, index.html passes; server-data.xml passes either way; every
            // other name is rejected.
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
        String[] paths = null;
        if (args.length > 0) {
            // args[0] is a |-separated list of extra folder names to skip and args[1] the debug
            // flag; either may be left out.
            paths = args[0].split("\\|");
        }
        isDebug = args.length > 1 ? args[1] : null;
        execute(paths);
    }
}
