package com.pribedex.stubs.teradata;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the Teradata database: wraps H2's Connection, its statements and its result sets,
 * and does on top of H2 what the library sends to Teradata.
 * <ul>
 * <li>SET QUERY_BAND='n=v;...' (or NONE) FOR TRANSACTION or FOR SESSION, through execute or
 * executeUpdate of a Statement or a PreparedStatement; executeQuery refuses it. The transaction
 * band lasts until the next commit or rollback, the session band until it is replaced or the
 * connection closes.</li>
 * <li>SEL GetQueryBand(), SEL GetQueryBandValue(?, ?) and
 * SELECT * FROM TABLE(GetQueryBandPairs(?)) AS t1 read those bands back; type 1 is the
 * transaction band, 2 the session band, 0 both, the transaction's first.</li>
 * <li>setTime and setTimestamp with a Calendar store the instant at the calendar's zone offset;
 * getTime and getTimestamp with a Calendar on a zoned column return the instant and set the
 * calendar's zone to the stored offset.</li>
 * </ul>
 */
class StubHandler implements InvocationHandler {

	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern SET_BAND = Pattern.compile(
			"\\s*SET\\s+QUERY_BAND\\s*=\\s*(?:NONE|'((?:[^']|'')*)')\\s*FOR\\s+(TRANSACTION|SESSION)\\s*;?\\s*", FLAGS);
	private static final Pattern GET_BAND = Pattern.compile("\\s*SEL(?:ECT)?\\s+GetQueryBand\\s*\\(\\s*\\)\\s*;?\\s*", FLAGS);
	private static final Pattern GET_VALUE = Pattern.compile(
			"\\s*SEL(?:ECT)?\\s+GetQueryBandValue\\s*\\(\\s*\\?\\s*,\\s*\\?\\s*\\)\\s*;?\\s*", FLAGS);
	private static final Pattern GET_PAIRS = Pattern.compile(
			"\\s*SEL(?:ECT)?\\s+\\*\\s+FROM\\s+TABLE\\s*\\(\\s*GetQueryBandPairs\\s*\\(\\s*\\?\\s*\\)\\s*\\)\\s*(?:AS\\s+)?\\w+\\s*;?\\s*", FLAGS);

	/**
	 * The query bands in force on one connection.
	 */
	static class Bands {
		final Map<String, String> transaction = new LinkedHashMap<String, String>();
		final Map<String, String> session = new LinkedHashMap<String, String>();
	}

	private final Object target;
	private final Bands bands;
	// The band statement that a prepared or callable statement stands for, or null.
	private final String bandSql;
	private final Map<Integer, Object> params = new HashMap<Integer, Object>();
	// Set while the current results of a statement are those of a band statement.
	private boolean bandResults;
	private ResultSet resultSet;
	private int updateCount = -1;

	StubHandler(Object target, Bands bands, String bandSql) {
		this.target = target;
		this.bands = bands;
		this.bandSql = bandSql;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (name.equals("equals")) {
			return proxy == args[0];
		}
		if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		}
		if (target instanceof Connection) {
			if (name.startsWith("prepare") && isBandSql((String) args[0])) {
				// A statement of H2's own, so that a closed connection fails as H2's does.
				return wrap(method.getReturnType(), ((Connection) target).createStatement(), (String) args[0]);
			}
			Object result = call(method, args);
			if (name.equals("commit") || name.equals("rollback") && args == null || name.equals("close")) {
				bands.transaction.clear();
			}
			if (name.equals("close")) {
				bands.session.clear();
			}
			return wrap(method.getReturnType(), result, null);
		}
		if (target instanceof Statement) {
			String sql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : bandSql;
			if (name.startsWith("execute") && sql != null && isBandSql(sql)) {
				if (name.equals("executeQuery") && SET_BAND.matcher(sql).matches()) {
					// As JDBC asks of a statement that returns no result set.
					throw new SQLException("SET QUERY_BAND returns no result set; use execute or executeUpdate");
				}
				runBand(sql);
				if (name.equals("executeQuery")) {
					return resultSet;
				}
				return name.equals("executeUpdate") ? (Object) updateCount : (Object) (resultSet != null);
			}
			if (bandSql != null && name.startsWith("set") && args.length == 2 && args[0] instanceof Integer) {
				params.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
				return null;
			}
			if (bandResults && name.equals("getResultSet")) {
				return resultSet;
			}
			if (bandResults && name.equals("getUpdateCount")) {
				return updateCount;
			}
			if (bandResults && name.equals("getMoreResults")) {
				resultSet = null;
				updateCount = -1;
				return false;
			}
			if (name.startsWith("execute")) {
				bandResults = false;
			}
			if (name.startsWith("setTime") && args.length == 3 && args[1] != null && args[2] instanceof Calendar) {
				ZoneId zone = ((Calendar) args[2]).getTimeZone().toZoneId();
				Object value = args[1] instanceof Timestamp ? OffsetDateTime.ofInstant(((Timestamp) args[1]).toInstant(), zone)
						: OffsetTime.ofInstant(Instant.ofEpochMilli(((Time) args[1]).getTime()), zone);
				((PreparedStatement) target).setObject((Integer) args[0], value);
				return null;
			}
		}
		if (target instanceof ResultSet && name.startsWith("getTime") && args.length == 2 && args[1] instanceof Calendar) {
			ResultSet rs = (ResultSet) target;
			Object value = args[0] instanceof Integer ? rs.getObject((Integer) args[0]) : rs.getObject((String) args[0]);
			Calendar cal = (Calendar) args[1];
			if (value instanceof OffsetTime && name.equals("getTime")) {
				OffsetTime time = (OffsetTime) value;
				cal.setTimeZone(TimeZone.getTimeZone(time.getOffset()));
				return new Time(time.atDate(LocalDate.ofEpochDay(0)).toInstant().toEpochMilli());
			}
			if (value instanceof OffsetDateTime && name.equals("getTimestamp")) {
				OffsetDateTime timestamp = (OffsetDateTime) value;
				cal.setTimeZone(TimeZone.getTimeZone(timestamp.getOffset()));
				return Timestamp.from(timestamp.toInstant());
			}
		}
		return wrap(method.getReturnType(), call(method, args), null);
	}

	private Object call(Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private Object wrap(Class<?> type, Object result, String sql) {
		if (type.isInterface() && (result instanceof Statement || result instanceof ResultSet)) {
			return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new StubHandler(result, bands, sql));
		}
		return result;
	}

	private static boolean isBandSql(String sql) {
		return SET_BAND.matcher(sql).matches() || GET_BAND.matcher(sql).matches() || GET_VALUE.matcher(sql).matches()
				|| GET_PAIRS.matcher(sql).matches();
	}

	private void runBand(String sql) throws SQLException {
		bandResults = true;
		resultSet = null;
		updateCount = -1;
		Matcher set = SET_BAND.matcher(sql);
		if (set.matches()) {
			Map<String, String> band = set.group(2).equalsIgnoreCase("SESSION") ? bands.session : bands.transaction;
			band.clear();
			if (set.group(1) != null) {
				for (String pair : set.group(1).replace("''", "'").split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						band.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				}
			}
			updateCount = 0;
			return;
		}
		SimpleResultSet rs = new SimpleResultSet();
		if (GET_BAND.matcher(sql).matches()) {
			rs.addColumn("QueryBand", Types.VARCHAR, 0, 0);
			StringBuilder all = new StringBuilder();
			for (Map<String, String> band : bandsOf(0)) {
				for (Map.Entry<String, String> pair : band.entrySet()) {
					all.append(pair.getKey()).append('=').append(pair.getValue()).append(';');
				}
			}
			rs.addRow(all.toString());
		} else if (GET_VALUE.matcher(sql).matches()) {
			rs.addColumn("Value", Types.VARCHAR, 0, 0);
			String value = null;
			for (Map<String, String> band : bandsOf(((Number) params.get(1)).intValue())) {
				if (value == null) {
					value = band.get(params.get(2));
				}
			}
			rs.addRow(value);
		} else {
			rs.addColumn("Name", Types.VARCHAR, 0, 0);
			rs.addColumn("Value", Types.VARCHAR, 0, 0);
			for (Map<String, String> band : bandsOf(((Number) params.get(1)).intValue())) {
				for (Map.Entry<String, String> pair : band.entrySet()) {
					rs.addRow(pair.getKey(), pair.getValue());
				}
			}
		}
		resultSet = rs;
	}

	// 1: the transaction band, 2: the session band, any other type: both, the transaction's first.
	private List<Map<String, String>> bandsOf(int type) {
		if (type == 1) {
			return Collections.singletonList(bands.transaction);
		}
		if (type == 2) {
			return Collections.singletonList(bands.session);
		}
		return Arrays.asList(bands.transaction, bands.session);
	}
}
