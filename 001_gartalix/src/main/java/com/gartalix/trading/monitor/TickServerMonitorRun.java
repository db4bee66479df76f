package com.gartalix.trading.monitor;

import com.gartalix.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Compares the last update time of the HKEX with the local system time
 * while this java module is running, so it should keep running.
 * 
 * This java module checks the latency every some minutes and reports it.
 */
public class TickServerMonitorRun {
	/**
	 * Entry point: reads the clock offset, connects, subscribes one symbol, and reports the
	 * average latency every interval.
	 */
	static String config = null;
	static String[] params = new String[1];
    
    /**
     * Exchange time minus local time in ms. It stays 0 if time.txt is absent or parsing fails.
     */
    public static long diff;
    
    /**
     * @param fileName file whose first line holds the hkex time and the local time,
     *        separated by a space, each in format HHmmssSS
     */
    public static Boolean ReadFile(String fileName) {
    	File file = new File(fileName);
    	if(file.exists()){
    		try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				// Split on a single space; extra spaces yield empty tokens in strs[1].
				String[] strs = br.readLine().trim().split(" ");
				br.close();
		        diff = getTimeDiff(strs[0],strs[1]);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		return true;
    	}
    	return false;
    }
    
    /**
     * Both times get the same date prefix, so it cancels and only the time of day matters.
     * Example: "09300500" minus "09300000" = 5000 ms. Returns 0 if either fails to parse.
     */
    public static long getTimeDiff(String hkex, String local){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyymmdd HHmmssSS");
		try {
			Date dtHkex = sdf.parse(Util.getDateStringYYYYMMDD() + " " + hkex);
			Date dtLocal= sdf.parse(Util.getDateStringYYYYMMDD() + " " + local);
			return dtHkex.getTime() - dtLocal.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}		
    	return 0;
    }
	
    public static void main(String[] args) {
        
        // Exactly eight arguments are required; anything else prints usage and exits.
        if(args.length != 8){
            System.out.println("usage : java -classpath /fmnp/soft/sms/monitorprocess.jar com.gartalix.data.MonitorProcess args1 args2 args3 args4 args5 args6");       	
            System.out.println("argument count must be 8");
            System.out.println("argument 1 : config file");
            System.out.println("argument 2 : interval by minutes");
            System.out.println("argument 3 : default latency");
            System.out.println("argument 4 : module name");
            System.out.println("argument 5 : process name");
            System.out.println("argument 6 : process address");
            System.out.println("argument 7 : user_role");
            System.out.println("argument 8 : messagetype(email/sms/both)");
            return;
        }
        config=args[0];
    	// Non-numeric interval or latency throws NumberFormatException here.
    	final int intervalByMinutes = Integer.valueOf(args[1]);
    	final int defaultLatency = Integer.valueOf(args[2]);    	
    	final String strModuleName = args[3];
    	final String strProcessName = args[4];
    	final String strProcessAddress = args[5];
    	final String strUserRole = args[6];
    	final String strBoth = args[7];
    	// Must run before the first TickServerMonitor reference, because that class copies diff
    	// when it loads. The path is relative to the working directory, and the result is ignored.
    	ReadFile("time.txt");
        //    *Connect to the server and login;
        Thread t = new Thread(new Runnable(){
			public void run() {
				//try to connect once
                if(TickServerMonitor.getInstance().connect(config)==0){
                	System.out.println("Connect failed\n");
                	return;
                }
			}
        });
        t.start();
        
        //add initiate monitor thread
        Thread monitorThread = new Thread(new Runnable(){
			public void run() {
				while(true){
					//Trigger Interval
					TickServerMonitor.getInstance().monitorByMinutes(intervalByMinutes, defaultLatency, strModuleName, strProcessName, strProcessAddress, strUserRole, strBoth);
				}
			}
        });
        monitorThread.start();

        try {
        	int status;

			//*Wait till successfully logged in;
			while(true){
				status= TickServerMonitor.getInstance().hasConnected();
				if(status==1) break;
				Thread.sleep(1000);
			}

			//*Subscribe symbols you interested in; Begin receiving data;
	        String exch="HKEX";
	        String[] symbols=new String[1];
	        // Runs while connected and error-free, checking every 10 s; only the first pass
	        // subscribes.
	        for(int i=1;TickServerMonitor.getInstance().hasConnected()==1 && TickServerMonitor.getInstance().isError()==0;i++){
				if(i < 2) {
					// With i = 1 this gives the symbol "00001".
					symbols[0] = "0000" + String.valueOf(i);
	                TickServerMonitor.getInstance().subscribeSymbol(symbols,exch);
	            }
				Thread.sleep(10000);
	        }

	        // Reached once the connection drops or an error is flagged.
	        TickServerMonitor.getInstance().shutdown();
        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
