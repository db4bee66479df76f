/*
 * Reports a user login to the message server's monitoruserlogin.jsp as a UTF-8 form post, given as
 * OS user, source address, time, terminal and a description. main needs five arguments and passes
 * an empty user role and delivery type to runMonitorProcess. That method tries the sms.server host
 * first and the sms.server.backup host once if runJsp returns false. Success is any HTTP 200.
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

public class MonitorUserLogin{

	public static void main(String[] args) throws Exception {
		// With fewer than five arguments main returns silently, printing nothing; extra arguments
		// are ignored.
		if(args.length < 5){
			return ;
			
		}
		
		String strOsUserName = args[0];
		String strLoginAddress = args[1];
		String strLoginTime = args[2];
		String strLoginTTY = args[3];
		String strLoginWhat = args[4];
		
		MonitorUserLogin login = new MonitorUserLogin();
		// From the command line, user role and delivery type are always sent as empty strings.
		login.runMonitorProcess(strOsUserName, strLoginAddress, strLoginTime, strLoginTTY, strLoginWhat, "", "");   
	}
	
	public Boolean runJsp(String urlStr, String strOsUserName, String strLoginAddress, String strLoginTime, String strLoginTTY, String strLoginWhat, String strUserRole, String strBoth){
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// MonitorAddress holds this host's address, not the login's source; failing to resolve
			// it is caught and returns false.
			String strMonitorAddress = InetAddress.getLocalHost().getHostAddress();

			HttpPost httpPost = new HttpPost(urlStr);  
			List<NameValuePair> paraLists = new ArrayList<NameValuePair>();  
			paraLists.add(new BasicNameValuePair("OsUserName", strOsUserName));
			paraLists.add(new BasicNameValuePair("LoginAddress", strLoginAddress));
			paraLists.add(new BasicNameValuePair("MonitorAddress", strMonitorAddress));
			paraLists.add(new BasicNameValuePair("LoginTime", strLoginTime));
			paraLists.add(new BasicNameValuePair("LoginTTY", strLoginTTY));
			paraLists.add(new BasicNameValuePair("UserRole", strUserRole));
			paraLists.add(new BasicNameValuePair("Both", strBoth));
			paraLists.add(new BasicNameValuePair("LoginWhat", strLoginWhat));
	  
			httpPost.setEntity(new UrlEncodedFormEntity(paraLists, "UTF-8"));  
			HttpResponse httpResponse = httpClient.execute(httpPost);  

	  
			StatusLine line = httpResponse.getStatusLine(); 
			int status = line.getStatusCode();
			
			// Only the status code is checked; the response body is never read.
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
			// Releases the client created for this call on every path.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public void runMonitorProcess(String strOsUserName, String strLoginAddress, String strLoginTime, String strLoginTTY, String strLoginWhat, String strUserRole, String strBoth){
		try{
				String urlStr = "";
					urlStr = System.getProperty("sms.server", "http://192.168.107.18:4889") + "/sms/monitoruserlogin.jsp";
					Boolean bl = runJsp(urlStr, strOsUserName, strLoginAddress, strLoginTime, strLoginTTY, strLoginWhat, strUserRole, strBoth);
					// fall back to the secondary server
					if(!bl){
						urlStr = System.getProperty("sms.server.backup", "http://192.168.193.133:4889") + "/sms/monitoruserlogin.jsp";
						bl = runJsp(urlStr, strOsUserName, strLoginAddress, strLoginTime, strLoginTTY, strLoginWhat, strUserRole, strBoth);
					}					
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
