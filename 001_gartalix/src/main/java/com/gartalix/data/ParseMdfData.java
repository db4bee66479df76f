/*
 * Reads a fixed-column market data text file, located by a directory and a yyyyMMdd date, and
 * loads it in two passes. The first pass copies each positive XM close price into a
 * comma-separated file, once per symbol, stamped with the previous trading day. The second pass
 * gathers XS instrument records into a map keyed by symbol, inserts them into a temp table in one
 * transaction, and then calls a stored cleanup procedure. main opens an activity row in a log
 * table and closes it with status 1 only when both of those steps return true. The constructor
 * sets the static logger, so it must run before any method that logs, and the stamp-duty path and
 * its lookup helper share three statement fields.
 */
package com.gartalix.data;

import com.gartalix.db.LogToDatabase;
import com.gartalix.sdo.MdfXsInstrumentSDO;
import com.gartalix.util.Database;
import com.gartalix.util.LoggerFactory;
import com.gartalix.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 将mdf数据中与复权价格相关数据放入到table中
 */
public class ParseMdfData {
	/**
	 * getFileName appends the date to this prefix, giving directory + separator + prefix +
	 * yyyyMMdd.
	 */
	static String FILE_PRE_FIX = "mdfmsg.dat.";
	static String File_DIRECTORY = "D:\\Personal\\java\\workspace\\npmaintain";
	private String fileDate;
	private String fileDirectory;
	/**
	 * Static, but assigned only in the constructor, so logging works only after an instance has
	 * been built.
	 */
	private static Logger log;	
	/**
	 * main appends the current date and ".txt" to this prefix; the name has no directory, so the
	 * file lands in the working directory, not in fileDirectory.
	 */
	static String PRE_CLOSE_PRICE = "HkexAdjustClosePrice";
	/**
	 * mdf等复权价格相关信息放入到表中
	 * @param args --- 0 dir, 1 date
	 */
	public static void main(String[] args) {		

		String fileDate = "";
		String fileDirectory = "";

		// No arguments uses the built-in directory and today's date, one sets the directory, two
		// set directory and date, and anything more prints usage and stops.
		switch(args.length) {
		case 0:
			fileDirectory = File_DIRECTORY;
			fileDate = getStringOfToday();
			break;
		case 1:
			fileDirectory = args[0];
			fileDate = getStringOfToday();
			break;
		case 2:
			fileDirectory = args[0];
			fileDate = args[1];
			break;
		default:
			System.out.println("java com.gartalix.data.ParseMdfData [arg1] [arg2]");
			System.out.println("\t\targ1 : mdf data file directory, default is /localData/raw/HK/mdf/log/TEXT");
			System.out.println("\t\targ2 : mdf data date, default is today, and format is yyyymmdd");
			return;
		}

		// Built before the first log call because the constructor is what assigns the static
		// logger.
		ParseMdfData parseMdf = new ParseMdfData(fileDirectory, fileDate);		

		log.info("file directory is "+fileDirectory);
		log.info("file file name is "+parseMdf.getFileName());

		/*
		 * 获取xm数据，得到最后收盘价格，写入到文件中
		 */
		try {
			// The name carries today's date from Util, while the rows inside are stamped with the
			// previous trading date from getPreTransDate.
			String preClosePriceFileName = PRE_CLOSE_PRICE + Util.getDateStringYYYYMMDD() + ".txt";
			log.info("start to parse and write xm data to :"+preClosePriceFileName);
			parseMdf.parseAndWriteXmData(parseMdf.getFileName(), preClosePriceFileName, parseMdf.getPreTransDate());
			log.info("end to parse and write xm data to :"+preClosePriceFileName);
		} catch (IOException e) {
			e.printStackTrace();
			log.error("parse and write xm data error, error message is :"+e.getMessage());
		}

		/*
		 * 记录到数据库中记录
		 */
		LogToDatabase logDb = new LogToDatabase();
		Integer intStatus=0;
		String errorLog="";		
		// Opens the activity row before the XS pass; the returned id is what logUpdateToDatabase
		// later marks with the final status and error text.
		Integer intActivityID = logDb.logInsertToDatabase("ParseMdfData.java", 4, null,null,null,null);


		try {
			Map<String, MdfXsInstrumentSDO> mapXs = new HashMap<String, MdfXsInstrumentSDO>();

			// The database step runs even when parsing returned false; with a missing file the map
			// is empty, so nothing is inserted but the cleanup procedure is still called.
			Boolean blParse = parseMdf.parseXsData(parseMdf.getFileName(),mapXs);	
			Boolean blClean = parseMdf.writeToDatabaseAndCleanData(mapXs);
			
			log.info("write data to database and clean data status : "+blClean.toString());

			if(blParse && blClean) {
				intStatus = 1;				
			}else {
				// Messages are prepended, so when both steps fail the text reads the clean error
				// first, then the parse error.
				if(!blParse) {
					errorLog = " parseXsData error. " + errorLog;
				}
				if(!blClean) {
					errorLog = " writeToDatabaseAndCleanData error. " + errorLog;
				}
				intStatus = 0;
			}
			
			log.info("end clean mdf xs instrument data.");
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.toString());			
			logDb.logUpdateToDatabase(intActivityID, intStatus,"", errorLog + e.toString());
			return;
		} 

		// This runs when no exception was caught above, so the row ends with this status and text.
		logDb.logUpdateToDatabase(intActivityID, intStatus,"", errorLog);
	}

	public ParseMdfData(String fileDirectory, String fileDate) {
		log = LoggerFactory.getLogger(ParseMdfData.class);
		this.fileDate = fileDate;
		this.fileDirectory=fileDirectory;		
	}
	
	/**
	 * 获取上一个交易日日期
	 */
	private String getPreTransDate() {
		String transDate = "";
		Date date = Database.getInstance().getPreTransDate(1, null);
		if(date == null) {
			transDate = "        ";
		}else {
			transDate = Util.getDateStringYYYYMMDD(date);
		}
		return transDate;
	}
	
	/**
	 * 处理XM记录，将大于0的收盘价按 日期,证券代码,价格 写入到文件中
	 * @param mdfFileName
	 * @param preClosePriceFileName
	 * @param preTransDate
	 * @return
	 * @throws IOException
	 */
	public Boolean parseAndWriteXmData(String mdfFileName, String preClosePriceFileName, String preTransDate) throws IOException {
		// The output file is deleted and recreated so each run starts empty; it is created before
		// the input is checked, so a missing input leaves an empty output file.
		File file = new File(mdfFileName);
		File preFile = new File(preClosePriceFileName);
		if(preFile.exists()) {
			preFile.delete();
		}
		if(!preFile.createNewFile()) {
			log.error("can't create file "+preClosePriceFileName);
			return false;
		}
		PrintWriter pw = new PrintWriter(preFile);
		
		HashMap<String, String> map = new HashMap<String, String>();
		if(file.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String strLine="";
			while((strLine=br.readLine()) != null) {
				// Every line must be at least 11 characters long: columns 9-10 hold the record
				// type, 12-16 the symbol and 18-25 the price.
				String type = strLine.substring(9, 11);
				if(type.equals("XM")) {
					String symbol = strLine.substring(12, 17);
					// Float.valueOf throws NumberFormatException on a blank or non-numeric price,
					// which is not caught here; zero or negative prices are skipped.
					String preClosePrice = strLine.substring(18, 26).trim();
					if(Float.valueOf(preClosePrice) > 0) {
						// The map acts as a set, so the first positive price per symbol wins. For
						// example, a trimmed price 12.34 for symbol S writes "D,S,12.34", where D
						// is preTransDate, and later S lines are only logged.
						if(!map.containsKey(symbol)) {
							map.put(symbol, symbol);
							pw.println(preTransDate+","+symbol+","+preClosePrice);
							pw.flush();
						}else {
							log.error("duplicate symbol "+symbol);
							log.error("                 "+strLine);
						}
					}
				}
			}
			br.close();
			pw.close();
			return true;
		}else {
			log.error("file "+mdfFileName+" is not exists.");
			pw.close();
			return false;
		}
	}

	/**
	 * 处理XS证券信息
	 * @param mdfFileName
	 * @param map
	 * @return
	 * @throws IOException
	 */
	public Boolean parseXsData(String mdfFileName, Map<String, MdfXsInstrumentSDO>map) throws IOException {
		File file = new File(mdfFileName);
		if(file.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String strLine="";
			while((strLine=br.readLine()) != null) {
				// The type is taken outside the try, so a line shorter than 11 characters still
				// ends the method with an exception, while any failure inside the try drops only
				// that one line.
				String type = strLine.substring(9, 11);
				
				try{
				if(type.equals("XS")) {									
					
					MdfXsInstrumentSDO xs = new MdfXsInstrumentSDO();
					// Fields sit in fixed columns with one separator character between them: date
					// 0-7, round lot 18-27, short name 29-43, currency 45-47, list and delist
					// dates 55-62 and 64-71.
					xs.setExDate(Util.getDateFromYYYYMMDD(strLine.substring(0, 8)));
					xs.setSymbol(strLine.substring(12, 17));
					xs.setRoundLot(Integer.valueOf(strLine.substring(18, 28).trim()));
					xs.setShortName(strLine.substring(29, 44).trim());
					xs.setCurrency(strLine.substring(45, 48).trim());
					xs.setTestFlag(strLine.substring(51, 52));
					xs.setListStatus(strLine.substring(53, 54));
					xs.setListDate(Util.getDateFromYYYYMMDD(strLine.substring(55, 63).trim()));
					xs.setDelistDate(Util.getDateFromYYYYMMDD(strLine.substring(64, 72).trim()));
					
					String isinTemp = strLine.substring(73, 85).trim();
					// An ISIN given as "NA" is stored as an empty string.
					if(isinTemp.equals("NA")) {
						xs.setIsin("");
					}else {
						xs.setIsin(isinTemp);
					}
					
		            xs.setStockType(strLine.substring(86, 90));
		            xs.setSuspendFlag(strLine.substring(91, 92));
		            xs.setDummyFlag(strLine.substring(93, 94));

		            //处理交易操作标签
		            String ssFlag = "";
		            String stampDutyFlag = "";
		            String ccassFlag = "";
		            String intradaySSFlag = "";
		            // Flag positions depend on stock type: EQTY reads columns 189-195 and WRNT,
		            // TRST or BOND read 95-101. Any other type keeps all four flags empty.
		            if(xs.getStockType().equals("EQTY")) {
		                ssFlag = strLine.substring(189, 190);
		                stampDutyFlag = strLine.substring(191, 192);
		                ccassFlag = strLine.substring(193, 194);
		                intradaySSFlag = strLine.substring(195, 196);
		            }
		            if((xs.getStockType().equals("WRNT")) || (xs.getStockType().equals("TRST")) || (xs.getStockType().equals("BOND"))) {
		                ssFlag = strLine.substring(95, 96);
		                stampDutyFlag = strLine.substring(97, 98);
		                ccassFlag = strLine.substring(99, 100);
		                intradaySSFlag = strLine.substring(101, 102);
		            }
		            
					xs.setShortSellFlag(ssFlag);
					xs.setStampDutyFlag(stampDutyFlag);
					xs.setCcassFlag(ccassFlag);
					xs.setIntradayShortSellFlag(intradaySSFlag);
					
		            if(xs.getStockType().equals("BWRT")) {
		            }
		            
					//如果包含不处理
					if(!map.containsKey(xs.getSymbol())) {						
						map.put(xs.getSymbol(), xs);
					}
				}
				
				if(type.equals("XL")) {
				}
				}catch(Exception e) {
					log.error(strLine);					
					e.printStackTrace();
					log.error(e.toString());
				}
			}
			// True whenever the file exists, even if every XS line failed to parse.
			return true;
		}else {
			log.error("file "+mdfFileName+" is not exists.");
			return false;
		}
	}

	/**
	 * 将数据写入到数据库中，先写入到tmp表中，然后调用清理数据的过程
	 * @param map
	 * @return
	 */
	public boolean writeToDatabaseAndCleanData(Map<String, MdfXsInstrumentSDO>map) {
		Connection conn = null;
		try {
			log.info("start to write data to database");
			conn = Database.getInstance().getConnection();
			// With autocommit off, all inserts are committed together below; an SQLException
			// before that commit returns false without committing.
			conn.setAutoCommit(false);
			// Sixteen placeholders come from the record plus EX_DATE as the seventeenth;
			// INSERT_TIME uses the database clock and BATCH_ID is left null.
			String sqlText = "insert into T_MDF_XS_INSTRUMENT_TMP " +
			"(SYMBOL, ROUNDLOT, SHORTNAME, CURRENCY, TESTFLAG, LISTSTATUS, LISTDATE, "+
			"DELISTDATE, ISIN, STOCKTYPE, SUSPENDFLAG, DUMMYFLAG, SHORTSELLFLAG, STAMPDUTYFLAG, " +
			"CCASSFLAG, INTRADAYSHORTSELLFLAG, INSERT_TIME, BATCH_ID, EX_DATE) " +
			" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate,null,?)";
			PreparedStatement psmt=null;
			psmt = conn.prepareStatement(sqlText);
			Iterator<Map.Entry<String,MdfXsInstrumentSDO>> it = map.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<String, MdfXsInstrumentSDO> entry = it.next();
				MdfXsInstrumentSDO xs = entry.getValue();
				psmt.setString(1, xs.getSymbol());				
				psmt.setInt(2, xs.getRoundLot());
				psmt.setString(3, xs.getShortName());
				psmt.setString(4, xs.getCurrency());
				psmt.setString(5, xs.getTestFlag());
				psmt.setString(6, xs.getListStatus());
				// An absent list or delist date is written as SQL NULL of type DATE.
				if(xs.getListDate() == null) {
					psmt.setNull(7, Types.DATE);
				}else {
					psmt.setDate(7, new java.sql.Date(xs.getListDate().getTime()));
				}
				if(xs.getDelistDate() == null) {
					psmt.setNull(8, Types.DATE);
				}else {
					psmt.setDate(8, new java.sql.Date(xs.getDelistDate().getTime()));
				}
				psmt.setString(9, xs.getIsin());
				psmt.setString(10, xs.getStockType());
				psmt.setString(11, xs.getSuspendFlag());
				psmt.setString(12, xs.getDummyFlag());
				psmt.setString(13, xs.getShortSellFlag());
				psmt.setString(14, xs.getStampDutyFlag());
				psmt.setString(15, xs.getCcassFlag());
				psmt.setString(16, xs.getIntradayShortSellFlag());				
				psmt.setDate(17, new java.sql.Date(xs.getExDate().getTime()));
				// Each record is sent with its own execute, one round trip per symbol.
				psmt.execute();
			}
			psmt.close();
			conn.commit();
			log.info("end to write data to database");
			
			/*
			 * 执行清理过程
			 */
			log.info("start to clean data : pkg_clean_mdf_data.p_clean_mdf_data");
			// Called after the commit so the procedure sees the inserted temp rows; this method
			// issues no commit after the call.
			CallableStatement cs = conn.prepareCall("{call pkg_clean_mdf_data.p_clean_mdf_data}");
			cs.execute();
			cs.close();
			log.info("end to clean data : pkg_clean_mdf_data.p_clean_mdf_data");
			return true;
		}catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getStackTrace().toString());			
			return false;
		}
	}

	/**
	 * 更新证券的印花税
	 * @param map
	 * @return
	 */
	public boolean updateSecurityStampDuty(Map<String, String> map) {
		Connection conn = null;
		try {
			// Loads the Oracle JDBC driver class by name before asking for a connection.
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			conn = Database.getInstance().getConnection();			
			conn.setAutoCommit(false);
			String symbol = ""; 
			String ciccId = "";
			Iterator<Map.Entry<String,String>> it = map.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				symbol = entry.getKey();
				String temp = entry.getValue();
				String stampDutyFlag = temp.substring(0, 1);
				String stockType = temp.substring(1);
				try {					
					ciccId = getCiccId(conn, symbol);
					// getCiccId gives null when the symbol matches no row or more than one row.
					if(ciccId == null || ciccId == "") {
						System.out.println("Symbol:"+symbol+"   "+stockType+"   "+" is not exists or more than one symbol for HKEX.");
					}else{						
						// Parameters 1-3 come before the literal 22 and 4-9 after it; 8 and 9 are
						// outputs holding the return code and message.
						cs = conn.prepareCall("call PKG_DATA.P_CORP_ACTION_ATTR_CHANGE2(?, ?, ?, 22, ?, ?, ?, ?, ?, ?)" );
						cs.setString(1, ciccId);
						cs.setString(2, getStringOfToday());// date
						cs.setNull(3, Types.VARCHAR);
						cs.setString(4, stampDutyFlag);//stamp duty
						cs.setNull(5, Types.VARCHAR);
						cs.setNull(6, Types.INTEGER);
						cs.setNull(7, Types.VARCHAR);
						cs.registerOutParameter(8, Types.INTEGER);
						cs.registerOutParameter(9, Types.VARCHAR);
						cs.execute();
						int returnCode = cs.getInt(8);
						String returnMessage = cs.getString(9);						
						if(returnCode != 1) {
							System.out.println("Symbol:"+symbol+" updates stamp duty error, error message is:"+returnMessage);
						}
						cs.close();						
					}
				} catch (SQLException e) {
					e.printStackTrace();
					cs.close();					
				}
			}

			if(conn!=null) {
				conn.commit();
				conn.close();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}	
		return false;
	}

	/**
	 * These fields are shared by updateSecurityStampDuty and getCiccId, and each call overwrites
	 * them.
	 */
	private CallableStatement cs = null;
	private PreparedStatement ps = null;
	private ResultSet rs = null;

	/**
	 * Counts active rows (status > 0) on exchange 1 for the symbol and returns the code only when
	 * exactly one row matches; two matches, no match or an SQLException all yield null.
	 */
	private String getCiccId(Connection conn, String symbol) {
		String ciccId = "";
		int rowCount = 0;
		try {
			ps = conn.prepareStatement("select cicc_code from t_security_master g where g.exchange_id = 1 and g.status > 0 and g.symbol = ?");
			ps.setString(1, symbol);
			rs = ps.executeQuery();
			while (rs.next()) {
				rowCount++;
				ciccId = rs.getString(1);
			}
			rs.close();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
				ps.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}

		if(rowCount == 1) {
			return ciccId;
		}else {
			return null;
		}
	}

	/**
	 * Checks the same path that the parse methods read.
	 */
	public boolean isExistsFile() {
		File file = new File(getFileName());
		return file.exists();
	}

	/**
	 * Formats the current local date as yyyyMMdd, using a new formatter on each call.
	 */
	public static String getStringOfToday() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		return sdf.format(cal.getTime());	
	}

	/**
	 * Builds the input path from the directory, a platform separator, the prefix and the date
	 * given to the constructor.
	 */
	public String getFileName() {
		return this.fileDirectory+File.separator+FILE_PRE_FIX+this.fileDate;
	}
}
