/*
 * Runs from the command line. Each argument becomes a query band of the calling thread, and the
 * first refused one ends the run before any database work. It then wires a JdbcTaoSessionManager
 * to a data source, a transaction manager and an enabled banding config, and hands the manager to
 * ReportDAO. saveReport opens a session and a transaction, creates and fills the reports table,
 * prints the transaction's band pairs and every row, commits, and always ends the session.
 */
package com.pribedex.commons.example;

import com.pribedex.commons.access.JdbcTaoSession;
import com.pribedex.commons.access.JdbcTaoSessionManager;
import com.pribedex.commons.access.QueryBandConfig;
import com.pribedex.commons.access.TaoSessionManager;
import com.pribedex.commons.access.TeradataAccessDAO;
import com.pribedex.commons.access.util.QueryBandPairs;
import com.pribedex.commons.access.util.QueryBandUtils;
import com.pribedex.commons.context.ThreadLocalContext;
import com.pribedex.commons.context.exception.ThreadLocalContextException;

import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Sets the name=value arguments as query bands, then lets a DAO write a row in a banded
 * transaction on the Teradata stand-in and print the bands in force and the rows.
 */
public class QueryBandExample {

	/**
	 * A caller's DAO: it receives a TaoSessionManager and takes its sessions from it.
	 */
	static class ReportDAO implements TeradataAccessDAO {

		/**
		 * Must be set through setTaoSessionManager before saveReport, which otherwise throws
		 * NullPointerException.
		 */
		private TaoSessionManager taoSessionManager;

		public void setTaoSessionManager(TaoSessionManager taoSessionManager) {
			this.taoSessionManager = taoSessionManager;
		}

		public TaoSessionManager getTaoSessionManager() {
			return taoSessionManager;
		}

		void saveReport(String name) {
			JdbcTaoSession session = (JdbcTaoSession) taoSessionManager.getSession();
			// The session must be begun and a transaction started before getTemplate, which
			// refuses outside a transaction.
			session.beginSession();
			try {
				session.beginTransaction();
				JdbcTemplate template = session.getTemplate();
				// IF NOT EXISTS lets a later run on the same database reuse the table.
				template.update("CREATE TABLE IF NOT EXISTS reports (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(128))");
				template.update("INSERT INTO reports (name) VALUES (?)", name);
				// The transaction band includes the variables that main set from the arguments.
				for (QueryBandPairs pair : QueryBandUtils.getQueryBandPairs(session.getSessionConnection(), QueryBandUtils.FOR_TRANSACTION)) {
					System.out.println("band " + pair.getName() + "=" + pair.getValue());
				}
				for (Map<String, Object> row : template.queryForList("SELECT id, name FROM reports")) {
					System.out.println("row " + row);
				}
				// The commit comes before the finally block. If anything above throws, endSession
				// still runs and the uncommitted insert is not kept.
				session.commitTransaction();
			} finally {
				session.endSession();
			}
		}
	}

	public static void main(String[] args) {
		try {
			for (String arg : args) {
				int eq = arg.indexOf('=');
				// An argument without '=' passes a null value, which is refused. "a=b=c" gives
				// name "a" and value "b=c", since only the first '=' splits.
				ThreadLocalContext.setUserVars(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? null : arg.substring(eq + 1));
			}
		} catch (ThreadLocalContextException e) {
			System.err.println(e.getMessage());
			// Bands set by earlier arguments stay on the thread, but the program stops here.
			return;
		}

		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:teradata://localhost/example");
		QueryBandConfig queryBandConfig = new QueryBandConfig();
		queryBandConfig.setQueryBandingEnabled(true);
		JdbcTaoSessionManager manager = new JdbcTaoSessionManager();
		manager.setDataSource(dataSource);
		manager.setTransactionManager(new DataSourceTransactionManager(dataSource));
		manager.setQueryBandConfig(queryBandConfig);

		ReportDAO dao = new ReportDAO();
		dao.setTaoSessionManager(manager);
		dao.saveReport("daily");
	}
}
