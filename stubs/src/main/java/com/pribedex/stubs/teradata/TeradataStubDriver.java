package com.pribedex.stubs.teradata;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Teradata database, which can't be had here. Answers URLs of the form
 * jdbc:teradata://localhost/NAME with a connection to the in-memory H2 database NAME, which does
 * all ordinary SQL and the transactions; StubHandler adds the query band statements and the zoned
 * time values on top of it. Credentials are not checked.
 */
public class TeradataStubDriver implements Driver {

	public static final String URL_PREFIX = "jdbc:teradata://localhost/";

	static {
		try {
			DriverManager.registerDriver(new TeradataStubDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String name = url.substring(URL_PREFIX.length());
		Connection h2 = org.h2.Driver.load().connect("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", new Properties());
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				new StubHandler(h2, new StubHandler.Bands(), null));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX) && url.length() > URL_PREFIX.length();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
