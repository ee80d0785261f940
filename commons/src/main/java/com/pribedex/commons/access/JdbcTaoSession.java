/*
 * Runs plain JDBC work through a Spring JdbcTemplate, under transactions from an injected
 * PlatformTransactionManager. beginTransaction starts a PROPAGATION_REQUIRED transaction, takes
 * the template from JdbcDaoSupport and can run the query band statement through it. Commit and
 * rollback complete the TransactionStatus and null both it and the template. The template field
 * doubles as the in-transaction marker, so getTemplate and getSessionConnection throw DBException
 * while it is null. There is no session object to open or close, so beginSession is empty and
 * isActiveSession always returns true.
 */
package com.pribedex.commons.access;

import com.pribedex.commons.access.exception.DBException;
import com.pribedex.commons.context.ThreadLocalContext;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class JdbcTaoSession extends JdbcDaoSupport implements TaoSession {

	/**
	 * Set in beginTransaction and cleared by commit, rollback and endSession; while it is non-null
	 * a transaction is in progress.
	 */
	private JdbcTemplate template = null; 

	private static Log log = LogFactory.getLog(JdbcTaoSession.class);

	private TransactionStatus transactionStatus;
	private DefaultTransactionDefinition defaultTransactionDefinition;

	private static final int defaultTransactionBehavior = TransactionDefinition.PROPAGATION_REQUIRED;

	private PlatformTransactionManager transactionManager;

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		log.debug("Set transactionManager = " +transactionManager);
		this.transactionManager = transactionManager;
	}

	private Boolean queryBandingEnabled = false;

	@Override
	public void setQueryBandingEnabled(Boolean queryBandingEnabled) {
		this.queryBandingEnabled = queryBandingEnabled;				
	}	

	@Override
	public void beginSession() {

	}

	@Override
	public void endSession() throws DBException {
		try{
			// Work left uncommitted is rolled back here, so ending the session never commits it.
			if( transactionStatus != null && !transactionStatus.isCompleted()){
				// Transaction was not committed, roll it back here.
				rollbackTransaction();
				transactionStatus = null;
			}
		} catch (DBException ex) {
			throw new DBException(TaoSession.SessionEndError,ex);
		}finally{
			// Runs even when the rollback fails, so the template is always cleared.
			template = null;
		}
	}


	@Override
	public boolean isActiveSession() {
		return true;
	}

	@Override
	public void beginTransaction() throws DBException {	
		try{
			log.debug("Begin TX");

			defaultTransactionDefinition =	new DefaultTransactionDefinition();
			defaultTransactionDefinition.setName(Messages.getString("JdbcTaoSession.2"));
			defaultTransactionDefinition.setName(TransactionSynchronizationManager.getCurrentTransactionName());
			defaultTransactionDefinition.setPropagationBehavior(defaultTransactionBehavior);
			transactionStatus = transactionManager.getTransaction(defaultTransactionDefinition);

			// Fetched after getTransaction so that the band statement below runs on the connection
			// bound to the new transaction.
			template = getJdbcTemplate();
			
			if(queryBandingEnabled){
				template.update(ThreadLocalContext.getQueryBandForTransaction());
			}
		}catch(Exception ex){
			log.error("Start transaction exception:"+ex);
			throw new DBException(Messages.getString("JdbcTaoSession.4"),ex);
		}
	}

	@Override
	public void commitTransaction() throws DBException {
		try{
			DataSourceUtils.getConnection(template.getDataSource());
			log.debug("Commit transaction on "+template);

			if(transactionStatus != null && !transactionStatus.isCompleted()){
				transactionManager.commit(transactionStatus);
					log.debug("Transaction committed");	
				log.debug("Commit transaction on "+transactionStatus.isCompleted());				
			}
			transactionStatus = null;
		}catch(Exception ex){
			log.error("Commit transaction exception:"+ex);
			throw new DBException(Messages.getString("JdbcTaoSession.11"),ex);
		}
		// Reached only when the commit succeeds; if it fails, the template stays set.
		template = null;			
	}


	@Override
	public void rollbackTransaction() throws DBException {
		try{
			log.debug("Rollback transaction on "+template);

			if(transactionStatus != null && !transactionStatus.isCompleted()){
				transactionManager.rollback(transactionStatus);
				log.debug("Transaction rolled back");
			}
			transactionStatus = null;
		}catch(Exception ex){
			log.error("Rollback transaction exception:"+ex);
			throw new DBException(Messages.getString("JdbcTaoSession.16"),ex);
		}		
		template = null;			
	}


	public JdbcTemplate getTemplate() throws DBException {
		// DAOs use this as the transaction check, since there is no template before
		// beginTransaction or after a commit or rollback.
		if (this.template == null) {
			log.error("Not in Transaction exception");				
			throw new DBException(Messages.getString("JdbcTaoSession.18"));
		}
		return template;
	}

	@Override
	public Connection getSessionConnection() throws DBException {
		if (this.template == null) {
			log.error("Not in a Transaction. Cannot access Session Connection outside of a transaction");				
			throw new DBException(Messages.getString("JdbcTaoSession.0"));
		}

		try {

			// Returns the connection bound to the current transaction for this data source when
			// one exists; an SQLException from it is wrapped in a DBException.
			return DataSourceUtils.doGetConnection(this.template.getDataSource());
		} 
		catch(SQLException  e) {
			log.error("Unable access Session Connection");
			throw new DBException(Messages.getString("JdbcTaoSession.1"),e);
		} 
	}
}
