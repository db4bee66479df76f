/*
 * Copies account rows from the source database's v_account view into a destination database by
 * calling a stored procedure once per row. Client codes arrive as an array or a comma-separated
 * string, are deduplicated by parseClntCode, and are bound as placeholders in an in-list filter.
 * All procedure calls run in one destination transaction, which is committed after the last row or
 * rolled back on a SQLException. Each row's outcome, read from the procedure's return code and
 * message, feeds the success and failure counters and the error map that callers read afterwards.
 * Both connections are cached in fields and reused.
 */
package com.gartalix.rds.sync;

import com.gartalix.util.EncrptUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;

public class SyncFromOctoToNeohas {

	/**
	 * An empty string means no client filter, so every row of the view is synchronised.
	 */
	public static void main(String[] args) {
		SyncFromOctoToNeohas octoNeohas = new SyncFromOctoToNeohas();
		octoNeohas.Run("");
		
	}

	/**
	 * Removes spaces, splits on commas and keeps the first occurrence of each code, rejoining them
	 * without quotes, so A, B,A becomes A,B. No quoting is needed because the codes are later
	 * bound as parameters.
	 */
	public String parseClntCode(String strClnt) {
		if (strClnt == null || strClnt.isEmpty())
			return "";

		HashMap<String, String> mapClnt = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		String[] strClnts = strClnt.replace(" ", "").split(",");

		for (int i = 0; i < strClnts.length; i++) {
			if (mapClnt.containsKey(strClnts[i]) == false) {
				mapClnt.put(strClnts[i], strClnts[i]);
				sb.append(strClnts[i]).append(",");
			}
		}

		if (sb.length() > 0) {
			return sb.substring(0, sb.length() - 1);
		} else {
			return "";
		}
	}

	/**
	 * Joins the distinct codes with commas in array order and delegates to the string form, which
	 * splits and deduplicates them again.
	 */
	public void Run(String[] clntCodes) {
		String clntList = "";
		StringBuilder sb = new StringBuilder();
		HashMap<String, String> mapClnt = new HashMap<String, String>();

		for (int i = 0; i < clntCodes.length; i++) {
			if (mapClnt.containsKey(clntCodes[i]) == false) {
				mapClnt.put(clntCodes[i], clntCodes[i]);
				sb.append(clntCodes[i]).append(",");
				
			}
		}

		if (sb.length() > 0) {
			clntList = sb.substring(0, sb.length() - 1);
		} else {
			clntList = "";
		}

		Run(clntList);
	}

	/**
	 * Run never resets these counters, so unlike mapError they accumulate over every run on the
	 * same instance.
	 */
	private int numOfSuccess = 0;
	private int numOfFail = 0;
	/**
	 * Maps a client code to the message the procedure returned for a failed row; a code that fails
	 * twice keeps only its last message.
	 */
	private HashMap<String, String> mapError =  new HashMap<String, String>();
	
	public int getNumOfSuccess(){
		return numOfSuccess;
	}
	public int getNumOfFail() {
		return numOfFail;
	}
	
	/**
	 * Returns the live map, which the next Run clears.
	 */
	public HashMap<String, String> getErrorMap(){
		return mapError;
	}
	
	public void Run(String stringOfClntCodes) {

		mapError.clear();
		
		String strClnts = parseClntCode(stringOfClntCodes);

		// Returns silently when no configuration is available, with nothing counted or recorded.
		Properties prop = GetConfig.getInstance().getConfigFile();
		if (prop == null)
			return;

		String sourceDriverClass = prop.getProperty("sourceDriverClass");
		String sourceUrl = prop.getProperty("sourceJdbcUrl");
		String sourceUser = prop.getProperty("sourceUser");
		String sourcePassword = EncrptUtil.decrypt(prop
				.getProperty("sourcePassword"));

		String destDriverClass = prop.getProperty("neohasDriverClass");
		String destUrl = prop.getProperty("neohasJdbcUrl");
		String destUser = prop.getProperty("neohasUser");
		String destPassword = EncrptUtil.decrypt(prop
				.getProperty("neohasPassword"));

		try {
			// Driver loading failures are only printed; a connection failure then ends the run at
			// the null check below.
			loadDriver(sourceDriverClass);
			loadDriver(destDriverClass);

			Connection sourceConn = this.getSourceConnection(sourceUrl,
					sourceUser, sourcePassword);
			Connection destConn = this.getDestConnection(destUrl, destUser,
					destPassword);
			// A connection that can't be opened has printed its error; the run ends there.
			if (sourceConn == null || destConn == null)
				return;
			// Auto-commit is off so that every procedure call commits together. A SQLException
			// skips the commit and rolls back the calls already made.
			destConn.setAutoCommit(false);

			String execSql = "select * from v_account where 1= 1 ";

			// Each distinct code gets its own ? placeholder, so A,B yields in (?, ?). With no
			// codes, the filter is omitted.
			String[] codes = strClnts.isEmpty() ? new String[0] : strClnts.split(",");
			if (codes.length > 0){
				StringBuilder placeholders = new StringBuilder();
				for (int i = 0; i < codes.length; i++) {
					placeholders.append(i == 0 ? "?" : ", ?");
				}
				execSql += " and clntcode in (" + placeholders + ") ";
			}

			PreparedStatement stmt = sourceConn.prepareStatement(execSql);
			// JDBC parameters are 1-based, so code i is bound to position i + 1.
			for (int i = 0; i < codes.length; i++) {
				stmt.setString(i + 1, codes[i]);
			}
			ResultSet resultSet = stmt.executeQuery();

			// The 22 placeholders cover the 20 named inputs set for each row plus the return code
			// and message outputs.
			CallableStatement callStmt = destConn
					.prepareCall("{call pkg_sync_octo_neohas.p_dml_main_octo_neohas(?, ?, ?, ?, ?,"
							+ " ?, ?, ?, ?, ?,"
							+ " ?, ?, ?, ?, ?,"
							+ " ?, ?, ?, ?, ?,"
							+ " ?, ?)}");

			while (resultSet.next()) {
				// The outputs are registered again on every row before the call.
				callStmt.registerOutParameter("p_return_code", Types.INTEGER);
				callStmt.registerOutParameter("p_return_message", Types.VARCHAR);

				String clntCode =  resultSet.getString("clntcode");
				callStmt.setString("p_clntcode",
						resultSet.getString("clntcode"));
				callStmt.setString("p_name", resultSet.getString("name"));
				callStmt.setString("p_accountnature",
						resultSet.getString("accountnature"));
				callStmt.setString("p_account_category",
						resultSet.getString("account_category"));
				callStmt.setString("p_accttype",
						resultSet.getString("accttype"));
				callStmt.setString("p_aecode", resultSet.getString("aecode"));
				callStmt.setDate("p_opendate", resultSet.getDate("opendate"));
				callStmt.setDate("p_closedate", resultSet.getDate("closedate"));
				callStmt.setString("p_active", resultSet.getString("active"));
				callStmt.setString("p_market", resultSet.getString("market"));
				callStmt.setString("p_ccy", resultSet.getString("ccy"));
				// getFloat yields 0 for a NULL broker rate, so the procedure receives 0 rather
				// than null.
				callStmt.setFloat("p_broker_rate",
						resultSet.getFloat("broker_rate"));
				callStmt.setString("p_oracle_ac",
						resultSet.getString("oracle_ac"));
				callStmt.setString("p_faxno", resultSet.getString("faxno"));
				callStmt.setString("p_email", resultSet.getString("email"));
				callStmt.setString("p_addr", resultSet.getString("addr"));
				callStmt.setBigDecimal("p_marginlimit",
						resultSet.getBigDecimal("marginlimit"));
				callStmt.setDate("p_marginlimitexpiry",
						resultSet.getDate("marginlimitexpiry"));
				callStmt.setBigDecimal("p_creditlimit",
						resultSet.getBigDecimal("creditlimit"));
				callStmt.setDate("p_creditlimitexpiry",
						resultSet.getDate("creditlimitexpiry"));
				callStmt.execute();
				
				int returnCode = callStmt.getInt("p_return_code");
				String returnMessage = callStmt.getString("p_return_message");
				
				// A row counts as failed when the procedure returns code 0 or any non-empty
				// message. For example, code 1 with an empty message succeeds, while code 1 with a
				// message fails. Failed rows stay in the transaction and are committed with the
				// rest.
				if(returnCode == 0 || (returnMessage != null && !returnMessage.isEmpty())) {
					mapError.put(clntCode, returnMessage);
					System.out.println(clntCode + "   " + returnMessage);
					numOfFail++;
				} else {
					numOfSuccess++;
				}
			}
			// The commit happens once, after all rows. The statements are closed only on this
			// path, and both connections stay open in their fields.
			destConn.commit();
			resultSet.close();
			callStmt.close();
			stmt.close();
			
			
		} catch (SQLException e) {
			// Inside this catch, destConn names the field, because the local variable from the try
			// block is out of scope. The field holds the same connection, so the rollback undoes
			// every call made since the last commit.
			e.printStackTrace();
			try {
				if (destConn != null)
					destConn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		
		// Prints the accumulated totals even after a rollback, when they include rows whose calls
		// were undone.
		System.out.println(numOfSuccess);
		System.out.println(numOfFail);
	}

	/**
	 * Registers the JDBC driver through its static initializer; reflective failures are printed,
	 * not thrown.
	 */
	private void loadDriver(String driverName) {
		try {
			Class.forName(driverName).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached source connection, created on the first request.
	 */
	Connection sourceConn = null;

	public Connection getSourceConnection(String url, String user,
			String password) {
		if (sourceConn == null) {
			try {
				sourceConn = DriverManager.getConnection(url, user, password);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return sourceConn;
	}

	Connection destConn = null;

	/**
	 * Like getSourceConnection, this connects only while the field is null and returns null after
	 * printing a failed connect. The rollback in Run uses this same field.
	 */
	public Connection getDestConnection(String url, String user,
			String password) {
		if (destConn == null) {
			try {
				destConn = DriverManager.getConnection(url, user, password);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return destConn;
	}

}
