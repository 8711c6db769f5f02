/*
 * Checks how DaoManager caches DAOs. It expects one instance per DAO class and connection name,
 * reused on repeated lookups, and a RuntimeException for a DAO with a non-final field.
 */
package com.ai.ipu.server.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DaoManagerTest {

	/**
	 * The connection name reaches the String constructor, and inits counts how often init runs.
	 */
	public static class UserDao implements IBaseDao {
		private final String connName;
		private final AtomicInteger inits = new AtomicInteger();

		public UserDao(String connName) {
			this.connName = connName;
		}

		@Override
		public void init() {
			inits.incrementAndGet();
		}
	}

	public static class StatefulDao implements IBaseDao {
		private String state;

		@Override
		public void init() {
			state = "";
		}
	}

	@Test
	public void oneInitialisedInstancePerClassAndConnection() throws Exception {
		UserDao crm = DaoManager.findDao(UserDao.class, "crm");
		assertEquals("crm", crm.connName);
		assertSame(crm, DaoManager.findDao(UserDao.class, "crm"));
		// A count of 2 after two lookups of the same instance means init runs on every findDao,
		// not only when the instance is created.
		assertEquals(2, crm.inits.get());
		// A different connection name gives a separate instance.
		assertNotSame(crm, DaoManager.findDao(UserDao.class, "base"));
	}

	@Test
	public void daoWithNonFinalFieldRefused() throws Exception {
		try {
			// StatefulDao differs from UserDao by its non-final state field. The lookup must fail
			// with a message containing 无法被实例化.
			DaoManager.findDao(StatefulDao.class);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("无法被实例化"));
		}
	}
}
