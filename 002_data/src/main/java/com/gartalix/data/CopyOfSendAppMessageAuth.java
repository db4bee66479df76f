/*
 * Sends a message, with credentials, an application id and a severity level, as a UTF-8 form post
 * to a message server page, either from the command line or from code. main maps five, six, or
 * seven or more arguments onto subject, content and a delivery type, resolves the level name, then
 * calls the seven-argument AuthRun, which the shorter AuthRun overloads also reach. AuthRun tries
 * the server named by the sms.server property first and tries once more on the sms.server.backup
 * server when runJsp reports failure. Each runJsp call builds its own HTTP client and shuts it
 * down.
 */
package com.gartalix.data;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CopyOfSendAppMessageAuth {
	public static void main(String[] args) throws Exception {
		// Fewer than five arguments print usage and exit without sending; with more than seven,
		// the extras are ignored.
		if(args.length < 5){
			System.out.println("usage :");
			System.out.println("	java -classpath /fmnp/soft/sms/mailandsms.jar com.gartalix.data.SendAppMessageAuth user password appId messageLevel sms_message messageType");
			System.out.println("	java -classpath /fmnp/soft/sms/mailandsms.jar com.gartalix.data.SendAppMessageAuth user password appId messageLevel subject_of_mail_or_sms_message message_of_mail messsageType");
			System.out.println("	messageLevel : should be DEBUG/INFO/WARN/ERROR/FATAL");
			System.out.println("	messageType : default is both. if you want to send email only, then message type must be email;");
			System.out.println("	              if you want to send short message only, then message type must be sms;");
			System.out.println("	              else message type would be both" );
			return ;
		}

		String strUsername = "";
		String strPassword = "";
		int intAppId = 0;
		String strLevelId = "";
		String strSubject = null;
		String strContent = null;
		String strBoth = "BOTH";
		
		// In every branch a non-numeric third argument makes Integer.parseInt throw
		// NumberFormatException out of main.
		switch(args.length) {
		// With five arguments the one text serves as both subject and content, and delivery goes
		// to both channels.
		case 5:
			strUsername = args[0];
			strPassword = args[1];
			intAppId = Integer.parseInt(args[2]);
			strLevelId = args[3];
			strSubject = args[4];
			strContent = args[4];
			strBoth = "BOTH";
			break;
		case 6:
			strUsername = args[0];
			strPassword = args[1];
			intAppId = Integer.parseInt(args[2]);
			strLevelId = args[3];
			strSubject = args[4];
			String strTemp = args[5];
			// Only "email" or "sms", in any case, picks a single channel, stored upper-cased; any
			// other sixth argument leaves delivery at BOTH. For example "Sms" gives "SMS" and
			// "fax" gives "BOTH".
			if(strTemp.equalsIgnoreCase("email") || strTemp.equalsIgnoreCase("sms")){
				strContent = args[4];
				strBoth = strTemp.toUpperCase();
			}else{
				strContent = args[4];
				strBoth = "BOTH";				
			}
			break;
		// With seven or more arguments the fifth is the subject, the sixth the content and the
		// seventh the delivery type, parsed as above.
		default:
			strUsername = args[0];
			strPassword = args[1];
			intAppId = Integer.parseInt(args[2]);
			strLevelId = args[3];
			strSubject = args[4];
			strContent = args[5];				
			strTemp = args[6];
			if(strTemp.equalsIgnoreCase("email") || strTemp.equalsIgnoreCase("sms")){
				strBoth = strTemp.toUpperCase();
			}else{
				strBoth = "BOTH";				
			}
			break;
		}

		// An unknown level name stops the run here, before any network call.
		MessageLevel levelId = loopMessageLevel(strLevelId);
		if(levelId == null){
			System.out.println("cann't find message level, please refer to com.gartalix.data.MessageLevel or contact the adminstrator.");
			return;
		}
		
		CopyOfSendAppMessageAuth sendMessage = new CopyOfSendAppMessageAuth();
		sendMessage.AuthRun(strUsername, strPassword, intAppId, levelId, strSubject, strContent, strBoth);
	}
	
	/**
	 * Linear scan comparing enum names without regard to case, so "warn" finds WARN; no match,
	 * including a null argument, returns null.
	 */
	private static MessageLevel loopMessageLevel(String strLevelId){
		for(MessageLevel level : MessageLevel.values()){
			if(level.name().equalsIgnoreCase(strLevelId)){
				return level;
			}
		}
		
		return null;
	}
	
	/**
	 * Sends the subject as the content, to both channels.
	 */
	public void AuthRun(String user, String password, int intAppId, MessageLevel levelId, String strSubject){
		this.AuthRun(user, password, intAppId, levelId, strSubject, "BOTH");
	}

	/**
	 * Reuses the subject as the message content.
	 */
	public void AuthRun(String user, String password, int intAppId, MessageLevel levelId, String strSubject, String strBoth){
		this.AuthRun(user, password, intAppId, levelId, strSubject, strSubject, strBoth);
	}

	public void AuthRun(String user, String password, int intAppId, MessageLevel levelId, String strSubject, String strContent, String strBoth){
		try{
			// Null or empty credentials are rejected locally, so no request is sent.
			if(user == null || user.length() == 0 || password == null || password.length() == 0){
				System.out.println("user or password is null");
				return ;
			}

			String urlStr = "";
				urlStr = System.getProperty("sms.server", "http://192.168.107.18:4889") + "/sms/appsms.jsp";
				// The properties are read on every call, so a changed sms.server value applies to
				// the next send.
				Boolean bl = runJsp(urlStr, user, password, intAppId, levelId.name(), strSubject, strContent, strBoth);
				// fall back to the secondary server
				if(!bl){
					// The backup is tried once; its outcome is reported only through runJsp's
					// printed output.
					urlStr = System.getProperty("sms.server.backup", "http://192.168.193.133:4889") + "/sms/appsms.jsp";
					bl = runJsp(urlStr, user, password, intAppId, levelId.name(), strSubject, strContent, strBoth);
				}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
	}
	
	public Boolean runJsp(String urlStr, String strUsername, String strPassword, int intAppId, String strLevelId, String strSubject, String strContent, String strBoth){
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// The host's own address is sent as localIp; if it cannot be resolved, the catch
			// counts the call as a failure.
			String strLocalIP = InetAddress.getLocalHost().getHostAddress();
			HttpPost httpPost = new HttpPost(urlStr);  
			List<NameValuePair> paraLists = new ArrayList<NameValuePair>();  
			paraLists.add(new BasicNameValuePair("subject", strSubject));
			paraLists.add(new BasicNameValuePair("content", strContent));
			paraLists.add(new BasicNameValuePair("both", strBoth));
			paraLists.add(new BasicNameValuePair("localIp", strLocalIP));
			paraLists.add(new BasicNameValuePair("username", strUsername));
			paraLists.add(new BasicNameValuePair("password", strPassword));
			paraLists.add(new BasicNameValuePair("levelid", strLevelId));
			paraLists.add(new BasicNameValuePair("appid", Integer.toString(intAppId)));
	  
			httpPost.setEntity(new UrlEncodedFormEntity(paraLists, "UTF-8"));  
			HttpResponse httpResponse = httpClient.execute(httpPost);  

	  
			StatusLine line = httpResponse.getStatusLine(); 
			int status = line.getStatusCode();
			
			// Success needs both HTTP 200 and a returnCode header equal to 1; anything else
			// returns false so that AuthRun can fall back.
			if(status == 200)
			{
				// the server reports the outcome in response headers
				Header[] headers = httpResponse.getAllHeaders();
				// Stays -1 when the header is absent, which counts as failure. Header names match
				// without regard to case, a repeated header's last value wins, and a non-numeric
				// value throws into the catch.
				int returnCode = -1;
				String returnMessage = "";
				for(int i=0; i<headers.length;i++){
					Header header = headers[i];
					if(header.getName().equalsIgnoreCase("returnCode")){
						returnCode = Integer.valueOf(header.getValue()); 
					}
					if(header.getName().equalsIgnoreCase("returnMessage")){
						returnMessage = header.getValue();
					}
				}
				// Example: a 200 response with returnCode 0 and returnMessage "bad app" prints the
				// URL and "bad app", then returns false.
				if(returnCode == 1){
					return true;
				}else{
					System.out.println("connect to url error : " + urlStr);
					System.out.println(returnMessage);
					return false;				
				}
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
			// Runs on every path, including the early returns, releasing the connections of the
			// client created for this call.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
