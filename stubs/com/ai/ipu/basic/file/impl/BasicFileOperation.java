/*
 * Stand-in for the framework base library's file walk callback base (com.ai.ipu.basic, not served
 * by any registry): accepts every file and folder and does nothing with them.
 */
package com.ai.ipu.basic.file.impl;

import com.ai.ipu.basic.file.IFileOperation;

import java.io.File;

public abstract class BasicFileOperation implements IFileOperation {
	@Override
	public void fileDo(File file) throws Exception {
	}

	@Override
	public void beforeDirDo(File file) throws Exception {
	}

	@Override
	public void dirDo(File file) throws Exception {
	}

	@Override
	public boolean fileFliter(File dir, String name) {
		return true;
	}

	@Override
	public boolean dirFliter(File dir, String name) {
		return true;
	}
}
