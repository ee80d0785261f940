package com.pribedex.commons.access.util;

/**
 * This is a pojo class for the getQueryBandValue procedure.
 */
public class QueryBandValue {

	// Holds column 1 of a GetQueryBandValue row. It is null until set.
	private String value = null;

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
