/*
 * Downloads a dated .xls of exchange rates through an HTTP proxy and reads the CNY and USD unit
 * and HKD-equivalent figures from fixed cells. Each currency is stored in t_stamp_duty_rate as a
 * new active row for the sheet's date, after any older active row is retired. The constructor
 * loads properties and opens the JDBC connection. run(fileDate) then chains saveToFile,
 * parseXlsFile and dmlCurrencyRateForStampDuty, and the parsed values pass between them through
 * instance fields rather than return values. Failed steps trigger an SMS through SendMessage, and
 * each run is recorded through LogToDatabase: inserted when it starts, then updated with a final
 * status.
 */
package com.gartalix.data;

import com.gartalix.db.LogToDatabase;
import com.gartalix.util.Database;
import com.gartalix.util.LoggerFactory;
import com.gartalix.util.Util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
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

public class CopyOfExchangeRateForStampDutyCalculationOfHkex {
	private static Logger log;
	public static void main(String[] args){
		log = LoggerFactory.getLogger(CopyOfExchangeRateForStampDutyCalculationOfHkex.class);
		// args[0] is the properties file path, used as given.
		String configPath = args[0];
		CopyOfExchangeRateForStampDutyCalculationOfHkex exchangeRate = new CopyOfExchangeRateForStampDutyCalculationOfHkex(configPath);
		exchangeRate.run();
	}
	//load proeprties
	Properties properties = new Properties();
	/**
	 * Set from today in init, then overwritten by run(fileDate); the download is saved under this
	 * name in the working directory.
	 */
	String fileName = "";//YYYYMMDD.xls
	String url = "";
	
	public void init(String strConfig){
		try (FileReader reader = new FileReader(strConfig)) {
			properties.load(reader);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String yyyymmdd = Util.getDateStringYYYYMMDD();
		String year = yyyymmdd.substring(0,4);
		fileName = yyyymmdd+".xls";
		// replaceAll treats "0000" as a regex and replaces every occurrence with the year, so a
		// url property ending in /0000 becomes .../YYYY/YYYYMMDD.xls.
		url = properties.getProperty("url").replaceAll("0000",year)+"/"+ fileName;

		// One connection per instance, shared by both currency writes in run.
		conn = Database.getInstance().getConnection(
				properties.getProperty("driverClass"), 
				properties.getProperty("jdbcUrl"),
				properties.getProperty("jdbcUser"), 
				properties.getProperty("jdbcPassword"));		
	}
	//get message using properties, run program and manage sms and log.
	public void run(){	
		run(Util.getDateStringYYYYMMDD());

	}
	/**
	 * fileDate is expected as YYYYMMDD: its first four characters become the year in the url, and
	 * a shorter string throws StringIndexOutOfBoundsException.
	 */
	public void run(String fileDate){
		
		String user = properties.getProperty("jdbcUser");
		// jdbcUser must be set, since toUpperCase is called on it; e.g. program "P" and user "abc"
		// give "P_ABC".
		String program = properties.getProperty("program")+"_"+user.toUpperCase();
		//log the run begin to database
		LogToDatabase logDb = new LogToDatabase();
		int activityID;
		// The returned id is kept so that logUpdateToDatabase updates this same activity record at
		// the end.
		activityID = logDb.logInsertToDatabase(program, 4, url, "", "", 0);	//0->parsing run
		fileName = fileDate+".xls";
		String year = fileDate.substring(0,4);
		url = properties.getProperty("url").replaceAll("0000",year)+"/"+ fileName;
		
		SendMessage sms = new SendMessage();
		String strLog = "";
		String role  = "";
		role = properties.getProperty("sms_role");
		//save data from url to a file .xls
		Boolean fileSaved = saveToFile(url, fileName);
		Boolean parsed = false;
		Boolean cnyInserted = false;
		Boolean usdInserted = false;
		int 		rowCount = 0;
		if(fileSaved){
			//parse the file and insert or update data into database
			parsed = parseXlsFile(fileName);
			//insert, only from a parsed file; otherwise the count is 0
			rowCount = parsed ? dmlCurrencyRateForStampDuty(conn, "CNY", "HKD", transDate, rmbUnit, rmbRate) : 0;
			// A count of 0 means no active row exists, and an SMS is sent.
			if(rowCount == 0){
				//send fail message for CNY
				sms.Run(role, user + "_stampduty_CNY_" +rowCount,
						"BOTH");
				cnyInserted = false;
			}else{
				cnyInserted = true;
			}
			//insert
			rowCount = parsed ? dmlCurrencyRateForStampDuty(conn, "USD", "HKD", transDate, usdUnit, usdRate) : 0;
			// USD is attempted whatever the CNY result, so one currency can succeed alone; each
			// failure text ends in the count, which is always 0 here, e.g. user +
			// "_stampduty_USD_0".
			if(rowCount == 0){
				//send fail message for USD
				sms.Run(role, user + "_stampduty_USD_" +rowCount,
						"BOTH");
				usdInserted = false;
			}else{
				usdInserted = true;
			}
		}else{
			//just log , no run
			strLog = fileName+ " not exists in hkex website";
			// The same text becomes the SMS body, sent with the two-argument Run, and is later
			// stored with the run status.
			log.error(strLog);
			//send a message no file.
			sms.Run(role, strLog);
		}
		//check the run 
		int status = 0;
		// 1 only when every step succeeded. A failed save leaves every later flag false, so 2
		// means the download failed. Any partial result, such as a parse failure or one currency
		// with count 0, gives 0; strLog stays empty except in the download-failure case.
		if(fileSaved && parsed && cnyInserted && usdInserted)
			status = 1;
		else//fail
			if(!fileSaved && !parsed && !cnyInserted && !usdInserted)
				status = 2;
			else
				status = 0;

		//log to the database the run information
		logDb.logUpdateToDatabase(activityID, status, "",strLog);
		
		
	}

	public CopyOfExchangeRateForStampDutyCalculationOfHkex(String strConfig){
		//load properties
		init(strConfig);
	}

	/**
	 * Any status other than 200 counts as missing. The body of a 200 is written to the file and
	 * true is returned. proxyPort must be an integer string, or Integer.valueOf throws outside the try.
	 */
	public Boolean saveToFile(String url,String fileName){
		BufferedInputStream bis = null;
		FileOutputStream  fos = null;
		//HttpClient objects
		HttpClient client= new HttpClient();
		HostConfiguration hostConfig = new HostConfiguration();
		// Every request goes through the proxy named in the properties.
		hostConfig.setProxy(
				properties.getProperty("proxyHost"), 
				Integer.valueOf(properties.getProperty("proxyPort")));
		client.setHostConfiguration(hostConfig);
		HttpMethod method=new GetMethod(url);

		try {
			// Transport errors end up in the catch blocks below and give false; otherwise the
			// status code decides.
			client.executeMethod(method);
			if(method.getStatusCode() != 200){
				 log.error("url not exists, url="+url);
				return false;
			}
			// The whole response body is held in memory and written in one call, replacing any
			// file of the same name.
			byte[] respond= method.getResponseBody();
			 fos= new FileOutputStream(fileName);
			 fos.write(respond);
			 fos.close();
			return true;
		} catch (HttpException e) {
			e.printStackTrace();
			log.error(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.toString());
		} finally {
			// Runs on every path, including the early non-200 return, so the connection is
			// released each time.
			method.releaseConnection();
		}
		return false;
	}

	// add for parse xls file
	HSSFWorkbook wb = null;
	HSSFSheet sheet = null;
	HSSFRow row = null;
	HSSFCell cell = null;
	/**
	 * Set by parseXlsFile and read by run for dmlCurrencyRateForStampDuty; meaningful only after a
	 * parse that returned true.
	 */
	Date transDate;
	double rmbUnit ;	//CNY
	double usdUnit ;	//USD
	double rmbRate ;	//CNY
	double usdRate  ;	//USD
	Connection conn = null;
	public String returnMessage;

	/**
	 * Reads fixed zero-based cells of the first sheet: row 4, column 1 holds the date, and rows 6
	 * and 7 hold CNY and USD, with the unit in column 1 and the HKD equivalent in column 2. A
	 * missing row or cell makes getRow or getCell return null, and the NullPointerException is not
	 * caught here.
	 */
	public Boolean parseXlsFile(String fileName){
		try (FileInputStream in = new FileInputStream(fileName)) {
			wb = new HSSFWorkbook(in);
			//使用第一个sheet表：getSheet(0)
			sheet = wb.getSheetAt(0);
			transDate = sheet.getRow(4).getCell(1).getDateCellValue();
			rmbUnit = sheet.getRow(6).getCell(1).getNumericCellValue();
			rmbRate =  sheet.getRow(6).getCell(2).getNumericCellValue();
			usdUnit = sheet.getRow(7).getCell(1).getNumericCellValue();
			usdRate =  sheet.getRow(7).getCell(2).getNumericCellValue();
			System.out.println(transDate);
			System.out.println(rmbRate);
			System.out.println(usdRate);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.toString());
		}
		return false;
	}

	/**
	 * Sets any active (status 1) row for the pair and date to status 0, inserts the new figures as
	 * status 1, then returns the number of status-1 rows for that pair and date. A rerun for the
	 * same date therefore leaves the earlier row at status 0 and adds one new active row.
	 */
	public int dmlCurrencyRateForStampDuty(Connection connection,String from, String to, Date dt, double unit, double rate){
		try{
			String execSql = "update t_stamp_duty_rate set status = 0,  update_time = sysdate "+
			" where from_currency = ?  and to_currency = ? and trans_date = ? and status = 1 ";
			PreparedStatement pst = connection.prepareStatement(execSql);
			pst.setString(1, from);
			pst.setString(2, to);
			// dt must be non-null; run passes transDate only after a successful parse.
			pst.setDate(3, new java.sql.Date(dt.getTime()));
			pst.executeUpdate();
			pst.close();
			execSql = "insert into t_stamp_duty_rate(TRANS_DATE, FROM_CURRENCY, TO_CURRENCY," +
					"UNIT_OF_NO_HKD,HKD_EQUIVALENT,STATUS)"+
					"values (?, ?, ?, ?, ?, 1)";
			pst = connection.prepareStatement(execSql);
			pst.setDate(1, new java.sql.Date(dt.getTime()));
			pst.setString(2, from);
			pst.setString(3, to);
			pst.setDouble(4, unit);
			pst.setDouble(5, rate);
			pst.executeUpdate();
			pst.close();
			
			//check latest status from database Checkstatus
			execSql = "select count(*) from t_stamp_duty_rate "+
			" where from_currency = ?  and to_currency = ? and trans_date = ? and status = 1 ";
			pst = connection.prepareStatement(execSql);
			pst.setString(1, from);
			pst.setString(2, to);
			pst.setDate(3, new java.sql.Date(dt.getTime()));
			ResultSet rs = pst.executeQuery();
			// count(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			int rowCount = rs.getInt(1);	
			rs.close();
			pst.close();
			return rowCount;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			// run treats 0 as failure, so an SQL error also triggers the SMS for that currency.
			return 0;
		}
	}


}
