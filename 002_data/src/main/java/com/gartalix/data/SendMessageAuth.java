/*
 * Command-line client that first authenticates a user against authuser.jsp and only then posts a
 * role-addressed message to sms.jsp on the same server. AuthRun runs that pair on the sms.server
 * host, and if the message was not sent, it runs the pair again on sms.server.backup.
 * authenticateUser records any server-supplied rejection text in the errorMessage field. AuthRun
 * clears that field at the start of each call and uses it as the message of an
 * InvalidUserException when backup authentication fails. main maps 4, 5 or 6+ arguments, and each
 * HTTP helper builds and shuts down its own client.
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

public class SendMessageAuth {

	public static void main(String[] args) throws Exception {
		
		// Fewer than four arguments only prints the usage text.
		if( args.length < 4 )
		{
			System.out.println( "usage :");
			System.out.println( "	java -classpath /fmnp/soft/sms/mailandsms.jar com.gartalix.data.SendMessageAuth user password  role_or_user  sms_message messageType");
			System.out.println( "	java -classpath /fmnp/soft/sms/mailandsms.jar com.gartalix.data.SendMessageAuth user password role_or_user  subject_of_mail_or_sms_message message_of_mail messsageType");
			System.out.println( "	messageType : default is both. if you want to send email only, then message type must be email;");
			System.out.println( "	              if you want to send short message only, then message type must be sms;");
			System.out.println( "	              else message type would be both");;
			return;
		}
		String strUsername = "";
		String strPassword = "";
		String strRole = null ;
		String strSubject = null ;
		String strContent = null;
		String strBoth = "BOTH";
		// With four arguments, the message text is used as both subject and content on BOTH.
		switch ( args.length ) {
		case 4:
			strUsername = args[0] ;
			strPassword = args[1] ;
			strRole = args[2] ;
			strSubject = args[3] ;
			strContent = args[3] ;
			strBoth = "BOTH";
			break;

		case 5:
			strUsername = args[0] ;
			strPassword = args[1] ;
			strRole = args[2] ;
			strSubject = args[3] ;
			// With five arguments, the fifth only picks the channel, and content stays equal to
			// the subject.
			String strTemp = args[4];
			if( strTemp.equalsIgnoreCase("email") || strTemp.equalsIgnoreCase("sms" ) )
			{
				 strContent = args[3] ;
				 strBoth = strTemp.toUpperCase() ;
				 
			}
			else
			{
				strContent = args[3] ;
				strBoth = "BOTH";
				
			}
			break;
		// With six or more arguments, args[4] is the content and args[5] the channel; extra
		// arguments are ignored.
		default:
			strUsername = args[0] ;
			strPassword = args[1] ;
			strRole = args[2] ;
			strSubject = args[3] ;
			strContent = args[4] ;
			strTemp = args[5];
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
	
		SendMessageAuth sendMessage = new SendMessageAuth();
		// The authenticated user name is passed on and later posted as the sender's username.
		sendMessage.AuthRun(strUsername, strPassword,strRole,strSubject,strContent,strBoth);


	}
	public void AuthRun( String user, String password , String strRole,String strSubject )
	{
		AuthRun(user,password,strRole,strSubject,"BOTH");
	}
	public void AuthRun( String user, String password , String strRole,String strSubject,String strBoth )
	{
		AuthRun(user,password,strRole,strSubject,strSubject,strBoth);
	}
	/**
	 * Holds the rejection text from authenticateUser. It is shared between the primary and backup
	 * attempts within one AuthRun call.
	 */
	private String errorMessage="";
	
	/**
	 * A null or empty user or password stops before any request. Every other failure ends in the
	 * catch below, which prints only the exception message.
	 */
	public void AuthRun( String user, String password , String strRole,String strSubject,String strContent ,String strBoth )
	{
		
		try {
			if ( user == null || user.length() == 0 ||
				 password == null || password.length() == 0 ) 
			{
				System.out.println("user or password is null");
				return;
			}
			
			
			String urlStr = "";
			// The field is reset so that text from an earlier call cannot leak into this call's
			// exception.
			errorMessage = "";
			urlStr = System.getProperty("sms.server", "http://192.168.107.18:4889") + "/sms/authuser.jsp";
			
			
			boolean blAuthUser = authenticateUser(urlStr,user,password);
			boolean blSent = false;
			if( blAuthUser )
			{
				// The message is sent only after authentication on the same server has succeeded.
				urlStr = System.getProperty("sms.server", "http://192.168.107.18:4889") + "/sms/sms.jsp";
				blSent = runJsp(urlStr,strRole,strSubject,strContent,strBoth,user);
			}
			// The backup path runs when primary authentication failed or when it succeeded but the
			// send returned false.
			if( !blSent )
			{
				// The notice is printed only for a failed primary authentication; a failed send
				// after a good login falls through to the backup silently.
				if( !blAuthUser )
					System.out.println("authenticate in 107.18 failed.");
				
				// Try Again 
				
					urlStr = System.getProperty("sms.server.backup", "http://192.168.193.133:4889") + "/sms/authuser.jsp";
					
					// Authentication is repeated on the backup even when the primary login
					// succeeded.
					blAuthUser = authenticateUser(urlStr,user,password);
					if ( !blAuthUser )
					{
						// Throwing skips the backup send, and the catch below prints the
						// exception's message. If the primary returned code 0 with "bad password"
						// and the backup then returned code 2, errorMessage still holds "bad
						// password".
						throw new InvalidUserException( errorMessage );
					}
					urlStr = System.getProperty("sms.server.backup", "http://192.168.193.133:4889") + "/sms/sms.jsp";
					// The result of the backup send is not checked, so a failed send here produces
					// only runJsp's own console output.
					runJsp(urlStr,strRole,strSubject,strContent,strBoth,user);
			}
			

			
		} catch (Exception e) {
			System.out.println( e.getMessage());
		}
		
	}
	/*
	 * Succeeds only when the server answers with returnCode 1;
	 * on returnCode 0 its returnMessage is kept in errorMessage.
	 */
	private boolean authenticateUser( String urlStr,String user,String password)
	{
		HttpClient httpClient = new DefaultHttpClient();
		try
	    {
	      HttpPost httpPost = new HttpPost(urlStr);
	      List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
	      paraLists.add(new BasicNameValuePair("username", user));
	      paraLists.add(new BasicNameValuePair("password", password));
	  
	      httpPost.setEntity(new UrlEncodedFormEntity(paraLists, "UTF-8"));
	      HttpResponse httpResponse = httpClient.execute(httpPost);
	      StatusLine line = httpResponse.getStatusLine();
	      int status = line.getStatusCode();
	      
	      if (status == 200)
	      {
	        Header[] headers = httpResponse.getAllHeaders();
	        // Any code other than 1 or 0, including a missing header (kept at -1), fails without
	        // touching errorMessage. A non-numeric header value throws and is caught below.
	        int returnCode = -1;
	        String returnMessage = "";
	        for (int i = 0; i < headers.length; i++)
	        {
	          Header header = headers[i];
	          if (header.getName().equalsIgnoreCase("returnCode"))
	          {
	            returnCode = Integer.valueOf(header.getValue());
	          }
	          if (header.getName().equalsIgnoreCase("returnMessage")) {
	            returnMessage = header.getValue();
	          }
	        }
	        if (returnCode == 1)
	        {
	        	return true;
	        }
	        else if (returnCode == 0) 
	        {
	          this.errorMessage = returnMessage;
	        }
	     }
	      else
	      {
	        // A status other than 200 prints the status line and falls through to return false.
	        System.out.println("connect to url error : " + urlStr);
	        System.out.println(line.toString());
	      }
		}
	    catch (Exception e)
	    {
	      System.out.println("connect to url error : " + urlStr);
	      e.printStackTrace();
	    }
	    finally
	    {
	      httpClient.getConnectionManager().shutdown();
	    }
	    return false;
	    
	  }
	  
	
	
	/**
	 * This overload posts the message form and treats HTTP 200 alone as success, ignoring any
	 * returnCode header. Exceptions, including a failure to resolve the local host address, lead
	 * to the final return false.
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
			// The shutdown runs on every path, including the returns inside try.
			httpClient.getConnectionManager().shutdown();
		}
        return false;
    

	}
}
