/*
 * Copies recently changed account data from an Oracle source database into a SQL Server
 * destination in an endless loop of passes. Each pass reads the source clock and works out a
 * cutoff time. It calls a stored procedure on the source with that cutoff, then runs ten table
 * steps, then calls a second source procedure. Each table step selects source rows changed after
 * the cutoff and upserts them one at a time: it counts matching destination rows, inserts when
 * there are none, updates when there is one, and only logs when there are more. The two
 * connections and the last-pass time are fields that every pass shares. initate must run first so
 * that logging is configured and the JDBC drivers are loaded.
 */
package com.gartalix.rds.sync;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Holds open connections and the previous pass time between passes, so one instance serves the
 * whole run and its methods are meant to be called from the single loop in main.
 */
public class SyncFromRdsToOcto {

	/**
	 * Runs forever: one pass, then a 5 second pause. The connections are opened in initate and
	 * reused by every pass; one that is missing or has dropped is opened again before a pass.
	 */
	public static void main(String[] args) {
		// The constructor only fills the field defaults. The system properties for the URLs are
		// read here, so they must be set on the command line before start.
		SyncFromRdsToOcto sync = new SyncFromRdsToOcto();
		sync.initate();
		
		while(true){
			try {
				// The argument is the look-back in seconds that run subtracts from the database
				// time to get the cutoff.
				sync.run(30);			
				Thread.sleep(5000);			
			} catch (InterruptedException e) {				
				// An interrupt during the sleep is only printed and the loop goes on, so nothing
				// in this method ends the process.
				e.printStackTrace();				
			}			
		}
	}

	/**
	 * Sets up logging, reads the pool properties file, loads the drivers and makes a first
	 * connection attempt. Each failure here is printed and start-up goes on, because run retries
	 * the connection on every pass.
	 */
	public void initate() {
		// Both config paths are relative to the working directory, so the process has to be
		// started from the folder that holds config.
		PropertyConfigurator.configure("./config/log4j.properties");
		try {
			// A missing or unreadable file leaves the Properties empty and only prints a stack
			// trace.
			c3p0.load(new BufferedInputStream(new FileInputStream("./config/c3p0.properties")));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// Drivers are loaded before the first getConnection so that DriverManager has a driver to
		// match each URL against.
		loadDriver();
		getConnection();
	}

	/**
	 * Runs one pass. The stored procedure goes first, then the ten table steps in a fixed order,
	 * then the second procedure, and all of them get the same cutoff. Each step catches its own
	 * errors, so one failed step does not stop the steps after it.
	 */
	public void run(long syncDataBeforeNowBySeconds) {
		
		// Without both connections, or when the time query fails, the pass is skipped and the
		// next one tries again.
		getConnection();
		if (srcConn == null || destConn == null)
			return;
		// The cutoff is taken from the source database clock, the same clock that stamps
		// last_update_time, so the local clock does not shift the window.
		Date dtCurrent = getCurrentTime(srcConn);
		if (dtCurrent == null)
			return;

		Calendar cal = Calendar.getInstance();
		cal.setTime(dtCurrent);
		log.info("database time is " + cal.getTime());

		// The cutoff is the database time minus syncDataBeforeNowBySeconds. With run(30) and a
		// database time of 10:00:30, every step below reads rows changed since 10:00:00. Passes
		// start about one pass plus 5 seconds apart, so the windows overlap and a row is often
		// read more than once. When one pass plus the sleep (or a skipped pass) takes longer, the
		// cutoff goes back to the start of the previous pass, so no change made while the program
		// runs is skipped; changes made while it was stopped are read only within the first window.
		cal.setTimeInMillis(cal.getTimeInMillis() - syncDataBeforeNowBySeconds * 1000);
		if (dtLastPass != null && dtLastPass.before(cal.getTime()))
			cal.setTime(dtLastPass);
		// dtLastPass is set before any step runs. A pass whose steps all fail still moves the
		// start of the next window forward, and those rows are read again only if they fall inside
		// that next window.
		dtLastPass = dtCurrent;

		// These console lines use the local clock, not the database clock, and bracket the
		// procedure call to show how long it took.
		System.out.println("Start Sync Has Data : " + Calendar.getInstance().getTime());		
		syncToHas(srcConn,cal.getTime());
		System.out.println("Start Sync Has Data : " + Calendar.getInstance().getTime());

		// The table steps run one after another on the same two connections. Each step prepares
		// and closes its own statements, so no statement is carried from one step to the next.
		syncClnt(srcConn, destConn, cal.getTime());
		syncClntAcctType(srcConn, destConn, cal.getTime());
		syncClntLimit(srcConn, destConn, cal.getTime());
		syncClntContact(srcConn, destConn, cal.getTime());
		syncClntCashSettle(srcConn, destConn, cal.getTime());
		syncClntInstSettle(srcConn, destConn, cal.getTime());
		syncClntRebateSum(srcConn, destConn, cal.getTime());
		syncClntPricCap(srcConn, destConn, cal.getTime());
		syncClntMarketAndAccttype(srcConn, destConn, cal.getTime());
		syncClntInterestSum(srcConn, destConn, cal.getTime());
		
		
		// The second procedure runs only after all ten table steps have finished, and it gets the
		// same cutoff as the first.
		System.out.println("Start Sync NeoHas Data : " + Calendar.getInstance().getTime());
		syncToNeoHas(srcConn,cal.getTime());	
		System.out.println("Start Sync NeoHas Data : " + Calendar.getInstance().getTime());

	}

	/**
	 * Filled by initate from the pool properties file.
	 */
	Properties c3p0 = new Properties();
	String strSqlUser = "OctO";
	String strSqlPassword = "<password>";
	/**
	 * The system property octo.url, when set, replaces the built-in destination URL. It is read
	 * once, when the instance is built.
	 */
	String strSqlUrl = System.getProperty("octo.url", "jdbc:sqlserver://192.168.101.204:1433;DatabaseName=OctOSTP");
	 
	 String strOracleUser = "rds_v3_dev";
	 String strOraclePassword = "<password>";
	 /**
	  * The system property rds.url, when set, replaces the built-in source URL. It is also read
	  * once, at construction.
	  */
	 String strOracleUrl = System.getProperty("rds.url", "jdbc:oracle:thin:@192.168.107.23:1521/npprod");
	/**
	 * srcConn is the Oracle source and destConn the SQL Server destination. Every step reads from
	 * the first and writes to the second. getConnection reopens either one when it is null or
	 * fails its validity check.
	 */
	Connection srcConn;
	Connection destConn;
	/**
	 * The database time taken at the start of the last pass that got past the time query. It stays
	 * null until then, so the first pass uses only the look-back window.
	 */
	Date dtLastPass;

	CallableStatement cst = null;

	/**
	 * A log4j logger. Its output settings come from the properties file that initate loads, so
	 * messages logged before that call are not shaped by the file.
	 */
	Logger log = Logger.getLogger(SyncFromRdsToOcto.class.getName());

	/**
	 * Loads both driver classes by name. A missing driver class only prints a stack trace, and
	 * getConnection can then fail for that URL on every pass.
	 */
	public void loadDriver() {
		try {
			Class
					.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver")
					.newInstance();
			// The Oracle driver is loaded in the same try as the SQL Server one. If the first
			// class is not found, this line is skipped.
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the Oracle connection, then the SQL Server one, each only when it is missing or no
	 * longer valid. A failure prints the stack trace and leaves that connection null or as it was;
	 * the next pass tries again.
	 */
	public void getConnection() {
		try {
			// isValid waits up to 5 seconds for a reply. A live connection is kept, and a dropped
			// one is replaced by a fresh one from DriverManager.
			if (srcConn == null || !srcConn.isValid(5))
				srcConn = DriverManager.getConnection(strOracleUrl, strOracleUser,
					strOraclePassword);

			// Both opens share one try, so if opening the source connection throws, this
			// destination check is not reached on that call.
			if (destConn == null || !destConn.isValid(5))
				destConn = DriverManager.getConnection(strSqlUrl, strSqlUser,
					strSqlPassword);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the database's own current time as a Timestamp, with hours, minutes and seconds, or
	 * null after a printed SQLException. The query uses Oracle syntax, so it is called only with
	 * the source connection.
	 */
	public Date getCurrentTime(Connection conn) {

		try {

			Date dt = null;
			Statement st = conn.createStatement();
			// dual is Oracle's one-row table, so the query returns exactly one row holding
			// sysdate.
			ResultSet rs = st.executeQuery("select sysdate from dual");
			rs.next();
			dt = rs.getTimestamp(1);

			rs.close();
			st.close();

			return dt;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;

	}			
	
	/**
	 * Calls the stored procedure with the cutoff as its only argument. Any exception, including
	 * one from a null dtFrom, ends this call with a log entry, and run goes on with the next
	 * step.
	 */
	public void syncToHas(Connection conn, Date dtFrom) {
		try { 
			// The procedure takes one argument, the cutoff, bound as a java.sql.Date built from
			// the same milliseconds.
			CallableStatement cst = conn.prepareCall("{ call pkg_sync_rds_to_has.p_dml_main(?) }");			
			cst.setDate(1, new java.sql.Date(dtFrom.getTime()));			
			cst.execute();			
			cst.close();			
		} catch (Exception e) {						
			e.printStackTrace();
			log.error(e.toString());
		}
	}
	
	/**
	 * Works like syncToHas but calls a different package on the same source connection. It catches
	 * every exception, logs it and returns, so run finishes the pass either way.
	 */
	public void syncToNeoHas(Connection conn, Date dtFrom) {
		try { 
			CallableStatement cst = conn.prepareCall("{ call pkg_sync_rds_to_neohas.p_dml_main(?) }");			
			cst.setDate(1, new java.sql.Date(dtFrom.getTime()));			
			cst.execute();			
			cst.close();			
		} catch (Exception e) {						
			e.printStackTrace();
			log.error(e.toString());
		}
	}

	/**
	 * Upserts account master data into clnt, keyed on clntcode alone. Source rows have status 1
	 * and last_update_time at or after the cutoff; this step uses >= while the later steps use a
	 * strict >. An error on one row is caught inside the loop and that row is skipped. An error in
	 * the select itself ends the method at the outer catch.
	 */
	public void syncClnt(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {

			// Ordering by account_id makes rows that share an account code get written in id
			// order, so the last one read is what the destination keeps.
			selectPst = srcConn
					.prepareStatement("select * from t_account where status = 1 and last_update_time >= ? order by account_id");

			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			// With auto-commit on, each insert and update is committed by itself. A failure part
			// way through leaves the earlier rows written.
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					// name, ename, cname and, further down, chequename all take the same
					// account_name value.
					String clntCode = selectRs.getString("account_code");
					String name = selectRs.getString("account_name");
					String ename = selectRs.getString("account_name");
					String cname = selectRs.getString("account_name");
					String aecode = selectRs.getString("sale_id");					
					String active = "No";
					// active becomes "Yes" only for Y in either case. Null or any other value
					// gives "No". The same mapping is used in the later steps.
					if (selectRs.getString("active") != null	&& selectRs.getString("active").equalsIgnoreCase("Y"))
						active = "Yes";

					String chequeName = selectRs.getString("account_name");
					String residenceCnty = "hkg";
					String accountNature = selectRs.getString("ACCOUNT_NATURE");
					// The three flags are joined in order with string concatenation. For example
					// N, Y and N give "NYN", and a null flag adds the text "null" in its place.
					String restriction = selectRs.getString("no_buy_flag")
							+ selectRs.getString("no_sale_flag")
							+ selectRs.getString("no_short_sale_flg");

					// statusflag and residencecnty are fixed values for every row and do not come
					// from the source.
					String statusFlag = "1NNNNNNNNN";

					// The count decides the branch below: 0 means insert, 1 means update. Any
					// larger count means duplicate keys already exist, and nothing is written for
					// that row.
					execSql = "select count(*) as row_count from clnt where clntcode = ?";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:
						execSql = " insert into clnt(clntcode,name,ename,cname,"
								+ "aecode,active,chequename,residencecnty,accountnature,restriction,statusflag,brokeragecategory) "
								+ " values (?,?,?,?,?,?,?,?,?,?,?,?)";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, name);
						pst.setString(3, ename);
						pst.setString(4, cname);
						pst.setString(5, aecode);
						pst.setString(6, active);
						pst.setString(7, chequeName);
						pst.setString(8, residenceCnty);
						pst.setString(9, accountNature);
						pst.setString(10, restriction);
						pst.setString(11, statusFlag);
						// brokeragecategory is set to NULL only on insert. The update below leaves
						// it as it is.
						pst.setNull(12, java.sql.Types.VARCHAR);

						pst.executeUpdate();

						// executeUpdate already returns the row count, and getUpdateCount repeats
						// it here. Zero rows changed is logged as a failure but does not throw.
						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode
									+ " insert into clnt succeed");
						} else {
							log.error("clntcode = " + clntCode
									+ " insert into clnt failed");
						}

						break;
					case 1:
						// The update also sets clntcode, to the same value as the where clause, so
						// the key does not change.
						execSql = "update clnt set clntcode = ?, name = ?, "
								+ "ename = ?, cname = ?, aecode = ? ,"
								+ "active = ?, chequename = ?, residencecnty = ? ,"
								+ "accountnature = ?, restriction = ?, statusflag = ? "
								+ "where clntcode = ?";

						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, name);
						pst.setString(3, ename);
						pst.setString(4, cname);
						pst.setString(5, aecode);
						pst.setString(6, active);
						pst.setString(7, chequeName);
						pst.setString(8, residenceCnty);
						pst.setString(9, accountNature);
						pst.setString(10, restriction);
						pst.setString(11, statusFlag);
						pst.setString(12, clntCode);

						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode
									+ " update into clnt succeed");
						} else {
							log.error("clntcode = " + clntCode
									+ " update into clnt failed");
						}
						break;
					// No write happens for duplicates. pst is still the closed count statement,
					// and closing it again below has no effect under JDBC.
					default:
						log.error("find more than one row in clnt : clntcode = "
								+ clntCode);
					}

					pst.close();

				} catch (Exception e) {
					// The loop goes on with the next source row after logging.
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			// Closes the last write statement, the result set and the select statement. The shared
			// connections stay open for the next step.
			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Upserts one clntaccttype row per account and account type, keyed on clntcode and accttype.
	 * It reads the same changed t_account rows as syncClnt, but only the columns it needs.
	 */
	public void syncClntAcctType(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {

			// The select uses >= on last_update_time, the same as syncClnt, so both steps see the
			// same set of accounts.
			selectPst = srcConn
					.prepareStatement("select account_code,account_type,open_date,close_date,active from t_account where status = 1 and last_update_time >= ? order by account_id");

			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");
					String acctType = selectRs.getString("account_type");
					
					
					// MARGIN in any case is stored as MRGN, and other types are copied as they
					// are. A null account_type throws here, so that row is logged and skipped.
					if(acctType.equalsIgnoreCase("MARGIN"))
						acctType = "MRGN";					
											
					// getDate returns null for SQL NULL. The null checks below turn that into
					// setNull, because calling getTime on null would throw.
					Date openDate = selectRs.getDate("open_date");
					Date closeDate = selectRs.getDate("close_date");

					String active = "No";
					if (selectRs.getString("active") != null	&& selectRs.getString("active").equalsIgnoreCase("Y"))
						active = "Yes";

					// The key uses the mapped type. A source MARGIN row matches a destination row
					// stored as MRGN.
					execSql = "select count(*) as row_count from clntaccttype where clntcode = ? and accttype = ?";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, acctType);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:
						execSql = " insert into clntaccttype(clntcode,accttype,opendate,closedate,active,creditexpiry) "
								+ "values (?,?,?,?,?,?)";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, acctType);
						
						if(openDate == null)
							pst.setNull(3,java.sql.Types.DATE );
						else
							pst.setDate(3, new java.sql.Date(openDate.getTime()));

						if(closeDate == null)
							pst.setNull(4,java.sql.Types.DATE );
						else
							pst.setDate(4, new java.sql.Date(closeDate.getTime()));

						pst.setString(5, active);
						// creditexpiry is NULL only on insert. The update branch does not touch
						// it.
						pst.setNull(6, java.sql.Types.DATE);

						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode + ", accttype = " +  acctType +
									", insert into clntaccttype succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									", accttype = " +  acctType + ", insert into clntaccttype failed");
						}

						break;
					case 1:
						// Only the dates and active change on update, and the key columns are used
						// only in the where clause.
						execSql = "update clntaccttype set opendate = ?, closedate = ?, active = ?  "
								+ "where clntcode = ? and accttype = ?";
						pst = destConn.prepareStatement(execSql);
						
						if(openDate == null)
							pst.setNull(1,java.sql.Types.DATE );
						else
							pst.setDate(1, new java.sql.Date(openDate.getTime()));

						if(closeDate == null)
							pst.setNull(2,java.sql.Types.DATE );
						else
							pst.setDate(2, new java.sql.Date(closeDate.getTime()));

						pst.setString(3, active);
						pst.setString(4, clntCode);
						pst.setString(5, acctType);

						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									", accttype = " +  acctType + 
									", update into clntaccttype succeed");
						} else {
							log.error("clntcode = " + clntCode + 
									", accttype = " +  acctType + ", update into clntaccttype failed");
						}
						break;
					default:
						log.error("find more than one row in clntaccttype : clntcode = "
								+ clntCode + 
								", accttype = " +  acctType);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Upserts credit limits into ClntLimit, keyed on clntcode alone. A row is selected when either
	 * the account or its limit row changed after the cutoff. If one account has several active
	 * limit rows, each one is written in turn to the same destination row and the last one read
	 * wins.
	 */
	public void syncClntLimit(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {

			// nvl turns missing limit amounts into 0, so the BigDecimal values are never null. The
			// expiry dates and currency can still be null.
			selectPst = srcConn
					.prepareStatement("select a.account_code,nvl(c.margin_limit,0) as margin_limit,"
							+ "nvl(c.margin_percent,0) as margin_percent,nvl(c.credit_limit,0) as credit_limit, "
							+ "nvl(c.transaction_limit,0) as transaction_limit,  "
							+ "nvl(c.daily_limit,0) as daily_limit,c.margin_expire_date,c.credit_expire_date,c.transaction_expire_date,  "
							+ "c.daily_expire_date,c.currency_code,c.active  "
							+ "from t_ca_credit_limit c, t_account a  "
							+ "where c.account_id = a.account_id  and a.status = 1   and c.status = 1  "
							+ "and (a.last_update_time > ? or c.last_update_time > ?)");

			// The same cutoff is bound twice, once for each table's last_update_time.
			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(2, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");
					BigDecimal marginLimit = selectRs.getBigDecimal("margin_limit");
					BigDecimal marginPercent = selectRs.getBigDecimal("margin_percent");
					BigDecimal creditLimit = selectRs.getBigDecimal("credit_limit");
					BigDecimal transactionLimit = selectRs.getBigDecimal("transaction_limit");
					BigDecimal dailyLimit = selectRs.getBigDecimal("daily_limit");
					Date marginLimitExpiry = selectRs.getDate("margin_expire_date");
					Date creditLimitExpiry = selectRs.getDate("credit_expire_date");
					Date transactionLimitExpiry = selectRs.getDate("transaction_expire_date");
					Date dailyLimitExpiry = selectRs.getDate("daily_expire_date");
					String limitCCY = selectRs.getString("currency_code");

					String active = "No";
					if (selectRs.getString("active") != null	&& selectRs.getString("active").equalsIgnoreCase("Y"))
						active = "Yes";

					// The lookup uses the lower-case table name and the writes use ClntLimit. Both
					// point at the same table when the destination's identifiers are
					// case-insensitive.
					execSql = "select count(*) as row_count from clntlimit where clntcode = ?";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:
						execSql = " insert into ClntLimit(ClntCode,MarginLimit,MarginPercent,CreditLimit,TransactionLimit,  "
								+ "DailyLimit,MarginLimitExpiry,CreditLimitExpiry,TransactionLimitExpiry,DailyLimitExpiry,LimitCCY,Active) values (?,?,?,?,?,?,?,?,?,?,?,?)";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setBigDecimal(2, marginLimit);
						pst.setBigDecimal(3, marginPercent);
						pst.setBigDecimal(4, creditLimit);
						pst.setBigDecimal(5, transactionLimit);
						pst.setBigDecimal(6, dailyLimit);
						
						if(marginLimitExpiry == null)
							pst.setNull(7,java.sql.Types.DATE );						
						else
							pst.setDate(7,new java.sql.Date(marginLimitExpiry.getTime()));

						if(creditLimitExpiry == null)
							pst.setNull(8,java.sql.Types.DATE );
						else
							pst.setDate(8, new java.sql.Date(creditLimitExpiry.getTime()));

						if(transactionLimitExpiry == null)
							pst.setNull(9,java.sql.Types.DATE );
						else
							pst.setDate(9, new java.sql.Date(transactionLimitExpiry.getTime()));

						if(dailyLimitExpiry == null)
							pst.setNull(10,java.sql.Types.DATE );
						else
							pst.setDate(10, new java.sql.Date(dailyLimitExpiry.getTime()));
						
						pst.setString(11, limitCCY);
						pst.setString(12, active);

						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode
									+ " insert into ClntLimit succeed");
						} else {
							log.error("clntcode = " + clntCode
									+ " insert into ClntLimit failed");
						}

						break;
					case 1:
						// Every column except the key is rewritten. A limit that became null in
						// the source shows up as 0, because the select applies nvl.
						execSql = "update ClntLimit set MarginLimit = ?,MarginPercent = ?,CreditLimit = ?,TransactionLimit = ?, "
								+ "DailyLimit = ?,MarginLimitExpiry = ?,CreditLimitExpiry = ?,TransactionLimitExpiry = ?, "
								+ "DailyLimitExpiry = ?,LimitCCY = ?,Active = ? where clntcode = ?";
						pst = destConn.prepareStatement(execSql);
						pst.setBigDecimal(1, marginLimit);
						pst.setBigDecimal(2, marginPercent);
						pst.setBigDecimal(3, creditLimit);
						pst.setBigDecimal(4, transactionLimit);
						pst.setBigDecimal(5, dailyLimit);
						
						if(marginLimitExpiry == null)
							pst.setNull(6,java.sql.Types.DATE );
						else
							pst.setDate(6, new java.sql.Date(marginLimitExpiry.getTime()));

						if(creditLimitExpiry == null)
							pst.setNull(7,java.sql.Types.DATE );
						else
							pst.setDate(7, new java.sql.Date(creditLimitExpiry.getTime()));

						if(transactionLimitExpiry == null)
							pst.setNull(8,java.sql.Types.DATE );
						else
							pst.setDate(8, new java.sql.Date(transactionLimitExpiry.getTime()));

						if(dailyLimitExpiry == null)
							pst.setNull(9,java.sql.Types.DATE );
						else
							pst.setDate(9, new java.sql.Date(dailyLimitExpiry.getTime()));			
								
						pst.setString(10, limitCCY);
						pst.setString(11, active);
						pst.setString(12, clntCode);
						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode
									+ " update into ClntLimit succeed");
						} else {
							log.error("clntcode = " + clntCode
									+ " update into ClntLimit failed");
						}
						break;
					default:
						log.error("find more than one row in ClntLimit : clntcode = "
								+ clntCode);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Upserts contact entries into clntcontact, keyed on clntcode and contacttype. Fields that do
	 * not come from the source get fixed defaults, and only details is refreshed for an existing
	 * entry.
	 */
	public void syncClntContact(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {						

			// c.* brings in every contact column. Only contact_type, contact_info and active are
			// read below.
			selectPst = srcConn
					.prepareStatement("select a.account_code, c.*  "
							+ "from t_account a, t_ca_contact c  "
							+ "where a.account_id = c.account_id "
							+ "and a.status = 1 "
							+ "and c.status = 1 "
							+ "and (a.last_update_time > ? or c.last_update_time > ?)");

			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(2, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");
					String contactType = selectRs.getString("contact_type");
					String details = selectRs.getString("contact_info");
					// Confirmation flags, confcode, attention and company get fixed values on
					// insert and are never changed by the update branch.
					String batchConfirmation = "No";
					String realtimeConfirmation = "No";
					String confCode = "0";
					String attention = "";					
					String active = "No";				
					if (selectRs.getString("active") != null	&& selectRs.getString("active").equalsIgnoreCase("Y"))
						active = "Yes";
					
					String company = "";			
					
					// Two contacts of the same type for one client count as 2 here and fall into
					// the log-only branch.
					execSql = "select count(*) as row_count from clntcontact where clntcode = ? and contacttype = ?";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, contactType);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:						
						
						// next sequence number for this client
						execSql = "select count(*), max(seqno) as row_count from clntcontact "
								+ "where clntcode = ? ";
						
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						rstemp = pst.executeQuery();
						rstemp.next();						
						// The query counts all rows of the client across every contact type and
						// takes the largest seqno, so numbering runs per client. For example,
						// seqnos 1 and 3 give 4, and a client with no rows starts at 1.
						int seqNo = 0;
						if(rstemp.getInt(1) == 0)
							seqNo = 1;
						else
							seqNo = rstemp.getInt(2) + 1;
						rstemp.close();
						pst.close();
						
						execSql = " insert into clntcontact(clntcode,seqno,contacttype,details,batchconfirmation,"
							+"realtimeconfirmation,confcode,attention,active,company) values (?,?,?,?,?,?,?,?,?,?)";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setInt(2, seqNo);
						pst.setString(3, contactType);
						pst.setString(4, details);
						pst.setString(5, batchConfirmation);
						pst.setString(6, realtimeConfirmation);
						pst.setString(7, confCode);
						pst.setString(8, attention);
						pst.setString(9, active);
						pst.setString(10, company);
						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									", contacttype = " +  contactType + 
									", insert into clntcontact succeed");
						} else {
							log.error("clntcode = " + clntCode + 
									", contacttype = " +  contactType + ", insert into clntcontact failed");
						}

						break;
					case 1:
						// Only details is updated. A change to active in the source reaches the
						// destination only through the insert, when the row is first created.
						execSql = "update clntcontact set  details = ? "
								+ "where clntcode = ? and contacttype = ?";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, details);
						pst.setString(2, clntCode);
						pst.setString(3, contactType);

						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									", contacttype = " +  contactType + 
									", update into clntcontact succeed");
						} else {
							log.error("clntcode = " + clntCode + 
									", contacttype = " +  contactType + 
									", update into clntcontact failed");
						}
						break;
					default:
						log.error("find more than one row in clntcontact : clntcode = "
								+ clntCode + 
								", contacttype = " +  contactType);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Upserts cash settlement rows into clntcashsettle, keyed on clntcode, mapped accttype and
	 * market. A missing market becomes HKG and a missing default bank account becomes "01" before
	 * the lookup, so a null in the source still matches a key.
	 */
	public void syncClntCashSettle(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {						

			// c.* brings in every settlement column. market, default_bank_account and active are
			// read from it by name.
			selectPst = srcConn
					.prepareStatement("select a.account_code, a.account_type,c.*  "						
							+ "from t_account a, t_ca_cash_settlement c "						
							+ "where a.account_id = c.account_id  "						
							+ "and a.status = 1 "						
							+ "and c.status = 1  "						
							+ "and (a.last_update_time > ? or c.last_update_time > ?)");

			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(2, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");
					String acctType = selectRs.getString("account_type");
					
					if(acctType.equalsIgnoreCase("MARGIN"))
						acctType = "MRGN";
										
					// The market default comes before the existence check. A source row with no
					// market therefore matches a destination row stored as HKG.
					String market = "HKG";
					if (selectRs.getString("market") != null)
						market = selectRs.getString("market");	
					// method and isdefault are fixed values used only on insert.
					String bankAccount = "01";
					if (selectRs.getString("default_bank_account") != null)
						bankAccount = selectRs.getString("default_bank_account");
					String method = "";
					String isDefault = "Yes";
					
					String active = "No";				
					if (selectRs.getString("active") != null	&& selectRs.getString("active").equalsIgnoreCase("Y"))
						active = "Yes";
					
					// bankaccount is not part of this key, so a new default bank account updates
					// the existing row instead of adding a second one.
					execSql = "select count(*) as row_count from clntcashsettle where clntcode = ? and accttype = ? and market = ?";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, acctType);
					pst.setString(3, market);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:						
						
						// This branch runs only when no row matches clntcode, accttype and market.
						// This narrower query, which adds bankaccount, then finds none, and seqNo
						// comes out as 1 unless another writer adds a row in between.
						execSql = "select count(*), max(seqno) as row_count from clntcashsettle "
								+ "where clntcode = ? and accttype = ? and bankaccount = ? and market = ? ";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, acctType);
						pst.setString(3, bankAccount);
						pst.setString(4, market);
						rstemp = pst.executeQuery();
						rstemp.next();						
						int seqNo = 0;
						if(rstemp.getInt(1) == 0)
							seqNo = 1;
						else
							seqNo = rstemp.getInt(2) + 1;
						rstemp.close();						
						pst.close();
						
						// method is inserted as an empty string.
						execSql = " insert into clntcashsettle(clntcode,accttype,bankaccount,"
							+ "market,seqno,method,isdefault,active"
							+ ") values (?,?,?,?,?,?,?,?)";						
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, acctType);
						pst.setString(3, bankAccount);
						pst.setString(4, market);
						pst.setInt(5, seqNo);
						pst.setString(6, method);
						pst.setString(7, isDefault);
						pst.setString(8, active);
						pst.executeUpdate();
						

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", acctType = " + acctType + 
									 ", bankaccount = " + bankAccount + 
									 ", market = " + market + 
									", insert into clntcashsettle succeed");
						} else {
							log.error("clntcode = " + clntCode + 
									 ", acctType = " + acctType + 
									 ", bankaccount = " + bankAccount + 
									 ", market = " + market + 
									", insert into clntcontact failed");
						}

						break;
					case 1:
						// Found by the same key as the existence check above, so a changed
						// default bank account is written to the one existing row.
						execSql = "update clntcashsettle set  active = ?, bankaccount = ?  "
								+ "where clntcode = ? "
								+ "and accttype = ? "
								+ "and market = ?";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, active);
						pst.setString(2, bankAccount);
						pst.setString(3, clntCode);
						pst.setString(4, acctType);
						pst.setString(5, market);

						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", acctType = " + acctType + 
									 ", bankaccount = " + bankAccount + 
									 ", market = " + market + 
									", update into clntcashsettle succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", acctType = " + acctType + 
									 ", bankaccount = " + bankAccount + 
									 ", market = " + market + 
									", update into clntcashsettle failed");
						}
						break;
					default:
						log.error("find more than one row in clntcashsettle : clntcode = "
								+ clntCode  + ", acctType = " + acctType + ", market = " + market);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Upserts depot settlement rows into clntinstsettle, keyed on six columns: client, mapped
	 * account type, market, depot code, location and depot type. A change of depot or location in
	 * the source gives a new key and a new row, and the row under the old key is left as it is.
	 */
	public void syncClntInstSettle(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {						

			// The joins to t_depot and t_depot_location supply the depot code and location name.
			// The location must belong to the same market as the settlement row. isdefault comes
			// back as the literal 'Yes' for every row.
			selectPst = srcConn
					.prepareStatement(
							  "select a.account_code,a.account_type,ai.market,d.dept_code,dl.location_name,'Yes' isdefault,decode(ai.active, 'Y', 'Yes', 'No') active,ai.is_eclear   "							  
							+ "from t_account a, t_ca_instrument_settlement ai,t_depot d,t_depot_location dl  "							
							+ "where a.account_id = ai.account_id  "							
							+ "and ai.default_depot = d.depot_id  "							
							+ "and ai.depot_location_id = dl.depot_location_id   "							
							+ "and ai.market = dl.market  "							
							+ "and a.status = 1 and ai.status = 1   "							
							+ "and (a.last_update_time > ? or ai.last_update_time > ?)");

			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(2, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);
			
			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");
					String acctType = selectRs.getString("account_type");
					
					if(acctType.equalsIgnoreCase("MARGIN"))
						acctType = "MRGN";
					
					// market comes straight from the joined row with no default, unlike the cash
					// settlement step.
					String market = selectRs.getString("market");
					String depotCode = selectRs.getString("dept_code");										
					String location = selectRs.getString("location_name");
					// isdefault is written only on insert. The update branch changes active alone.
					String isDefault = selectRs.getString("isdefault");
					
					// the query already decodes active to 'Yes'/'No'
					String active = "No";					
					if (selectRs.getString("active") != null	&& (selectRs.getString("active").equalsIgnoreCase("Y")
							|| selectRs.getString("active").equalsIgnoreCase("Yes")))
						active = "Yes";
					
					// is_eclear is stored as depottype and is one of the six key columns.
					String depotType = selectRs.getString("is_eclear");
					
					execSql = "select count(*) as row_count from clntinstsettle "
							+ "where clntcode = ?  and accttype = ? and market= ?  "
							+ "and depotcode = ? and location = ? and depottype = ?";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, acctType);
					pst.setString(3, market);
					pst.setString(4, depotCode);
					pst.setString(5, location);
					pst.setString(6, depotType);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:						
						
						// The existence check just found no row with this full key, and this query
						// uses the same key. So seqNo comes out as 1 unless another writer adds a
						// row in between.
						execSql = "select count(*) as row_count,max(seqno) from clntinstsettle "
								+ "where clntcode = ?  and accttype = ? and market= ?  "
								+ "and depotcode = ? and location = ? and depottype = ?";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, acctType);
						pst.setString(3, market);
						pst.setString(4, depotCode);
						pst.setString(5, location);
						pst.setString(6, depotType);
						rstemp = pst.executeQuery();
						rstemp.next();						
						int seqNo = 0;
						if(rstemp.getInt(1) == 0)
							seqNo = 1;
						else
							seqNo = rstemp.getInt(2) + 1;
						rstemp.close();
						pst.close();
						
						execSql = "insert into clntinstsettle(clntcode,accttype,market,depotcode,location,seqno,method,isdefault,active,depottype) "
								+ "values(?,?,?,?,?,?,?,?,?,?)";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, acctType);
						pst.setString(3, market);
						pst.setString(4, depotCode);
						pst.setString(5, location);
						pst.setInt(6, seqNo);
						pst.setString(7, "");
						pst.setString(8, isDefault);
						pst.setString(9, active);
						pst.setString(10, depotType);
						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", accttype = " + acctType + 
									 ", market = " + market + 
									", insert into clntinstsettle succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", accttype = " + acctType + 
									 ", market = " + market + 
									", insert into clntinstsettle failed");
						}

						break;
					case 1:
						// Only active is refreshed, because every other column is either part of
						// the key or fixed on insert.
						execSql = "update clntinstsettle set  active = ?  "
								+ "where clntcode = ?  "
								+ "and accttype = ? "
								+ "and market= ?  "								
								+ "and depotcode = ? and location = ? and depottype = ?";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, active);
						pst.setString(2, clntCode);
						pst.setString(3, acctType);
						pst.setString(4, market);
						pst.setString(5, depotCode);
						pst.setString(6, location);
						pst.setString(7, depotType);

						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", accttype = " + acctType + 
									 ", market = " + market  + 
									", update into clntinstsettle succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", accttype = " + acctType + 
									 ", market = " + market  + 
									", update into clntinstsettle failed");
						}
						break;
					default:
						log.error("find more than one row in clntinstsettle : clntcode = "
								+ clntCode  + ", accttype = " + acctType + 
								 ", market = " + market);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Upserts rebate settings into clntrebatesum, keyed on clntcode, market and currency. A null
	 * market or currency becomes HKG or HKD first. A null description becomes an empty string, and
	 * a null rebate_to_ccy falls back to the row's own currency.
	 */
	public void syncClntRebateSum(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {						

			// Rows are selected when either the account or its rebate row changed after the
			// cutoff. The same cutoff is bound to both placeholders.
			selectPst = srcConn
					.prepareStatement(
							  "select a.account_code, ar.market,ar.currency_code,ar.rebate_type,ar.rebate_calculation_method,ar.rebate_rate,ar.rebate_account_id,ar.description,ar.rebate_to_ccy   "							  
							+ "from t_account a, t_ca_rebate ar "							
							+ "where a.account_id = ar.account_id   "							
							+ "and a.status = 1 and ar.status = 1 "							
							+ "and (a.last_update_time > ? or ar.last_update_time > ?)");

			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(2, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");						
					String market = "HKG";
					if (selectRs.getString("market") != null)
						market = selectRs.getString("market");		
					String ccy = "HKD";
					if (selectRs.getString("currency_code") != null)
						ccy = selectRs.getString("currency_code");		
					
					String rebateType = selectRs.getString("rebate_type");
					String rebateCalcMethod = selectRs.getString("rebate_calculation_method");
					BigDecimal rebateRate = selectRs.getBigDecimal("rebate_rate");
					// getInt reads SQL NULL as 0, so a missing rebate account is stored as "0". An
					// id of 42 is stored as "42".
					String rebateAccount = String.valueOf(selectRs.getInt("rebate_account_id"));
					String description = "";
					if (selectRs.getString("description") != null)
						description = selectRs.getString("description");
					
					// For example, a row with currency USD and no rebate_to_ccy gets USD as
					// rebateccy.
					String rebateCCY = "";
					if(selectRs.getString("rebate_to_ccy") == null)
						rebateCCY = ccy;
					else
						rebateCCY = selectRs.getString("rebate_to_ccy");										
					
					// The currency used here is the one after the HKD default, so a source row
					// with no currency matches a destination row stored as HKD.
					execSql = "select count(*) as row_count from clntrebatesum where clntcode = ?  and market = ? and ccy=?";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, market);
					pst.setString(3, ccy);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:						
						
						// The sequence is counted per client and market, across every currency.
						// For example, HKG rows with seqnos 1 (HKD) and 2 (USD) give 3 to a new
						// CNY row.
						execSql = "select count(*), max(seqno) as row_count from clntrebatesum "
								+ "where clntcode = ? and market = ? ";						
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, market);
						rstemp = pst.executeQuery();
						rstemp.next();						
						int seqNo = 0;
						if(rstemp.getInt(1) == 0)
							seqNo = 1;
						else
							seqNo = rstemp.getInt(2) + 1;
						rstemp.close();						
						pst.close();
						
						execSql = " insert into clntrebatesum(clntcode,market,seqno,ccy,"
							+"rebatetype,rebatecalcmethod,rebaterate,rebateaccount,description,rebateccy)"
							+" values (?,?,?,?,?,?,?,?,?,?)";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, market);
						pst.setInt(3, seqNo);
						pst.setString(4, ccy);
						pst.setString(5, rebateType);
						pst.setString(6, rebateCalcMethod);
						pst.setBigDecimal(7, rebateRate);
						pst.setString(8, rebateAccount);
						pst.setString(9, description);
						pst.setString(10, rebateCCY);
						pst.executeUpdate();						

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", market = " + market + 
									 ", ccy = " + ccy + 
									", insert into clntrebatesum succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", market = " + market + 
									 ", ccy = " + ccy + 
									", insert into clntrebatesum failed");
						}

						break;
					case 1:
						// Every non-key column is rewritten. seqno is left as it was first
						// assigned.
						execSql = "update clntrebatesum set  "
								+ "rebatetype = ?, rebatecalcmethod = ?, rebaterate = ?,  "
								+ "rebateaccount = ?, description = ?, rebateccy = ?  "
								+ "where clntcode = ? and market = ? and ccy = ? ";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, rebateType);
						pst.setString(2, rebateCalcMethod);
						pst.setBigDecimal(3, rebateRate);
						pst.setString(4, rebateAccount);
						pst.setString(5, description);
						pst.setString(6,rebateCCY);
						pst.setString(7, clntCode);
						pst.setString(8, market);
						pst.setString(9, ccy);
						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", market = " + market + 
									 ", ccy = " + ccy + 
									", update into clntrebatesum succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", market = " + market + 
									 ", ccy = " + ccy + 
									", update into clntrebatesum failed");
						}
						break;
					default:
						log.error("find more than one row in clntrebatesum : clntcode = "
								+ clntCode  + ", market = " + market + 
								 ", ccy = " + ccy);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Upserts per-instrument price caps into ClntPriceCap, keyed on clntcode, market and
	 * instrument symbol. No sequence number is kept for this table.
	 */
	public void syncClntPricCap(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {						

			// A change in any of the three joined tables puts the row in this pass. A new symbol
			// on an instrument gives a new key, and the row under the old symbol stays.
			selectPst = srcConn
					.prepareStatement(
							  "select a.account_code,i.market,i.symbol,pc.margin_percent,pc.pricecap,pc.description  "							  
							+ "from t_account a, t_ca_pricecap pc, t_instrument i  "							
							+ "where a.account_id = pc.account_id and pc.instrument_id = i.instrument_id and "															
							+ " a.status = 1 and pc.status = 1 and i.status = 1 and "							
							+ " (a.last_update_time > ? or pc.last_update_time > ? or i.last_update_time > ?)");

			// The same cutoff is bound three times, once for each table's last_update_time.
			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(2, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(3, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");						
					String market = selectRs.getString("market");
					String instrument = selectRs.getString("symbol");
					BigDecimal marginPercent = selectRs.getBigDecimal("margin_percent");
					BigDecimal priceCap = selectRs.getBigDecimal("pricecap");
					String description = selectRs.getString("description");
					
					execSql = "select count(*) as row_count from clntpricecap where clntcode = ?  and market = ? and instrument = ?";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, market);
					pst.setString(3, instrument);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					// The destination instrument is the symbol from t_instrument, not the
					// instrument id.
					switch (rowCount) {
					case 0:						
							
						execSql = " insert into clntpricecap(clntcode,market,instrument,marginpercent,pricecap,description)"
							+" values (?,?,?,?,?,?)";
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, market);
						pst.setString(3, instrument);
						pst.setBigDecimal(4, marginPercent);
						pst.setBigDecimal(5, priceCap);
						pst.setString(6, description);					
						pst.executeUpdate();						
						
						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", market = " + market +
									 ", instrument = " + instrument +
									", insert into ClntPriceCap succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", market = " + market +
									 ", instrument = " + instrument +
									", insert into ClntPriceCap failed");
						}

						break;
					case 1:
						execSql = "update ClntPriceCap set  "
								+ "marginpercent = ?, pricecap = ?, description = ?  "
								+ "where clntcode = ? and market = ? and instrument = ? ";
						pst = destConn.prepareStatement(execSql);
						pst.setBigDecimal(1, marginPercent);
						pst.setBigDecimal(2, priceCap);
						pst.setString(3, description);
						pst.setString(4, clntCode);
						pst.setString(5, market);
						pst.setString(6, instrument);
						pst.executeUpdate();

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", market = " + market +
									 ", instrument = " + instrument +
									", update into ClntPriceCap succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", market = " + market +
									 ", instrument = " + instrument +
									", update into ClntPriceCap failed");
						}
						break;
					default:
						log.error("find more than one row in ClntPriceCap : clntcode = "
								+ clntCode  + ", market = " + market + ", instrument = " + instrument);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Each source row drives two upserts. The limits, sales code and bank details go to
	 * ClntMarketSum, keyed on client and market. The settlement and clearing details go to
	 * ClntMarketAcctTypeSum, keyed on client, market and mapped account type. Both run in one
	 * per-row try, so an error in the first skips the second for that row.
	 */
	public void syncClntMarketAndAccttype(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {						

			// The (+) marks are Oracle outer joins. A market with no matching credit limit row
			// still comes back, with limits set to 0 by nvl and null expiry dates. Its changes are
			// still caught through the market or account time, because the OR accepts a null
			// comparison on the limit table.
			selectPst = srcConn
					.prepareStatement(
							  "select a.account_code, m.market, u.user_code, a.account_type, "
							+ " nvl(l.margin_limit, 0) margin_limit,   "
							+ " nvl(l.margin_percent, 0) margin_percent, "
							+ " nvl(l.credit_limit, 0) credit_limit,   "
							+ " nvl(l.transaction_limit, 0) transaction_limit, "
							+ " nvl(l.daily_limit, 0) daily_limit,   "
							+ " l.margin_expire_date,   "
							+ " l.credit_expire_date,   "
							+ " l.transaction_expire_date, "
							+ " l.daily_expire_date, "
							+ " m.si_net_off, "
							+ " m.settlement_method,  "
							+ " m.clear_parti_id,   "
							+ " m.clear_client_account,   "
							+ " m.cl_bank_code,   "
							+ " m.cl_bank_account_number,   "
							+ " m.online_hold_fund,   "
							+ " m.cl_bank_account_name,   "
							+ " m.cl_bank_type,   "
							+ " m.dividend_settle_method,   "
							+ " m.share_holder,   "
							+ " m.bic_code"							
							+ " from t_ca_market m, t_account a, t_user u, t_ca_credit_limit l "	
							+ " where m.account_id = a.account_id "							
							+ " and a.sale_id = u.user_id "							
							+ " and m.account_id = l.account_id(+) "
							+ " and m.market = l.market(+) "
						    + " and m.status = 1 "
							+ " and a.status = 1 "														
							+ " and (m.last_update_time > ? or a.last_update_time > ? or "
							+ "   l.last_update_time > ?)");

			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(2, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(3, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");						
					String market = selectRs.getString("market");
					String acctType = selectRs.getString("account_type");
					// A null account type throws before either upsert, so the whole row is
					// skipped.
					if(acctType.equalsIgnoreCase("MARGIN"))
						acctType = "MRGN";
					// The sales code is looked up through a.sale_id joined to t_user. An account
					// whose sale_id has no user row is not returned at all.
					String aecode = selectRs.getString("user_code");
					BigDecimal marginLimit = selectRs.getBigDecimal("margin_limit");
					BigDecimal marginPercent = selectRs.getBigDecimal("margin_percent");
					BigDecimal creditLimit = selectRs.getBigDecimal("credit_limit");
					BigDecimal transactionLimit = selectRs.getBigDecimal("transaction_limit");
					BigDecimal dailyLimit = selectRs.getBigDecimal("daily_limit");
					Date marginLimitExpiry = selectRs.getDate("margin_expire_date");
					Date creditLimitExpiry = selectRs.getDate("credit_expire_date");
					Date transactionLimitExpiry = selectRs.getDate("transaction_expire_date");
					Date dailyLimitExpiry = selectRs.getDate("daily_expire_date");
					
					String chequeNetOff = selectRs.getString("si_net_off");
					String settleMethod = selectRs.getString("settlement_method");
					String clearingCPartyPID = selectRs.getString("clear_parti_id");
					String clearingClntACC = selectRs.getString("clear_client_account");
					String clntBankCode = selectRs.getString("cl_bank_code");
					String clntBankAccount = selectRs.getString("cl_bank_account_number");
					String clntBankForHoldFund = selectRs.getString("online_hold_fund");
					String clntBankName = selectRs.getString("cl_bank_account_name");
					String clntBankType = selectRs.getString("cl_bank_type");
					String divSettleMethod = selectRs.getString("dividend_settle_method");
					String shareHolder = selectRs.getString("share_holder");
					String bicCode = selectRs.getString("bic_code");
					
					// Several source rows for one client and market, for example with different
					// account types, all land on this one row, and the last one read wins.
					execSql = "select count(*) as row_count from ClntMarketSum where clntcode = ? and market = ? ";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, market);
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:		
						
						// Only some of the fetched columns go here. The settlement, clearing,
						// shareholder and BIC columns are written to the second table below.
						execSql = " insert into ClntMarketSum(ClntCode,Market,AECode,MarginLimit,MarginPercent,CreditLimit,TransactionLimit," +
								  "DailyLimit,MarginLimitExpiry,CreditLimitExpiry,TransactionLimitExpiry,DailyLimitExpiry,ChequeNetOff,"+
								  "ClntBankCode,ClntBankAccount,ClntBankForHoldFund,ClntBankName,ClntBankType) " +
								  "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, market);
						pst.setString(3, aecode);
						pst.setBigDecimal(4, marginLimit);
						pst.setBigDecimal(5, marginPercent);
						pst.setBigDecimal(6, creditLimit);
						pst.setBigDecimal(7, transactionLimit);
						pst.setBigDecimal(8, dailyLimit);						
						
						if(marginLimitExpiry == null)
							pst.setNull(9,java.sql.Types.DATE );
						else
							pst.setDate(9, new java.sql.Date(marginLimitExpiry.getTime()));
						
						if(creditLimitExpiry == null)
							pst.setNull(10, java.sql.Types.DATE);
						else
							pst.setDate(10, new java.sql.Date(creditLimitExpiry.getTime()));
						
						if(transactionLimitExpiry == null)
							pst.setNull(11, java.sql.Types.DATE);
						else
							pst.setDate(11, new java.sql.Date(transactionLimitExpiry.getTime()));

						if(dailyLimitExpiry == null)
							pst.setNull(12, java.sql.Types.DATE);
						else
							pst.setDate(12, new java.sql.Date(dailyLimitExpiry.getTime()));						
						
						pst.setString(13, chequeNetOff);
						pst.setString(14, clntBankCode);
						pst.setString(15, clntBankAccount);
						pst.setString(16, clntBankForHoldFund);
						pst.setString(17, clntBankName);
						pst.setString(18, clntBankType);
						
						pst.executeUpdate();
						
						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + ", market = " + market +
									", insert into ClntMarketSum succeed");
						} else {
							log.error("clntcode = " + clntCode  + ", market = " + market + 
									", insert into ClntMarketSum failed");
						}

						break;
					case 1:							
								
						execSql = "Update ClntMarketSum Set AECode = ?, MarginLimit = ?, MarginPercent = ?, CreditLimit = ?, TransactionLimit = ?, "+
								  " DailyLimit = ?, MarginLimitExpiry = ?, CreditLimitExpiry = ?, TransactionLimitExpiry = ?, DailyLimitExpiry = ?, "+
								  "ChequeNetOff = ?, ClntBankCode = ?, ClntBankAccount = ?, ClntBankForHoldFund = ?, ClntBankName = ?, ClntBankType = ? "+ 
								  " Where ClntCode = ? and Market = ?";
						
						pst = destConn.prepareStatement(execSql);

						pst.setString(1, aecode);
						pst.setBigDecimal(2, marginLimit);
						pst.setBigDecimal(3, marginPercent);
						pst.setBigDecimal(4, creditLimit);
						pst.setBigDecimal(5, transactionLimit);
						pst.setBigDecimal(6, dailyLimit);
						
						if(marginLimitExpiry == null)
							pst.setNull(7,java.sql.Types.DATE );
						else
							pst.setDate(7, new java.sql.Date(marginLimitExpiry.getTime()));
						
						if(creditLimitExpiry == null)
							pst.setNull(8, java.sql.Types.DATE);
						else
							pst.setDate(8, new java.sql.Date(creditLimitExpiry.getTime()));
						
						if(transactionLimitExpiry == null)
							pst.setNull(9, java.sql.Types.DATE);
						else
							pst.setDate(9, new java.sql.Date(transactionLimitExpiry.getTime()));

						if(dailyLimitExpiry == null)
							pst.setNull(10, java.sql.Types.DATE);
						else
							pst.setDate(10, new java.sql.Date(dailyLimitExpiry.getTime()));						
						
						pst.setString(11, chequeNetOff);
						pst.setString(12, clntBankCode);
						pst.setString(13, clntBankAccount);
						pst.setString(14, clntBankForHoldFund);
						pst.setString(15, clntBankName);
						pst.setString(16, clntBankType);
						pst.setString(17, clntCode);
						pst.setString(18, market);
						pst.executeUpdate();		

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", market = " + market +
									", update into ClntMarketSum succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", market = " + market +
									", update into ClntMarketSum failed");
						}
						break;
					default:
						log.error("find more than one row in ClntMarketSum : clntcode = "
								+ clntCode  + 
								 ", market = " + market);
					}
					pst.close();
					
					// rstemp and pst are reused from the first upsert, which is why pst is closed
					// just above before it is prepared again.
					execSql = "select count(*) as row_count from clntmarketaccttypesum where clntcode = ? and market = ? and accttype = ? ";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, market);
					pst.setString(3, acctType);
					rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					// The same 0 means insert, 1 means update, otherwise log-only rule applies,
					// judged on its own for the second table.
					switch (rowCount) {
					case 0:						
												
						execSql = "Insert into ClntMarketAcctTypeSum ( ClntCode, Market, AcctType, SettleMethod, DivSettleMethod, "+
								  " ClearingCPartyPID, ClearingClntACC, ShareHolder, BICCode ) values (?,?,?,?,?,?,?,?,?)";
						
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, market);
						pst.setString(3, acctType);
						pst.setString(4, settleMethod);
						pst.setString(5, divSettleMethod);
						pst.setString(6, clearingCPartyPID);
						pst.setString(7, clearingClntACC);
						pst.setString(8, shareHolder);
						pst.setString(9, bicCode);
						pst.executeUpdate();						

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", market = " + market + 
									 ", acctType = " + acctType + 
									", insert into ClntMarketAcctTypeSum succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", market = " + market +
									 ", acctType = " + acctType + 
									", insert into ClntMarketAcctTypeSum failed");
						}

						break;
					case 1:							
									
						execSql = "Update ClntMarketAcctTypeSum Set SettleMethod = ?, DivSettleMethod = ?, ClearingCPartyPID = ?, ClearingClntACC = ?, "+						  
						  		  " ShareHolder = ?, BICCode = ? "+ 
						  		  " Where ClntCode = ? and Market = ? and AcctType = ? ";
						
						pst = destConn.prepareStatement(execSql);						

						pst.setString(1, settleMethod);
						pst.setString(2, divSettleMethod);
						pst.setString(3, clearingCPartyPID);
						pst.setString(4, clearingClntACC);
						pst.setString(5, shareHolder);
						pst.setString(6, bicCode);						
						pst.setString(7, clntCode);
						pst.setString(8, market);
						pst.setString(9, acctType);
						pst.executeUpdate();		

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + 
									 ", market = " + market + 
									 ", acctType = " + acctType + 
									", update into ClntMarketAcctTypeSum succeed");
						} else {
							log.error("clntcode = " + clntCode  + 
									 ", market = " + market + 
									 ", acctType = " + acctType + 
									", update into ClntMarketAcctTypeSum failed");
						}
						break;
					default:
						log.error("find more than one row in ClntMarketAcctTypeSum : clntcode = "
								+ clntCode  +  ", market = " + market +
										", accttype = " + acctType);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}	
	
	/**
	 * Upserts interest settings into ClntInterestSum, keyed on client, market, bank code, currency
	 * and interest type. Rows are picked up when either the interest row or its account changed
	 * after the cutoff.
	 */
	public void syncClntInterestSum(Connection srcConn, Connection destConn, Date dtFrom) {

		String execSql = "";
		int rowCount = 0;

		PreparedStatement pst = null;
		PreparedStatement selectPst = null;
		ResultSet selectRs = null;

		try {
			
			// The bank table supplies bank_code for each interest row's bank account. An interest
			// row whose bank id has no match is left out.
			selectPst = srcConn
					.prepareStatement(
							  "select a.account_code,b.bank_code,i.market,i.currency_code,i.interest_type,  " +
							  		"i.effective_date,i.reach_amount,i.adjustment_rate,i.waive_interest,i.remarks  " +
							"from t_ca_interest i, t_account a, t_bank b where i.account_id = a.account_id  " +
							"and i.bank_account_id = b.bank_id and i.status = 1 and a.status = 1  " +
							"and (i.last_update_time > ? or a.last_update_time > ?)");

			selectPst.setTimestamp(1, new Timestamp(dtFrom.getTime()));
			selectPst.setTimestamp(2, new Timestamp(dtFrom.getTime()));
			selectRs = selectPst.executeQuery();
			destConn.setAutoCommit(true);

			while (selectRs.next()) {

				try {
					String clntCode = selectRs.getString("account_code");						
					// The bank code, not an account number, is what goes into the BankAccount
					// column and its key.
					String bankAccount = selectRs.getString("bank_code");						
					String market = selectRs.getString("market");					
					String ccy = selectRs.getString("currency_code");
					String balanceStatus = selectRs.getString("interest_type");
					Date effectiveDate = selectRs.getDate("effective_date");
					BigDecimal reach = selectRs.getBigDecimal("reach_amount");
					BigDecimal adjustmentRate = selectRs.getBigDecimal("adjustment_rate");
					
					// waived interest is stored as the marker rate -9999
					int waiveInterest = selectRs.getInt("waive_interest");							
					// getInt reads SQL NULL as 0, so only a stored 1 replaces the rate. Any other
					// value keeps the source adjustment rate.
					if(waiveInterest == 1)
						adjustmentRate = new BigDecimal(-9999);
										
					String comment = selectRs.getString("remarks");							
										
					// interest_type is stored as BalanceStatus and is one of the five key columns.
					execSql = "select count(*) as row_count from ClntInterestSum where clntcode = ?  and market = ? " +						
							" and bankaccount = ? and ccy = ? and balancestatus = ? ";
					pst = destConn.prepareStatement(execSql);
					pst.setString(1, clntCode);
					pst.setString(2, market);
					pst.setString(3, bankAccount);
					pst.setString(4, ccy);
					pst.setString(5, balanceStatus);					
					ResultSet rstemp = pst.executeQuery();
					rstemp.next();
					rowCount = 0;
					rowCount = rstemp.getInt(1);
					rstemp.close();
					pst.close();

					switch (rowCount) {
					case 0:						
							
						execSql = " Insert into\tClntInterestSum\t(ClntCode,BankAccount,Market,CCY,BalanceStatus," +
								"Effectivedate, Reach,AdjustmentRate,Comment) values (?,?,?,?,?,?,?,?,?)";
						
						pst = destConn.prepareStatement(execSql);
						pst.setString(1, clntCode);
						pst.setString(2, bankAccount);
						pst.setString(3, market);					
						pst.setString(4, ccy);
						pst.setString(5, balanceStatus);
						// There is no null branch for this date, unlike the other steps. A null
						// effective_date throws here, and the row is logged and skipped.
						pst.setDate(6, new java.sql.Date(effectiveDate.getTime()));
						pst.setBigDecimal(7, reach);
						pst.setBigDecimal(8, adjustmentRate);
						pst.setString(9, comment);
						pst.executeUpdate();						

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + ", market = " + market +
									 ", bankAccount = " + bankAccount + ", ccy = " + ccy +
									 ", balanceStatus = " + balanceStatus + ", insert into ClntInterestSum succeed");
						} else {
							log.error("clntcode = " + clntCode  + ", market = " + market +
									 ", bankAccount = " + bankAccount + ", ccy = " + ccy + 
									 ", balanceStatus = " + balanceStatus + ", insert into ClntInterestSum failed");
						}

						break;
					case 1:							
								
						// Effectivedate, Reach, AdjustmentRate and Comment are rewritten, and the
						// five key columns only select the row.
						execSql = "update ClntInterestSum set  " +						  
						  		  "Effectivedate = ?, Reach = ?, AdjustmentRate = ?, Comment = ?  "+						  
						  		  "where clntcode = ? and bankaccount = ?  and market = ? and ccy = ? and balancestatus = ? ";
						
						pst = destConn.prepareStatement(execSql);					
						
						pst.setDate(1, new java.sql.Date(effectiveDate.getTime()));
						pst.setBigDecimal(2, reach);
						pst.setBigDecimal(3, adjustmentRate);
						pst.setString(4, comment);
						pst.setString(5, clntCode);
						pst.setString(6, bankAccount);
						pst.setString(7, market);
						pst.setString(8, ccy);
						pst.setString(9, balanceStatus);
						pst.executeUpdate();		

						if (pst.getUpdateCount() > 0) {
							log.info("clntcode = " + clntCode  + ", market = " + market +
									 ", bankAccount = " + bankAccount + ", ccy = " + ccy + 
									 ", balanceStatus = " + balanceStatus + ", update into ClntInterestSum succeed");
						} else {
							log.error("clntcode = " + clntCode  + ", market = " + market +
									 ", bankAccount = " + bankAccount + ", ccy = " + ccy + 
									 ", balanceStatus = " + balanceStatus + ", update into ClntInterestSum failed");
						}
						break;
					default:
						log.error("find more than one row in ClntInterestSum : clntcode = "
								+ clntCode  + ", market = " + market + 
								", bankAccount = " + bankAccount + ", ccy = " + ccy + 
								", balanceStatus = " + balanceStatus);
					}

					pst.close();

				} catch (Exception e) {
					e.printStackTrace();
				    log.error(e.getMessage());
				    log.error(e.getStackTrace().toString());
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
				if (selectRs != null)
					selectRs.close();
				if (selectPst != null)
					selectPst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}	

}
