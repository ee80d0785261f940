/*
 * Checks JdbcTaoSession from a JdbcTaoSessionManager wired with a data source, a
 * DataSourceTransactionManager and an enabled banding config. It covers the ClientUser band in a
 * transaction, commit, rollback, ending a session with an open transaction, and the refusals. The
 * After method removes the thread's band variables.
 */
package com.pribedex.commons.access;

import static org.junit.Assert.*;

import com.pribedex.commons.access.exception.DBException;
import com.pribedex.commons.access.util.QueryBandUtils;
import com.pribedex.commons.context.ThreadLocalContext;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class JdbcTaoSessionTest {

	/**
	 * An instance field, so JUnit makes a fresh data source on the same URL for each test. The
	 * jobs table is created inside the test that uses it.
	 */
	private final DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:teradata://localhost/jdbc");

	private JdbcTaoSessionManager manager() {
		QueryBandConfig config = new QueryBandConfig();
		config.setQueryBandingEnabled(true);
		JdbcTaoSessionManager manager = new JdbcTaoSessionManager();
		manager.setDataSource(dataSource);
		manager.setTransactionManager(new DataSourceTransactionManager(dataSource));
		manager.setQueryBandConfig(config);
		return manager;
	}

	@After
	public void clear() {
		ThreadLocalContext.removeUserVars();
	}

	@Test
	public void runsBandedTransactions() {
		new JdbcTemplate(dataSource).execute("CREATE TABLE jobs (id INT)");
		ThreadLocalContext.setClientUser("alice");
		JdbcTaoSession session = (JdbcTaoSession) manager().getSession();

		session.beginTransaction();
		// The ClientUser set before getSession must be in force as the transaction band.
		assertEquals("alice", QueryBandUtils.getQueryBandValue(session.getSessionConnection(), QueryBandUtils.FOR_TRANSACTION, ThreadLocalContext.ClientUser));
		session.getTemplate().update("INSERT INTO jobs VALUES (?)", 1);
		session.commitTransaction();

		session.beginTransaction();
		session.getTemplate().update("INSERT INTO jobs VALUES (?)", 2);
		session.rollbackTransaction();

		session.beginTransaction();
		session.getTemplate().update("INSERT INTO jobs VALUES (?)", 3);
		// The session is ended with row 3's transaction still open, so row 3 is not kept.
		session.endSession();

		// Row 1 was committed, row 2 rolled back and row 3 dropped, so only 1 remains.
		assertEquals(Arrays.asList(1), new JdbcTemplate(dataSource).queryForList("SELECT id FROM jobs", Integer.class));
	}

	@Test
	public void refusesWorkOutsideTransactionAndMissingConfig() {
		try {
			((JdbcTaoSession) manager().getSession()).getTemplate();
			fail();
		} catch (DBException e) {
			assertEquals("Not in a transaction", e.getMsg());
		}
		try {
			// A manager without a QueryBandConfig refuses in getSession.
			new JdbcTaoSessionManager().getSession();
			fail();
		} catch (DBException e) {
			assertEquals("Query banding configuration has not been set", e.getMsg());
		}
	}
}
