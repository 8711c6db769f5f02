/*
 * Measures a task's memory and time. exec runs the pre hook, requests a GC, prints heap used,
 * total and free in KB with the free share as a percent, then runs the subclass's run and prints
 * the same figures plus the seconds taken.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.text.NumberFormat;

@NonJavaDoc
public abstract class SpendingTest {
	private static NumberFormat nf = NumberFormat.getPercentInstance();
	/**
	 * A divisor of 1 leaves the KB figures unchanged.
	 */
	private static int size = 1;

	protected abstract int run();

	protected void pre() {

	}

	public void exec() {
		pre();
		System.gc();

		Runtime runtime = Runtime.getRuntime();
		// Timing starts after pre and the GC request, so neither is counted.
		long start = System.currentTimeMillis();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		println(
				"运行前内存使用情况:(k) " + "耗用:" + ((total - free) / 1024 / size) + "\t总计:" + (total / 1024 / size) + "\t空闲:" + (free / 1024 / size) + "\t" + nf.format(((double) free / total)));

		run();

		total = runtime.totalMemory();
		free = runtime.freeMemory();
		long end = System.currentTimeMillis();
		println(
				"运行后内存使用情况:(k) " + "耗用:" + ((total - free) / 1024 / size) + "\t总计:" + (total / 1024 / size) + "\t空闲:" + (free / 1024 / size) + "\t" + nf.format(((double) free / total)));
		println("时间耗费情况(秒):" + ((end - start) / 1000.0));
	}

	static void println(String s) {
		System.out.println(s);
	}

}
