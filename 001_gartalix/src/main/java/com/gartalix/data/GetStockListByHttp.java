/*
 * Downloads a stock list over HTTP as XML, saves it to a dated file, loads every row into
 * T_ACTIVE_LIST_BH_TMP and then runs a cleaning procedure. main runs the fetch, the file write and
 * the load in that order and records the outcome in an activity row. The static logger is set in
 * the constructor, so main creates the instance before its first log call.
 */
package com.gartalix.data;

import com.gartalix.db.LogToDatabase;
import com.gartalix.util.Database;
import com.gartalix.util.LoggerFactory;
import com.gartalix.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class GetStockListByHttp {

	private static Logger log;

	/**
	 * Sets the shared static logger; main builds an instance first, which lets its own log call
	 * follow.
	 */
	public GetStockListByHttp() {
		log = LoggerFactory.getLogger(GetStockListByHttp.class);
	}

	/**
	 * Get stock list for B+H share though internal webservice. (XML format).
	 * 
	 * @param fields
	 * @return stock list data as XML.
	 */
	public String getStockList(String fields) {

		// The requested field list is appended to a prefix that already selects the stock list
		// data type and ends with output_fields=.
		String urlString = urlPrefix + fields;
		HttpClient client = new HttpClient();
		HttpMethod method = new GetMethod(urlString);

		try {
			client.executeMethod(method);
			return method.getResponseBodyAsString();
		} catch (HttpException e) {
			log.error(e.getStackTrace().toString());
		} catch (IOException e) {
			log.error(e.getStackTrace().toString());
		}
		// On an HTTP or I/O exception an empty string is returned, and main still writes it to the
		// file.
		return "";
	}

	/**
	 * insert stock list to database. and call stored procedure to clean data.
	 * 
	 * @param fileName
	 * @return true if all steps succeeded
	 */
	public Boolean writeToDatabaseAndCleanData(String fileName) {
		// The inserts are committed before the cleaning procedure is called, and the procedure's
		// work is committed separately, so an exception from the procedure leaves the inserted
		// rows in place.
		try {
			SAXReader reader = new SAXReader();
			// the file holds data fetched over http, so external entities are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			log.info("read xml file, file name is : " + fileName);
			Document doc = reader.read(new File(fileName));
			reader.setEncoding("GB2312");
			Element element = doc.getRootElement();
			List<Element> list = element.elements();
			Iterator<Element> it = list.iterator();
			Connection conn = Database.getInstance().getConnection();
			PreparedStatement psmt = null;
			conn.setAutoCommit(false);
			psmt = conn.prepareStatement(
					"insert into T_ACTIVE_LIST_BH_TMP values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate,null)");
			log.info("start to write data to database");
			while (it.hasNext()) {
				Element ele = it.next();
				for (int i = 0; i < stockListHeader.length; i++) {
					// Every attribute is bound as a string, with parameter i + 1 taking header i.
					// An absent attribute gives null from attributeValue and is inserted as NULL.
					psmt.setString(i + 1, ele.attributeValue(stockListHeader[i]));
				}
				psmt.execute();

			}
			psmt.close();
			conn.commit();
			log.info("end to write data to database");
			log.info("clean data : pkg_clean_b_data.p_clean_B_shares");
			CallableStatement cs = conn.prepareCall("{call pkg_clean_b_data.p_clean_B_shares}");
			cs.execute();
			conn.commit();
			cs.close();
			return true;
		} catch (SAXException e) {
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		} catch (DocumentException e) {
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		}

		return false;
	}

	public Boolean writeToFile(String fileName, String xmlData) {

		log.info("start to write file, file name is : " + fileName);
		File file = new File(fileName);
		FileWriter fw = null;
		try {
			fw = new FileWriter(file);
			// Prepends the GB2312 XML declaration so that the saved file parses as a full
			// document.
			fw.write(xmlPrefix + xmlData);
			fw.close();
			log.info("end to write file.");
			return true;
		} catch (IOException e) {
			log.error(e.getStackTrace().toString());
			return false;
		}
	}

	public static void main(String[] args) {
		GetStockListByHttp stockList = new GetStockListByHttp();
		log.info("start to get stock list for B+H though http service");

		// get data though http
		String fileName = "stocklist" + Util.getDateStringYYYYMMDD() + ".xml";
		LogToDatabase logDb = new LogToDatabase();
		Integer intStatus = 0;
		String errorLog = "";
		Integer intActivityID = logDb.logInsertToDatabase("GetStockListByHttp.java", 4, null, null, null, null);
		// outputFields is passed as the requested field list, and the same fields are read back
		// through stockListHeader, which also includes CICC_CODE.
		String stockData = stockList.getStockList(outputFields);
		Boolean blWrite = stockList.writeToFile(fileName, stockData);
		log.info("end to get stock list for B+H though http service");
		Boolean blClean = stockList.writeToDatabaseAndCleanData(fileName);

		// update activity data
		if (blWrite && blClean) {
			intStatus = 1;
		} else {
			if (!blWrite) {
				errorLog = " parseXsData error. " + errorLog;
			}
			if (!blClean) {
				errorLog = " writeToDatabaseAndCleanData error. " + errorLog;
			}
			intStatus = 0;
		}
		// Closes the activity row opened above with status 1 or 0 and any error text collected.
		logDb.logUpdateToDatabase(intActivityID, intStatus, "", errorLog);
	}

	private static String xmlPrefix = "<?xml version=\"1.0\" encoding=\"GB2312\"?> ";
	/**
	 * The base address comes from the data.server system property, or the built-in default,
	 * followed by the fixed query path.
	 */
	private static String urlPrefix = System.getProperty("data.server", "http://data-service.example:8008") + "/xml/common_xml.jsp?datatype=BHStockList&&output_fields=";
	private static String outputFields = "MARKET_CODE,TRADE_CODE,ENAME,ISIN,SEDOL,CRNCY,STAMP_DUTY_FLAG,CUSIP,LOT_SIZE,EXCHG_ID,CLOSE_PRICE,EQY_FLOAT,VOLUME_AVG_6M,VOLUME_AVG_30D,CAPITALIZATION,VALUE_DATE";
	/**
	 * The order here must match the column order of T_ACTIVE_LIST_BH_TMP, since the insert binds
	 * values by position.
	 */
	private String[] stockListHeader = { "CICC_CODE", "MARKET_CODE", "TRADE_CODE", "ENAME", "ISIN", "SEDOL", "CRNCY",
			"STAMP_DUTY_FLAG", "CUSIP", "LOT_SIZE", "EXCHG_ID", "CLOSE_PRICE", "EQY_FLOAT", "VOLUME_AVG_6M",
			"VOLUME_AVG_30D", "CAPITALIZATION", "VALUE_DATE" };

}
