/*
 * Stand-in for the framework base library's error helper (com.ai.ipu.basic, not served by any
 * registry): logs the error and returns, so the caller goes on.
 */
package com.ai.ipu.basic.util;

import org.apache.log4j.Logger;

public class IpuUtility {
	private static final Logger LOG = Logger.getLogger(IpuUtility.class);

	public static void error(String message) {
		LOG.error(message);
	}

	public static void error(Exception e) {
		LOG.error(e.getMessage(), e);
	}
}
