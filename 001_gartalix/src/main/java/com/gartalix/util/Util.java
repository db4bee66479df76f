/*
 * Static helpers that name a per-day text file, convert dates to and from the compact yyyyMMdd
 * form, and render numbers without grouping commas. getStoreFile builds its file name from
 * getDateStringYYYYMMDD, so calls with the same prefix on the same day return the same path.
 */
package com.gartalix.util;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class Util {

	private static Logger log = Logger.getLogger(Util.class);
	
	public static File getStoreFile(String str){
		
		// The prefix is used as given, so a relative prefix resolves against the working
		// directory.
		String name = str+getDateStringYYYYMMDD()+".txt";
		
		File storeFile = new File(name);
		
		if(!storeFile.exists()){
			try {
				storeFile.createNewFile();
			} catch (IOException e) {
				// The failure is only logged; the File is still returned even though it may not
				// exist.
				log.error("cannot create file:"+storeFile.getAbsolutePath(),e);
			}
		}
		
		return storeFile;
	}
	/**
	 * @return yyyyMMdd String  get current  String
	 */
	public static String getDateStringYYYYMMDD(){
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat fmt= new SimpleDateFormat ("yyyyMMdd" );   
		return fmt.format(rightNow.getTime());
	}
	
	public static String getDateStringYYYYMMDD(Date date){
		SimpleDateFormat fmt= new SimpleDateFormat ("yyyyMMdd" );   
		return fmt.format(date);
	}
	
	public static String getDateStringYYYYMMDD(int dayNum){
		Calendar rightNow = Calendar.getInstance();
		// A negative dayNum moves into the past, and Calendar carries across month and year ends.
		rightNow.add(Calendar.DATE, dayNum);
		SimpleDateFormat fmt= new SimpleDateFormat ("yyyyMMdd" );   
		return fmt.format(rightNow.getTime());
	}
	
	public static Date getDateFromYYYYMMDD(String date){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
		}
		
		// Unparseable input yields null, so callers must check before use.
		return null;
	}
	
	public static Date getDate(){
		Calendar rightNow = Calendar.getInstance();
		
		return rightNow.getTime();
	}
	
	/**
	 *       格式化浮点数，去掉逗号
	 */
	public static String formatNumber(float number){
		
	   // The default NumberFormat keeps at most three fraction digits, so 1234.5678 becomes
	   // "1234.568".
	   return NumberFormat.getInstance().format(number).replace(",","");
	}
	/**
	 *      格式化整型数，去掉逗号
	 */
	public static String formatNumber(int number){
		return NumberFormat.getInstance().format(number).replace(",","");
	}
	/**
	 *       格式化长整型，去掉逗号
	 */
	public static String formatNumber(long number){
		return NumberFormat.getInstance().format(number).replace(",","");
	}
	/**
	 *      格式化双精度数，去掉逗号
	 */
	public static String formatNumber(double number){
		return NumberFormat.getInstance().format(number).replace(",","");
	}
	
	
}
