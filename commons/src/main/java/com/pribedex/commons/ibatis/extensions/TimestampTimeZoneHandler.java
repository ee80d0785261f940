/*
 * Reads and writes a TIMESTAMP WITH TIME ZONE column through TimestampWithTimeZone, which holds
 * the java.sql.Timestamp and doubles as the Calendar given to the JDBC calls. A read passes a
 * fresh calendar to getTimestamp and stores the result in it; a write passes the stored timestamp
 * and the object back to the driver.
 */
package com.pribedex.commons.ibatis.extensions;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Handle TIMESTAMP WITH TIMEZONE type
 */
public class TimestampTimeZoneHandler implements TypeHandlerCallback {
    public Object getResult(ResultGetter rg) throws SQLException {
	TimestampWithTimeZone tsTz = new TimestampWithTimeZone();
	Timestamp timestamp = rg.getTimestamp(tsTz);
	tsTz.setTimestamp(timestamp);
	// SQL NULL reads as null.
	return timestamp == null ? null : tsTz;
    }

    public void setParameter(ParameterSetter ps, Object value) throws SQLException {
	// Use
	// "CAST(? AS TIMESTAMP WITH TIME ZONE)"
	// AND
	// #X_TIME_STAMP_TZ,javaType=com.pribedex.commons.ibatis.extensions.TimestampWithTimeZone,typeHandler=com.pribedex.commons.ibatis.extensions.TimestampTimeZoneHandler#

	TimestampWithTimeZone tsTz = (TimestampWithTimeZone) value;
	ps.setTimestamp(tsTz.getTimestamp(), tsTz);
    }

    public Object valueOf(String val) {
	try {
	    return TimestampWithTimeZone.valueOf(val);
	} catch (SQLException e) {
	    // Text with no offset, or text that fails to parse, gives null instead of an exception.
	    return null;
	}
    }
}
