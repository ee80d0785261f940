/*
 * Gives implementing DAOs a TaoSessionManager property they can set and read.
 */
package com.pribedex.commons.access;

public interface TeradataAccessDAO {
	public void setTaoSessionManager(TaoSessionManager taoSessionManager);
	
	public TaoSessionManager getTaoSessionManager();
	}
