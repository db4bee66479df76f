/*
 * Exports two lists, stock data and stamp-duty-free codes, from pkg_hk_report stored procedures to
 * files in two directories given on the command line, then has the database mail each. main sets
 * the static directories, logger and yesterday. For each list it opens an activity row through
 * LogToDatabase, writes a spreadsheet with writeXlsStockList or writeXlsStampDutyList over the
 * shared Database connection, records the outcome and calls the matching mail procedure. Before
 * writing, an existing output file is renamed with yesterday's date. getStockList and
 * getStampDutyList follow the same steps on their own connection but write comma-separated text.
 */
package com.gartalix.data;

import com.gartalix.db.LogToDatabase;
import com.gartalix.util.Database;
import com.gartalix.util.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class StockListAndStampDutyFree {
	
	/**
	 * Reused by both xls writers; each call builds a fresh workbook, so these hold only the last
	 * list built.
	 */
	HSSFWorkbook wb = null;
	HSSFSheet sheet = null;
	HSSFRow row = null;
	HSSFCell cell = null;
	
	/**
	 * The report.url system property overrides the built-in JDBC URL; only getConnection uses
	 * these credentials.
	 */
	String url = System.getProperty("report.url", "jdbc:oracle:thin:@192.168.193.133:1521:emrep");
	String message = "";
	String dbusername = "gsmmodem";
	String dbpassword = "CHANGE_ME";
	Statement s;
	Connection con = null;
	static Logger logger;
	
	/**
	 * Set from main's arguments; every method that writes a file needs them assigned first.
	 */
	static String desStockDataFileDirectory;
	static String desStampDutyFileDirectory;
	String desStockDataFileName = "Stock_data.xls";
	String desStampDutyFileName = "StampFree.xls";
	String desStockDataFileNameNoSuffix = "Stock_data";
	String desStampDutyFileNameNoSuffix = "StampFree";
	
	String[] stockHeader = {"Ticker","Bloomberg_stock_code","TICKER_AND_EXCH_CODE","NAME","SHORT_NAME","ID_ISIN","ID_SEDOL1"};
	String[] stampDutyHeader = {"code"};
	
	/**
	 * Result set column names, read in order; they line up index by index with the header arrays
	 * used for the text export.
	 */
	String[] stockColumns = {"ticker","bloomberg_stock_code","ticker_and_exch_code","name","short_name","id_isin","id_sedol1"};
	String[] stampDutyColumns = {"ticker"};
	
	/**
	 * yyyyMMdd string set in main and appended to archived file names.
	 */
	static String yesterday = "";
	String seperator ;
	
	public StockListAndStampDutyFree(){
		seperator = File.separator; 
	}
	
	/**
	 * Turns auto-commit off. On any failure con keeps its previous value, which is null on first
	 * use, and the error text goes into message.
	 */
	private void getConnection(){
		try{
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			con = DriverManager.getConnection(url, dbusername, dbpassword);
			con.setAutoCommit(false);
		}catch(Exception e){
			message = "connection error= " + e.getMessage();
			e.printStackTrace();
		}
	}
	
	/**
	 * The procedure gets a null date and returns a cursor, a status and a message; a file is
	 * written only when the status is 1. Returns the procedure's message for any other status, a
	 * success text after writing, or the exception message on failure.
	 */
	public String getStockList() throws SQLException, IOException{
		
		getConnection();
		
		if(con == null){
			logger.debug(" connection is null ");
			return "connection is null";		
		}
		
		try{
			String execSql = " {call pkg_hk_report.p_get_stock_list(:1,:2,:3,:4)}";
			CallableStatement cstmt = con.prepareCall(execSql);
			cstmt.setDate(1, null);
			cstmt.registerOutParameter(2, OracleTypes.CURSOR);
			cstmt.registerOutParameter(3, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
			cstmt.execute();
			int status = cstmt.getInt(3);
			String returnMessage = cstmt.getString(4);
			
			if(status == 1){
				ResultSet rs = (ResultSet)cstmt.getObject(2);
				logger.debug(seperator);
				File desFile = new File(desStockDataFileDirectory + seperator+ desStockDataFileName);
				// The old file is first renamed to Stock_data_<yesterday>.csv. If the rename
				// fails, the write below overwrites it.
				if(desFile.exists()){
					desFile.renameTo(new File(desStockDataFileDirectory + seperator 
							+ desStockDataFileNameNoSuffix + "_"+ yesterday + ".csv"));
				}
				// The text goes to the path named by desStockDataFileName, which ends in .xls,
				// though its content is comma-separated lines.
				writeFile(rs, desStockDataFileDirectory + seperator + desStockDataFileName, stockHeader, stockColumns);
				returnMessage = "writing stock list file success";
			}
			return returnMessage;
		}catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	/**
	 * Same steps as getStockList, using the stamp duty procedure, one column and a
	 * StampFree_<yesterday>.csv archive name.
	 */
	public String getStampDutyList(){
		
		getConnection();
		
		if(con == null){
			return "connection is null";		
		}
		
		try{
			String execSql = " {call pkg_hk_report.p_get_stamp_duty_list(:1,:2,:3,:4)}";
			CallableStatement cstmt = con.prepareCall(execSql);
			cstmt.setDate(1, null);
			cstmt.registerOutParameter(2, OracleTypes.CURSOR);
			cstmt.registerOutParameter(3, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
			cstmt.execute();
			int status = cstmt.getInt(3);
			String returnMessage = cstmt.getString(4);
			
			if(status == 1){
				ResultSet rs = (ResultSet)cstmt.getObject(2);
				File desFile = new File(desStampDutyFileDirectory + seperator + desStampDutyFileName);
				if(desFile.exists()){
					desFile.renameTo(new File(desStampDutyFileDirectory + seperator 
							+ desStampDutyFileNameNoSuffix + "_" + yesterday +".csv"));
				}
				writeFile(rs, desStampDutyFileDirectory + seperator + desStampDutyFileName, stampDutyHeader, stampDutyColumns);
				returnMessage = "writing Stampduty file success";
			}
			return returnMessage;
		}catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	/**
	 * Writes the header line, then one line for each remaining row of rs, then flushes.
	 */
	public void writeFile(ResultSet rs,String path, String[] header, String[] column) throws SQLException, FileNotFoundException{
		FileOutputStream fout = new FileOutputStream(path);
		PrintWriter pw = new PrintWriter(fout);
		writeHeader(pw, header);
		pw.println();
		while(rs.next()){
			writeLine(rs, pw, column);
			pw.println();
		}
		pw.flush();
	}
	
	/**
	 * Puts a comma before every name except the first. {"code"} gives just code, and the seven
	 * stock names give six commas. An empty array throws ArrayIndexOutOfBoundsException.
	 */
	public void writeHeader(PrintWriter pw,String[] header){
		writeCellContent(header[0], pw);
		for(int i=1; i< header.length; i++){
			writeSeperator(pw);
			writeCellContent(header[i], pw);
		}
	}
	
	public void writeSeperator(PrintWriter pw){
		writeCellContent(",", pw);
	}
	
	/**
	 * Reads each column by name from the current row; PrintWriter prints a SQL null as the text
	 * null.
	 */
	public void writeLine(ResultSet rs, PrintWriter pw, String[] column) throws SQLException{
		writeCellContent(rs.getString(column[0]), pw);
		for(int i=1; i< column.length; i++){
			writeSeperator(pw);
			writeCellContent(rs.getString(column[i]), pw);
		}
	}
	
	public void writeCellContent(String msg,PrintWriter pw){
		pw.print(msg);
	}
	
	/**
	 * Calendar.add carries across month and year ends, so on the first of a month this gives the
	 * last day of the month before.
	 */
	public String getYesterdayDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}
	
	public static void main(String[] args) {
		// Needs two arguments, the stock directory first; with fewer,
		// ArrayIndexOutOfBoundsException is thrown before the logger is set.
		desStockDataFileDirectory = args[0];
		desStampDutyFileDirectory = args[1];
		// Must come before any logging call, since logger is static and unset until here.
		logger = LoggerFactory.getLogger(StockListAndStampDutyFree.class);
		
		StockListAndStampDutyFree hkreport = new StockListAndStampDutyFree();
		yesterday = hkreport.getYesterdayDate();
		if(yesterday.equals("")){
			logger.debug("get yesterday failed");
			return;
		}
    
		try{
			 logger.debug("get yesterday success "+yesterday);
			LogToDatabase logDb = new LogToDatabase();
            Integer intActivityID = 0;
			// writing stock list to file
			intActivityID = logDb.logInsertToDatabase("StockListAndStampDutyFree.java_writeXlsStockList", 4, null, null, null, null);
			Boolean iswriteStockList = hkreport.writeXlsStockList();
			if(iswriteStockList){
		        logDb.logUpdateToDatabase(intActivityID, 1, null, null);	        	             
		    }else{
		        logDb.logUpdateToDatabase(intActivityID, 0, null, null);
		    }
			logger.info("write stock list to xls " + iswriteStockList.toString());
			// The mail procedure is called whatever the write result was.
			hkreport.sendMailStockList();
			
			// writing stamp duty list to file
			intActivityID = logDb.logInsertToDatabase("StockListAndStampDutyFree.java_writeXlsStampDutyList", 4, null, null, null, null);
			Boolean iswriteStampDutyList = hkreport.writeXlsStampDutyList();
			if(iswriteStampDutyList){
		        logDb.logUpdateToDatabase(intActivityID, 1, null, null);	        	             
		    }else{
		        logDb.logUpdateToDatabase(intActivityID, 0, null, null);
		    }
			logger.info("write stamp duty list to xls " + iswriteStampDutyList.toString());
			hkreport.sendMailStampDutyList();
		}catch(Exception e){
			// An exception anywhere in the stock list step skips the whole stamp duty step.
			logger.info(e.toString());
		}
	}
	
	/**
	 * Unlike getStockList, this writes no header row, so row 0 holds the first record. Returns
	 * true once the file is written, and false when the connection is null, the procedure status
	 * is not 1 or anything throws.
	 */
	public Boolean writeXlsStockList() throws SQLException, IOException{
		
		Connection conn = Database.getInstance().getConnection();

		if(conn == null){
			logger.error(" connection is null ");
			return false;
		}
		
		try{
			logger.info("start to get stock list");
			String execSql = " {call pkg_hk_report.p_get_stock_list(:1,:2,:3,:4)}";
			CallableStatement cstmt = conn.prepareCall(execSql);
			cstmt.setDate(1, null);
			cstmt.registerOutParameter(2, OracleTypes.CURSOR);
			cstmt.registerOutParameter(3, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
			cstmt.execute();
			int status = cstmt.getInt(3);
			String returnMessage = cstmt.getString(4);
			
			if(status == 1){
				ResultSet rs = (ResultSet)cstmt.getObject(2);
				logger.info("end to get stock list");
				logger.debug(seperator);
				File desFile = new File(desStockDataFileDirectory + seperator+ desStockDataFileName);
				// The previous file is archived as Stock_data_<yesterday>.xls; if the rename
				// fails, the new workbook overwrites it.
				if(desFile.exists()){
					desFile.renameTo(new File(desStockDataFileDirectory + seperator 
							+ desStockDataFileNameNoSuffix + "_"+ yesterday + ".xls"));
				}
				logger.info("start to write stock list");
				
				wb = new HSSFWorkbook();
				sheet = wb.createSheet("sheet1");
				
				int rowIndex = 0;
				int columnIndex = 0;
				while(rs.next()){
					row = sheet.createRow(rowIndex++);
					for(columnIndex = 0;columnIndex < stockColumns.length; columnIndex++){
						cell = row.createCell(columnIndex);
						// Double quotes are stripped from each value. A null column gives a blank
						// cell.
						String value = rs.getString(stockColumns[columnIndex]);
						cell.setCellValue(value == null ? null : value.replace("\"", ""));
					}
				}
				// desFile still names Stock_data.xls after the rename, because renameTo leaves the
				// File object's path unchanged.
				try (FileOutputStream fos = new FileOutputStream(desFile)) {
					wb.write(fos);
				}
				logger.info("end to write stock list");
				rs.close();
				cstmt.close();
				return true;
			}
			logger.error("get stock list error");
			logger.error(returnMessage);
			return false;
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Same flow as writeXlsStockList, using the stamp duty procedure and its single ticker column,
	 * and archiving to StampFree_<yesterday>.xls.
	 */
	public Boolean writeXlsStampDutyList(){
			
			Connection conn = Database.getInstance().getConnection();
			if(conn == null){
				logger.error("connection is null");
				return false;
			}
			
			try{
				logger.info("start to get stamp duty list");
				String execSql = " {call pkg_hk_report.p_get_stamp_duty_list(:1,:2,:3,:4)}";
				CallableStatement cstmt = conn.prepareCall(execSql);
				cstmt.setDate(1, null);
				cstmt.registerOutParameter(2, OracleTypes.CURSOR);
				cstmt.registerOutParameter(3, java.sql.Types.INTEGER);
				cstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
				cstmt.execute();
				int status = cstmt.getInt(3);
				String returnMessage = cstmt.getString(4);
				
				if(status == 1){
					ResultSet rs = (ResultSet)cstmt.getObject(2);
					logger.info("end to get stamp duty list");
					File desFile = new File(desStampDutyFileDirectory + seperator + desStampDutyFileName);
					if(desFile.exists()){
						desFile.renameTo(new File(desStampDutyFileDirectory + seperator 
								+ desStampDutyFileNameNoSuffix + "_" + yesterday +".xls"));
					}
					logger.info("start to write stamp duty");
					wb = new HSSFWorkbook();
					sheet = wb.createSheet("sheet1");
					
					int rowIndex = 0;
					int columnIndex = 0;
					while(rs.next()){
						row = sheet.createRow(rowIndex++);
						for(columnIndex = 0;columnIndex < stampDutyColumns.length; columnIndex++){
							cell = row.createCell(columnIndex);
							String value = rs.getString(stampDutyColumns[columnIndex]);
							cell.setCellValue(value == null ? null : value.replace("\"", ""));
						}
					}
					try (FileOutputStream fos = new FileOutputStream(desFile)) {
						wb.write(fos);
					}
					logger.info("end to write stamp duty");
					rs.close();
					cstmt.close();
					return true;
				}
				logger.error("get stamp duty list error");
				logger.error(returnMessage);
				return false;
			}catch(Exception e){
				e.printStackTrace();
				logger.error(e.getMessage());
				return false;
				
			}
	}
	
	
	/**
	 * Runs the stock list mail procedure on the shared connection. An SQLException is logged and
	 * not rethrown, so main goes on to the next step.
	 */
	public void sendMailStockList(){
		Connection conn = Database.getInstance().getConnection();
		try {
			CallableStatement cs = conn.prepareCall("{ call pkg_hk_report.p_stock_list_send_mail(:1, :2)}");
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.registerOutParameter(2, java.sql.Types.VARCHAR);
			cs.execute();
			cs.close();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Same as sendMailStockList, using the stamp duty mail procedure.
	 */
	public void sendMailStampDutyList(){
		Connection conn = Database.getInstance().getConnection();
		try {
			CallableStatement cs = conn.prepareCall("{ call pkg_hk_report.p_stamp_duty_list_send_mail(:1, :2)}");
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.registerOutParameter(2, java.sql.Types.VARCHAR);
			cs.execute();
			cs.close();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}
}
