/*
 * Checks QueryBandUtils against a connection that carries both a session band and a transaction
 * band, which setBands sets before each test. It checks the full band text, single values by
 * scope, name and value pairs, and GetQueryBandPairs run through a data source. It also checks
 * that a SQLException from a closed connection is wrapped in a DBException carrying its SQL state
 * and error code.
 */
package com.pribedex.commons.access.util;

import static org.junit.Assert.*;

import com.pribedex.commons.access.exception.DBException;
import com.pribedex.commons.context.ThreadLocalContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class QueryBandUtilsTest {

	private Connection con;

	@Before
	public void setBands() throws SQLException {
		con = DriverManager.getConnection("jdbc:teradata://localhost/bands");
		// Auto-commit is off so that the transaction band lasts until the commit in
		// readsTransactionAndSessionBands.
		con.setAutoCommit(false);
		Statement stmt = con.createStatement();
		ThreadLocalContext.setUserVars("Who", "session");
		stmt.execute(ThreadLocalContext.getQueryBandForSession());
		// The variables are cleared between the two statements so that the transaction band does
		// not carry Who=session as well.
		ThreadLocalContext.removeUserVars();
		ThreadLocalContext.setUserVars("Who", "tx");
		ThreadLocalContext.setAction("report");
		stmt.executeUpdate(ThreadLocalContext.getQueryBandForTransaction());
		stmt.close();
	}

	@After
	public void close() throws SQLException {
		ThreadLocalContext.removeUserVars();
		con.close();
	}

	@Test
	public void readsTransactionAndSessionBands() throws SQLException {
		String bands = QueryBandUtils.getQueryBands(con);
		// The text holds four pairs from the transaction band followed by three from the session
		// band.
		assertTrue(bands, bands.matches("(\\w+=[^;]+;){4}(\\w+=[^;]+;){3}"));
		// The transaction band comes first, as the check of Who's position shows.
		assertTrue(bands, bands.indexOf("Who=tx;") < bands.indexOf("Who=session;"));

		// When both bands name Who, FOR_FIRST_MATCH takes the transaction's value.
		assertEquals("tx", QueryBandUtils.getQueryBandValue(con, QueryBandUtils.FOR_FIRST_MATCH, "Who"));
		assertEquals("session", QueryBandUtils.getQueryBandValue(con, QueryBandUtils.FOR_SESSION, "Who"));
		assertNull(QueryBandUtils.getQueryBandValue(con, QueryBandUtils.FOR_SESSION, "Action"));
		// Action is only in the transaction band, so FOR_SESSION finds nothing and FOR_FIRST_MATCH
		// finds it.
		assertEquals("report", QueryBandUtils.getQueryBandValue(con, QueryBandUtils.FOR_FIRST_MATCH, "Action"));

		assertEquals(4, QueryBandUtils.getQueryBandPairs(con, QueryBandUtils.FOR_TRANSACTION).length);
		QueryBandPairs[] both = QueryBandUtils.getQueryBandPairs(con, QueryBandUtils.BOTH_IN_TRANSACTION_AND_SESSION);
		StringBuilder text = new StringBuilder();
		for (QueryBandPairs pair : both) {
			text.append(pair.getName()).append('=').append(pair.getValue()).append(';');
		}
		// The pairs of both bands, joined as name=value;, must give exactly the GetQueryBand text,
		// in the same order.
		assertEquals(bands, text.toString());

		con.commit();
		// Commit clears the transaction band, so first match now falls through to the session's
		// value.
		assertNull(QueryBandUtils.getQueryBandValue(con, QueryBandUtils.FOR_TRANSACTION, "Who"));
		assertEquals("session", QueryBandUtils.getQueryBandValue(con, QueryBandUtils.FOR_FIRST_MATCH, "Who"));
	}

	@Test
	public void runsProcedureThroughDataSource() throws SQLException {
		GetQueryBandPairs pairs = new GetQueryBandPairs();
		// suppressClose is true so that the procedure cannot close con, which the After method
		// closes.
		pairs.setDataSource(new SingleConnectionDataSource(con, true));
		pairs.setType(QueryBandUtils.FOR_SESSION);
		pairs.execute();
		// The session band holds three pairs: Who=session plus two more.
		assertEquals(3, pairs.getQueryBandPairsList().length);
	}

	@Test
	public void wrapsFailingStatements() throws SQLException {
		con.close();
		try {
			QueryBandUtils.getQueryBands(con);
			fail();
		} catch (DBException e) {
			assertEquals("Unable to access the query bands", e.getMsg());
			assertNotNull(e.getSqlState());
			// The DBException keeps the SQLException as its cause and copies that exception's SQL
			// state and error code.
			assertEquals(((SQLException) e.getCause()).getSQLState(), e.getSqlState());
			assertEquals(((SQLException) e.getCause()).getErrorCode(), e.getError());
		}
		try {
			QueryBandUtils.getQueryBandValue(con, QueryBandUtils.FOR_SESSION, "Who");
			fail();
		} catch (DBException e) {
			assertNotNull(e.getSqlState());
		}
		try {
			QueryBandUtils.getQueryBandPairs(con, QueryBandUtils.FOR_SESSION);
			fail();
		} catch (DBException e) {
			assertNotNull(e.getSqlState());
		}
	}
}
