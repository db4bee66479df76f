/*
 * Asks the message server to pause monitoring of a category for a number of minutes, optionally
 * narrowed to a module and a process. main accepts two to four arguments. The int overloads of run
 * fill missing module and process names with empty strings and convert the minutes with
 * String.valueOf before reaching the string version of run. That version posts to
 * monitorprocesspause.jsp on the sms.server host and retries once on sms.server.backup when runJsp
 * returns false, meaning a non-200 status or an exception.
 */
package com.gartalix.data;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MonitorProcessPause{

	public static void main(String[] args) throws Exception {
		// Outside two to four arguments, usage is printed and nothing is sent.
		if(args.length < 2 || args.length > 4){
			System.out.println("usage : java -classpath /fmnp/soft/sms/monitorprocess.jar com.gartalix.data.MonitorProcessPause args1 args2 args3 args4");
			System.out.println("argument count must between 2 and 4");
			System.out.println("argument 1 : category");
			System.out.println("argument 2 : pause time(minutes)");
			System.out.println("argument 3(optional) : module name");
			System.out.println("argument 4(optional) : process name");
			return ;
			
		}
		
		String strCategory = args[0];
		// The pause time passes through as given text without any check; only the int overloads
		// guarantee a number.
		String strPauseTime = args[1];
		
		String strModuleName = "";
		if(args.length >= 3){
			strModuleName = args[2];
		}		
		
		String strProcessName = "";
		if(args.length == 4){
			strProcessName = args[3];
		}		
		
		MonitorProcessPause pause = new MonitorProcessPause();
		pause.run(strCategory, strPauseTime, strModuleName, strProcessName);   
	}
	
	/**
	 * Example: run("db", 30) becomes run("db", "30", "", "").
	 */
	public void run(String strCategory, int intPauseTime){
		run(strCategory, intPauseTime, "");
	}
	public void run(String strCategory, int intPauseTime, String strModuleName){
		run(strCategory, intPauseTime, strModuleName, "");
	}
	public void run(String strCategory, int intPauseTime, String strModuleName, String strProcessName){
		run(strCategory, String.valueOf(intPauseTime), strModuleName, strProcessName);
	}
	
	public Boolean runJsp(String urlStr, String strCategory, String strPauseTime, String strModuleName, String strProcessName){
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String strMonitorAddress = InetAddress.getLocalHost().getHostAddress();
			// The OS account running the JVM, taken from the user.name property, is sent as osUser
			// along with the host address.
			Properties props = System.getProperties();
			String osUser = props.getProperty("user.name");

			HttpPost httpPost = new HttpPost(urlStr);  
			List<NameValuePair> paraLists = new ArrayList<NameValuePair>();  
			paraLists.add(new BasicNameValuePair("ModuleName", strModuleName));
			paraLists.add(new BasicNameValuePair("ProcessName", strProcessName));
			paraLists.add(new BasicNameValuePair("Category", strCategory));
			paraLists.add(new BasicNameValuePair("MonitorAddress", strMonitorAddress));
			paraLists.add(new BasicNameValuePair("osUser", osUser));
			paraLists.add(new BasicNameValuePair("PauseTime", strPauseTime));
	  
			httpPost.setEntity(new UrlEncodedFormEntity(paraLists, "UTF-8"));  
			HttpResponse httpResponse = httpClient.execute(httpPost);  

	  
			StatusLine line = httpResponse.getStatusLine(); 
			int status = line.getStatusCode();
			
			if(status == 200)
			{
				return true;
			}else{
				System.out.println("connect to url error : " + urlStr);
				System.out.println(line.toString());
				return false;			
			}
		} catch (Exception e) {  
			e.printStackTrace();
			return false;			
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Entry point reached by main and by every overload; a false result from the backup attempt is
	 * not acted on.
	 */
	public void run(String strCategory, String strPauseTime, String strModuleName, String strProcessName){
		try{
				String urlStr = "";				
					urlStr = System.getProperty("sms.server", "http://192.168.107.18:4889") + "/sms/monitorprocesspause.jsp";
					Boolean bl = runJsp(urlStr, strCategory, strPauseTime, strModuleName, strProcessName);
					// fall back to the secondary server
					if(!bl){
						urlStr = System.getProperty("sms.server.backup", "http://192.168.193.133:4889") + "/sms/monitorprocesspause.jsp";
						bl = runJsp(urlStr, strCategory, strPauseTime, strModuleName, strProcessName);
					}					
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
