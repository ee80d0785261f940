/*
 * Returns the single IbatisTaoSession held in a field to every caller. On each call it refreshes
 * that session's SqlMapClient, transaction manager and query banding flag from this manager's
 * settings. Because every caller gets the same object, all of them share its session and
 * transaction state. setQueryBandConfig must be called before getSession, or getSession throws
 * DBException.
 */
package com.pribedex.commons.access;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.pribedex.commons.access.exception.DBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.PlatformTransactionManager;

public class IbatisTaoSessionManager implements TaoSessionManager {

	/**
	 * Created together with the manager rather than per request, and returned by every getSession
	 * call.
	 */
	IbatisTaoSession taoSession = new IbatisTaoSession();
	private static Log log = LogFactory.getLog(IbatisTaoSessionManager.class);

	private PlatformTransactionManager transactionManager;

	public IbatisTaoSessionManager (){
		log.debug("Initializing IbatisTaoSessionManager:" +this);
	}

	private SqlMapClient sqlMapClient; 

	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		log.debug("IbatisTaoSessionManager:setSqlMapClient = " +sqlMapClient);
		this.sqlMapClient = sqlMapClient; 
	}	

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	private QueryBandConfig queryBandConfig = null;
	public void setQueryBandConfig(QueryBandConfig queryBandConfig){
		this.queryBandConfig = queryBandConfig;	
	}	

	@Override
	public synchronized TaoSession getSession() throws DBException {	

		// Checked before any setter runs, so a failed call leaves the shared session unchanged.
		if(queryBandConfig == null){
			log.error("QueryBanding Configuration has not been set");
			throw new DBException(Messages.getString("IbatisTaoSessionManager.2"));
		}
		//DAO session is a singleton.
		log.debug("IbatisTaoSessionManager:IbatisTaoSession = " +taoSession);
		taoSession.setSqlMapClient(sqlMapClient);
		taoSession.setTransactionManager(transactionManager);
	
		if(queryBandConfig != null && queryBandConfig.isQueryBandingEnabled()){	
			taoSession.setQueryBandingEnabled(true);
		}
		else{
			taoSession.setQueryBandingEnabled(false);
		}

		log.debug("IbatisTaoSessionManager:" +this+"  getSession - Created dao session:"+taoSession
				+" QueryBandEnabled = "+queryBandConfig.isQueryBandingEnabled());
		return taoSession;		
	}	
}
