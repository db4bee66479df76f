/*
 * Fetches the previous day's exchange rates for a fixed list of currency codes from an HTTP XML
 * service, saves the response to a dated XML file, then parses that file and passes each row to a
 * stored procedure. main runs the steps in order: build the URL, record an activity row, fetch,
 * write the file, load the database, and record a final status. The static rowCount is shared
 * state: writeToDatabase increments it, and main resets it and reports it. The static logger is
 * assigned by the constructor, so an instance must exist before any method logs.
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
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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

/***
 * 
 * Get currency rate from internal webservice. and save the data to database
 * Usage: main function
 * 
 */
public class GetCurrencyRateByHttp {
	
	/**
	 * Assigns the shared static logger, which every other method, main included, relies on being
	 * set here first.
	 */
	public GetCurrencyRateByHttp()
	{
		log = LoggerFactory.getLogger(GetCurrencyRateByHttp.class);
	}
	/***
	 * Get Currency rate data though http.
	 * 
	 * @param url
	 * @return currency rate data which merged to string.
	 */
	public String getCurrencyRate( String url )
	{
		HttpClient client = new HttpClient();
		HttpMethod method = new GetMethod(url);		
		
		try
		{
			client.executeMethod(method);	
			return method.getResponseBodyAsString();
		}
		catch (HttpException e)
		{
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		}
		// On either exception the empty string is returned, and main still passes it on to
		// writeToFile.
		return "";
	}
	
	/***
	 * Write currency rate data to specific file 
	 * 
	 * @param fileName
	 * @param xmlData
	 */
	public Boolean writeToFile(String fileName, String xmlData)
	{
		
		log.info("start to write file, file name is : " + fileName);
		File file = new File(fileName);
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(file);
			// The GB2312 XML declaration is prepended to the raw body so that the file on disk is
			// a full XML document for writeToDatabase to parse.
			fw.write(xmlPrefix+xmlData);
			fw.close();
			log.info("end to write file.");
			return true;
		}
		catch ( IOException e )
		{
			log.error(e.getStackTrace().toString());
			return false;
		}
	}
	
	public Boolean writeToDatabase(String fileName)
	{
		try
		{
			// Reads the file written by writeToFile and calls the rate procedure once for each
			// child element of the root. A parse, date or SQL exception is logged and gives false,
			// while a row the procedure rejects is only logged and skipped.
			SAXReader reader = new SAXReader();
			// the file holds data fetched over http, so external entities are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			log.info("read xml file, file name is : " + fileName);
			Document doc = reader.read( new File(fileName) );
			reader.setEncoding("GB2312");
			Element element = doc.getRootElement();
			List<Element> list =  element.elements();
			Iterator<Element> it = list.iterator();
			Connection conn = Database.getInstance().getConnection();
			// Takes eleven positional parameters: four code strings, three prices, the trade date,
			// a fixed flag, and two outputs, a return code and a message.
			CallableStatement cst = conn.prepareCall("{ call pkg_data.P_INPUT_RATE(:1, :2, :3, :4, :5, :6, :7, :8, :9, :10, :11)}" );
			// With auto-commit off, the rows become permanent only at the single commit after the
			// loop.
			conn.setAutoCommit(false);
			log.info("start to write data to database");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			while ( it.hasNext() )
			{
				Element ele = it.next();
				
				String fromCiccCode = "USD";
				String fromCurrency = "USD";
				String toCiccCode = ele.attributeValue("CICC_CODE");
				// The target currency drops the " Curncy" suffix, so "JPY Curncy" becomes "JPY",
				// while the full code goes in parameter 3; the source side is always USD.
				String toCurrency = ele.attributeValue("CICC_CODE").replace(" Curncy", "");
				String pxLast = ele.attributeValue("PX_LAST");
				String pxBid = ele.attributeValue("PX_BID");
				String pxAsk = ele.attributeValue("PX_ASK");
				Date transDate = sdf.parse(ele.attributeValue("value_date"));
				
				
				cst.setString(1, fromCiccCode);
				cst.setString(2, fromCurrency);
				cst.setString(3, toCiccCode);
				cst.setString(4, toCurrency);
				// The service marks a missing price as "#N/A", which is bound as SQL NULL; any
				// other value must parse as a float.
				if ( pxLast.equalsIgnoreCase("#N/A") )
				{
					cst.setNull(5, java.sql.Types.FLOAT);
				}
				else
				{
					cst.setFloat(5, Float.valueOf(pxLast));
				}
				if ( pxBid.equalsIgnoreCase("#N/A") )
				{
					cst.setNull(6, java.sql.Types.FLOAT);
				}
				else
				{
					cst.setFloat(6, Float.valueOf(pxBid));
				}
				if ( pxAsk.equalsIgnoreCase("#N/A") )
				{
					cst.setNull(7, java.sql.Types.FLOAT);
				}
				else
				{
					cst.setFloat(7, Float.valueOf(pxAsk));
				}
				cst.setDate(8, new java.sql.Date(transDate.getTime()));
				cst.setInt(9, 1);
				cst.registerOutParameter(10, java.sql.Types.INTEGER);
				cst.registerOutParameter(11, java.sql.Types.VARCHAR);
				cst.execute();
				int returnCode = cst.getInt(10);
				String returnMessage = cst.getString(11); 
				// A return code of 0 is treated as a rejected row and logged with its message; any
				// other code counts as a stored row in rowCount.
				if ( returnCode == 0 )
				{
					log.error("currency: "+toCurrency+", transDate: "+sdf.format(transDate)+", closePrice: "+pxLast);
					log.error(returnMessage);
				}
				else
				{
					rowCount++;
				}
				
			}
			conn.commit();
			cst.close();
			log.info("end to write data to database");
			return true;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			log.error(e.getStackTrace().toString());
		}
		
		return false;
	}
	
	/**
	 * Counts the rows the procedure accepted in the last writeToDatabase call; main resets it to 0
	 * before the load and uses it to decide success.
	 */
	public static int rowCount = 0;
	private static String xmlPrefix = "<?xml version=\"1.0\" encoding=\"GB2312\"?> ";
	private static String fields = "PX_LAST,PX_BID,PX_ASK";
	/**
	 * The service base address comes from the data.server system property, or the built-in default
	 * when that property is not set.
	 */
	private static String urlPrefix = System.getProperty("data.server", "http://data-service.example:8008") + "/xml/common_xml.jsp?cicc_code=";
	
	/***
	 * currency rate list, each quoted against USD
	 */
	private static String[] currencyRates = { "CNY Curncy", "HKD Curncy", "SGD Curncy", "EUR Curncy", "GBP Curncy",
			"JPY Curncy", "AUD Curncy", "CAD Curncy", "CHF Curncy", "ARS Curncy",
			"BRL Curncy", "INR Curncy", "IDR Curncy", "MXN Curncy", "RUB Curncy",
			"ZAR Curncy", "KRW Curncy", "TRY Curncy", "SAR Curncy" };
	private static Logger log;

	public static void main(String[] args)
	{
		
		// merge all the curency code into one string.
		String ciccCodes = "";
		for ( int i = 0; i<currencyRates.length; i++ )
		{

			// Spaces are URL-encoded and the codes joined with commas, so "CNY Curncy" becomes
			// "CNY%20Curncy,".
			ciccCodes += currencyRates[i].trim().replace(" ", "%20")+",";

		}
		// Drops the trailing comma. This needs at least one code, since an empty list gives
		// substring(0, -1), which throws.
		ciccCodes = ciccCodes.substring(0, ciccCodes.length() - 1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		Calendar cal = Calendar.getInstance();
		// Moves back one day. Calendar is lenient by default, so on the 1st the day becomes 0 and
		// rolls to the last day of the previous month; 1 March gives the last day of February.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1); 
		String url = "";
		String startDate = sdf.format(cal.getTime());
		String endDate = sdf.format(cal.getTime());
		// startDate and endDate are freshly formatted strings, so this branch applies and the URL
		// asks for a single day, from yesterday to yesterday.
		if ( startDate != null && startDate != "" && (endDate != null || endDate != "") )
		{
			url = urlPrefix + ciccCodes+"&&output_fields="+fields+"&&startdate="+startDate+"&&enddate="+endDate;
		}
		else
		{
			url = urlPrefix + ciccCodes+"&&output_fields="+fields;
		}
		
		// Write log start
		LogToDatabase logDb = new LogToDatabase();
		rowCount = 0;
		// Records the start of the run with the URL and keeps the returned activity id for the
		// final status update.
		int intActivityID = logDb.logInsertToDatabase("GetCurrencyRateByHttp.java", 4, url, null, null, null);
		GetCurrencyRateByHttp currencyRate = new GetCurrencyRateByHttp();
		String rateData = currencyRate.getCurrencyRate(url);
		String fileName = "currencyRate"+Util.getDateStringYYYYMMDD(-1)+".xml";
		Boolean fileWritten = currencyRate.writeToFile(fileName,
				rateData);
		Boolean dbWritten = currencyRate.writeToDatabase(fileName);
		
		log.info("writeToFile: " + fileWritten.toString());
		log.info("writeToDatabase: " + dbWritten.toString());
		log.info("rowcount: " + String.valueOf(rowCount));	
		// write log complete
		if(fileWritten && dbWritten && rowCount > 0)
		{	
			logDb.logUpdateToDatabase(intActivityID, 1, "rowcount: " + String.valueOf(rowCount),null);
		}
		else
		{
			logDb.logUpdateToDatabase(intActivityID, 0, "rowcount: " + String.valueOf(rowCount),
					"writeToFile: " + fileWritten.toString() + ", writeToDatabase: "
							+ dbWritten.toString() + ", rowcount: " + String.valueOf(rowCount));
		}
	}
}
