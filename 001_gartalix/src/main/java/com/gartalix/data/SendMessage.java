/*
 * Sends a mail and/or SMS notice by posting form fields to a JSP on a primary server, and retries
 * once on a backup server. main maps the arguments to recipient role, subject, content and a
 * channel of EMAIL, SMS or BOTH. The shorter Run overloads fill in the content from the subject
 * and the channel as BOTH before reaching the four-argument Run. runJsp counts only HTTP 200 as
 * success, and Run reports no outcome to its caller.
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

public class SendMessage {
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2) {
			System.out.println("usage :");
			System.out.println("\tjava -classpath /fmnp/soft/sms/mailandsms.jar com.gartalix.data.SendMessage  role_or_user  sms_message messageType");
			System.out.println("\tjava -classpath /fmnp/soft/sms/mailandsms.jar com.gartalix.data.SendMessage  role_or_user  subject_of_mail_or_sms_message message_of_mail messsageType");
			System.out.println("\tmessageType : default is both. if you want to send email only, then message type must be email;");
			System.out.println("\t              if you want to send short message only, then message type must be sms;");
			System.out.println("\t              else message type would be both");
			return;
		}
		String strRole = null;
		String strSubject = null;
		String strContent = null;
		String strBoth = "BOTH";
		// With two arguments the subject doubles as content. With three, the third is used only as
		// a channel word, so "ops Done sms" sends "Done" by SMS only and any other third word is
		// dropped. With four or more, the third is content, the fourth is the channel, and extra
		// arguments are ignored.
		switch(args.length) {
		case 2:
			strRole = args[0];
			strSubject = args[1];
			strContent = args[1];
			strBoth ="BOTH";
		break;
		case 3:
			strRole = args[0];
			strSubject = args[1];
			String strTemp = args[2];
			if (strTemp.equalsIgnoreCase("email") || strTemp.equalsIgnoreCase("sms")) {
				strContent = args[1];
				strBoth = strTemp.toUpperCase();
			}else {
				strContent = args[1];
				strBoth ="BOTH";
			}
			break;
		default :
			strRole = args[0];
			strSubject = args[1];
			strContent = args[2];
			strTemp = args[3];
			if (strTemp.equalsIgnoreCase("email") || strTemp.equalsIgnoreCase("sms")) {
				strBoth = strTemp.toUpperCase();
			}else { 
				strBoth ="BOTH";
			}
			break;			
		}

		SendMessage sendMessage = new SendMessage();
		sendMessage.Run(strRole, strSubject, strContent, strBoth);
	}
	/**
	 * send message to target user
	 * @param strRole
	 * @param strSubject
	 */
	public void Run(String strRole, String strSubject){
		Run(strRole, strSubject, "BOTH");
	}

	public void Run(String strRole, String strSubject, String strBoth){
		Run(strRole, strSubject, strSubject, strBoth);
	}
	
	/**
	 * Posts role, subject, content, channel and this host's IP as a UTF-8 form; any exception or
	 * non-200 status gives false, and the client is shut down in finally so each call starts with
	 * a fresh client.
	 */
	public Boolean runJsp(String urlStr, String strRole, String strSubject, String strContent, String strBoth) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String strLocalIP = InetAddress.getLocalHost().getHostAddress();
			HttpPost httpPost = new HttpPost(urlStr);
			List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
			paraLists.add(new BasicNameValuePair("role", strRole));
			paraLists.add(new BasicNameValuePair("subject", strSubject));
			paraLists.add(new BasicNameValuePair("content", strContent));
			paraLists.add(new BasicNameValuePair("both", strBoth));
			paraLists.add(new BasicNameValuePair("localIp", strLocalIP));
			httpPost.setEntity(new UrlEncodedFormEntity(paraLists, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);

			StatusLine line = httpResponse.getStatusLine();
			int status = line.getStatusCode();
			if(status == 200) {
				return true;
			}else {
				System.out.println("connect to url error : "+urlStr);
				System.out.println(line.toString());
				return false;
			}
		}catch(Exception e) {
			System.out.println("connect to url error : "+urlStr);
			e.printStackTrace();
			return false;
		}finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public void Run(String strRole, String strSubject, String strContent, String strBoth){
		try{			
			String urlStr = "";
			// The base address comes from the sms.server system property, with a built-in default,
			// and the JSP path is appended.
			urlStr = System.getProperty("sms.server", "http://203.0.113.18:4889") + "/sms/sms.jsp";
			Boolean bl = runJsp(urlStr, strRole, strSubject, strContent, strBoth);
			// fall back to the second server
			if(bl == false) {
				urlStr = System.getProperty("sms.server.backup", "http://203.0.113.133:4889") + "/sms/sms.jsp";
				bl = runJsp(urlStr, strRole, strSubject, strContent, strBoth);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
