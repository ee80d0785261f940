/*
 * Checks IbatisTaoSession over a SqlMapClient built from sql-map-config.xml on one shared
 * DriverManagerDataSource. It covers banded transactions, the errors for work outside a session or
 * transaction or without a banding config, and round trips of TIME and TIMESTAMP WITH TIME ZONE
 * values through the zone-aware types and handlers. The client and both tables are made once per
 * class. Every test then uses the same data source, and the After method removes the thread's band
 * variables.
 */
package com.pribedex.commons.access;

import static org.junit.Assert.*;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.pribedex.commons.access.exception.DBException;
import com.pribedex.commons.access.util.QueryBandUtils;
import com.pribedex.commons.context.ThreadLocalContext;
import com.pribedex.commons.ibatis.extensions.TimeTimeZoneHandler;
import com.pribedex.commons.ibatis.extensions.TimeWithTimeZone;
import com.pribedex.commons.ibatis.extensions.TimestampTimeZoneHandler;
import com.pribedex.commons.ibatis.extensions.TimestampWithTimeZone;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

public class IbatisTaoSessionTest {

	/**
	 * Static so that the client, the tables and every test share one data source, and the final
	 * SELECTs see what the sessions wrote.
	 */
	private static final DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:teradata://localhost/ibatis");

	private static SqlMapClient sqlMapClient;

	@BeforeClass
	public static void createClient() throws Exception {
		SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
		factory.setConfigLocation(new ClassPathResource("com/pribedex/commons/access/sql-map-config.xml"));
		factory.setDataSource(dataSource);
		// afterPropertiesSet builds the client from the config and data source, and getObject then
		// returns it.
		factory.afterPropertiesSet();
		sqlMapClient = (SqlMapClient) factory.getObject();
		new JdbcTemplate(dataSource).execute("CREATE TABLE jobs (id INT)");
		new JdbcTemplate(dataSource).execute("CREATE TABLE zoned (t TIME(3) WITH TIME ZONE, ts TIMESTAMP(6) WITH TIME ZONE)");
	}

	/**
	 * Unlike the Hibernate helper, this one does not begin the session, so each test must call
	 * beginSession itself before beginTransaction.
	 */
	private static IbatisTaoSession session(boolean withConfig) {
		IbatisTaoSessionManager manager = new IbatisTaoSessionManager();
		manager.setSqlMapClient(sqlMapClient);
		manager.setTransactionManager(new DataSourceTransactionManager(dataSource));
		if (withConfig) {
			QueryBandConfig config = new QueryBandConfig();
			config.setQueryBandingEnabled(true);
			manager.setQueryBandConfig(config);
		}
		return (IbatisTaoSession) manager.getSession();
	}

	@After
	public void clear() {
		ThreadLocalContext.removeUserVars();
	}

	@Test
	public void runsBandedTransactions() throws Exception {
		ThreadLocalContext.setApplicationName("ibatis");
		IbatisTaoSession session = session(true);
		session.beginSession();
		session.beginTransaction();
		// The ApplicationName set before the session must have been sent as the transaction band
		// by beginTransaction.
		assertEquals("ibatis", QueryBandUtils.getQueryBandValue(session.getSessionConnection(), QueryBandUtils.FOR_TRANSACTION, ThreadLocalContext.ApplicationName));
		session.getSqlMapSession().insert("insertJob", 1);
		session.commitTransaction();

		session.beginTransaction();
		session.getSqlMapSession().insert("insertJob", 2);
		session.rollbackTransaction();

		session.beginTransaction();
		session.getSqlMapSession().insert("insertJob", 3);
		// The session is ended while the transaction holding row 3 is still open, and the check
		// below shows that this drops the row.
		session.endSession();
		assertFalse(session.isActiveSession());

		// Row 1 was committed, row 2 rolled back and row 3 never committed, so only 1 remains.
		assertEquals(Arrays.asList(1), new JdbcTemplate(dataSource).queryForList("SELECT id FROM jobs", Integer.class));
	}

	@Test
	public void refusesWorkOutsideSessionOrTransaction() {
		IbatisTaoSession session = session(true);
		try {
			session.getSqlMapSession();
			fail();
		} catch (DBException e) {
			// Before beginSession, asking for the SQL map session is refused.
			assertEquals("Session has not been started yet", e.getMsg());
		}
		session.beginSession();
		try {
			// After beginSession but before beginTransaction the request is still refused. The
			// finally block ends the session so the next check starts without one.
			session.getSqlMapSession();
			fail();
		} catch (DBException e) {
			assertEquals("Not in a transaction", e.getMsg());
		} finally {
			session.endSession();
		}
		try {
			// The manager refuses in getSession when no QueryBandConfig has been set.
			session(false);
			fail();
		} catch (DBException e) {
			assertEquals("Query banding configuration has not been set", e.getMsg());
		}
	}

	@Test
	public void writesAndReadsZonedTimes() throws Exception {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("time", TimeWithTimeZone.valueOf("11:30:00.022+08:00"));
		row.put("timestamp", TimestampWithTimeZone.valueOf("2013-02-13 11:30:00.123456-05:00"));
		IbatisTaoSession session = session(true);
		session.beginSession();
		session.beginTransaction();
		session.getSqlMapSession().insert("insertZoned", row);
		Map<?, ?> read = (Map<?, ?>) session.getSqlMapSession().queryForObject("selectZoned");
		session.commitTransaction();
		session.endSession();

		// The fraction .022 prints as nine digits, and the +08:00 offset survives the write and
		// read.
		assertEquals("11:30:00.022000000+08:00", read.get("time").toString());
		// The time zone built from the stored offset has the ID "GMT+" or "GMT-" followed by the
		// offset.
		assertEquals("GMT+08:00", ((TimeWithTimeZone) read.get("time")).getTimeZone().getID());
		assertEquals("2013-02-13 11:30:00.123456-05:00", read.get("timestamp").toString());
		assertEquals("GMT-05:00", ((TimestampWithTimeZone) read.get("timestamp")).getTimeZone().getID());
		// The database holds the clock time and offset that were written, whatever the JVM's zone.
		Map<String, Object> stored = new JdbcTemplate(dataSource).queryForMap("SELECT t, ts FROM zoned");
		// The raw columns come back as offset time values under H2's upper-case keys. They show
		// the same clock time and offset that were written.
		assertEquals("11:30:00.022+08:00", stored.get("T").toString());
		assertEquals("2013-02-13T11:30:00.123456-05:00", stored.get("TS").toString());

		session.beginSession();
		session.beginTransaction();
		// SQL NULL columns must map to null rather than to a zoned value.
		Map<?, ?> nulls = (Map<?, ?>) session.getSqlMapSession().queryForObject("selectNullZoned");
		session.endSession();
		assertNull(nulls.get("time"));
		assertNull(nulls.get("timestamp"));

		// Unlike TimeWithTimeZone.valueOf, the handlers' valueOf returns null for text without a
		// zone or with an unreadable time, instead of throwing.
		assertNull(new TimeTimeZoneHandler().valueOf("11:30:00"));
		assertNull(new TimestampTimeZoneHandler().valueOf("2013-02-13 noon+08:00"));
	}
}
