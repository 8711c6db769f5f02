/*
 * Loads a native library packaged on the classpath and finds the directories that hold the
 * application's classes and libraries. loadLib builds a resource name for the OS and JVM bitness,
 * copies that resource into a temporary file and loads it with System.load. getAppPath finds the
 * directory, or the jar's folder, that a class was loaded from. getLibPath and getClassesPath
 * derive their directories from it for LuaUtil and cache the result. addDir appends an entry to
 * the class loader's native search path array through reflection.
 */
package com.ai.ipu.server.util;

import com.ai.ipu.basic.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.log4j.Logger;

/**
 * 系统库动态加载
 */
public class LibraryLoad {
    /**
     * 日志记录器
     */
    private static final transient Logger LOG = Logger.getLogger(LibraryLoad.class);

    /**
     * 系统lua脚本实现类
     */
    public final static Class<LuaUtil> currClass = LuaUtil.class;

    /**
     * The leading "/" makes getResourceAsStream resolve from the classpath root instead of
     * LuaUtil's package.
     */
    private final static String separator = "/";

    /**
     * Caches for getLibPath and getClassesPath, filled on the first call.
     */
    private static String libPath = null;
    private static String classesPath = null;

    /**
     * Chosen once per JVM by loadLib from os.name.
     */
    private static String libExtension = null;

    /**
     * 加载脚本引擎
     *
     * @param libName 引擎文件名
     */
    public static synchronized String loadLib(String libName) throws Exception {
        if (libExtension == null) {
            String systemType = System.getProperty("os.name").toLowerCase();
            // "win" is checked before "mac"; any other OS name, Linux included, gets ".so".
            if (systemType.indexOf("win") != -1) {
                libExtension = ".dll";
            } else if (systemType.indexOf("mac") != -1) {
                libExtension = ".jnilib";
            } else {
                libExtension = ".so";
            }
        }

        // Any value other than "64", including a missing property, gives the -32 suffix; e.g.
        // "lua" on 64-bit Linux becomes "lua-64" and then "/lua-64.so".
        String jdkBit = System.getProperty("sun.arch.data.model");
        if ("64".equals(jdkBit)) {
            libName = libName + "-64";
        } else {
            libName = libName + "-32";
        }

        String libFullName = null;
        if (libName.endsWith(libExtension)) {
            libFullName = separator + libName;
        } else {
            libFullName = separator + libName + libExtension;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("lua lib name : " + libFullName);
        }
        InputStream in = currClass.getResourceAsStream(libFullName);
        // The resource is copied to a real file because System.load needs an absolute file path on
        // disk and cannot read from inside a jar.
        final File libFile = File.createTempFile(libName, libExtension);
        // Deletion is requested twice, by this hook and by deleteOnExit.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                libFile.delete();
            }
        });
        libFile.deleteOnExit();
        if (LOG.isDebugEnabled()) {
            LOG.debug("lua lib file : " + libFile.getAbsoluteFile());
        }

        FileOutputStream out = new FileOutputStream(libFile);
        FileUtil.writeFile(in, out);
        // Runs after the copy so the loader reads the whole library.
        System.load(libFile.toString());
        if (LOG.isDebugEnabled()) {
            LOG.debug(libFile.toString() + " load success");
        }
        // Returns the temp file path, which is new on each call.
        return libFile.toString();
    }

    /**
     * 获取class的当前路径
     */
    public static String getAppPath(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("class参数不能为空!");
        }
        ClassLoader classLoader = clazz.getClassLoader();
        String clazzName = clazz.getSimpleName() + ".class";
        Package pack = clazz.getPackage();
        String path = "";
        if (pack != null) {
            String packName = pack.getName();
            // JDK classes are refused, as they have no application path to find.
            if (packName.startsWith("java.") || packName.startsWith("javax.")) {
                throw new IllegalArgumentException("JDK系统类不支持索引");
            }
            path = packName.replaceAll("\\.", "/") + "/";
        }
        // e.g. LuaUtil gives the resource name "com/ai/ipu/server/util/LuaUtil.class".
        URL url = classLoader.getResource(path + clazzName);
        String realPath = url.getPath();
        // For a jar the URL path looks like "file:/opt/app/lib/x.jar!/com/.../LuaUtil.class"; the
        // "file:" scheme is stripped here.
        int pos = realPath.indexOf("file:");
        if (pos > -1) {
            realPath = realPath.substring(pos + 5);
        }
        pos = realPath.indexOf(path + clazzName);
        // Cuts before the "/" that precedes the class path: a directory gives
        // "/opt/app/WEB-INF/classes" and a jar gives "/opt/app/lib/x.jar!".
        realPath = realPath.substring(0, pos - 1);
        // For a jar the jar name is dropped, leaving its folder "/opt/app/lib".
        if (realPath.endsWith("!")) {
            realPath = realPath.substring(0, realPath.lastIndexOf("/"));
        }
        try {
            // Decodes URL escapes such as "%20" into spaces.
            realPath = URLDecoder.decode(realPath, "utf-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new File(realPath).getAbsolutePath();
    }

    /**
     * 添加路径
     */
    public static void addDir(String path) throws Exception {
        // Reads ClassLoader's private static usr_paths array of native search paths; get and set
        // pass null because the field is static.
        Field field = ClassLoader.class.getDeclaredField("usr_paths");
        field.setAccessible(true);
        String[] paths = (String[]) field.get(null);
        // Returns early when the path is already there, so repeated calls add no duplicates.
        for (int i = 0; i < paths.length; i++) {
            if (path.equals(paths[i])) {
                return;
            }
        }
        // Builds a new array one slot longer and swaps it in, since arrays cannot grow.
        String[] tmp = new String[paths.length + 1];
        System.arraycopy(paths, 0, tmp, 0, paths.length);
        tmp[paths.length] = path;
        field.set(null, tmp);
    }

    /**
     * 返回引擎目录
     */
    public static String getLibPath() {
        if (libPath == null) {
            libPath = getAppPath(currClass);
            // e.g. "/opt/app/WEB-INF/classes" becomes "/opt/app/WEB-INF/lib"; any other path, such
            // as a jar folder, is kept as is.
            if (libPath.endsWith("classes")) {
                libPath = libPath.substring(0, libPath.lastIndexOf("classes")) + "lib";
            }
        }
        return libPath;
    }

    /**
     * 返回编译后的脚本目录
     */
    public static String getClassesPath() {
        if (classesPath == null) {
            classesPath = getAppPath(currClass);
            // Reverse of getLibPath: "/opt/app/WEB-INF/lib" becomes "/opt/app/WEB-INF/classes".
            if (classesPath.endsWith("lib")) {
                classesPath = classesPath.substring(0, classesPath.lastIndexOf("lib")) + "classes";
            }
        }
        return classesPath;
    }
}
