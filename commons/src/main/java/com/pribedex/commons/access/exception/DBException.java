package com.pribedex.commons.access.exception;

import java.sql.SQLException;

/**
 * Custom exception wrapper that is used to capture
 * only generic SQL Exception attributes.
 * 1. SQLExceptions Message is captured in dbMsg
 * 2. SQLState is captured in sqlState 
 * 3. ErrorCode is captured in error
 * 
 */
public class DBException  extends RuntimeException {
	
	private static final long serialVersionUID = -5423015465226207026L;
		
	/*
	 * Generic message of the exception
	 */
	private String msg;
	
	private String dbMsg;
	
	private String sqlState;
	
	private int error;
	
	/**
	 * Kept apart from Throwable's own cause; getCause() below returns this field, so it is what
	 * callers see as the cause.
	 */
	private Throwable cause;
		
	public DBException(){
	}
	
	/**
	 * msg is kept in its own field rather than passed to RuntimeException, so read it through
	 * getMsg(). dbMsg and sqlState stay null and error stays 0.
	 */
	public DBException(String msg)  {
		this.msg = msg;
		this.cause = null;
	}
	
	/**
	 * Builds DBException using the message passed and the SQLException
	 * @param msg
	 * 		Generic Message of the Exception
	 * @param ex
	 * 		SQLException to be wrapped
	 */
	public DBException(String msg, SQLException ex){		
		this.msg=msg;
		// ex is dereferenced, so it must not be null.
		this.dbMsg = ex.getMessage();
		this.sqlState = ex.getSQLState();
		this.error = ex.getErrorCode();		
		this.cause = ex;
	}
	
	/**
	 * Copies the SQL attributes from the wrapped DBException so they survive another level of
	 * wrapping.
	 */
	public DBException(String msg, DBException ex){
		this.msg=msg;
		this.dbMsg = ex.getDbMsg();
		this.sqlState = ex.getSqlState();
		this.error = ex.getError();		
		this.cause = ex;
	}
	
	/**
	 * Builds DBException using the message passed and the Exception
	 * @param msg
	 * 		Generic Message of the Exception
	 * @param ex
	 * 		Exception to be wrapped
	 */
	public DBException(String msg, Exception ex) {
		// dbMsg, sqlState and error stay unset (null, null, 0), because a plain Exception carries
		// no SQL attributes.
		this.msg = msg;
		this.cause = ex;
	}
	
	/**
	 * @return the dbMsg
	 */
	public String getDbMsg() {
		return dbMsg;
	}
	
	/**
	 * @param dbMsg the dbMsg to set
	 */
	public void setDbMsg(String dbMsg) {
		this.dbMsg = dbMsg;
	}
	
	/**
	 * @return the sqlState
	 */
	public String getSqlState() {
		return sqlState;
	}
	
	/**
	 * @param sqlState the sqlState to set
	 */
	public void setSqlState(String sqlState) {
		this.sqlState = sqlState;
	}
	
	/**
	 * @return the error
	 */
	public int getError() {
		return error;
	}
	/**
	 * @param error the error to set
	 */
	public void setError(int error) {
		this.error = error;
	}
	/**
	 * @return the cause
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}
	/**
	 * @param cause the cause to set
	 */
	public void setCause(Throwable cause) {
		this.cause = cause;
	}
	 	
	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}	
}
