/*
 * Runs a small console check of date handling and holds two helpers that fetch data over HTTP.
 * main prints the current time, then Database.getPreTransDate(1, ...) for today and for a fixed
 * date, formatted as yyyy-MM-dd. getInterestRate and getCurrencyRate each send one GET to a base
 * URL from the data.server system property, or a built-in default, and return the body.
 */
package com.gartalix.test;

import com.gartalix.util.Database;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

public class Main {
	public static void main(String[] args){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		System.out.println(cal.getTimeInMillis());
		// Prints the same milliseconds as the line above, since Calendar.getTime wraps that
		// instant in a Date.
		System.out.println(cal.getTime().getTime());
		
		System.out.println(sdf.format(Database.getInstance().getPreTransDate(1, Calendar.getInstance().getTime())));
		try {
			System.out.println(sdf.format(Database.getInstance().getPreTransDate(1,sdf.parse("2011-12-28"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 'Test' upper-cases to 'TEST', which does not contain 'ABC', so this prints -1.
		System.out.println("Test".toUpperCase().indexOf("ABC"));
	}
	
	String[] currencyRates = new String[]{};
	public String getInterestRate(){
		String urlString = System.getProperty("data.server", "http://192.168.142.85:10088") + "/xml/common_xml.jsp?cicc_code=HIHD01M%20Index&&output_fields=RATE_VALUE";
		HttpClient client = new HttpClient();
		HttpMethod method = new GetMethod(urlString);
		try {
			client.executeMethod(method);
			
			return method.getResponseBodyAsString();
				
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			method.releaseConnection();
		}
		// Reached only after a caught HttpException or IOException, once the finally block has
		// released the connection, so callers get an empty string rather than an error.
		return "";
	}
	
	public String getCurrencyRate(){
		String urlString = System.getProperty("data.server", "http://192.168.142.85:10088") + "/xml/common_xml.jsp?cicc_code=AUD%20Curncy&&output_fields=PX_LAST,PX_BID,PX_ASK&&startdate=2011-01-01&&enddate=2011-03-07";
		HttpClient client = new HttpClient();
		HttpMethod method = new GetMethod(urlString);
		try {
			client.executeMethod(method);
			
			return method.getResponseBodyAsString();
				
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			method.releaseConnection();
		}
		return "";
	}
}
