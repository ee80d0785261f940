package com.pribedex.commons.access.util;

/**
 * This is a pojo class for the getQueryBandPairs procedure.
 */
public class QueryBandPairs {

	// Columns 1 and 2 of a GetQueryBandPairs row. They are null until set.
	private String name = null;

	private String value = null;

	/**
	 * Sets the name of the query band
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the name of the query band
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the value of the query band
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the query band
	 */
	public String getValue() {
		return this.value;
	}
}
