/*
 * Reports a monitored process's status to a message server as a UTF-8 form post. main takes six
 * required arguments plus an optional seventh comment and passes them to runMonitorProcess. That
 * method posts to monitorprocess.jsp on the sms.server host and, if runJsp returns false, tries
 * once more on the sms.server.backup host. Here success is any HTTP 200, with no return-code
 * header checked.
 */
package com.gartalix.data;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MonitorProcess{

	public static void main(String[] args) throws Exception {
		// Fewer than six arguments print usage and exit without sending.
		if(args.length < 6){
			System.out.println("usage : java -classpath /fmnp/soft/sms/monitorprocess.jar com.gartalix.data.MonitorProcess args1 args2 args3 args4 args5 args6");
			System.out.println("argument count must be 6");
			System.out.println("argument 1 : module name");
			System.out.println("argument 2 : process name");
			System.out.println("argument 3 : process address");
			System.out.println("argument 4 : status(status only can be 1 charater)");
			System.out.println("argument 5 : user_role");
			System.out.println("argument 6 : messagetype(email/sms/both)");
			return ;
			
		}
		
		String strComments = "";
		// Comments are taken only with exactly seven arguments; eight or more leave the comments
		// empty and ignore the extras.
		if(args.length == 7){
			strComments = args[6];
		}
		String strModuleName = args[0];
		String strProcessName = args[1];
		String strProcessAddress = args[2];
		String strStatus = args[3];
		String strUserRole = args[4];
		String strBoth = args[5];
		
		MonitorProcess monitor = new MonitorProcess();
		monitor.runMonitorProcess(strModuleName, strProcessName, strProcessAddress, strStatus, strUserRole, strBoth, strComments);   
	}
	
	public Boolean runJsp(String urlStr, String strModuleName, String strProcessName, String strProcessAddress, String strStatus, String strUserRole, String strBoth, String strComments){
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String strMonitorAddress = InetAddress.getLocalHost().getHostAddress();
			
			// One fixed local address is swapped for another fixed address, so the server receives
			// the substituted value as MonitorAddress.
			if(strMonitorAddress.equalsIgnoreCase("192.168.107.18")) strMonitorAddress = "192.168.107.17";

			HttpPost httpPost = new HttpPost(urlStr);  
			List<NameValuePair> paraLists = new ArrayList<NameValuePair>();  
			paraLists.add(new BasicNameValuePair("ModuleName", strModuleName));
			paraLists.add(new BasicNameValuePair("ProcessName", strProcessName));
			paraLists.add(new BasicNameValuePair("ProcessAddress", strProcessAddress));
			paraLists.add(new BasicNameValuePair("Status", strStatus));
			paraLists.add(new BasicNameValuePair("MonitorAddress", strMonitorAddress));
			paraLists.add(new BasicNameValuePair("UserRole", strUserRole));
			paraLists.add(new BasicNameValuePair("Both", strBoth));
			paraLists.add(new BasicNameValuePair("Comments", strComments));
	  
			// Fields are URL-encoded as UTF-8; the response body is never read.
			httpPost.setEntity(new UrlEncodedFormEntity(paraLists, "UTF-8"));  
			HttpResponse httpResponse = httpClient.execute(httpPost);  

	  
			StatusLine line = httpResponse.getStatusLine(); 
			int status = line.getStatusCode();
			
			// Only the status code decides the result. For example, a 500 prints the URL and the
			// status line, returns false, and triggers the backup attempt.
			if(status == 200)
			{
				return true;
			}else{
				System.out.println("connect to url error : " + urlStr);
				System.out.println(line.toString());
				return false;			
			}
		} catch (Exception e) {  
			System.out.println("connect to url error : " + urlStr);
			e.printStackTrace();
			return false;			
		} finally {
			// Shuts down the client created for this call on every path.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public void runMonitorProcess(String strModuleName, String strProcessName, String strProcessAddress, String strStatus, String strUserRole, String strBoth, String strComments){
		try{
				String urlStr = "";
					// Both server properties are read again on each call.
					urlStr = System.getProperty("sms.server", "http://192.168.107.18:4889") + "/sms/monitorprocess.jsp";
					Boolean bl = runJsp(urlStr, strModuleName, strProcessName, strProcessAddress, strStatus, strUserRole, strBoth, strComments);
					// fall back to the secondary server
					if(!bl){
						urlStr = System.getProperty("sms.server.backup", "http://192.168.193.133:4889") + "/sms/monitorprocess.jsp";
						bl = runJsp(urlStr, strModuleName, strProcessName, strProcessAddress, strStatus, strUserRole, strBoth, strComments);
					}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
