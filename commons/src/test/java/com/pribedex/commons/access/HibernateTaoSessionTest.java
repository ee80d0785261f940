/*
 * Checks HibernateTaoSession on a SessionFactory built over the stub Teradata driver with the H2
 * dialect. It covers two cases: a band from ThreadLocalContext reaches the transaction when
 * banding is enabled, and no band is sent when the manager has no QueryBandConfig. Committed
 * inserts must stay and rolled-back ones must vanish. The factory and its jobs table are made once
 * for the whole class, so the tests share them. The After method removes the thread's band
 * variables so that no band leaks into the next test.
 */
package com.pribedex.commons.access;

import static org.junit.Assert.*;

import com.pribedex.commons.access.util.QueryBandUtils;
import com.pribedex.commons.context.ThreadLocalContext;

import java.util.Arrays;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class HibernateTaoSessionTest {

	private static SessionFactory sessionFactory;

	@BeforeClass
	public static void createSessionFactory() {
		sessionFactory = new Configuration()
				.setProperty("hibernate.connection.driver_class", "com.pribedex.stubs.teradata.TeradataStubDriver")
				.setProperty("hibernate.connection.url", "jdbc:teradata://localhost/hibernate")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.buildSessionFactory();
		Session session = sessionFactory.openSession();
		// Runs once per class, so runsBandedTransactions counts on jobs holding only the rows it
		// commits itself.
		session.createSQLQuery("CREATE TABLE jobs (id INT)").executeUpdate();
		session.close();
	}

	private static HibernateTaoSession session(boolean withConfig) {
		HibernateTaoSessionManager manager = new HibernateTaoSessionManager();
		manager.setSessionFactory(sessionFactory);
		if (withConfig) {
			QueryBandConfig config = new QueryBandConfig();
			config.setQueryBandingEnabled(true);
			manager.setQueryBandConfig(config);
		}
		// Two getSession calls must give two distinct Hibernate sessions. The second is ended so
		// that only the returned one stays open.
		HibernateTaoSession first = (HibernateTaoSession) manager.getSession();
		HibernateTaoSession second = (HibernateTaoSession) manager.getSession();
		assertNotSame(first.getSession(), second.getSession());
		second.endSession();
		return first;
	}

	private static void insert(HibernateTaoSession session, int id) {
		session.getSession().createSQLQuery("INSERT INTO jobs VALUES (?)").setInteger(0, id).executeUpdate();
	}

	@After
	public void clear() {
		ThreadLocalContext.removeUserVars();
	}

	@Test
	public void runsBandedTransactions() throws Exception {
		ThreadLocalContext.setJobID("h1");
		HibernateTaoSession session = session(true);
		session.beginTransaction();
		// The JobID was set before the session was made, and beginTransaction must have sent it as
		// the transaction band.
		assertEquals("h1", QueryBandUtils.getQueryBandValue(session.getSessionConnection(), QueryBandUtils.FOR_TRANSACTION, ThreadLocalContext.JobID));
		insert(session, 1);
		session.commitTransaction();

		session.beginTransaction();
		insert(session, 2);
		session.rollbackTransaction();

		session.beginTransaction();
		// Row 1 was committed and row 2 was rolled back, so only 1 remains.
		assertEquals(Arrays.asList(1), session.getSession().createSQLQuery("SELECT id FROM jobs").list());
		session.commitTransaction();
		session.endSession();
		assertFalse(session.isActiveSession());
	}

	@Test
	public void sendsNoBandWithoutConfig() throws Exception {
		ThreadLocalContext.setJobID("h2");
		HibernateTaoSession session = session(false);
		session.beginTransaction();
		// With no QueryBandConfig the Hibernate manager still hands out sessions but sets no band,
		// unlike the iBATIS and JDBC managers, which refuse.
		assertNull(QueryBandUtils.getQueryBandValue(session.getSessionConnection(), QueryBandUtils.FOR_TRANSACTION, ThreadLocalContext.JobID));
		session.rollbackTransaction();
		session.endSession();
	}
}
