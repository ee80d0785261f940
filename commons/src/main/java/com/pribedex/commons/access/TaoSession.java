package com.pribedex.commons.access;

import com.pribedex.commons.access.exception.DBException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface defining DAO session
 */
public interface TaoSession {
	
	/**
	 * Interface fields are implicitly public static final, so implementations use these texts
	 * unqualified. JdbcTaoSession wraps endSession failures with SessionEndError.
	 */
	static final String SessionOpenError = "Session Open Error";
	static final String SessionEndError = "Session End Error";
	
	static final String ConnectionOpenError = "Connection Open Error";
	static final String ConnectionCloseError = "Connection Close Error";
	
	/**
	 * Texts for transaction start and commit failures.
	 */
	static final String BeginTransactionError = "Begin Transaction Error";
	static final String CommitError = "Commit Error";
	
	/**
	 * RollBackTransaction names the action and RollBackError names its failure.
	 */
	static final String RollBackTransaction = "Roll Back Transaction";
	static final String RollBackError = "Roll Back Error";

	/**
	 * Failure texts for individual statement kinds, kept separate from the session and transaction
	 * texts above.
	 */
	static final String PrepareStatementError = "Prepare Statement Error";
	static final String QueryError = "Query Error";
	static final String DuplicateInsert = "Duplicate Insert";
	static final String LockTimeout = "Lock Timeout";
	static final String FindError = "Find Error";
	
	static final String InsertError = "Insert Error";
	static final String UpdateError = "Update Error";
	static final String DeleteError = "Delete Error";
	
	//Logging Save points
	static final String SessionOpened = "Session Opened";
	static final String SessionClosed = "Session Closed";
	static final String BeginTransaction = "Begin Transaction";
	static final String ConnectionOpened = "Connection Opened";
	static final String ConnectionClosed = "Connection Closed";
	static final String SessionNotOpen = "Session Not Open";
	static final String CommitTransaction = "Commit Transaction";
	
	/**
	 * Method used to set QueryBanding Enabled
	 * @param queryBandingEnabled
	 */
	public void setQueryBandingEnabled (Boolean queryBandingEnabled);

	/**
	 *Method used to begin a Session.
	 *@throws DBException : in case of any errors while running the query.
	 */
	public void beginSession() throws DBException;
	
	/**
	 * Method used to end a Session.
	 *@throws DBException : in case of any errors while running the query.
	 */
	public void endSession() throws DBException;
	/**
	 * Method used by DAO implementaiton to check if the session is active.
	 * @return True if it is active, false otherwise.
	 */
	public boolean isActiveSession();
	
	/**
	 * Method used by DAO implementation to begin a transaction.
	 * Run Query Band is set inside a transaction.
	 * @throws DBException : in case of any errors while running the query.
	 */
	public void beginTransaction() throws DBException;
	
	/**
	 * Method used by DAO implementatin to commit a transaction.
	 * @throws DBException : in case of any errors while running the query.
	 */
	public void commitTransaction() throws DBException;
	
	/**
	 * Method used by DAO implementatin to rollback a transaction.
	 * @throws DBException : in case of any errors while running the query.
	 */
	public void rollbackTransaction() throws DBException;


	
	/**
	 * @return the sessionConnection
	 * @throws SQLException
	 */
	public abstract Connection getSessionConnection() throws SQLException;	
	
	
}
