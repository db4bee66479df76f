/*
 * Exports account rows from the source database's v_account view into a single-sheet .xls
 * workbook, written to the configured filePath under this instance's file name. Callers pass
 * client codes either as an array or as a comma-separated string. The array form deduplicates and
 * joins the codes, and the string form turns them into a quoted SQL in-list through parseClntCode
 * before querying. Run returns false and leaves a message in getErrorInfo when a connection, query
 * or file write fails, and returns true after the workbook is written. The source connection is
 * kept in a field and reused by later runs on the same instance.
 */
package com.gartalix.rds.sync;

import com.gartalix.util.EncrptUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SyncFromOctoToMiniSystem {
	
	/**
	 * Name of the output workbook, joined to the configured filePath when writing; the constructor
	 * always sets it.
	 */
	String fileName = "";
	/**
	 * Exports the rows for one client code; the empty string passed to the constructor selects the
	 * default workbook name.
	 */
	public static void main(String[] args) {
		SyncFromOctoToMiniSystem octoMini = new SyncFromOctoToMiniSystem("");
		octoMini.Run(new String[] {"PT00000" });	
	}
	
	/**
	 * A null or empty name falls back to the default .xls name, so fileName is never empty after
	 * construction.
	 */
	public SyncFromOctoToMiniSystem(String fileName) {
		if( fileName != null && !fileName.isEmpty()){
			this.fileName = fileName;	
		} else {
			this.fileName = "client_accout_to_margin.xls";
		}
	}
	
	/**
	 * Builds the body of a SQL in-list: spaces are removed, the text is split on commas, repeats
	 * are dropped through the map, and each code is single-quoted. For example, A, B ,A becomes
	 * 'A','B'. An input of only commas splits to nothing and yields an empty string.
	 */
	public String parseClntCode(String strClnt){
		if(strClnt == null || strClnt.isEmpty())
			return "";
					
		HashMap<String, String> mapClnt = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		String[] strClnts = strClnt.replace(" ", "").split(",");

		for (int i = 0; i < strClnts.length; i++) {
			if (mapClnt.containsKey(strClnts[i]) == false) {
				mapClnt.put(strClnts[i], strClnts[i]);
				// quote each code for the SQL "in" list, escaping embedded quotes
				sb.append("'").append(strClnts[i].replace("'", "''")).append("',");
			}
		}
				
		// Trims the trailing comma left by the loop.
		if ( sb.length() > 0){
			return sb.substring(0, sb.length()-1);
		} else {
			return "";
		}		
				
	}
	
	/**
	 * Deduplicates the codes in array order and joins them with commas, so {PT1, PT2, PT1} becomes
	 * PT1,PT2. It then delegates to the string form, which splits and deduplicates again, so a
	 * code that contains a comma ends up as two codes.
	 */
	public Boolean Run(String[] clntCodes){
		String clntList = "";
		StringBuilder sb = new StringBuilder();
		HashMap<String, String> mapClnt = new HashMap<String, String>();	
			
		for (int i = 0; i < clntCodes.length; i++) {
			if (mapClnt.containsKey(clntCodes[i]) == false) {
				mapClnt.put(clntCodes[i], clntCodes[i]);
				sb.append(clntCodes[i]).append(",");
			}
		}
		
		if ( sb.length() > 0){
			clntList = sb.substring(0, sb.length()-1);
		} else {
			clntList = "";
		}
				
		return Run(clntList);
	}

	//excel
	HSSFWorkbook wb = null;
	/**
	 * The workbook, sheet, row and cell fields are reassigned on every Run, so concurrent runs on
	 * one instance would write into each other's objects.
	 */
	HSSFSheet sheet = null;
	HSSFRow row = null;
	HSSFCell cell = null;
	
	/**
	 * Reset to empty at the start of each Run. It is set to the exception message or a fixed text
	 * when Run returns false, but a missing configuration returns false with it still empty.
	 */
	private String strError;
	public String getErrorInfo() {
		return strError;
	}
		
	/**
	 * Reads the source connection settings from the shared configuration, decrypting the stored
	 * password, then queries and writes the workbook inside one try block.
	 */
	public Boolean Run(String stringOfClntCodes) {
		strError = "";
		
		String strClnts = parseClntCode(stringOfClntCodes);
		
		Properties prop = GetConfig.getInstance().getConfigFile();
		if (prop == null)
			return false;

		String sourceDriverClass = prop
				.getProperty("sourceDriverClass");
		String sourceUrl = prop.getProperty("sourceJdbcUrl");
		String sourceUser = prop.getProperty("sourceUser");
		String sourcePassword = EncrptUtil.decrypt(prop
				.getProperty("sourcePassword"));
		String filePath = prop.getProperty("filePath");
		
		try {
			// A driver that fails to load is only printed; the failure shows up afterwards as a
			// null connection and the fixed error text.
			loadDriver(sourceDriverClass);
			Connection sourceConn = null;
			sourceConn = this.getSourceConnection(sourceUrl, sourceUser,
					sourcePassword);
			if (sourceConn == null) {
				strError = "connection is null";
				return false;
			}
			
			String execSql = "select * from v_account where 1= 1  ";
			
			//parse and get client list
			if (strClnts != ""){
				// An empty list adds no filter, so every row of the view is exported.
				execSql += " and clntcode in (" + strClnts + ") ";
			}
			
			Statement stmt = sourceConn.createStatement();
			ResultSet resultSet = stmt.executeQuery(execSql);
			
			// Each call creates a fresh workbook. Row 0 holds the cols headers, and data rows
			// start at 1.
			wb = new HSSFWorkbook();
			sheet = wb.createSheet("sheet1");
			row = sheet.createRow(0);
			for (int i = 0; i < cols.length; i++) {
				cell = row.createCell(i);
				cell.setCellValue(cols[i]);
			}
			int rowIndex = 1;
			// Each result row fills 23 cells whose indices must stay aligned with the cols
			// headers. Columns with no source value get empty strings, and clntcode and aecode are
			// repeated in several columns.
			while (resultSet.next()) {
				row = sheet.createRow(rowIndex);
				cell = row.createCell(0);
				cell.setCellValue(resultSet.getString("clntcode"));
				cell = row.createCell(1);
				cell.setCellValue(resultSet.getString("name"));
				cell = row.createCell(2);
				cell.setCellValue("");
				cell = row.createCell(3);
				cell.setCellValue("");
				cell = row.createCell(4);
				cell.setCellValue("");
				cell = row.createCell(5);
				cell.setCellValue(resultSet.getString("oracle_ac"));
				cell = row.createCell(6);
				cell.setCellValue(resultSet.getString("clntcode"));
				cell = row.createCell(7);
				cell.setCellValue("");
				cell = row.createCell(8);
				cell.setCellValue(resultSet.getString("email"));
				cell = row.createCell(9);
				cell.setCellValue("");
				cell = row.createCell(10);
				cell.setCellValue(resultSet.getString("aecode"));
				cell = row.createCell(11);
				// getFloat returns 0 for a SQL NULL, so a missing limit is written as 0 rather
				// than left blank.
				cell.setCellValue(resultSet.getFloat("marginlimit"));
				cell = row.createCell(12);
				cell.setCellValue("");
				cell = row.createCell(13);
				cell.setCellValue("");
				cell = row.createCell(14);
				cell.setCellValue(resultSet.getString("marginlimitexpiry"));
				cell = row.createCell(15);
				cell.setCellValue(resultSet.getString("aecode"));
				cell = row.createCell(16);
				cell.setCellValue("");
				cell = row.createCell(17);
				cell.setCellValue("");
				cell = row.createCell(18);
				// A null open date becomes an empty string cell; otherwise the date value is
				// stored, with no cell style applied here.
				if (resultSet.getDate("opendate") == null)
					cell.setCellValue("");
				else
					cell.setCellValue(resultSet.getDate("opendate"));
				cell = row.createCell(19);
				cell.setCellValue("");
				cell = row.createCell(20);
				cell.setCellValue(resultSet.getString("faxno"));
				cell = row.createCell(21);
				cell.setCellValue(resultSet.getString("aecode"));
				cell = row.createCell(22);
				cell.setCellValue(resultSet.getString("active"));								
				rowIndex++;
			}
			//write the workbook to the configured path
			try (FileOutputStream fos = new FileOutputStream(filePath +File.separator + fileName)) {
				// The stream is closed by try-with-resources even when the write throws.
				wb.write(fos);
			}

			// The result set and statement are closed only on this success path; the connection
			// stays open in the field for reuse.
			resultSet.close();
			stmt.close();		
			
			return true;			
			
		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException, its superclass, or the
			// later clause would not compile.
			strError = e.getMessage();
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			strError = e.getMessage();
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			strError = e.getMessage();
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * Class.forName runs the driver's static initializer, which registers it with DriverManager;
	 * the reflective exceptions are printed and swallowed.
	 */
	private void loadDriver(String driverName) {
		try {
			Class.forName(driverName).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached source connection. The local variable in Run shadows this field but is filled from
	 * it.
	 */
	Connection sourceConn = null;

	/**
	 * Connects only while the cached field is null, so once a connection exists, the URL and
	 * credentials of later calls are ignored. A failed connect prints the error and returns null.
	 */
	public Connection getSourceConnection(String url, String user,
			String password) {
		if (sourceConn == null) {
			try {
				sourceConn = DriverManager.getConnection(url, user, password);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return sourceConn;
	}

	/**
	 * Header labels for row 0. The 23 entries match the cell indices 0 to 22 written for each data
	 * row.
	 */
	static String[] cols = { "Client Code", "Client Name", "Credit_Class",
			"Group_ID", "Business_Unit", "Cash A/C", "Margin A/C",
			"Contact Person", "Email", "Phone No", "Sales Person",
			"Lending_Limit", "Amt_Receivable", "Amt_Payable", "WA_Exp_Dt",
			"Liquidation_Trader", "Bad_Debt_Provision", "Cash_Collateral",
			"Agreement_Sign_Dt", "Sales_Phone", "Sales_Fax", "Sales_Name",
			"Status" };

}
