/*
 * Checks that TimeWithTimeZone and TimestampWithTimeZone parse text with a numeric offset, print
 * the time followed by that offset, and build a GMT-offset time zone. Text without a zone, or with
 * an unreadable time, throws SQLException.
 */
package com.pribedex.commons.ibatis.extensions;

import static org.junit.Assert.*;

import java.sql.SQLException;

import org.junit.Test;

public class TimeWithTimeZoneTest {

	@Test
	public void parsesAndPrintsZonedTimes() throws SQLException {
		// Time fractions print as nine digits, so .022 becomes .022000000.
		assertEquals("11:30:00.022000000+08:00", TimeWithTimeZone.valueOf("11:30:00.022+08:00").toString());
		// Surrounding spaces are trimmed, and a time without a fraction prints none.
		assertEquals("11:30:00-05:30", TimeWithTimeZone.valueOf(" 11:30:00-05:30 ").toString());
		assertEquals("GMT+08:00", TimeWithTimeZone.valueOf("11:30:00+08:00").getTimeZone().getID());
	}

	@Test
	public void parsesAndPrintsZonedTimestamps() throws SQLException {
		assertEquals("2013-02-13 11:30:00.022+08:00", TimestampWithTimeZone.valueOf("2013-02-13 11:30:00.022+08:00").toString());
		// A timestamp prints its fraction as given, or .0 when there is none.
		assertEquals("2013-02-13 11:30:00.0-05:00", TimestampWithTimeZone.valueOf("2013-02-13 11:30:00-05:00").toString());
	}

	@Test
	public void refusesTextWithoutZone() {
		assertRefused("11:30:00", "TIME WITH TIME ZONE value has no time zone");
		// The bare message is expected for "11:30:00", while "11:30:00.5" gets it behind the
		// "Invalid ...: " prefix.
		assertRefused("11:30:00.5", "Invalid TIME WITH TIME ZONE value: TIME WITH TIME ZONE value has no time zone");
		assertRefused("noon+08:00", "Invalid TIME WITH TIME ZONE value: ");
		try {
			TimestampWithTimeZone.valueOf("2013-02-13 11:30:00");
			fail();
		} catch (SQLException e) {
			assertEquals("TIMESTAMP WITH TIME ZONE value has no time zone", e.getMessage());
		}
		try {
			TimestampWithTimeZone.valueOf("2013-02-13 noon+08:00");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("Invalid TIMESTAMP WITH TIME ZONE value: "));
		}
	}

	private static void assertRefused(String text, String messageStart) {
		try {
			TimeWithTimeZone.valueOf(text);
			fail("accepted " + text);
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(messageStart));
		}
	}
}
