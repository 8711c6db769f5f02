/*
 * Captures System.out to check the order of SpendingTest.exec's output. The memory reading before
 * the run comes first, then the run's own output, then the memory reading after it and the timing
 * text.
 */
package com.ai.ipu.server.cache;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SpendingTestTest {

	@Test
	public void runBetweenMemoryAndTimeReadings() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The previous stream is restored in finally, so a failure cannot leave later tests
		// writing into the buffer.
		PrintStream system = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			new SpendingTest() {
				@Override
				protected int run() {
					System.out.println("RUN");
					return 0;
				}
			}.exec();
		} finally {
			System.setOut(system);
		}
		String printed = out.toString("UTF-8");
		int run = printed.indexOf("RUN");
		// Only the order is checked, not the printed values. The full output is the message shown
		// if the order is wrong.
		assertTrue(printed, printed.indexOf("运行前内存") < run && run < printed.indexOf("运行后内存"));
		assertTrue(printed, run < printed.indexOf("时间耗费情况"));
	}
}
