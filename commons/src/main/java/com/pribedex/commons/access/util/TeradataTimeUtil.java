/*
 * Turns textual period and time values into JDBC objects, and formats calendars and times back
 * into text. getPeriodStructType splits a period literal into its two bounds, cleans each with
 * stripString, and picks a parser from the column type name's prefix. Time-zoned bounds come back
 * from getDataForTime or getDataForTimestamp as a GregorianCalendar in the parsed offset, which
 * getTime and getTimestamp turn back into a Time or Timestamp. The two bounds are then wrapped in
 * a JDBCStruct under the column type name.
 */
package com.pribedex.commons.access.util;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class TeradataTimeUtil {
	static String PERIOD = "PERIOD";
	static String PERIOD_DATE = "PERIOD(DATE)";
	static String PERIOD_TIME = "PERIOD(TIME";
	static String PERIOD_TIMESTAMP = "PERIOD(TIMESTAMP";
	static String WITH_TIME_ZONE = "WITH TIME ZONE";
	
	/**
	 * These values are only compared with the type argument of getDataForTime and
	 * getDataForTimestamp to turn on offset parsing; other callers pass java.sql.Types values.
	 */
	public static int TIME_WITH_TIME_ZONE_TYPE = 9999;
    public static int TIMESTAMP_WITH_TIME_ZONE_TYPE = 9998;
	
	public static Object getPeriodStructType(String val, String columnTypeName ) throws SQLException{  
		try {  
		     // For "('10:00:00', '11:00:00')" the comma gives "('10:00:00'" and " '11:00:00')",
		     // which are trimmed and stripped to 10:00:00 and 11:00:00. With fewer than two tokens
		     // nextToken throws, and that failure ends up at the catch below.
		     StringTokenizer tokens = new StringTokenizer(val, ",", false);  
		     String startStr = stripString(tokens.nextToken().trim());  
		     String endStr = stripString(tokens.nextToken().trim()); 
		     Object startPeriod = null;
		     Object endPeriod = null;
		      
		     // The timestamp prefix is tested before the time prefix, because every
		     // PERIOD(TIMESTAMP name also starts with PERIOD(TIME. If no prefix matches, both
		     // bounds stay null.
		     if (columnTypeName.startsWith(PERIOD_DATE)){  
		 		startPeriod = getDateForDate(startStr);
		 		endPeriod = getDateForDate(endStr);
		     }else if (columnTypeName.startsWith(PERIOD_TIMESTAMP)){
		 		// A WITH TIME ZONE type name has the offset split off. An unparsable value comes
		 		// back null and getTimestamp then throws.
		 		int type = columnTypeName.contains(WITH_TIME_ZONE) ? TIMESTAMP_WITH_TIME_ZONE_TYPE : Types.TIMESTAMP;
		 		startPeriod = getTimestamp(getDataForTimestamp(startStr, type));
		 		endPeriod = getTimestamp(getDataForTimestamp(endStr, type));
		 	} else  if (columnTypeName.startsWith(PERIOD_TIME)){
		 		int type = columnTypeName.contains(WITH_TIME_ZONE) ? TIME_WITH_TIME_ZONE_TYPE : Types.TIME;
		 		startPeriod = getTime(getDataForTime(startStr, type));
		 		endPeriod = getTime(getDataForTime(endStr, type));
			}  
		     
		     Object [] dataObjects = new Object[2];
		     dataObjects[0] = startPeriod;
		     dataObjects[1] = endPeriod;
		     return new JDBCStruct(columnTypeName, dataObjects);
		}catch (Exception e) {
            // Every failure, including a null bound that getTime or getTimestamp cannot convert,
            // surfaces as an SQLException carrying only the message text.
            throw new SQLException(Messages.getString("TeradataTimeUtil.0") + e.getMessage());
        }
	}

	/**
	 * An unparsable value gives null rather than an exception.
	 */
	private static Date getDateForDate(String val){
		Date sqlDate = null;
		try{
			sqlDate = java.sql.Date.valueOf(val);
		}catch (Exception ex){
		}
		return sqlDate;
	}
 
	/**
	 * A plain hh:mm:ss value parses on the first try. Otherwise, for "10:30:00.5+05:30" with the
	 * time zone type, the offset starts at index 10, so the zone is GMT+05:30 and "1970-01-01
	 * 10:30:00.5" is parsed. The result is a calendar in that zone, a Time that keeps the fraction
	 * if there is no offset, or null if nothing parses.
	 */
	public static Object getDataForTime(String val, int type){
		Time sqlTime = null;  
		try{  
			sqlTime = java.sql.Time.valueOf(val);
			return sqlTime;
		} catch (Exception ex){ 
			TimeZone tz = null;
			int index;
			if (type == TIME_WITH_TIME_ZONE_TYPE){
				index = val.indexOf("+");
				if (index < 0){
					index = val.indexOf("-");
				}
				if (index > 0){
					String gmtTime = "GMT" + val.substring(index);
					tz = TimeZone.getTimeZone(gmtTime);
		 			val = val.substring(0, index);
				}
			}
			try{  
		 		Timestamp ts = java.sql.Timestamp.valueOf("1970-01-01 " + val);
		 		if (tz != null){
		 			GregorianCalendar cal = new GregorianCalendar(tz);
		 			cal.setTimeInMillis(ts.getTime());
		 			return cal;
		 		} else {
		 			sqlTime= new Time(ts.getTime());
		 			return sqlTime;
		 		}
			} catch (Exception ex2){
		 		return sqlTime;
			}
		}
	}
	
	public static Object getDataForTimestamp(String val, int type){ 
		Timestamp sqlTimestamp = null; 
		try{ 
			sqlTimestamp = java.sql.Timestamp.valueOf(val); 
		} catch (Exception ex){ 
			if (type == TIMESTAMP_WITH_TIME_ZONE_TYPE){
				int index = val.indexOf("+");
				if (index < 0){
					// The date part holds hyphens, so a negative offset is taken at the last
					// hyphen.
					index = val.lastIndexOf("-");
				}
				if (index > 0){
					String gmtTime = "GMT" + val.substring(index);
					TimeZone tz = TimeZone.getTimeZone(gmtTime);
					GregorianCalendar cal = new GregorianCalendar(tz);
		 			val = val.substring(0, index);
		 			try{  
		 				Timestamp ts = java.sql.Timestamp.valueOf(val);
		 				cal.setTimeInMillis(ts.getTime());
		 				return cal;
		 			} catch (Exception ex2){
		 			}
				}
			}
		}	
		return sqlTimestamp;
	}

	/**
	 * At most one "(" then one quote is removed at the front, and one ")" then one quote at the
	 * end, so "'x')" becomes x.
	 */
	private static String stripString(String token){
		String value = token;
		if (value.startsWith("(")){
			value = value.substring(1);
		}
 		if (value.startsWith("'")){
 			value = value.substring(1);
 		}
 		if (value.endsWith(")")){
 			value = value.substring(0, value.length()-1);
 		}
 		if (value.endsWith("'")){
 			value = value.substring(0, value.length()-1);
 		}
 		return value;
	}

    public static Timestamp getTimestamp(Object val){
    	if (val instanceof Timestamp){
    		return (Timestamp)val;
    	} else {
    		// The calendar's millis are already the absolute instant, so its zone only mattered
    		// while parsing.
    		GregorianCalendar cal = (GregorianCalendar)val;
    		return new Timestamp(cal.getTimeInMillis());
    	} 
    }
    
    public static Time getTime(Object val){
    	if (val instanceof Time){
    		return (Time)val;
    	} else {
    		GregorianCalendar cal = (GregorianCalendar)val;
    		return new Time(cal.getTimeInMillis());
    	} 
    }

    public static String formatCalendarTimeZone(GregorianCalendar cal){
		char sign = '+';
		StringBuffer strBuf = new StringBuffer(6);
        // The raw offset ignores daylight saving. For -330 minutes, min is 30 and hours is 5,
        // giving "-05:30".
        int rawOffset = cal.getTimeZone().getRawOffset()/ 60000;
        int min = (rawOffset % 60) * ((rawOffset < 0) ? -1:1);
        int hours = (rawOffset / 60) * ((rawOffset < 0) ? -1:1);
        sign = (rawOffset < 0) ? '-' : '+';
        strBuf.append(sign);
        if (hours < 10){
        	strBuf.append('0');
        }
        strBuf.append(String.valueOf(hours)).append(':');
        if (min < 10){
        	strBuf.append('0');
        }
        strBuf.append(String.valueOf(min));
        return strBuf.toString();
    }
    
	public static String getTimeWithNanos(Time time) {
		StringBuffer newTime = new StringBuffer();
		Timestamp ts = new Timestamp(time.getTime());
		// Time.toString gives only hh:mm:ss, so the fraction has to come from the Timestamp copy.
		newTime.append(time.toString());
		// Time holds millis, so nanos is a whole number of milliseconds, padded to nine digits. For
		// example, 22 ms gives ".022000000". Nothing is added when it is zero.
		int nanos = ts.getNanos();
		if(nanos > 0){
			newTime.append( String.format(".%09d", nanos) );
		}
		return newTime.toString();
	}	
}
