/*
 * Measures market-data latency by comparing each level-one tick's time with the local clock.
 * getInstance returns one shared instance and resets todayLong to today's midnight. onLevelOne
 * turns the tick's milliseconds-since-midnight into an absolute time, shifts local time by diff,
 * logs and stores both, and adds their gap to the static totalDiff and rowCount. monitorByMinutes
 * averages these, reports through MonitorProcess, clears them and sleeps. Other callbacks do
 * nothing.
 */
package com.gartalix.trading.monitor;

import com.gartalix.data.MonitorProcess;
import com.gartalix.util.Database;
import com.gartalix.util.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import mdf_client.jni.TickFactory;
import mdf_client.jni.data.LevelOne;
import mdf_client.jni.data.MktSysMsg;
import mdf_client.jni.data.OrderQueue;
import mdf_client.jni.data.PriceBook;
import mdf_client.jni.data.SymbolStatus;

import org.apache.log4j.Logger;

public class TickServerMonitor extends TickFactory {
	Logger log = LoggerFactory.getLogger(TickServerMonitor.class);
    private static TickServerMonitor instance = null;
    public static boolean  LogFlag=true;
    public static Calendar cal = Calendar.getInstance();
    /**
     * diff copies TickServerMonitorRun.diff once, when this class is first initialized, so
     * ReadFile must set it before this class is first used; later changes are not seen.
     */
    public static Long diff = TickServerMonitorRun.diff;
    public static Calendar todayLong = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Every call resets todayLong to midnight of the current day, milliseconds included.
     */
    public static TickServerMonitor getInstance() {
    	//Get current date to initiate
    	Calendar cal = Calendar.getInstance();
    	// This set call leaves MILLISECOND as it was, which is why the next line zeroes it;
    	// otherwise every tick time would carry the leftover milliseconds.
    	todayLong.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
    			cal.get(Calendar.DAY_OF_MONTH),0,0,0);
    	todayLong.set(Calendar.MILLISECOND, 0);
        if (instance == null) {
            instance = new TickServerMonitor(); 
        } 
        return instance;
    }
    
	public void onPriceBook(PriceBook priceBook) {
    }
	
    static int rowCount = 0;
    static long totalDiff = 0;
    public void onLevelOne(LevelOne levelOne) {
		if(LogFlag){
						
			Calendar current = Calendar.getInstance();
	    	// Local time plus diff, e.g. a diff of 1500 turns 10:00:00.000 into 10:00:01.500.
	    	current.setTimeInMillis(current.getTimeInMillis()+diff);
	    			
			// the tick time is milliseconds since midnight of today
			String tickTime = levelOne.getTm();
			Long mills = Long.valueOf(tickTime); 
			Calendar hkexDate = Calendar.getInstance();
			// A tm of 36000000 becomes 10:00:00.000 on the date held in todayLong; a non-numeric
			// tm makes Long.valueOf throw NumberFormatException.
			hkexDate.setTimeInMillis(mills+todayLong.getTimeInMillis());
		log.info("symbol:"+levelOne.symbol+" hkex_date:"+sdf.format(hkexDate.getTime()));
		log.info("             current  :"+sdf.format(current.getTime()));
		logToDabase(hkexDate,current);
		
		// The absolute gap lets early and late ticks both count: hkexDate 10:00:00.000 against
		// current 10:00:01.500 adds 1500 either way round.
		totalDiff += Math.abs(current.getTimeInMillis() - hkexDate.getTimeInMillis());
		rowCount++;
	    log.info(rowCount);
		log.info(totalDiff);

		}
	}
    
	MonitorProcess monitorMdf = new MonitorProcess();
	//run this methods by every some minutes
	/**
	 * 
	 * @param intervalByMinutes the interval by minutes
	 * @param defaultLatency the latency when alert
	 * @param strModuleName Module name
	 * @param strProcessName the process name of the client
	 * @param strProcessAddress process address
	 * @param strUserRole receive user role
	 * @param strBoth sms or email
	 */
	public void monitorByMinutes(int intervalByMinutes,int defaultLatency,String strModuleName,String strProcessName,
			String strProcessAddress,String strUserRole,String strBoth){
		try {
			long avgDiff=0;
			if(rowCount > 0){
				// With no ticks since the last reset, avgDiff stays 0, which avoids dividing by
				// zero and counts as within latency.
				avgDiff = totalDiff/rowCount; 
			}
			String strStatus="0";
			String strComments="";
			if(avgDiff > defaultLatency){
				 strStatus="0";
				 strComments = "average latency : " + avgDiff + ", default latency : " + defaultLatency; 
			}
			else{
				strStatus="1";
				strComments = ""; 				
			}
			monitorMdf.runMonitorProcess(strModuleName, strProcessName, strProcessAddress, strStatus, strUserRole, strBoth, strComments);
				
			log.info("Average diff "+avgDiff);
			rowCount=0;
			totalDiff=0;
			// The sleep comes after the report and reset, so each report covers the ticks since
			// the previous one; an interval of 5 sleeps 300000 ms.
			Thread.sleep(intervalByMinutes*1000*60);
		} catch (InterruptedException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			log.error(e.getStackTrace().toString());
		}
	}


    public void onOrderQueue(OrderQueue orderQueue) {
    }

    public void onMktSysMsg(MktSysMsg mktSysMsg) {
    }

    public void onSymbolStatus(SymbolStatus symbolStatus) {
    }
    
    public void onErrorHappen(int errNum) {
    	System.out.println("error");
    }

	/**
	 * 
	 * @param calHkex hkex time
	 * @param calCurrent client time
	 */
	public void logToDabase(Calendar calHkex,Calendar calCurrent) {
		Connection conn = Database.getInstance().getConnection();
		String sql = "insert into t_mdf_latency_monitor values(seq_latency_id.nextval, :1, :2, :3, :4, sysdate)";
		// Only the statement is closed here; the connection comes from Database and is left open.
		// Values bind by position 1 to 4: the tick time as a timestamp and in milliseconds, then
		// the local time the same way.
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			pst.setTimestamp(1, new Timestamp(calHkex.getTimeInMillis()));
			pst.setLong(2, calHkex.getTimeInMillis());
			pst.setTimestamp(3, new Timestamp(calCurrent.getTimeInMillis()));
			pst.setLong(4, calCurrent.getTimeInMillis());
			pst.execute();
		}  catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			log.error(e.getStackTrace().toString());
		}
	}
    
}
