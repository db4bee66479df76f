/*
 * Fetches interest rates for a fixed list of index codes from the HTTP XML service, saves the
 * response to a dated XML file, then parses it and hands each row to a stored procedure under
 * currency HKD. main runs the steps in order: build the URL, record an activity row, fetch, write
 * the file, load the database, and record a final status. rowCount is static state shared between
 * writeToDatabase, which increments it, and main, which resets it and judges success by it. The
 * logger is static but set in the constructor, so an instance must be created before anything
 * logs.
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
 * Get interest rate from internal webservice. and save the data to database
 * Usage: main function
 * 
 */
public class GetInterestRateByHttp {
	
	/**
	 * Assigns the shared static logger used by every method, including main once it has created
	 * the instance.
	 */
	public GetInterestRateByHttp()
	{
		log = LoggerFactory.getLogger(GetInterestRateByHttp.class);
	}
	/***
	 * Get interest rate data though http.
	 * 
	 * @param url
	 * @return interest rate data which merged to string.
	 */
	public String getInterestRate( String url )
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
		// On an HTTP or I/O exception the empty string is returned, and main still writes it to
		// the file and parses it.
		return "";
	}
	
	/***
	 * Write interest rate data to specific file 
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
			// Prepends the GB2312 XML declaration so that the saved file is a full XML document
			// for writeToDatabase.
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
			// Each child element of the root becomes one call to the interest rate procedure.
			// Parse, date or SQL exceptions are logged and give false, while a row the procedure
			// rejects is only logged.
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
			// Takes nine positional parameters: code, currency, the code again, trade date, an
			// empty slot, the rate, a fixed flag, then an output return code and message.
			CallableStatement cst = conn.prepareCall("{ call pkg_data.P_INPUT_INTEREST_RATE(:1, :2, :3, :4, :5, :6, :7, :8, :9)}" );
			// Auto-commit is off, so all rows are committed together after the loop.
			conn.setAutoCommit(false);
			log.info("start to write data to database");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			while ( it.hasNext() )
			{
				Element ele = it.next();
				
				String ciccCode = ele.attributeValue("CICC_CODE");
				// Currency is fixed to HKD for every row, and the same CICC_CODE value fills both
				// parameter 1 and parameter 3.
				String currency = "HKD";
				String bloomberg = ele.attributeValue("CICC_CODE");
				// RATE_VALUE must be numeric, since no placeholder value is checked before
				// Float.valueOf.
				float rateValue = Float.valueOf(ele.attributeValue("RATE_VALUE"));
				Date transDate = sdf.parse(ele.attributeValue("value_date"));
				
				
				cst.setString(1, ciccCode);
				cst.setString(2, currency);
				cst.setString(3, bloomberg);
				cst.setDate(4, new java.sql.Date(transDate.getTime()));
				cst.setNull(5, java.sql.Types.NULL);
				cst.setFloat(6, rateValue);
				cst.setInt(7, 1);
				cst.registerOutParameter(8, java.sql.Types.INTEGER);
				cst.registerOutParameter(9, java.sql.Types.VARCHAR);
				cst.execute();
				int returnCode = cst.getInt(8);
				String returnMessage = cst.getString(9); 
				// A return code of 0 marks a rejected row, logged with the procedure's message;
				// any other code increments rowCount.
				if ( returnCode == 0 )
				{
					log.error("ciccCode: "+ciccCode+", transDate: "+sdf.format(transDate)+", rateValue: "+rateValue);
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
	 * Counts the rows accepted in the last load; main resets it before loading and requires it to
	 * be above zero for success.
	 */
	public static int rowCount = 0;
	private static String xmlPrefix = "<?xml version=\"1.0\" encoding=\"GB2312\"?> ";
	private static String fields = "RATE_VALUE";
	/**
	 * The base address comes from the data.server system property, or the built-in default when
	 * that property is not set.
	 */
	private static String urlPrefix = System.getProperty("data.server", "http://data-service.example:8008") + "/xml/common_xml.jsp?cicc_code=";
	
	
	private static String[] interestRates = { "HIHD01M Index", "HIHD02M Index", "HIHD03M Index", "HIHD04M Index", "HIHD05M Index",
			"HIHD06M Index", "HIHD07M Index", "HIHD08M Index", "HIHD09M Index", "HIHD10M Index",
			"HIHD11M Index", "HIHD12M Index", "HIHD1W Index", "HIHD2W Index", "HIHDO/N Index" };
	private static Logger log;

	public static void main(String[] args)
	{
		
		// merge all the interest rate codes into one string.
		String ciccCodes = "";
		for ( int i = 0; i<interestRates.length; i++ )
		{

			// Encodes the space and joins the codes with commas, so "HIHD1W Index" becomes
			// "HIHD1W%20Index,"; the slash in "HIHDO/N Index" is left as it is.
			ciccCodes += interestRates[i].trim().replace(" ", "%20")+",";

		}
		// Removes the trailing comma. The array must not be empty, or substring(0, -1) throws.
		ciccCodes = ciccCodes.substring(0, ciccCodes.length() - 1);
		String url = "";
		String startDate = "";
		String endDate = "";
		// Both dates are the same interned empty literal, so startDate != "" is false and the else
		// branch builds a URL without a date range.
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
		// Logs the start of the run with the URL; the returned id ties the final status update to
		// this row.
		int intActivityID = logDb.logInsertToDatabase("GetInterestRateByHttp.java", 4, url, null, null, null);
		GetInterestRateByHttp interestRate = new GetInterestRateByHttp();
		String rateData = interestRate.getInterestRate(url);
		String fileName = "interestRate"+Util.getDateStringYYYYMMDD()+".xml";
		Boolean fileWritten = interestRate.writeToFile(fileName,
				rateData);
		Boolean dbWritten = interestRate.writeToDatabase(fileName);
		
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
