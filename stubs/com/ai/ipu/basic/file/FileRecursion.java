/*
 * Stand-in for the framework base library's file walker (com.ai.ipu.basic, not served by any
 * registry): walks a file or folder, asking the operation's filters and calling its *Do methods.
 * A path that does not exist is passed over.
 */
package com.ai.ipu.basic.file;

import java.io.File;

public class FileRecursion {
	private IFileOperation operation;

	public FileRecursion(IFileOperation operation) {
		this.operation = operation;
	}

	public void recursion(String path) throws Exception {
		File file = new File(path);
		if (file.isFile()) {
			if (operation.fileFliter(file.getParentFile(), file.getName())) {
				operation.fileDo(file);
			}
		} else if (file.isDirectory()) {
			walk(file);
		}
	}

	private void walk(File dir) throws Exception {
		operation.beforeDirDo(dir);
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					if (operation.dirFliter(dir, child.getName())) {
						walk(child);
					}
				} else if (operation.fileFliter(dir, child.getName())) {
					operation.fileDo(child);
				}
			}
		}
		operation.dirDo(dir);
	}
}
