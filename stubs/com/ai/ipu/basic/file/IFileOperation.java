/*
 * Stand-in for the framework base library's file walk callback (com.ai.ipu.basic, not served by
 * any registry): filters choose files and folders, the *Do methods act on them.
 */
package com.ai.ipu.basic.file;

import java.io.File;

public interface IFileOperation {
	void fileDo(File file) throws Exception;

	void beforeDirDo(File file) throws Exception;

	void dirDo(File file) throws Exception;

	boolean fileFliter(File dir, String name);

	boolean dirFliter(File dir, String name);
}
