package com.pribedex.commons.access.util;

import java.sql.Struct;
import java.util.Map;

/**
 * A Struct built by the caller: a PERIOD type name and its two ends.
 */
public class JDBCStruct implements Struct {

	private String sqlTypeName;

	private Object[] attributes;

	public JDBCStruct(String sqlTypeName, Object[] attributes) {
		this.sqlTypeName = sqlTypeName;
		this.attributes = attributes;
	}

	@Override
	public String getSQLTypeName() {
		return sqlTypeName;
	}

	@Override
	public Object[] getAttributes() {
		return attributes;
	}

	// The attributes are already Java objects, so there is nothing to map.
	@Override
	public Object[] getAttributes(Map<String, Class<?>> map) {
		return attributes;
	}
}
