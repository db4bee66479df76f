/*
 * Copies account rows from a source database view into a destination database, with one stored
 * procedure call per row. Run(String) reads connection settings from GetConfig, passes both
 * passwords through EncrptUtil.decrypt, loads both drivers and opens both connections. It then
 * selects v_account, optionally filtered by a list of client codes. Each row's outcome is tallied
 * in success and fail counters, and failed client codes are kept in mapError with the procedure's
 * message, readable through the getters after Run returns. The String[] overload only joins its
 * codes into the comma list that Run(String) parses.
 */
package com.gartalix.rds.sync;

import com.gartalix.util.EncrptUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

/**
 * Copies account data from the octopus database to the HAS database.
*/
public class SyncFromOctoToHas {

	public static void main(String[] args) {
		SyncFromOctoToHas octoHas = new SyncFromOctoToHas();
		octoHas.Run("");
		
		
	}
	
	/**
	 * Turns a comma list into a quoted SQL IN list: spaces are removed, duplicates dropped and
	 * first-seen order kept, so "C1, C2,C1" becomes "'C1','C2'". Null or empty input gives "".
	 */
	public String parseClntCode(String strClnt){
		if(strClnt == null || strClnt == ""){
			return "";
		}
		HashMap<String, String> mapClnt = new HashMap<String,String>();
		StringBuilder sb = new StringBuilder();
		String[] strClnts = strClnt.replace(" ", "").split(",");
		for(int i=0; i< strClnts.length; i++){
			if(!mapClnt.containsKey(strClnts[i])){
				mapClnt.put(strClnts[i], strClnts[i]);
				// quotes are doubled so each code stays a single SQL literal
				sb.append("'").append(strClnts[i].replace("'", "''")).append("',"); 
			}
		}
		if(sb.length() > 0){
			return sb.substring(0, sb.length() -1);
		}else {
			return "";
		}
	}
	
	/**
	 * Duplicates are dropped before joining, so {"A","B","A"} becomes "A,B"; an empty array passes
	 * "" and so selects every account.
	 */
	public void Run(String[] clntCodes){
		String clntList = "";
		StringBuilder sb = new StringBuilder();
		HashMap<String, String> mapClnt = new HashMap<String,String>();
		for(int i=0; i< clntCodes.length; i++){
			if(!mapClnt.containsKey(clntCodes[i])){
				mapClnt.put(clntCodes[i], clntCodes[i]);
				sb.append(clntCodes[i]).append(","); 
			}
		}
		if(sb.length() > 0){
			clntList = sb.substring(0, sb.length() -1);
		}else {
			clntList = "";
		}
		Run(clntList);
	}
	
	/**
	 * The counters are never reset, so they add up across calls to Run on the same object, while
	 * mapError is cleared at the start of each Run.
	 */
	private int numOfSuccess = 0;
	private int numOfFail = 0;
	private HashMap<String,String> mapError = new HashMap<String,String>();
	
	public int getNumOfSuccess(){
		return numOfSuccess;
	}
	
	public int getNumOfFail(){
		return numOfFail;
	}
	
	public HashMap<String, String> getErrorMap(){
		return mapError;
	}
	
	public void Run(String stringOfClntCodes){
		mapError.clear();
		String strClnts = parseClntCode(stringOfClntCodes);
		Properties prop = GetConfig.getInstance().getConfigFile();
		// Without a configuration file the run returns at once and the counters stay as they were.
		if(prop==null){return;}
		
		String sourceDriverClass = prop.getProperty("sourceDriverClass");
		String sourceUrl = prop.getProperty("sourceJdbcUrl");
		String sourceUser = prop.getProperty("sourceUser");
		String sourcePassword = EncrptUtil.decrypt(prop.getProperty("sourcePassword"));
		
		String destDriverClass = prop.getProperty("hasDriverClass");
		String destUrl = prop.getProperty("hasJdbcUrl");
		String destUser = prop.getProperty("hasUser");
		String destPassword = EncrptUtil.decrypt(prop.getProperty("hasPassword"));
		
		try {
			
			loadDriver(sourceDriverClass);
			loadDriver(destDriverClass);
			
			Connection sourceConn = getSourceConnection(sourceUrl,sourceUser,sourcePassword);
			Connection destConn = getDestConnection(destUrl, destUser, destPassword);
			// A connection that can't be opened has printed its error; the run ends there.
			if(sourceConn == null || destConn == null){return;}
			// All procedure calls share one transaction that is committed only after the last row.
			// An SQLException before that point rolls back the rows already called.
			destConn.setAutoCommit(false);
					
			
			String execSql = "select * from v_account where 1= 1 ";
			// An empty parsed list adds no filter, so main's Run("") copies every row of
			// v_account.
			if(strClnts != ""){
				execSql = execSql + " and clntcode in ("+ strClnts +") ";
			}
			Statement st = sourceConn.createStatement();
			ResultSet rs = st.executeQuery(execSql);
			
			
			
			// Parameters below are bound by procedure argument name. The two OUT parameters are
			// registered again before every execute and read after it.
			CallableStatement cs = destConn.prepareCall("{call pkg_sync_octo_has.p_dml_main_octo_has(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");

			while(rs.next()){
				cs.registerOutParameter("p_return_code", java.sql.Types.INTEGER);
				cs.registerOutParameter("p_return_message", java.sql.Types.VARCHAR);
				String clntCode = rs.getString("clntcode");
				cs.setString("p_clntcode", rs.getString("clntcode")); 
				cs.setString("p_name", rs.getString("name"));
				cs.setString("p_accountnature", rs.getString("accountnature"));
				cs.setString("p_account_category", rs.getString("account_category"));
				cs.setString("p_accttype", rs.getString("accttype"));
				cs.setString("p_aecode", rs.getString("aecode"));
				cs.setDate("p_opendate", rs.getDate("opendate"));
				cs.setDate("p_closedate", rs.getDate("closedate"));
				cs.setString("p_active", rs.getString("active"));  
				cs.setString("p_market", rs.getString("market"));
				cs.setString("p_ccy", rs.getString("ccy"));
				cs.setFloat("p_broker_rate", rs.getFloat("broker_rate"));
				cs.setString("p_oracle_ac", rs.getString("oracle_ac"));
				cs.setString("p_faxno", rs.getString("faxno"));
				cs.setString("p_email", rs.getString("email"));
				cs.setString("p_addr", rs.getString("addr"));
				cs.setBigDecimal("p_marginlimit", rs.getBigDecimal("marginlimit"));
				cs.setDate("p_marginlimitexpiry", rs.getDate("marginlimitexpiry"));
				cs.setBigDecimal("p_creditlimit", rs.getBigDecimal("creditlimit"));
				cs.setDate("p_creditlimitexpiry", rs.getDate("creditlimitexpiry"));

				cs.execute();
				
				int returnCode = cs.getInt("p_return_code");
				String returnMessage = cs.getString("p_return_message");
				
				// A row counts as failed when the procedure returns code 0 or hands back a
				// message; that client code and message then go into mapError.
				if(returnCode == 0 || returnMessage != null && returnMessage != ""){
					mapError.put(clntCode, returnMessage);
					System.out.println(clntCode + "   " + returnMessage);
					numOfFail++;
				}else {
					numOfSuccess ++;
				}
				
			}
			destConn.commit();
			rs.close();
			cs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				// destConn here is the field, the same connection the loop was using, so the
				// rollback undoes the uncommitted calls.
				if(destConn != null) destConn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		System.out.println(numOfSuccess);
		System.out.println(numOfFail);
	}
	
	/**
	 * Class.forName registers the driver. Any failure is printed and swallowed, so a missing
	 * driver shows up later as a connection that can't be opened.
	 */
	private void loadDriver(String driverName){
		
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
	
	
	
	
	Connection sourceConn = null;
	/**
	 * The connection is opened once and cached in the field, and later calls return it whatever
	 * their arguments. A failed open prints the error and returns null.
	 */
	public Connection getSourceConnection(String url, String user, String password){
			if(sourceConn == null){
				try {
					sourceConn = DriverManager.getConnection(url, user, password);
				} catch (SQLException e) {
					
					e.printStackTrace();
				}
			}
		return sourceConn;
	}
	
	
	Connection destConn = null;
	public Connection getDestConnection(String url, String user, String password){	
			if(destConn == null){
				try {
					destConn = DriverManager.getConnection(url, user, password);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return destConn;
		
	}

}
