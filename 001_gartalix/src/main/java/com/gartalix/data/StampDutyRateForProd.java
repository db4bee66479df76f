/*
 * Downloads a dated spreadsheet of CNY and USD to HKD rates over an HTTP proxy, reads the rates
 * and the transaction date from fixed cells, and writes each currency pair into t_stamp_duty_rate.
 * The constructor reads the configuration file and opens the JDBC connection. run then fetches the
 * file with saveToFile. Only after a successful download does it call parseXlsFile, which fills
 * the transDate, unit and rate fields, and those fields go to dmlCurrencyRateForStampDuty once per
 * currency. The static log must be assigned before an instance is built, as main does.
 */
package com.gartalix.data;

import com.gartalix.util.LoggerFactory;
import com.gartalix.util.Util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class StampDutyRateForProd{
	
	/**
	 * Shared by every instance; main assigns it before constructing, because init logs through it
	 * when loading fails.
	 */
	private static Logger log;
	
	public static void main(String[] args) {
		// With no argument there is no configuration file to read, so it prints a prompt and exits
		// before anything else runs.
		if(args.length == 0){
         	System.out.println("please input the configuration file ");
         	return;
         }
		
		log = LoggerFactory.getLogger(StampDutyRateForProd.class);
		String configFile = args[0];
		StampDutyRateForProd rate = new StampDutyRateForProd(configFile);
		rate.run();
	}
	
	/**
	 * Filled by init from the configuration file; the keys read later are url, jdbcUrl, jdbcUser,
	 * jdbcPassword, proxyHost and proxyPort.
	 */
	Properties props = new Properties();
	String fileName = "";
	String url = "";
	
	/**
	 * Order matters: the driver class is loaded before DriverManager is asked for a connection,
	 * and props must be loaded before url is built. The url property must be present, as its value
	 * is used with no null check.
	 */
	public void init(String strConfig){
		
		loadDriver("oracle.jdbc.driver.OracleDriver");
		
		try (FileReader reader = new FileReader(strConfig)) {
			props.load(reader);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		}
		
		// file name is yyyyMMdd.xls, the "0000" in the url is replaced by the year
		String yyyymmdd = Util.getDateStringYYYYMMDD();
		String year = yyyymmdd.substring(0, 4);
		fileName = yyyymmdd + ".xls";
		
		url = props.getProperty("url").replaceAll("0000", year) + "/" + fileName;
		
		try{
			// A failed connection is only logged, and conn stays null.
			conn = DriverManager.getConnection(props.getProperty("jdbcUrl"), props.getProperty("jdbcUser"), props.getProperty("jdbcPassword"));
		  }catch(SQLException e){
		   e.printStackTrace();
		   log.error("get connection error");
		  }
	}
	
	/**
	 * Uses today's date, so the file fetched is the one named after the run day.
	 */
	public void run(){
		run(Util.getDateStringYYYYMMDD());
	}
	
	/**
	 * Instantiating the class lets the driver register itself with DriverManager; any failure is
	 * only logged and setup goes on.
	 */
	private void loadDriver(String driverName) {
		try {
			Class.forName(driverName).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			log.error("load driver error : " + driverName);
			log.error(e.getStackTrace().toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			log.error("load driver error : " + driverName);
			log.error(e.getStackTrace().toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			log.error("load driver error : " + driverName);
			log.error(e.getStackTrace().toString());
		}
	}
	
	/**
	 * fileDate must be yyyyMMdd. Its first four characters replace every "0000" in the url
	 * property, and the whole string names both the remote and the local file: a property ending
	 * in /0000 becomes .../yyyy/yyyyMMdd.xls. These values replace the ones init built.
	 */
	public void run(String fileDate){
		fileName = fileDate + ".xls";
		url = props.getProperty("url").replaceAll("0000", fileDate.substring(0, 4)) + "/" + fileName;		
		
		String strLog = "";
		
		//download the xls file from hkex website
        Boolean downloaded = saveToFile(url, fileName);
        
        // parse the xls file
        Boolean parsed = false;
        Boolean cnyWritten = false;
        Boolean usdWritten = false;
        
        if(downloaded){ //if downloaded
        	// Reads the file saved under fileName in the working directory and sets transDate and
        	// the four unit and rate fields passed just below.
        	parsed = parseXlsFile(fileName);
        	if(parsed){ //if file parsed
        		//write to the database
        		int rowCount = 0;
        		// A nonzero count of active rows after the write is taken as success for that
        		// currency.
        		rowCount = dmlCurrencyRateForStampDuty(conn, "CNY", "HKD", transDate, rmbUnit, rmbRate);
        		if(rowCount == 0) {
        			cnyWritten = false;
        		}else {
        			cnyWritten = true;
        		}
        		rowCount = dmlCurrencyRateForStampDuty(conn, "USD", "HKD", transDate, usdUnit, usdRate);
        		if(rowCount == 0) {
        			usdWritten = false;
        		}else {
        			usdWritten = true;
        		}
        	}else{
        		strLog = " parse xml file errors, please check log files"; 
        		log.error(strLog);
        	}
        }else{
        	//file not exists in website
        	strLog = fileName + " not exists in hkex website";
        	log.error(strLog);
        }
        
        int status = 0;
        // 1 needs all four steps to succeed. 2 can arise only from a failed download, since the
        // later flags then all stay false. Any partial result gives 0.
        if(downloaded && parsed && cnyWritten && usdWritten) status = 1;
        else if(!downloaded && !parsed && !cnyWritten && !usdWritten) status = 2;
        else status = 0;

	}
	
	/**
	 * All setup happens here through init, so a new instance already holds today's url and either
	 * an open connection or null.
	 */
	public StampDutyRateForProd(String strConfig){
		init(strConfig);
	}
	
	/**
	 * A missing or non-numeric proxyPort throws NumberFormatException, which is not caught here.
	 * Any status other than 200 counts as absent: a 200 writes the body and returns true.
	 */
	public Boolean saveToFile(String url, String fileName){
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		
		//openProxyConnection
		HttpClient client = new HttpClient();
		HostConfiguration hostConfig = new HostConfiguration();
		hostConfig.setProxy(props.getProperty("proxyHost"), Integer.valueOf(props.getProperty("proxyPort")));
		client.setHostConfiguration(hostConfig);
		HttpMethod method = new GetMethod(url);
		
		try {
			client.executeMethod(method);
			 if(method.getStatusCode() != 200) {
				 log.error("url not exists, url=" + url);
				 return false;
			 }
			 
			byte[] respond = method.getResponseBody();
			// The body is saved under fileName relative to the working directory, replacing any
			// file of that name.
			fos = new FileOutputStream(fileName);
		    fos.write(respond);
		    fos.close();
		    return true;
		}catch (HttpException e) {
			e.printStackTrace();
			log.error(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.toString());
		} finally {
			// Runs on every path, including the early return for a non-200 status, so the
			// connection is always released back to the client.
			method.releaseConnection();
		}

		return false;
	}
	
	HSSFWorkbook wb = null;
	HSSFSheet sheet = null;
	HSSFRow row = null;
	HSSFCell cell = null;
	
	/**
	 * Set by parseXlsFile and read by run; they hold whatever the most recent parse read.
	 */
	Date transDate;
	double rmbUnit;
	double usdUnit;
	double rmbRate;
	double usdRate;
	
	Connection conn = null;
	
	public String returnMessage;
	
	/**
	 * Reads the first sheet at fixed zero-based positions: row 4 column 1 is the transaction date,
	 * row 6 holds the CNY unit and rate in columns 1 and 2, and row 7 holds the USD ones. A
	 * missing row or cell throws NullPointerException, which is not caught here.
	 */
	public Boolean parseXlsFile(String fileName){
		try (FileInputStream in = new FileInputStream(fileName)) {
			wb = new HSSFWorkbook(in);
			sheet = wb.getSheetAt(0);
			
			transDate = sheet.getRow(4).getCell(1).getDateCellValue();
			rmbUnit = sheet.getRow(6).getCell(1).getNumericCellValue();
			rmbRate = sheet.getRow(6).getCell(2).getNumericCellValue();
			usdUnit = sheet.getRow(7).getCell(1).getNumericCellValue();
			usdRate = sheet.getRow(7).getCell(2).getNumericCellValue();
			
			System.out.println(transDate);
			System.out.println(rmbRate);
			System.out.println(usdRate);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error("not file found, file name is : " + fileName);
			log.error(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			log.error("read the file error, file name is : " + fileName);
			log.error(e.toString());
		}

		return false;
	}
	
	/**
	 * Replaces the active rate for one currency pair and date. Rows with status 1 are set to 0 and
	 * stamped with sysdate, a new row with status 1 is inserted, and then the active rows are
	 * counted. Under JDBC's default auto-commit each statement commits on its own. Returns that
	 * count, normally 1, or 0 on SQLException.
	 */
	public int dmlCurrencyRateForStampDuty(Connection connection, String from, String to, Date dt, double unit, double rate){
		try{
			String execSql = "update t_stamp_duty_rate set status = 0,  update_time = sysdate where from_currency = ? " 
							+ " and to_currency = ? and trans_date = ? and status = 1 ";
			PreparedStatement pst = connection.prepareStatement(execSql);
			pst.setString(1, from);
			pst.setString(2, to);
			// All three statements build the date the same way from dt's milliseconds, so they
			// match the same trans_date.
			pst.setDate(3, new java.sql.Date(dt.getTime()));

			pst.executeUpdate();
			pst.close();
			execSql = "insert into t_stamp_duty_rate(TRANS_DATE, FROM_CURRENCY, TO_CURRENCY," +
					"UNIT_OF_NO_HKD,HKD_EQUIVALENT,STATUS)" +
					"values (?, ?, ?, ?, ?, 1)";
			
		    pst = connection.prepareStatement(execSql);
			pst.setDate(1, new java.sql.Date(dt.getTime()));
			pst.setString(2, from);
			pst.setString(3, to);
			pst.setDouble(4, unit);
			pst.setDouble(5, rate);
			
			pst.executeUpdate();
			pst.close();
			execSql = "select count(*) from t_stamp_duty_rate where from_currency = ? " 
							+ " and to_currency = ? and trans_date = ? and status = 1 ";
			pst = connection.prepareStatement(execSql);
			pst.setString(1, from);
			pst.setString(2, to);
			pst.setDate(3, new java.sql.Date(dt.getTime()));
			ResultSet resultSet = pst.executeQuery();
			
			// count(*) always returns exactly one row, so the result of next() is not checked.
			resultSet.next();
			int rowCount = resultSet.getInt(1);
			resultSet.close();
			pst.close();
			return rowCount;
		}catch(SQLException e){
			e.printStackTrace();
			log.error("write to database error, currency : " + from + ", rate : ");
			log.error(e.toString());
		}
		return 0;
	}
	
}
