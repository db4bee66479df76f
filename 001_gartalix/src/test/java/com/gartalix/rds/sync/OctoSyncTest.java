/*
 * Exercises three exporters that read client accounts from the octostp schema.
 * SyncFromOctoToMiniSystem writes a spreadsheet, while SyncFromOctoToHas and SyncFromOctoToNeohas
 * insert into the has and neohas t_client_account tables. The class setup loads three accounts: A1
 * is complete, A2 is inactive with no limit or contact, and A3 has no name. Each test then checks
 * which rows pass and which are refused. The tests share these rows and the static
 * GetConfig.instance, which the last test overrides and then clears.
 */
package com.gartalix.rds.sync;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.BeforeClass;
import org.junit.Test;

public class OctoSyncTest {

	@BeforeClass
	public static void octoAccounts() throws Exception {
		// Clearing every octostp table the exporters read keeps rows from other test classes out
		// of the exported output.
		for (String table : new String[]{"clnt", "clntaccttype", "ClntLimit", "clntcontact", "clntcashsettle", "clntrebatesum"}) {
			TestDb.exec("delete from octostp." + table);
		}
		TestDb.exec("insert into octostp.clnt (clntcode, name, aecode, active, accountnature) values"
				+ " ('A1', 'FIRST', 'AE1', 'Yes', 'IND'), ('A2', 'SECOND', 'AE2', 'No', 'IND'), ('A3', null, 'AE3', 'Yes', 'IND')");
		TestDb.exec("insert into octostp.clntaccttype (clntcode, accttype, opendate) values"
				+ " ('A1', 'M', date'2020-01-02'), ('A2', 'C', null), ('A3', 'C', null)");
		TestDb.exec("insert into octostp.ClntLimit (ClntCode, MarginLimit, LimitCCY) values ('A1', 500000, 'HKD')");
		TestDb.exec("insert into octostp.clntcontact (clntcode, seqno, contacttype, details) values"
				+ " ('A1', 1, 'EMAIL', 'first@example.com')");
	}

	/**
	 * Reads the first sheet back as "column 0,column 8,column 11" per row. POI's getCell gives
	 * null for an undefined cell, which the concatenation prints as "null".
	 */
	static List<String> sheet(File file) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file))) {
			for (Row row : wb.getSheetAt(0)) {
				// Cells 8 and 11 are joined through their toString, so the numeric lending limit
				// appears as 500000.0.
				rows.add(row.getCell(0).getStringCellValue() + "," + row.getCell(8) + "," + row.getCell(11));
			}
		}
		return rows;
	}

	@Test
	public void miniSystemExportsTheChosenAccountsOrAll() throws Exception {
		File xls = new File("target/mini.xls");
		SyncFromOctoToMiniSystem mini = new SyncFromOctoToMiniSystem("target/mini.xls");
		// A code given twice still yields one data row below the header row.
		assertEquals(true, mini.Run(new String[]{"A1", "A1"}));
		assertEquals(Arrays.asList("Client Code,Email,Lending_Limit", "A1,first@example.com,500000.0"), sheet(xls));
		// With no codes every account is exported: the header plus A1, A2 and A3 make four rows.
		assertEquals(true, mini.Run(new String[0]));
		assertEquals(4, sheet(xls).size());
	}

	@Test
	public void hasTakesTheAccountsAndARefusedOneCountsAsFailed() throws Exception {
		TestDb.exec("delete from has.t_client_account");
		SyncFromOctoToHas has = new SyncFromOctoToHas();
		// A3's null name makes it refused and recorded in the error map under its code, while A1
		// is inserted with its type, limit and contact joined in.
		has.Run(new String[]{"A1", "A3"});
		assertEquals(Arrays.asList("A1,FIRST,M,500000.00,first@example.com"),
				TestDb.rows("select clntcode, name, accttype, marginlimit, email from has.t_client_account"));
		assertEquals(1, has.getNumOfSuccess());
		assertEquals(1, has.getNumOfFail());
		assertEquals("no client code or name: A3", has.getErrorMap().get("A3"));
	}

	@Test
	public void neohasTakesTheAccountsAndARefusedOneCountsAsFailed() throws Exception {
		TestDb.exec("delete from neohas.t_client_account");
		SyncFromOctoToNeohas neohas = new SyncFromOctoToNeohas();
		// An empty code string selects all accounts; A2 is taken here although it has no limit or
		// contact, and A3 is refused for its missing name.
		neohas.Run("");
		assertEquals(Arrays.asList("A1,FIRST,Yes", "A2,SECOND,No"),
				TestDb.rows("select clntcode, name, active from neohas.t_client_account order by 1"));
		assertEquals(2, neohas.getNumOfSuccess());
		assertEquals(1, neohas.getNumOfFail());
		assertEquals("no client code or name: A3", neohas.getErrorMap().get("A3"));
	}

	@Test
	public void aCallThatFailsTakesBackTheRowsOfItsRun() throws Exception {
		TestDb.exec("delete from has.t_client_account");
		TestDb.exec("delete from neohas.t_client_account");
		// The check constraint makes A2's insert fail, and the asserts expect A1, inserted earlier
		// in the same run, to be gone too.
		TestDb.exec("alter table has.t_client_account add constraint no_a2 check (clntcode <> 'A2')");
		TestDb.exec("alter table neohas.t_client_account add constraint no_a2 check (clntcode <> 'A2')");
		SyncFromOctoToHas has = new SyncFromOctoToHas();
		SyncFromOctoToNeohas neohas = new SyncFromOctoToNeohas();
		// Run accepts the codes either as one comma-separated string or as a String array.
		has.Run("A1,A2");
		neohas.Run("A1,A2");
		// the next run, of a refused account, commits
		has.Run("A3");
		neohas.Run("A3");
		// Dropping the constraints lets later tests insert A2 again.
		TestDb.exec("alter table has.t_client_account drop constraint no_a2");
		TestDb.exec("alter table neohas.t_client_account drop constraint no_a2");
		assertEquals(Arrays.asList(), TestDb.rows("select clntcode from has.t_client_account"));
		assertEquals(Arrays.asList(), TestDb.rows("select clntcode from neohas.t_client_account"));
	}

	@Test
	public void aRefusedSignInEndsTheRun() throws Exception {
		// The anonymous subclass keeps every other setting of the real config and only replaces
		// the three passwords, so every sign-in is refused.
		GetConfig.instance = new GetConfig() {
			public Properties getConfigFile() {
				Properties p = super.getConfigFile();
				for (String key : new String[]{"sourcePassword", "hasPassword", "neohasPassword"}) {
					p.setProperty(key, "not the password");
				}
				return p;
			}
		};
		try {
			new SyncFromOctoToHas().Run("A1");
			new SyncFromOctoToNeohas().Run("A1");
			SyncFromOctoToMiniSystem mini = new SyncFromOctoToMiniSystem("target/refused.xls");
			// The has and neohas runs are only expected not to throw; the mini-system run returns
			// false and reports "connection is null".
			assertEquals(false, mini.Run("A1"));
			assertEquals("connection is null", mini.getErrorInfo());
		} finally {
			// Clearing the override in finally keeps the wrong passwords from reaching other
			// tests.
			GetConfig.instance = null;
		}
	}
}
