/*
 * Runs a backup shell script and records its outcome as an activity row. main builds the script
 * path and a log directory from the arguments and, only when the script file exists, inserts a
 * row, runs the script and waits for it, then looks in the log directory for today's log file. The
 * row is then updated with a status of 1 or 0 and the full log text. One connection, opened lazily
 * in getConnection, serves both the insert and the update, and the explicit finalize call at the
 * end of main closes it.
 */
package com.gartalix.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class logBackup {

	//Oracle
	String conUrl = System.getProperty("oracle.url", "jdbc:oracle:thin:@203.0.113.10:1521/npdev01");
	String conUser = System.getProperty("oracle.user", "data");
	String conPassword= System.getProperty("oracle.password", "CHANGE_ME");
	
	 Connection conn = null;
	 


	public static void main(String[] args) throws Exception {
		
		String strOSShell = "";	
		String strDirectory = "";
		String strFileName = "";
		String strLogDir = "";
		String strScriptFile = "";
		
		String strProgram ="";
		Integer intProgramType = 3;
		String strInput = "";
		String strFullOrLog = "FULL";
		
		
		String strHostName = InetAddress.getLocalHost().getHostName();
		String strHostAddress = InetAddress.getLocalHost().getHostAddress();
		
		// Expected arguments are the shell, the script directory, the script file name and the
		// program name recorded on the row.
		strOSShell = args[0];
		strDirectory = args[1];
		strFileName = args[2];
		
		strScriptFile = strDirectory +  "/" + strFileName;
		strLogDir = strDirectory + "/log";
		strProgram = args[3];
		strInput = args[0] + " " + args[1] + " " + args[2] + " " + args[3];
		
		String strRun = strOSShell + " " + strScriptFile;
								
	    // A program name containing "LOG" in any case selects the dot-terminated date pattern in
	    // getLogFile.
	    if(strProgram.toUpperCase().indexOf("LOG") > -1)
	    		strFullOrLog = "log";
	    	
	     File file = new File(strScriptFile);
	     if (file.exists() && file.isFile())
	     {
			logBackup logbackup = new logBackup();
			
			logbackup.logBackupTODatabase(strProgram, intProgramType, strInput, "hostname : " + strHostName + "; hostaddress : " +strHostAddress, 0, strRun, strLogDir, strFullOrLog);
			
			// finalize is called directly to close the connection, as the JVM does not promise to
			// run it before exit.
			logbackup.finalize();
			
		}
		
	}
	
	/**
	 * @see Object#finalize()
	 */
	@Override
	protected void finalize() {
		try{
			conn.close();
		}
		catch(Exception e){
			System.out.println(e.toString());
		}
	}
	
	private void logBackupTODatabase(String strProgram,  Integer intProgramType,
			 String strInput,  String strComments,  Integer intParentID, String strRun, String strLogDir, String strFullOrLog)
	{
		try{
			
			getConnection();
			
			Integer intActivityID = logInsertToDatabase(strProgram, intProgramType, strInput, strComments, "", intParentID);
			System.out.println("intActivityID" + intActivityID.toString());
			System.out.println( strRun );
			// The command is split on whitespace, so each space-separated part becomes a separate
			// argument. The script's own output is discarded, so it can't fill a pipe and stall.
			Process proc = new ProcessBuilder(strRun.split("\\s+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			 // waitFor blocks until the script ends; exit code 0 gives status 1 and any other code
			 // gives 0.
			 Integer intExit = proc.waitFor();
			 Integer intStatus = 0;
			 System.out.println("intExit:"+intExit.toString());
			 
			if (intExit == 0)
				 intStatus = 1;
			 else
				  intStatus = 0;
			 
			 
			 // When no file matches, the path is "", that file doesn't exist, and the log text
			 // stays empty.
			 String strLogFile = getLogFile(strLogDir, strFullOrLog);
			 System.out.println("strLogFile:"+strLogFile);
			 
			 File file = new File(strLogFile);
			 StringBuilder sb = new StringBuilder();  
			 if(file.exists()) {
				 BufferedReader br = new BufferedReader(new FileReader(file)); 
				 String str = null;  
				 while ((str = br.readLine()) != null) {  
					 sb.append(str+"\n");  
				 }  
				 br.close();
			 }else
				 sb.append("");  
			
			 // error markers in the backup log mark the run as failed
			 if(sb.indexOf("ERROR MESSAGE STACK FOLLOWS") > -1  || sb.indexOf("ORA-") > -1 || sb.indexOf("unsuccessfully") > -1)
				 intStatus =  0;
			  
			 
			logUpdateToDatabase( intActivityID, intStatus, "", sb.toString());	 
		
		}
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	private String getLogFile(String strLogDir, String strFullOrLog)
	{
		String strLogFile = "";
		
		SimpleDateFormat sdf = null;     
	 
		// The pattern is "yyyy-MM-dd." in log mode and "yyyy-MM-dd_" otherwise, and a file matches
		// when its name contains today's date followed by that separator.
		if (strFullOrLog == "log")
			 sdf = new SimpleDateFormat("yyyy-MM-dd.");
		else
			 sdf = new SimpleDateFormat("yyyy-MM-dd_");
		
		
	     Calendar   cal   =   Calendar.getInstance();    	     
	     String   strToday   =   sdf.format(cal.getTime());   
	     
	    
	     File    file=new   File(strLogDir);       
	     // A missing log directory makes listFiles return null. The resulting NullPointerException
	     // is caught in logBackupTODatabase, so the row is never updated.
	     File[] tempList = file.listFiles();      

	    // The first matching regular file is taken; listFiles has no fixed order, so several
	    // matches give no predictable choice.
	    for (int i=0; i < tempList.length; i++) 
	    {
	    	 if (tempList[i].getName().indexOf(strToday) > -1 && tempList[i].isFile())
	    	 {
		         strLogFile = tempList[i].getPath();
		         break;
	    	 }
	    }
		return strLogFile;
	}
	 
	private boolean getConnection()
	{
		 try
		 {
			//Oracle
			 Class.forName("oracle.jdbc.driver.OracleDriver");
			 // The driver is loaded on each call, but a connection is opened only while conn is
			 // null.
			 if (conn == null) 
	    		 conn = DriverManager.getConnection(conUrl, conUser, conPassword);
			 
		     return true;	 	 
		 }
		 catch(Exception e)
		 {
			 System.out.println(e.toString());
			return false;	 
		 }
		
	}
	

	private Integer logInsertToDatabase(String strProgram, Integer intProgramType,
										String strInput, String strComments, String strLog, Integer intParentID)
	{
		 if ((conn==null))
			 getConnection();
		 
		
		 
		 try 
		 {
			 CallableStatement cst = null;
			
			 //Oracle
			 cst = conn.prepareCall("{call pkg_utility.p_insert_sync_activity(?, ?, ?, ?, ?, ?, ?)}");
		    		 

			  cst.setString("p_program", strProgram);
			  cst.setInt("p_program_type", intProgramType);
			  cst.setString("p_input_para", strInput);
			  cst.registerOutParameter("p_SYNC_ACTIVITY_ID", java.sql.Types.INTEGER);
			  cst.setString("p_comments", strComments);
			  cst.setString("p_log", strLog);
			 
		      // Parent ID 0, which main always passes, is sent as SQL NULL.
		      if(intParentID == 0)
		    		 cst.setNull("p_parent_id", java.sql.Types.INTEGER);
		      else
		    	     cst.setInt("p_parent_id", intParentID);
		      
	  		  cst.execute();
	  		  conn.commit();
  		      Integer intActivityID = cst.getInt("p_SYNC_ACTIVITY_ID");
  		     
  		      System.out.println(intActivityID);
	     	  return intActivityID;
         } catch (Exception e) {

		    	 System.out.println(e.toString());
		    	 return -1;
         }	   
		
	}
	
	private void logUpdateToDatabase(Integer intActivityID, Integer intStatus, String strComments, String strLog)
	{
		 if ((conn==null))
			 getConnection();			
		 
		 try 
		 {
			 CallableStatement cst = null;
			
		     cst = conn.prepareCall("{ call pkg_utility.p_update_sync_activity(?, ?, ?, ?)}");
		    			 
		     cst.setInt("p_sync_activity_id", intActivityID);
		     cst.setInt("p_status", intStatus);
		     cst.setString("p_comments", strComments);
		     cst.setString("p_log", strLog);
			
		     // Any error is printed and swallowed, so main still ends normally when the update
		     // fails.
		     cst.execute();
  		     		     
         } catch (Exception e) {

        	 System.out.println(e.toString());

         }
	}


}
