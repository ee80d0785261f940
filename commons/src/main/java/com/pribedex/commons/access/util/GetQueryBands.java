package com.pribedex.commons.access.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * POJO class for the getQueryBands procedure.
 */
@SuppressWarnings({"unused", "unchecked"})
public class GetQueryBands {

	private DataSource dataSource = null;
	
	private ArrayList<QueryBands> queryBandsList = new ArrayList<QueryBands>();
	
	
	/**
	 * Gets the dataSource for a getQueryBands procedure.
	 */
	public DataSource getDataSource() {
		return this.dataSource;
	}

	/**
	 * Sets the dataSource for a getQueryBands procedure
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	// Skips update counts until a result set appears. Returns null once no results are left.
	private ResultSet getNextResultSet(CallableStatement cStmt) throws SQLException {
		ResultSet rs = null;
		while (cStmt.getMoreResults() || (cStmt.getUpdateCount() != -1)) {
			rs = cStmt.getResultSet();
			if (rs != null) {
				break;
			}
		}
		return rs;
	}
	
	// Returns a new array, which is empty before any execute or when no rows came back.
	public QueryBands[] getQueryBandsList() {
		QueryBands[] returnList = new QueryBands[queryBandsList.size()];
		return queryBandsList.toArray(returnList);
	}
	/**
	 * Gets the actual query string that is sent to the 
	 * underlying database for a getQueryBands procedure.
	 * @return The query string.
	 */
	public String getQueryStatement() {
		// Takes no parameters, so execute(CallableStatement) binds nothing.
		return "SEL GetQueryBand()";
	}
	
	/**
	 * Executes a getQueryBands procedure. The connection for this method is fetched from
	 * the configured DataSource.
	 * 
	 * @exception SQLException If an object fails to execute properly.
	 */
	public void execute() throws SQLException {

		// dataSource must be set first. The connection is closed in the finally block even when
		// execute throws.
		Connection con = dataSource.getConnection();

		try {
			execute(con);
		} finally {
			con.close();
		}
	}

	/**
	 * Gets the CallableStatement used for executing the getQueryBands procedure.
	 * <p>
	 * By getting hold of the CallableStatement, the calling application can
	 * bypass calling the execute() method and directly invoke the
	 * executeQuery() instead.
	 * </p>
	 * 
	 * @param con The connection.
	 * @return CallableStatement The callable statement used to execute the
	 * procedure.
	 */
	public CallableStatement getCallableStatement(Connection con) throws SQLException {
		return con.prepareCall(getQueryStatement());
	}
	
	/**
	 * Executes a getQueryBands procedure.
	 * 
	 * @exception SQLException If an object fails to execute properly.
	 */
	public void execute(Connection con) throws SQLException {
		CallableStatement cStmt = getCallableStatement(con);
		try {
			execute(cStmt);
		} finally {
			cStmt.close();
		}
	}

	public void execute(CallableStatement cStmt) throws SQLException {
		
		boolean hasResultSets = cStmt.execute();
		// With neither a result set nor an update count, the list keeps its previous contents.
		if (hasResultSets || (cStmt.getUpdateCount() != -1)) {
			java.sql.ResultSet rs = cStmt.getResultSet();
                        // Some drivers report an update count ahead of the result set, so look
                        // past it.
                        if (rs == null) { // try again.
			        rs = getNextResultSet(cStmt);
                        } 	
			queryBandsList.clear();
			while (rs.next()) {
				QueryBands queryBands = new QueryBands();
				// The single column of each row is stored as RETURN0.
				queryBands.setRETURN0(rs.getString(1));
				queryBandsList.add(queryBands);
			}
		}
		
				
	}

}
