package com.pribedex.commons.ibatis.extensions;

import com.pribedex.commons.access.util.TeradataTimeUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * JDBC does not have a way to handle this datatype.
 *
 * Therefore, we are going to create a special class that we can pass to the
 * setter/getter for the driver.
 *
 *
 */
public class TimestampWithTimeZone extends GregorianCalendar {
    /**
     * Null until set; toString throws NullPointerException if it is still null.
     */
    private Timestamp timestamp = null;

    public TimestampWithTimeZone() {
	super();
    }

    public TimestampWithTimeZone(int year, int month, int dayOfMonth) {
	super(year, month, dayOfMonth);
    }

    public TimestampWithTimeZone(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
	super(year, month, dayOfMonth, hourOfDay, minute);
    }

    public TimestampWithTimeZone(Locale aLocale) {
	super(aLocale);
    }

    public TimestampWithTimeZone(TimeZone zone) {
	super(zone);
    }

    public TimestampWithTimeZone(TimeZone zone, Locale aLocale) {
	super(zone, aLocale);
    }

    public TimestampWithTimeZone(Timestamp timestamp, TimeZone zone) {
	super(zone);
	this.timestamp = timestamp;
    }

    public Timestamp getTimestamp() {
	return this.timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
	this.timestamp = timestamp;
    }

    @Override
    public String toString() {
	// The timestamp is shown as the clock time in this calendar's zone.
	return Timestamp.valueOf(LocalDateTime.ofInstant(getTimestamp().toInstant(), getTimeZone().toZoneId())).toString() + TeradataTimeUtil.formatCalendarTimeZone(this);
    }

    public static TimestampWithTimeZone valueOf(String val) throws SQLException {

	val = val.trim();

	// have to test for this, because jdbc uses the local time zone
	// if none are specified, saves a bit of work ....
	try {
	    Timestamp.valueOf(val);

	    // throw exception if no parsing issues
	    throw new SQLException(Messages.getString("TimestampWithTimeZone.4"));
	} catch (Exception ex) {
	    // we really only want to catch parsing exceptions
	    if (ex instanceof SQLException)
		throw (SQLException) ex;
	}

	// acceptable formats:
	// 2013-02-13 11:30:00.022+08:00
	// 2013-02-13 11:30:00+08:00
	int index = val.indexOf("+"); // timeZones can have "-" in them
	// The date has dashes, so only the last one can be a zone sign. "2013-02-13 11:30:00-05:00"
	// splits at 19 into "GMT-05:00". With no zone, the last dash is in the date, and the parse
	// below fails.
	if (index < 0)
	    index = val.lastIndexOf("-");

	// With no sign at all, this falls through to the no-zone error below.
	if (index > 0) {
	    String gmtTime = "GMT" + val.substring(index);

	    // An unrecognised id quietly becomes GMT.
	    TimeZone tz = TimeZone.getTimeZone(gmtTime);

	    TimestampWithTimeZone tsTz = new TimestampWithTimeZone(tz);

	    val = val.substring(0, index);
	    try {
		// Nanoseconds are kept. The clock time is read in tz, so the driver, converting with this
		// calendar, stores it unchanged.
		Timestamp ts = Timestamp.from(Timestamp.valueOf(val).toLocalDateTime().atZone(tz.toZoneId()).toInstant());

		tsTz.setTimestamp(ts);

		return tsTz;

	    } catch (Exception ex) {
		throw new SQLException(Messages.getString("TimestampWithTimeZone.3") + ex.getMessage());
	    }
	}

	throw new SQLException(Messages.getString("TimestampWithTimeZone.4"));
    }
}
