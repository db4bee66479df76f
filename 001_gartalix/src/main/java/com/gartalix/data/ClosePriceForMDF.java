/*
 * Connects to a market-data feed on a background thread and writes each level-one update as a CSV
 * row to a store file, also keeping it as a THkexDailyPriceSDO in a static list. main reads the
 * config path, output directory and file name from its arguments. These static fields must be set
 * before the first getInstance call, because the lazily built singleton opens the file in its
 * constructor. The main thread then polls once a second. It stops after three minutes, or earlier
 * when the feed is neither connected nor connecting, or when it reports an error.
 */
package com.gartalix.data;

import com.gartalix.sdo.THkexDailyPriceSDO;
import com.gartalix.util.Database;
import com.gartalix.util.LoggerFactory;
import com.gartalix.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mdf_client.jni.TickFactory;
import mdf_client.jni.data.LevelOne;
import mdf_client.jni.data.SymbolStatus;

import org.apache.log4j.Logger;

public class ClosePriceForMDF extends TickFactory{
	/**
	 * Filled by onLevelOne; main creates it before starting the connect thread, so it exists
	 * before any callback from that thread can arrive.
	 */
	private static List<THkexDailyPriceSDO> list;
	private static String fileDirectory;
	private static String fileName;
	private static Logger log = null;
	private static volatile ClosePriceForMDF instance = null;
	
	private PrintWriter pw;
	private String transDate;
	private static String config = null;
	/**
	 * 3 * 60 * 1000 = 180000 ms, the longest time main keeps polling.
	 */
	private static long RUN_INTERVEL = 3*60*1000;
	
	public static void main(String[] args){
		log = LoggerFactory.getLogger(ClosePriceForMDF.class);
		
		String currentDir = System.getProperty("user.dir");
		// Every "./" is removed before joining to user.dir, so "./conf/a.cfg" becomes user.dir +
		// separator + "conf/a.cfg".
		config = currentDir +File.separator + args[0].replace("./", "");
		fileDirectory = currentDir + File.separator +args[1].replace("./", "");
		fileName = args[2];
		
		log.info("using config file : " + config);
		log.info("file directory is : " + fileDirectory);
		log.info("file prefix is : " + fileName);
		log.info("....................................");
		log.info("start TickClient For receiving Close Price: " + Util.getDateStringYYYYMMDD());
		
		list = new ArrayList<THkexDailyPriceSDO>();

		Thread t = new Thread(new Runnable(){
			public void run(){
				// Connecting runs on its own thread; a return of 0 is logged as failure and ends
				// the thread, which the polling loop sees through isAlive.
				if(getInstance().connect(config) == 0){
					log.error("Connect failed!");
					return;
				}
			}
		});
		
		// Daemon, so a connect thread that is still running does not keep the JVM alive once main
		// returns.
		t.setDaemon(true);
		t.start();
		try {
			// The connect thread gets one second to start. While it is still connecting after
			// that, the loop below keeps waiting for it.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			log.error("main thread sleep ERROR!");
		}
		
		long endTime = System.currentTimeMillis()+RUN_INTERVEL;
		// Keeps polling while the feed reports connected or the connect thread is still alive, and
		// only while isError reports 0.
		while((getInstance().hasConnected()==1 || t.isAlive()) && getInstance().isError()==0){
			if(System.currentTimeMillis()> endTime){
				// Returning on timeout skips the shutdown and close calls below.
				return;
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.error("main thread sleep ERROR!");			}
		}
		
		log.error("TickFactory closed or ERROR hapend!");
		// Shutdown comes before close, so the writer is closed only after the feed has been told
		// to stop.
		getInstance().shutdown();
		getInstance().close();
	}
	
	private ClosePriceForMDF(){
		initStoreFile();
	}
	
	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the lock makes the constructor, and with it the file opening, run once.
	 */
	public static ClosePriceForMDF getInstance() 
	{
	      if (instance == null) 
	      {
	          synchronized (ClosePriceForMDF.class)
	          {
	            if (instance == null) 
	              instance = new ClosePriceForMDF();
	          }
	      }
	      return instance;  
	}
	
	private void initStoreFile(){
		File storeFile = Util.getStoreFile(fileDirectory+File.separator+fileName);
		try {
			FileWriter fw = new FileWriter(storeFile);
			BufferedWriter buffw = new BufferedWriter(fw);
			pw = new PrintWriter(buffw);
		} catch (IOException e) {
			log.error("cannot open file: " + storeFile.getAbsoluteFile(), e);
			e.printStackTrace();
		}
		
		//adj
		if(fileName.toUpperCase().indexOf("ADJ")>=0){
			// Reached when the file name contains "ADJ" in any case, e.g. "close_adj": rows are
			// stamped with the previous trading date from the database instead of today, and
			// transDate stays null if none is found.
			Date date = Database.getInstance().getPreTransDate(1, Calendar.getInstance().getTime());
			if(date == null) log.error("previous trans data is null, please check");
			else transDate =  Util.getDateStringYYYYMMDD(date);
		}else{
			transDate =  Util.getDateStringYYYYMMDD();
		}
		
		String header = "TRANS_DATE,SYMBOL,EN_NAME," +
				"PRE_CLOSE_PRICE," +
				"OPEN_PRICE," +
				"CLOSE_PRICE," +
				"LOW_PRICE," +
				"HIGH_PRICE," +
				"BIDPRICE," +
				"ASKPRICE," +
				"TURNOVER_VOL," +
				"TURNOVER_AMOUNT";
		
		// Twelve columns, in the same order as the rows onLevelOne writes.
		pw.println(header);
		pw.flush();
	}
	
	public void onLevelOne(LevelOne levelOne){
		THkexDailyPriceSDO dailyPrice = new THkexDailyPriceSDO();
		// The list entry takes Util.getDate(), while the CSV row below uses transDate, which for
		// ADJ files is the previous trading date.
		dailyPrice.setTransDate(Util.getDate());
		dailyPrice.setSymbol(levelOne.getSymbol());
		dailyPrice.setPreClosePrice(levelOne.getPreviousClose());
		dailyPrice.setOpenPrice(levelOne.getOpen());
		dailyPrice.setClosePrice(levelOne.getClose());
		dailyPrice.setLowPrice(levelOne.getLow());
		dailyPrice.setHighPrice(levelOne.getHigh());
		dailyPrice.setBidprice(levelOne.getBestBid().price);
		dailyPrice.setAskprice(levelOne.getBestAsk().price);
		dailyPrice.setTurnoverVol(levelOne.getCumShares());
		dailyPrice.setTurnoverAmount(levelOne.getCumVol());
		list.add(dailyPrice);
		// EN_NAME is written empty; turnover volume comes from getCumShares and turnover amount
		// from getCumVol, both passed through Util.formatNumber.
		pw.println(transDate+","+
				levelOne.getSymbol() +","+
				","+//ENG NAME
				levelOne.getPreviousClose()+","+
				levelOne.getOpen() +","+
				levelOne.getClose() +","+
				levelOne.getLow()+","+
				levelOne.getHigh()+","+
				levelOne.getBestBid().price+","+
				levelOne.getBestAsk().price+","+
				Util.formatNumber(levelOne.getCumShares())+","+
				Util.formatNumber(levelOne.getCumVol()));
		// Flushing after every row keeps the file complete up to the last update, even when main
		// returns on timeout without calling close.
		pw.flush();
	}
	
	@Override
	public void onSymbolStatus(SymbolStatus symbolStatus) {
		// Symbol status changes only go to standard output, not to the store file.
		System.out.println(symbolStatus.getExch()+ "   "+symbolStatus.getSymbol()
				+"   " + symbolStatus.getStatus().getType()
				+ "   "+symbolStatus.getStatus().getStatus()
				+ symbolStatus.getStatus().getStartTime()+ "   "
				+symbolStatus.getStatus().getEndTime());
		
	}
	
	public void close(){
		pw.flush();
		pw.close();
	}

}
