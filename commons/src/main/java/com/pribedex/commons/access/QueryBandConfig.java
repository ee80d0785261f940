/*
 * Stores the query banding flag in a static field, so setting it through any instance changes what
 * every instance reports.
 */
package com.pribedex.commons.access;

public class QueryBandConfig {
	private static boolean queryBandingEnabled = false;
	
	public boolean isQueryBandingEnabled() {
		return queryBandingEnabled;
	}
	
	public static boolean getQueryBandingEnabled() {
		return queryBandingEnabled;
	}

	public void setQueryBandingEnabled(boolean queryBandingEnabled) {
		QueryBandConfig.queryBandingEnabled = queryBandingEnabled;
	}
	
}
