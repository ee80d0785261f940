/*
 * Checks ThreadLocalContext: the named band setters and getters, user variables, the start time
 * format, clearing, and the refusal of bad names and values with ThreadLocalContextException. It
 * also checks how SET QUERY_BAND statements are built, with quotes doubled. The After method
 * removes the variables so that each test starts with no map.
 */
package com.pribedex.commons.context;

import static org.junit.Assert.*;

import com.pribedex.commons.context.exception.ThreadLocalContextException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class ThreadLocalContextTest {

    @After
    public void clear() {
        ThreadLocalContext.removeUserVars();
    }

    @Test
    public void setsReadsAndClearsBands() {
        ThreadLocalContext.setClientUser("alice");
        ThreadLocalContext.setDestination("db1");
        ThreadLocalContext.setUserVars("Report", "daily");

        assertEquals("alice", ThreadLocalContext.getClientUser());
        assertEquals("db1", ThreadLocalContext.getDestination());
        assertEquals("daily", ThreadLocalContext.getUserVars("Report"));
        // The start time is filled in by the context itself: a four-digit year, milliseconds and a
        // numeric offset such as +0800.
        assertTrue(ThreadLocalContext.getStartTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));
        // The map holds four entries, one more than the three set here.
        assertEquals(4, ThreadLocalContext.getUserVarsMap().size());
        // The text form lists each variable as name:value followed by a comma.
        assertTrue(ThreadLocalContext.getUserVars().contains("Report:daily,"));

        ThreadLocalContext.removeUserVars();
        assertNull(ThreadLocalContext.getUserVarsMap());
        // After removal the map is null, but a named getter returns "" rather than null.
        assertEquals("", ThreadLocalContext.getClientUser());
    }

    @Test
    public void refusesBadNamesAndValues() {
        assertRefused("Bad=Name", "x", "Query band name must not contain '='");
        assertRefused("", "x", "Query band name must not be empty");
        assertRefused("Name", "a;b", "Query band value must not contain ';'");
        assertRefused("Name", null, "Query band value must not be null");
        // A refused name or value must not leave a map behind.
        assertNull(ThreadLocalContext.getUserVarsMap());
    }

    private static void assertRefused(String key, String value, String message) {
        try {
            ThreadLocalContext.setUserVars(key, value);
            fail("accepted " + key + "=" + value);
        } catch (ThreadLocalContextException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void buildsQueryBandStatements() {
        // With no variables set, the session statement clears the band with NONE.
        assertEquals("SET QUERY_BAND=NONE FOR SESSION;", ThreadLocalContext.getQueryBandForSession());

        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("Client's", "O'Neil");
        ThreadLocalContext.setUserVars(map);
        String sql = ThreadLocalContext.getQueryBandForTransaction();
        // Each single quote in names and values is doubled, and the transaction band gets a
        // QueryIssueTime pair added.
        assertTrue(sql, sql.matches("SET QUERY_BAND='Client''s=O''Neil;QueryIssueTime=[^;']+;' FOR TRANSACTION;"));

        ThreadLocalContext.setUserVars(Collections.<String, String>emptyMap());
        // An empty map gives NONE FOR TRANSACTION, with no QueryIssueTime pair added.
        assertEquals("SET QUERY_BAND=NONE FOR TRANSACTION;", ThreadLocalContext.getQueryBandForTransaction());
    }
}
