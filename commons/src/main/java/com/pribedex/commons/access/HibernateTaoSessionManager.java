/*
 * Hands out a new HibernateTaoSession on each call, each wrapping a freshly opened Session from
 * the injected SessionFactory. Query banding is switched on only when a QueryBandConfig is set and
 * enabled. Nothing is shared between the returned sessions, so each caller owns its session and
 * ends it through endSession, which closes the underlying Session.
 */
package com.pribedex.commons.access;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class HibernateTaoSessionManager implements TaoSessionManager {

	private static Log log = LogFactory.getLog(HibernateTaoSessionManager.class);

	private SessionFactory sessionFactory;	

	public HibernateTaoSessionManager () {
		log.debug("Initializing HibernateTaoSessionManager:" +this);
	}

	private QueryBandConfig queryBandConfig = null;
	public void setQueryBandConfig(QueryBandConfig queryBandConfig){
		this.queryBandConfig = queryBandConfig;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}


	@Override
	public synchronized TaoSession getSession() {
		log.debug("getSession - getting dao session");

		HibernateTaoSession taoSession = new HibernateTaoSession();		
		Session hibernateSession = sessionFactory.openSession();
		taoSession.setSession(hibernateSession);	

		// A missing config counts as banding disabled rather than as an error.
		boolean queryBandingEnabled = queryBandConfig != null && queryBandConfig.isQueryBandingEnabled();
		if(queryBandingEnabled){
			taoSession.setQueryBandingEnabled(true);
		}
		else{
			taoSession.setQueryBandingEnabled(false);
		}
		log.debug("HibernateTaoSessionManager:" +this+"  getSession - Created dao session:"+taoSession+
				" QueryBandEnabled = "+queryBandingEnabled);
		return taoSession;		
	}	
}
