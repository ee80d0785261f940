package com.pribedex.commons.access.util;

/**
 * This is a pojo class for the getQueryBands procedure.
 */
@SuppressWarnings({"unused", "unchecked"})
public class QueryBands {

	// Holds column 1 of a GetQueryBand() row. It is null until set.
	private String RETURN0 = null;
	
	/**
	 * Sets the value for RETURN0
	 */
	public void setRETURN0(String RETURN0) {
		this.RETURN0 = RETURN0;
	}
	
	/**
	 * Gets the value for RETURN0
	 */
	public String getRETURN0() {
		return this.RETURN0;
	}			
}
