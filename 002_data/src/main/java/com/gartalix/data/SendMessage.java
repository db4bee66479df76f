/*
 * Command-line client that posts an unauthenticated message for a role or user to a sms.jsp
 * endpoint, trying a backup server if the primary fails. main maps 2, 3 or 4+ arguments onto role,
 * subject, content and channel. The Run overloads default the content to the subject and the
 * channel to BOTH. runJsp sends one UTF-8 form per call, and it treats HTTP 200 alone as success
 * without reading any response headers.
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

	public static void main(String[] args) throws Exception {
		
		// Fewer than two arguments only prints the usage text.
		if( args.length < 2 )
		{
			System.out.println( "usage :");
			System.out.println( "	java -classpath /fmnp/soft/sms/mailandsms.jar com.gartalix.data.SendMessage  role_or_user  sms_message messageType");
			System.out.println( "	java -classpath /fmnp/soft/sms/mailandsms.jar com.gartalix.data.SendMessage  role_or_user  subject_of_mail_or_sms_message message_of_mail messsageType");
			System.out.println( "	messageType : default is both. if you want to send email only, then message type must be email;");
			System.out.println( "	              if you want to send short message only, then message type must be sms;");
			System.out.println( "	              else message type would be both");;
			return;
		}
		String strRole = null ;
		String strSubject = null ;
		String strContent = null;
		String strBoth = "BOTH";
		// With two arguments, the message text is used as both subject and content on BOTH.
		switch ( args.length ) {
		case 2:
			strRole = args[0] ;
			strSubject = args[1] ;
			strContent = args[1] ;
			strBoth = "BOTH";
			break;

		case 3:
			strRole = args[0] ;
			strSubject = args[1] ;
			// With three arguments, the third only picks the channel; content stays equal to the
			// subject, and any value other than email or sms means BOTH.
			String strTemp = args[2];
			if( strTemp.equalsIgnoreCase("email") || strTemp.equalsIgnoreCase("sms" ) )
			{
				 strContent = args[1] ;
				 strBoth = strTemp.toUpperCase() ;
				 
			}
			else
			{
				strContent = args[1] ;
				strBoth = "BOTH";
				
			}
			break;
		// With four or more arguments, args[2] is the content and args[3] the channel; extra
		// arguments are ignored.
		default:
			strRole = args[0] ;
			strSubject = args[1] ;
			strContent = args[2] ;
			strTemp = args[3];
			if( strTemp.equalsIgnoreCase("email") || strTemp.equalsIgnoreCase("sms" ) )
			{
				 strBoth = strTemp.toUpperCase() ;
				 
			}
			else
			{
				strBoth = "BOTH";
				
			}
			break;
		}
	
		SendMessage sendMessage = new SendMessage();
		sendMessage.Run(strRole, strSubject,strContent,strBoth);


	}
	/**
	 * Sends the subject as the content on both channels.
	 */
	public void Run( String strRole,String strSubject )
	{
		Run(strRole,strSubject,"BOTH");
	}
	public void Run( String strRole,String strSubject ,String strBoth )
	{
		Run(strRole,strSubject,strSubject,strBoth);
	}
	/**
	 * Each call creates its own client and shuts it down in finally. Exceptions, such as a failure
	 * to resolve the local host address, lead to the final return false.
	 */
	public Boolean runJsp(String urlStr,String strRole,String strSubject,String strContent ,String strBoth,String strUsername)
	{
		HttpClient httpClient = new DefaultHttpClient();
		try {
			 
			String strLocalIP =InetAddress.getLocalHost().getHostAddress() ;
			HttpPost httpPost =  new HttpPost( urlStr);
	        List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
	        paraLists.add(new BasicNameValuePair("role", strRole));
	        paraLists.add(new BasicNameValuePair("subject", strSubject));
	        paraLists.add(new BasicNameValuePair("content", strContent ));
	        paraLists.add(new BasicNameValuePair("both", strBoth));
	        paraLists.add(new BasicNameValuePair("localIp", strLocalIP));
	        paraLists.add(new BasicNameValuePair("username", strUsername));
	        httpPost.setEntity(new UrlEncodedFormEntity(paraLists,"UTF-8"));
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        StatusLine line = httpResponse.getStatusLine();
	        int status = line.getStatusCode();
	        // Any status other than 200, including redirects, is reported as a connection error
	        // and returns false.
	        if( status == 200 )
	        {
	        	return true;
	        	
	        }
	        else
	        {
	            System.out.println("connect to url error : " + urlStr );
	            System.out.println( line.toString());

	            return false;
	        }
		} catch (Exception e) {
			System.out.println("connect to url error : " + urlStr );
			e.printStackTrace( );
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
        return false;
    

	}
	public void Run( String strRole,String strSubject,String strContent ,String strBoth )
	{
		try {
			
			String urlStr = "";
			
			// The primary base URL comes from sms.server, and the backup below comes from
			// sms.server.backup; both use the same endpoint path.
			urlStr = System.getProperty("sms.server", "http://192.168.107.18:4889") + "/sms/sms.jsp";
			// An empty username is posted because this client sends without authentication.
			Boolean bl = runJsp(urlStr,strRole,strSubject,strContent,strBoth,"");
			// The backup is tried once, only when the primary returns false.
			if( bl == false )
			{
				urlStr = System.getProperty("sms.server.backup", "http://192.168.193.133:4889") + "/sms/sms.jsp";
				bl = runJsp(urlStr,strRole,strSubject,strContent,strBoth,"");
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
