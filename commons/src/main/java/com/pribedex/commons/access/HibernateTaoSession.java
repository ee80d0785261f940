/*
 * Wraps a Hibernate Session supplied through setSession and tracks one Transaction at a time on
 * it. beginTransaction opens the transaction and, when query banding is on, runs the statement
 * text from ThreadLocalContext.getQueryBandForTransaction inside it. commitTransaction and
 * rollbackTransaction clear the transaction field, and endSession closes the session and drops it.
 * isActiveSession and isActiveTransaction only test those two fields for null.
 */
package com.pribedex.commons.access;

import com.pribedex.commons.access.exception.DBException;
import com.pribedex.commons.context.ThreadLocalContext;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class HibernateTaoSession implements TaoSession {

	private static Log log = LogFactory.getLog(HibernateTaoSession.class);


	private Transaction transaction = null;
	private Session hibernateSession = null;

	private Boolean queryBandingEnabled = false;
	
	@Override
	public void setQueryBandingEnabled(Boolean queryBandingEnabled) {
		this.queryBandingEnabled = queryBandingEnabled;		
	}


	@Override
	public void beginSession() throws DBException {
		log.debug("Begin Session using hibernateSession "+hibernateSession);
	}

	public void setSession(Session hibernateSession){
		this.hibernateSession = hibernateSession;		
	}
	
	public Session getSession(){
		return hibernateSession;
	}


	@Override
	public void beginTransaction() throws DBException {
		transaction = hibernateSession.beginTransaction();
		// The band statement is sent after beginTransaction so that it runs inside the new
		// transaction.
		if(queryBandingEnabled){
			hibernateSession.createSQLQuery(ThreadLocalContext.getQueryBandForTransaction()).executeUpdate();
		}
	}

	@Override
	public void commitTransaction() throws DBException {
		transaction.commit();
		// Clearing the field makes isActiveTransaction report false.
		transaction = null;
	}

	@Override
	public void endSession() throws DBException {
		if (hibernateSession != null)
		{
			hibernateSession.close();
		}

		hibernateSession = null;
	}

	@Override
	public boolean isActiveSession() {
		return hibernateSession != null;
	}

	public boolean isActiveTransaction() {
		return transaction != null;
	}


	@Override
	public void rollbackTransaction() throws DBException {

		if (transaction != null)
		{
			transaction.rollback();
		}

		transaction = null;
	}


	@Override
	public Connection getSessionConnection() throws SQLException {
		return hibernateSession.connection();
	}

}
