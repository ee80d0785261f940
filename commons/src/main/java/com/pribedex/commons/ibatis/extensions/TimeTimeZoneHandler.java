/*
 * Reads and writes a TIME WITH TIME ZONE column through TimeWithTimeZone, which holds the
 * java.sql.Time and is also the Calendar handed to the JDBC calls. A read passes a fresh calendar
 * to getTime, then stores the returned time in that same calendar; a write hands the stored time
 * and the object itself back to the driver.
 */
package com.pribedex.commons.ibatis.extensions;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Time;

/**
 * Handle TIME WITH TIMEZONE type
 */
public class TimeTimeZoneHandler implements TypeHandlerCallback {
    public Object getResult(ResultGetter rg) throws SQLException {
	TimeWithTimeZone timeTz = new TimeWithTimeZone();
	Time time = rg.getResultSet().getTime(rg.getColumnName(), timeTz);
	timeTz.setSQLTime(time);
	// SQL NULL reads as null.
	return time == null ? null : timeTz;
    }

    public void setParameter(ParameterSetter ps, Object value) throws SQLException {
	// Use
	// "CAST(? AS TIME WITH TIME ZONE)"
	// AND
	// #PUT_NAME_HERE,javaType=com.pribedex.commons.ibatis.extensions.TimeWithTimeZone,typeHandler=com.pribedex.commons.ibatis.extensions.TimeTimeZoneHandler#
	TimeWithTimeZone timeTz = (TimeWithTimeZone) value;
	// A value of any other type fails the cast; null passes the cast but fails on getSQLTime.
	ps.setTime(timeTz.getSQLTime(), timeTz);
    }

    public Object valueOf(String val) {
	try {
	    return TimeWithTimeZone.valueOf(val);
	} catch (SQLException e) {
	    return null;
	}
    }
}
