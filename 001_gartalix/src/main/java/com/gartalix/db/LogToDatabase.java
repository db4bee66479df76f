/*
 * Records the start and end of a run as an activity row through stored procedure calls, driven
 * from the command line. A "0" call inserts the row, receives its generated activity ID and saves
 * it as "activityID <id>" in a small file. A later "1" call reads that file back and updates the
 * same row with a status and log text. The two calls must therefore be given the same directory
 * and file name, and the begin call must run first. The connection is taken in the constructor and
 * reused by both database methods.
 */
package com.gartalix.db;

import com.gartalix.util.Database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class LogToDatabase {
	//Oracle
	 String conUrl = "jdbc:oracle:thin:@203.0.113.10:1521/npdev01";
	 String conUser = "data";
	 String conPassword= "CHANGE_ME";
 

	 Connection conn = null;
	 	/**
	 	 * Creates or truncates the file and writes a single "name value" line, so ("f",
	 	 * "activityID", "42") leaves "activityID 42".
	 	 */
	 	public void writeFile(String fileName, String propertyName, String propertyValue) throws FileNotFoundException{
	 		OutputStream os = new FileOutputStream(fileName);
		    PrintWriter pw = new PrintWriter(os);
		    pw.print(propertyName+" "+propertyValue);
		    pw.flush();
		    pw.println();
		    pw.close();
	 	}
	 	
	 	/**
	 	 * Only the first line is read and split on single spaces. The second cell is returned when
	 	 * the first equals propertyName, otherwise "", so "activityID 42" yields "42".
	 	 */
	 	public String getProperty(String fileName, String propertyName) throws IOException{
	 		BufferedReader reader = new BufferedReader(new FileReader(fileName));
	  		String content;
	  		content = reader.readLine();
	  		reader.close();
	  		String[] contentCells = content.split(" ");
	  		String propertyValue = "";
	  		if(contentCells[0].equals(propertyName)){
	  			propertyValue = contentCells[1];
	  		}
	  		return propertyValue;
	  	}
	 	
	public static void main(String args[]) {
		
		
		LogToDatabase logToDatabase = new LogToDatabase();
		
		
		// Mode "0" expects eight arguments (mode, program, program type, comments, logs, parent
		// ID, directory, file name) and mode "1" expects five (mode, status, logs, directory, file
		// name); any other value does nothing.
		String funcType = args[0];
		if(funcType.equals("0")){	//begin

			String program = args[1];
			String programType = args[2];
			Integer intProgramType = Integer.parseInt(programType);
			String comments = args[3];
			String logs = args[4];
			String parentID = args[5];
			String paraAddress = args[6];
			String paraFileName = args[7];	
			Integer intParentID = Integer.parseInt(parentID);
			String inputPara = args[0] + " "
							 + args[1] + " " 
							 + args[2] + " " 
							 + args[3] + " " 
							 + args[4] + " " 
							 + args[5] + " "
							 + args[6] + " "
							 + args[7] ;
			// A failed insert returns -1, and that value is still written to the file.
			Integer intActivityID = logToDatabase.logInsertToDatabase(program, intProgramType, inputPara, comments, logs, intParentID);
			String fileName = paraAddress + File.separator + paraFileName;
			String propertyName = "activityID";
			String propertyValue = intActivityID.toString();
			try{
				logToDatabase.writeFile(fileName, propertyName, propertyValue);
			}catch(Exception ex){
				System.out.println(ex.toString());
			}

		}else if(funcType.equals("1")){	//end

			String status = args[1];
			String logs = args[2];
			String paraAddress = args[3];
			String paraFileName = args[4];	
			String fileName = paraAddress + File.separator + paraFileName;
			Integer intStatus = Integer.parseInt(status);
			String activityID = "";
			try{
				// If the file can't be read, activityID stays "" and the parseInt below throws
				// NumberFormatException, so no update is sent.
				activityID = logToDatabase.getProperty(fileName, "activityID");
			}catch(Exception ex){
				System.out.println(ex.toString());
			}
			
			Integer intActivityID = Integer.parseInt(activityID);
			logToDatabase.logUpdateToDatabase(intActivityID, intStatus, "", logs);

		}
		
		
	}
	

	
	public LogToDatabase() {
			getConnection();
	}
	
	/**
	 * On failure the error is printed and conn stays null, which is why both database methods
	 * check conn before use.
	 */
	private boolean getConnection()
	{
		 try
		 {
			 conn = Database.getInstance().getConnection();
		     return true;	 	 
		 }
		 catch(Exception e)
		 {
			 System.out.println(e.toString());
			 return false;
		 }		
	}
	
	public Integer logInsertToDatabase(String strProgram, Integer intProgramType,
			String strInput, String strComments, String strLog,
			Integer intParentID) {
		if (conn == null) {
			getConnection();
		}

		try {
			int parent = 0;
			if (intParentID == null) {
				parent = 0;
			} else {
				parent = intParentID;
			}

			CallableStatement cst = null;
			// Oracle
			cst = conn
					.prepareCall("{call pkg_utility.p_insert_sync_activity(?, ?, ?, ?, ?, ?, ?)}");

			cst.setString("p_program", strProgram);
			cst.setInt("p_program_type", intProgramType);
			cst.setString("p_input_para", strInput);
			cst.registerOutParameter("p_SYNC_ACTIVITY_ID", java.sql.Types.INTEGER);
			cst.setString("p_comments", strComments);
			cst.setString("p_log", strLog);

			// A null parent ID is mapped to 0 above, and 0 is sent as SQL NULL, so a parent ID
			// argument of "0" records no parent.
			if (parent == 0) {
				cst.setNull("p_parent_id", java.sql.Types.INTEGER);
			} else {
				cst.setInt("p_parent_id", intParentID);
			}
			 
			cst.execute();

			// The OUT parameter is read after execute and before the commit; any exception is
			// printed and -1 is returned in place of an ID.
			int intActivityID = cst.getInt("p_SYNC_ACTIVITY_ID");

			 conn.commit();
			cst.close();

			System.out.println("from insert " + intActivityID);
			return intActivityID;
		} catch (Exception e) {

			e.printStackTrace();
			return -1;
		}
	}

	
	
	public void logUpdateToDatabase(Integer intActivityID, Integer intStatus, String strComments, String strLog)
	{
		 try 
		 {
			 if ((conn==null) || conn.isClosed())
				 getConnection();			
			 CallableStatement cst = null;
			
		     cst = conn.prepareCall("{ call pkg_utility.p_update_sync_activity(?, ?, ?, ?)}");
		    			 
		     cst.setInt("p_sync_activity_id", intActivityID);
		     cst.setInt("p_status", intStatus);
		     cst.setString("p_comments", strComments);
		     cst.setString("p_log", strLog);
			
		      
  		     cst.execute();
  		     cst.close();
  		     
         } catch (SQLException e1) {
            e1.printStackTrace();
        }
	}

}
