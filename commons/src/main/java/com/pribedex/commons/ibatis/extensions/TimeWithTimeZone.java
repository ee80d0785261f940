package com.pribedex.commons.ibatis.extensions;

import com.pribedex.commons.access.util.TeradataTimeUtil;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * JDBC does not have a way to handle this datatype.
 * 
 * Therefore, we are going to create a special class that we can pass to the
 * setter/getter for the driver.
 * 
 */

/**
 * 
 * Class that represents the datatype TIME WITH TIME ZONE. Not really used other
 * than for data transfer
 * 
 */
public class TimeWithTimeZone extends GregorianCalendar {
    /**
     * Stays null until set. The inherited calendar fields are never synced with it; only the zone
     * is used with it.
     */
    private Time sqlTime = null;

    public TimeWithTimeZone() {
	super();
    }

    public TimeWithTimeZone(int year, int month, int dayOfMonth) {
	super(year, month, dayOfMonth);
    }

    public TimeWithTimeZone(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
	super(year, month, dayOfMonth, hourOfDay, minute);
    }

    public TimeWithTimeZone(Locale aLocale) {
	super(aLocale);
    }

    public TimeWithTimeZone(TimeZone zone) {
	super(zone);
    }

    public TimeWithTimeZone(TimeZone zone, Locale aLocale) {
	super(zone, aLocale);
    }

    public TimeWithTimeZone(Time sqlTime, TimeZone zone) {
	super(zone);
	this.sqlTime = sqlTime;

    }

    public Time getSQLTime() {
	return this.sqlTime;
    }

    public void setSQLTime(Time sqlTime) {
	this.sqlTime = sqlTime;
    }

    @Override
    public String toString() {
	// The time is shown as the clock time in this calendar's zone.
	Time shown = new Time(Timestamp.valueOf(LocalDateTime.ofInstant(Instant.ofEpochMilli(getSQLTime().getTime()), getTimeZone().toZoneId())).getTime());
	return TeradataTimeUtil.getTimeWithNanos(shown) + TeradataTimeUtil.formatCalendarTimeZone(this);
    }

    public static TimeWithTimeZone valueOf(String val) throws SQLException {

	val = val.trim();

	// A string Time.valueOf accepts has no zone, so it is rejected. Only a failed parse moves on
	// to the zone split.
	try {

	    // have to test for this, because jdbc uses the local time zone
	    // if none are specified, saves a bit of work ....
	    Time.valueOf(val);

	    // throw exception if no parsing issues
	    throw new SQLException(Messages.getString("TimesWithTimeZone.0"));
	} catch (Exception ex) {
	    // we really only want to catch parsing exceptions
	    if (ex instanceof SQLException)
		throw (SQLException) ex;
	}

	// acceptable formats:
	// 11:30:00.022+08:00
	// 11:30:00+08:00
	TimeZone tz = null;

	// A time has no dashes, so the first "-" can only be a zone sign. For example,
	// "11:30:00.022+08:00" splits at 12 into "GMT+08:00" and "11:30:00.022".
	int index = val.indexOf("+"); // timeZones can have "-" in them
	if (index < 0)
	    index = val.indexOf("-");

	// A sign at position 0 leaves no time before it and is not treated as a zone.
	if (index > 0) {
	    String gmtTime = "GMT" + val.substring(index);

	    // An id TimeZone does not recognise, such as "GMT+99:00", quietly yields GMT.
	    tz = TimeZone.getTimeZone(gmtTime);

	    val = val.substring(0, index);
	}

	// to use this we have to turn it into a timestamp, prepend 1970-01-01
	// to it
	try {

	    // Timestamp.valueOf needs a date, hence the prefix. Time keeps only whole milliseconds, so
	    // "11:30:00.022123" keeps .022.
	    Timestamp ts = Timestamp.valueOf("1970-01-01 " + val);

	    // worked, but no time zone was parsed
	    if (tz == null)
		throw new SQLException(Messages.getString("TimesWithTimeZone.1"));

	    // Only the zone and sqlTime matter. The calendar fields hold the current time, not the
	    // parsed one.
	    TimeWithTimeZone timeTz = new TimeWithTimeZone(tz);

	    // The clock time is read in the parsed zone, so the driver, converting with this calendar,
	    // stores it unchanged.
	    Time newTime = new Time(ts.toLocalDateTime().atZone(tz.toZoneId()).toInstant().toEpochMilli());

	    timeTz.setSQLTime(newTime);

	    return timeTz;
	} catch (Exception ex) {
	    // This also rewraps the no-zone SQLException above, so that message gets this prefix.
	    throw new SQLException(Messages.getString("TimesWithTimeZone.2") + ex.getMessage());
	}
    }
}
