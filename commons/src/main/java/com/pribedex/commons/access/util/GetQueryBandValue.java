package com.pribedex.commons.access.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * POJO class for the getQueryBandValue procedure.
 */
@SuppressWarnings({"unused", "unchecked"})
public class GetQueryBandValue {

	private DataSource dataSource = null;
	
	private short type = 0;
	
	// Bound as parameter 2 with setString. It stays null unless setName is called.
	private String name = null;
	
	private ArrayList<QueryBandValue> queryBandValueList = new ArrayList<QueryBandValue>();
	
	
	/**
	 * Gets the dataSource for a getQueryBandValue procedure.
	 */
	public DataSource getDataSource() {
		return this.dataSource;
	}

	/**
	 * Sets the dataSource for a getQueryBandValue procedure
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Gets the input type for a getQueryBandValue procedure.
	 */
	public short getType() {
		return type;
	}
	
	/**
	 * Sets the input type for a getQueryBandValue procedure.
	 */
	public void setType(short type) {
		this.type = type;
	}
	/**
	 * Gets the input name for a getQueryBandValue procedure.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the input name for a getQueryBandValue procedure.
	 */
	public void setName(String name) {
		this.name = name;
	}
	// Skips update counts until a result set appears. Returns null once getMoreResults() is false
	// and the update count is -1.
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
	public QueryBandValue[] getQueryBandValueList() {
		QueryBandValue[] returnList = new QueryBandValue[queryBandValueList.size()];
		return queryBandValueList.toArray(returnList);
	}
	/**
	 * Gets the actual query string that is sent to the 
	 * underlying database for a getQueryBandValue procedure.
	 * @return The query string.
	 */
	public String getQueryStatement() {
		return "SEL GetQueryBandValue(?, ?)";
	}
	
	/**
	 * Executes a getQueryBandValue procedure. The connection for this method is fetched from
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
	 * Gets the CallableStatement used for executing the getQueryBandValue procedure.
	 * 
	 * @param con The connection.
	 * @return CallableStatement The callable statement used to execute the
	 * procedure.
	 */
	private CallableStatement getCallableStatement(Connection con) throws SQLException {
		return con.prepareCall(getQueryStatement());
	}
	
	/**
	 * Executes a getQueryBandValue procedure.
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

	// Private, unlike the other procedure classes, so it is reached only through
	// execute(Connection), which prepares getQueryStatement().
	private void execute(CallableStatement cStmt) throws SQLException {
			
		cStmt.setShort(1, type);
		cStmt.setString(2, name);
		
		boolean hasResultSets = cStmt.execute();
		// With neither a result set nor an update count, the list keeps its previous contents.
		if (hasResultSets || (cStmt.getUpdateCount() != -1)) {
			java.sql.ResultSet rs = cStmt.getResultSet();
                        // Some drivers report an update count ahead of the result set, so look
                        // past it.
                        if (rs == null) { // try again.
			        rs = getNextResultSet(cStmt);
                        } 	
			// Cleared here, not at the start, so a failed execute leaves earlier results in place.
			queryBandValueList.clear();
			while (rs.next()) {
				QueryBandValue queryBandValue = new QueryBandValue();
				// Only column 1 is read, and each row becomes one QueryBandValue.
				queryBandValue.setValue(rs.getString(1));
				queryBandValueList.add(queryBandValue);
			}
		}
		
				
	}

}
