/*
 * Builds one JdbcTaoSession on the first getSession call and returns that same instance to every
 * later caller. The DataSource, transaction manager and query banding flag are copied in only when
 * the session is created, so setters called afterwards do not reach it. A QueryBandConfig must be
 * set before each call, or getSession throws DBException. The method is synchronized, so two
 * concurrent first calls cannot create two sessions.
 */
package com.pribedex.commons.access;

import com.pribedex.commons.access.exception.DBException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.PlatformTransactionManager;

public class JdbcTaoSessionManager implements TaoSessionManager {

	private static Log log = LogFactory.getLog(JdbcTaoSessionManager.class);
	/**
	 * Shared DAO session, created on first request.
	 */
	private JdbcTaoSession taoSession = null;

	private DataSource dataSource;
	private PlatformTransactionManager transactionManager;
	public JdbcTaoSessionManager () {
		log.debug("Initializing JdbcTaoSessionManager:" +this);
	}


	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}	

	private QueryBandConfig queryBandConfig = null;
	public void setQueryBandConfig(QueryBandConfig queryBandConfig){
		this.queryBandConfig = queryBandConfig;	
	}	

	@Override
	public synchronized TaoSession getSession() throws DBException {

		// Checked on every call, even after the session already exists.
		if(queryBandConfig == null){
			log.error("QueryBanding Configuration has not been set");
			throw new DBException(Messages.getString("JdbcTaoSessionManager.2"));
		}
		
		//DAO session is a singleton.
		log.debug("getSession - getting dao session");			
		if(taoSession == null){
			taoSession = new JdbcTaoSession();			
			// JdbcDaoSupport builds the JdbcTemplate from this data source, and the session later
			// gets that template through getJdbcTemplate.
			taoSession.setDataSource(dataSource);
			if(queryBandConfig != null && queryBandConfig.isQueryBandingEnabled()){	
				taoSession.setQueryBandingEnabled(true);
			}
			else{
				taoSession.setQueryBandingEnabled(false);
			}
			taoSession.setTransactionManager(transactionManager);
			log.debug("JdbcTaoSessionManager:" +this+"  getSession - Created dao session:"+taoSession+" DataSource:"+dataSource
					+" QueryBandingEnabled = "+queryBandConfig.isQueryBandingEnabled());
		}

		return taoSession;		
	}	
}
