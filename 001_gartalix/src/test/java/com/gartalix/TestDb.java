/*
 * Runs SQL against the data database at URL for tests, with a new connection per call.
 * Try-with-resources closes the connection, statement and result set each time, so no state is
 * shared between calls. exec runs a statement and rows reads one; both bind their parameters
 * through prepare. tradingDayBeforeToday and lastActivity are built on these two.
 */
package com.gartalix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Rows of the stand-in data database (stubs/mariadb.sh), read and written on a connection of its own. */
public class TestDb {
	public static final String URL = "jdbc:mariadb://127.0.0.1:3310/data?useServerPrepStmts=true";

	public static void exec(String sql, Object... params) throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL, "data", "CHANGE_ME");
				PreparedStatement ps = prepare(conn, sql, params)) {
			ps.execute();
		}
	}

	/** Each row as its columns joined by commas. */
	public static List<String> rows(String sql, Object... params) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection(URL, "data", "CHANGE_ME");
				PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				// Values are read with getString, so a SQL null is appended as the text null;
				// callers compare against strings such as "1,null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append(i > 1 ? "," : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameter indexes start at 1, so params[0] binds to the first placeholder.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** Makes the day n days ago the last trading day before today. */
	public static void tradingDayBeforeToday(int n) throws SQLException {
		long day = 24L * 3600 * 1000;
		// Deletes every trading date of the last 30 days and keeps older ones. It then inserts the
		// day n days back, so for n = 4 the latest trans_date before today is four days ago.
		exec("delete from t_trans_date where trans_date > ?", new java.sql.Date(System.currentTimeMillis() - 30 * day));
		exec("insert into t_trans_date values (?)", new java.sql.Date(System.currentTimeMillis() - n * day));
	}

	public static String lastActivity(String program) throws SQLException {
		List<String> rows = rows("select status, log from t_sync_activity where program = ? order by sync_activity_id desc",
				program);
		// Rows are ordered by sync_activity_id descending, so index 0 is the newest run; the
		// result is null when the program has no logged run.
		return rows.isEmpty() ? null : rows.get(0);
	}
}
