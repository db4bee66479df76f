package com.gartalix.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The data database: one connection from ./config/c3p0.properties, opened on the first call and
 * opened again once it is closed.
 */
public class Database {

	private static Logger log = LoggerFactory.getLogger(Database.class);
	private static Database instance = new Database();
	private Connection conn = null;

	public static Database getInstance(){
		return instance;
	}

	/**
	 * @return the open connection, or null when it can't connect
	 */
	public synchronized Connection getConnection(){
		try {
			if(conn != null && !conn.isClosed()){
				return conn;
			}
			Properties props = new Properties();
			InputStream is = FileHelper.guessPropFile(Database.class, "c3p0.properties");
			if(is == null){
				log.error("can't find the c3p0.properties file");
				return null;
			}
			props.load(is);
			is.close();
			conn = getConnection(props.getProperty("c3p0.driverClass"), props.getProperty("c3p0.jdbcUrl"),
					props.getProperty("c3p0.user"), props.getProperty("c3p0.password"));
		} catch (SQLException e) {
			log.error("can't check the connection", e);
		} catch (IOException e) {
			log.error("can't read the c3p0.properties file", e);
		}
		return conn;
	}

	/**
	 * @return a new connection, or null on failure
	 */
	public Connection getConnection(String driverClass, String jdbcUrl, String user, String password){
		try {
			Class.forName(driverClass);
			return DriverManager.getConnection(jdbcUrl, user, password);
		} catch (Exception e) {
			log.error("can't connect to " + jdbcUrl, e);
		}
		return null;
	}

	/**
	 * @param n 1 for the trading day before date, 2 for the one before that, and so on
	 * @param date today when null
	 * @return the n-th trading day before date, or null when there is none
	 */
	public Date getPreTransDate(int n, Date date){
		Calendar cal = Calendar.getInstance();
		if(date != null){
			cal.setTime(date);
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Connection conn = getConnection();
		if(conn == null){
			return null;
		}
		try {
			PreparedStatement ps = conn.prepareStatement(
					"select trans_date from t_trans_date where trans_date < ? order by trans_date desc");
			ps.setDate(1, new java.sql.Date(cal.getTimeInMillis()));
			ResultSet rs = ps.executeQuery();
			Date result = null;
			for(int i = 0; i < n && rs.next(); i++){
				if(i == n - 1){
					result = new Date(rs.getDate(1).getTime());
				}
			}
			rs.close();
			ps.close();
			return result;
		} catch (SQLException e) {
			log.error("can't read the previous trans date", e);
		}
		return null;
	}
}
