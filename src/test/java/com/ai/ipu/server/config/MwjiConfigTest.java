/*
 * Checks that MwjiConfig reads a per-service HTTP address and service name, plus the single
 * Hessian address and service, from its test configuration.
 */
package com.ai.ipu.server.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MwjiConfigTest {

	@Test
	public void addressesFromMwjiProperties() throws Exception {
		assertEquals("http://127.0.0.1:8081/crm", MwjiConfig.getHttpAddr("crm"));
		assertEquals("CrmService", MwjiConfig.getHttpSvc("crm"));
		assertEquals("http://127.0.0.1:8082/hessian", MwjiConfig.getHessianAddr());
		assertEquals("HessianService", MwjiConfig.getHessianSvc());
	}
}
