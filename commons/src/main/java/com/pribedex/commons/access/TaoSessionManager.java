package com.pribedex.commons.access;

/**
 * Hibernate returns a new session per call, while the Ibatis and JDBC managers return one shared
 * instance.
 */
public interface TaoSessionManager {
		
	public void setQueryBandConfig(QueryBandConfig queryBandConfig);
	
	/**
	 * Method to get a session. Session will be used for running quires against DBs.
	 */
	public TaoSession getSession();
	
}
