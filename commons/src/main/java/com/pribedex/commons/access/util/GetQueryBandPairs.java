package com.pribedex.commons.access.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * POJO class for the getQueryBandPairs procedure.
 */
@SuppressWarnings({"unused", "unchecked"})
public class GetQueryBandPairs {

	private DataSource dataSource = null;
	
	private short type = 0;
	
	// Holds the rows of the last read. It is cleared just before the rows are read, so repeated
	// executes do not pile up.
	private ArrayList<QueryBandPairs> queryBandPairsList = new ArrayList<QueryBandPairs>();
	
	
	/**
	 * Gets the dataSource for a getQueryBandPairs procedure.
	 */
	public DataSource getDataSource() {
		return this.dataSource;
	}

	/**
	 * Sets the dataSource for a getQueryBandPairs procedure
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Gets the input type for a getQueryBandPairs procedure.
	 */
	public short getType() {
		return type;
	}
	
	/**
	 * Sets the input type for a getQueryBandPairs procedure.
	 */
	public void setType(short type) {
		this.type = type;
	}
	// Skips update counts until a result set appears. Returns null once getMoreResults() is false
	// and the update count is -1, meaning no results are left.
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
	public QueryBandPairs[] getQueryBandPairsList() {
		QueryBandPairs[] returnList = new QueryBandPairs[queryBandPairsList.size()];
		return queryBandPairsList.toArray(returnList);
	}
	/**
	 * Gets the actual query string that is sent to the 
	 * underlying database for a getQueryBandPairs procedure.
	 * @return The query string.
	 */
	public String getQueryStatement() {
		return "SELECT * FROM TABLE(GetQueryBandPairs(?)) AS t1";
	}
	
	/**
	 * Executes a getQueryBandPairs procedure. The connection for this method is fetched from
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
	 * Gets the CallableStatement used for executing the getQueryBandPairs procedure.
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
	 * Executes a getQueryBandPairs procedure.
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

	// Public, so the statement may come from the caller. It must have been prepared from
	// getQueryStatement(), which has one parameter.
	public void execute(CallableStatement cStmt) throws SQLException {
			
		cStmt.setShort(1, type);
		
		boolean hasResultSets = cStmt.execute();
		// With neither a result set nor an update count, the list is left as it was and not
		// cleared.
		if (hasResultSets || (cStmt.getUpdateCount() != -1)) {
			java.sql.ResultSet rs = cStmt.getResultSet();
                        // Some drivers report an update count ahead of the result set, so look
                        // past it.
                        if (rs == null) { // try again.
			        rs = getNextResultSet(cStmt);
                        } 	
			queryBandPairsList.clear();
			while (rs.next()) {
				QueryBandPairs queryBandPairs = new QueryBandPairs();
				// Column 1 is the band name and column 2 its value.
				queryBandPairs.setName(rs.getString(1));
				queryBandPairs.setValue(rs.getString(2));
				queryBandPairsList.add(queryBandPairs);
			}
		}
		
				
	}

}
