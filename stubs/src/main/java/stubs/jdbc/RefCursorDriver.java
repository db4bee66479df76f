/*
 * Stand-in for Oracle's REF CURSOR out parameters on the stand-in MariaDB database. A URL
 * "jdbc:refcursor:<rest>" is handed on to the driver of "jdbc:<rest>" (MariaDB's). Every call goes
 * to that driver's connection, except that an out parameter registered as -10 (Oracle's cursor
 * type) is registered as a plain INTEGER, and getObject of it answers the result set that the
 * procedure selected, the first such parameter the first result set, and so on.
 */
package stubs.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class RefCursorDriver implements Driver {
	static final String PREFIX = "jdbc:refcursor:";
	static final int CURSOR = -10;

	static {
		try {
			DriverManager.registerDriver(new RefCursorDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		final Connection conn = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
		return proxy(Connection.class, (p, m, a) -> {
			Object result = call(conn, m, a);
			return m.getName().equals("prepareCall") ? cursorCall((CallableStatement) result) : result;
		});
	}

	static CallableStatement cursorCall(final CallableStatement cs) {
		final List<Integer> cursors = new ArrayList<Integer>();
		final List<ResultSet> selected = new ArrayList<ResultSet>();
		return proxy(CallableStatement.class, (p, m, a) -> {
			String name = m.getName();
			if (name.equals("registerOutParameter") && a.length == 2 && a[0] instanceof Integer
					&& ((Integer) a[1]) == CURSOR) {
				if (!cursors.contains(a[0])) {
					cursors.add((Integer) a[0]);
				}
				cs.registerOutParameter((Integer) a[0], Types.INTEGER);
				return null;
			}
			if (name.equals("getObject") && a.length == 1 && cursors.contains(a[0])) {
				int i = cursors.indexOf(a[0]);
				return i < selected.size() ? selected.get(i) : null;
			}
			Object result = call(cs, m, a);
			if (name.equals("execute")) {
				selected.clear();
				ResultSet rs = cs.getResultSet();
				while (rs != null && selected.size() < cursors.size()) {
					selected.add(rs);
					rs = cs.getMoreResults(Statement.KEEP_CURRENT_RESULT) ? cs.getResultSet() : null;
				}
			}
			return result;
		});
	}

	interface Handler {
		Object invoke(Object proxy, Method method, Object[] args) throws Throwable;
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(RefCursorDriver.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> handler.invoke(p, m, a == null ? new Object[0] : a));
	}

	static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
