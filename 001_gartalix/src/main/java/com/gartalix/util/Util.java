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
		
		// File name is the prefix, then today's date as yyyyMMdd, then ".txt", so each calendar
		// day gets a new file.
		String name = new String(str+getDateStringYYYYMMDD()+".txt");
		
		File temFile = new File(name);
		
		if(!temFile.exists()){
			try {
				// A creation failure is only logged; the File is still returned.
				temFile.createNewFile();
			} catch (IOException e) {
				log.error("cannot create file:"+temFile.getAbsolutePath(),e);
			}
		}
		
		return temFile;
	}
	/**
	 * @return yyyyMMdd String  get current  String
	 */
	public static String getDateStringYYYYMMDD(){
		String res = null;
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat fmt= new SimpleDateFormat ("yyyyMMdd" );   
		res =fmt.format(rightNow.getTime()); 
		return res;
	}
	
	public static String getDateStringYYYYMMDD(Date date){
		String res = null;
		SimpleDateFormat fmt= new SimpleDateFormat ("yyyyMMdd" );   
		res =fmt.format(date); 
		return res;
	}
	
	/**
	 * dayNum is an offset from now: -1 gives yesterday, and Calendar carries across month and year
	 * ends.
	 */
	public static String getDateStringYYYYMMDD(int dayNum){
		String res = null;
		Calendar rightNow = Calendar.getInstance();
		rightNow.add(Calendar.DATE, dayNum);
		SimpleDateFormat fmt= new SimpleDateFormat ("yyyyMMdd" );   
		res =fmt.format(rightNow.getTime()); 
		return res;
	}
	
	/**
	 * Returns null, not an exception, for text that cannot be parsed.
	 */
	public static Date getDateFromYYYYMMDD(String date){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		try {
			Date d = sdf.parse(date);
			
			return d;
		} catch (ParseException e) {
		}
		
		return null;
	}
	
	public static Date getDate(){
		Calendar rightNow = Calendar.getInstance();
		
		return rightNow.getTime();
	}
	
	/**
	 *       格式化浮点数，去掉逗号
	 */
	public static String formatNumber(float date){
		
	   // Uses default-locale grouping and three fraction digits at most, so 1234.5678 becomes
	   // "1234.568".
	   String the=NumberFormat.getInstance().format(date).replace(",","");
	   return the;
	}
	/**
	 *      格式化整型数，去掉逗号
	 */
	public static String formatNumber(int date){
		String the=NumberFormat.getInstance().format(date).replace(",","");
		return the;
	}
	/**
	 *       格式化长整型，去掉逗号
	 */
	public static String formatNumber(long date){
		String the=NumberFormat.getInstance().format(date).replace(",","");
		return the;
	}
	/**
	 *      格式化双精度数，去掉逗号
	 */
	public static String formatNumber(double date){
		String the=NumberFormat.getInstance().format(date).replace(",","");
		return the ;
	}
	
	
}
