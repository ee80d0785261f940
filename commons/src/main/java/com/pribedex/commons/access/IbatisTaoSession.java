/*
 * Runs iBATIS SQL map work under Spring-managed transactions. beginSession opens an SqlMapSession
 * from the injected SqlMapClient. beginTransaction asks the PlatformTransactionManager for a
 * transaction and can run the query band statement on its connection. Commit and rollback complete
 * that TransactionStatus and then clear it. endSession rolls back anything still open and closes
 * the SqlMapSession. Callers follow this order: beginSession, beginTransaction, work through
 * getSqlMapSession or getSessionConnection, commit or rollback, then endSession. Failures surface
 * as DBException with a message looked up through Messages.
 */
package com.pribedex.commons.access;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.pribedex.commons.access.exception.DBException;
import com.pribedex.commons.context.ThreadLocalContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public  class IbatisTaoSession implements TaoSession {

	private SqlMapClient sqlMapClient;

	private SqlMapSession sqlMapSession;

	/**
	 * Non-null only between beginTransaction and commit or rollback; getSqlMapSession relies on
	 * this to refuse work done outside a transaction.
	 */
	private TransactionStatus transactionStatus;
	private DefaultTransactionDefinition defaultTransactionDefinition;

	/**
	 * PROPAGATION_REQUIRED joins a transaction already active on the current thread, and starts a
	 * new one only if none exists.
	 */
	private static final int defaultTransactionBehavior = TransactionDefinition.PROPAGATION_REQUIRED;

	private static Log log = LogFactory.getLog(IbatisTaoSession.class);

	private Boolean queryBandingEnabled = false;

	private PlatformTransactionManager transactionManager;

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		log.debug("Set transactionManager = " +transactionManager);
		this.transactionManager = transactionManager;
	}

	@Override
	public void setQueryBandingEnabled(Boolean queryBandingEnabled) {
		this.queryBandingEnabled = queryBandingEnabled;
	}

	@Override
	public void beginSession() {
		try {
			sqlMapSession = sqlMapClient.openSession();
			log.debug("Session Opened on "+sqlMapSession);
		}catch (Exception ex) {
			log.error("Error opening Ibatis session:"+ex);
			// Any failure from openSession, checked or unchecked, is reported as a DBException
			// with the cause attached.
			throw new DBException(Messages.getString("IbatisTaoSession.3"),ex);
		}		
	}

	@Override
	public void endSession() throws DBException {
		try
		{
			if (sqlMapSession != null)
			{
				// An uncommitted transaction is rolled back before the session closes, so
				// endSession never commits work. The session is closed even when the rollback fails.
				try {
					if( transactionStatus != null && !transactionStatus.isCompleted()){
						// Transaction was not committed, roll it back here.
						rollbackTransaction();
						transactionStatus = null;
					}
				} finally {
					this.sqlMapSession.close();
				}
			};
			log.debug("Session Closed on "+sqlMapSession);

		}catch (DBException ex) {
			throw new DBException(TaoSession.SessionEndError,ex);
		}

		// Reached only when no DBException escapes, so after a failed rollback isActiveSession
		// still reports true.
		sqlMapSession = null;
	}


	@Override
	public boolean isActiveSession() {
		return sqlMapSession != null;
	}

	public SqlMapSession getSqlMapSession() throws DBException {
		if (sqlMapSession == null) {
			log.error("Session has not been started yet");
			throw new DBException(Messages.getString("IbatisTaoSession.0"));
		}
		// A session alone is not enough: the caller must also be between beginTransaction and its
		// commit or rollback.
		if(transactionStatus == null){
			log.error("Not in Transaction exception");
			throw new DBException(Messages.getString("IbatisTaoSession.4"));
		}

		return sqlMapSession;
	}



	@Override
	public void beginTransaction() throws DBException {	
		try{
			log.debug("Begin TX on "+sqlMapSession);
			defaultTransactionDefinition =	new DefaultTransactionDefinition();
			defaultTransactionDefinition.setName("DefaultTransaction");
			defaultTransactionDefinition.setPropagationBehavior(defaultTransactionBehavior);
			transactionStatus = transactionManager.getTransaction(defaultTransactionDefinition);

			if(queryBandingEnabled){
				// getSessionConnection throws without a session, so beginSession must come first.
				// DataSourceUtils returns the connection bound to the current transaction for that
				// data source, so the band applies to the transaction just started.
				Statement stmt = getSessionConnection().createStatement();
				try {
					stmt.execute(ThreadLocalContext.getQueryBandForTransaction());
				} finally {
					stmt.close();
				}
			}
		}catch(Exception ex){
			log.error("Start transaction exception:"+ex);
			throw new DBException(Messages.getString("IbatisTaoSession.9"),ex);
		}
	}

	@Override
	public void commitTransaction() throws DBException {
		try{
			log.debug("Commit transaction on "+sqlMapSession);

			// A status that is already completed is skipped rather than committed a second time,
			// and the field is cleared either way.
			if(transactionStatus != null && !transactionStatus.isCompleted()){
				transactionManager.commit(transactionStatus);
				log.debug("Transaction committed");	
			}		
			transactionStatus = null;
		}catch(Exception ex){
			log.error("Commit transaction xception:"+ex);
			throw new DBException(Messages.getString("IbatisTaoSession.14"),ex);
		}					
	}


	/**
	 * With no transaction open, or one already completed, this only logs and clears the field.
	 */
	public void rollbackTransaction() throws DBException {
		try{
			log.debug("Rollback transaction on "+sqlMapSession);				

			if(transactionStatus != null && !transactionStatus.isCompleted()){
				transactionManager.rollback(transactionStatus);
				log.debug("Transaction rolled back");
			}
			transactionStatus = null;
		}catch(Exception ex){
			log.error("Rollback transaction exception:"+ex);
			throw new DBException(Messages.getString("IbatisTaoSession.19"),ex);
		}					
	}



	@Override
	public Connection getSessionConnection() throws DBException{
		if (this.sqlMapSession == null) {
			log.error("Not in a Transaction. Cannot access Session Connection outside of a transaction");				
			throw new DBException(Messages.getString("IbatisTaoSession.1"));
		}

		try {
			// doGetConnection throws the raw SQLException, unlike getConnection, so it can be
			// wrapped here in a DBException.
			return DataSourceUtils.doGetConnection(this.sqlMapSession.getDataSource());
		} 
		catch(SQLException  e) {
			log.error("Unable access Session Connection");
			throw new DBException(Messages.getString("IbatisTaoSession.2"),e);
		} 
	}

	public SqlMapClient getSqlMapClient() {
		return sqlMapClient;
	}

	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		this.sqlMapClient = sqlMapClient;
	}	

} //class IbatisTaoSession
