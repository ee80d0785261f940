/*
 * Checks getPeriodStructType, which turns a PERIOD literal of the form ('start', 'end') and a type
 * name into a Struct. The Struct's type name is the one given, and its two attributes are the ends
 * as Date, Time or Timestamp, chosen by the type. For zoned types the offset is dropped and the
 * clock time is kept as written. Text with one end or an unreadable end throws a SQLException
 * whose message starts "Invalid PERIOD value: ".
 */
package com.pribedex.commons.access.util;

import static org.junit.Assert.*;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.Test;

public class TeradataTimeUtilTest {

	private static Object[] ends(String value, String typeName) throws SQLException {
		Struct struct = (Struct) TeradataTimeUtil.getPeriodStructType(value, typeName);
		// The type name passes through unchanged.
		assertEquals(typeName, struct.getSQLTypeName());
		return struct.getAttributes();
	}

	@Test
	public void makesPeriodStructs() throws SQLException {
		assertArrayEquals(new Object[] { Date.valueOf("2013-02-13"), Date.valueOf("2013-03-01") },
				ends("('2013-02-13', '2013-03-01')", "PERIOD(DATE)"));
		assertArrayEquals(new Object[] { Time.valueOf("10:00:00"), Time.valueOf("11:30:00") },
				ends("('10:00:00', '11:30:00')", "PERIOD(TIME(0))"));
		assertArrayEquals(new Object[] { Timestamp.valueOf("2013-02-13 11:30:00.5"), Timestamp.valueOf("2013-02-14 08:00:00") },
				ends("('2013-02-13 11:30:00.5', '2013-02-14 08:00:00')", "PERIOD(TIMESTAMP(6))"));
	}

	@Test
	public void makesZonedPeriodStructs() throws SQLException {
		assertArrayEquals(new Object[] { Time.valueOf("10:00:00"), Time.valueOf("11:30:00") },
				ends("('10:00:00+05:30', '11:30:00+05:30')", "PERIOD(TIME(0) WITH TIME ZONE)"));
		// The ends carry different offsets, +08:00 and -05:00, yet come back as 11:30 and 12:30,
		// the written clock times, with no conversion between zones.
		assertArrayEquals(new Object[] { Timestamp.valueOf("2013-02-13 11:30:00"), Timestamp.valueOf("2013-02-13 12:30:00") },
				ends("('2013-02-13 11:30:00+08:00', '2013-02-13 12:30:00-05:00')", "PERIOD(TIMESTAMP(6) WITH TIME ZONE)"));
	}

	@Test
	public void refusesBadPeriodText() {
		try {
			// A literal with only one end is refused.
			TeradataTimeUtil.getPeriodStructType("('2013-02-13')", "PERIOD(DATE)");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid PERIOD value: "));
		}
		try {
			TeradataTimeUtil.getPeriodStructType("('noon', '11:30:00')", "PERIOD(TIME(0))");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid PERIOD value: "));
		}
	}
}
