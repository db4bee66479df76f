/*
 * Drives SyncFromRdsToOcto, which copies accounts changed in the rds schema into octostp and into
 * has. sync() points both connections at the local database through system properties and only
 * then calls initate(), which reads them. Each run call is one pass. The tests cover inserting,
 * updating, skipping duplicates, reconnecting after a failed pass, a changed cash settlement, and
 * a change made during a long gap between passes.
 */
package com.gartalix.rds.sync;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SyncFromRdsToOctoTest {

	/** A sync on the stand-in's rds and octostp, whose statements are prepared on the server, one each. */
	static SyncFromRdsToOcto sync() {
		// With caching off, every statement on octostp stays a server-side prepared statement
		// until closed, so the server's global count shows any that a pass leaves open.
		System.setProperty("rds.url", "jdbc:mariadb://127.0.0.1:3310/rds");
		System.setProperty("octo.url", "jdbc:mariadb://127.0.0.1:3310/octostp?useServerPrepStmts=true&cachePrepStmts=false");
		SyncFromRdsToOcto sync = new SyncFromRdsToOcto();
		sync.initate();
		return sync;
	}

	/**
	 * Inserts a minimal active account stamped with the current time, so the next pass picks it
	 * up.
	 */
	static void account(int id, String code) throws Exception {
		TestDb.exec("insert into rds.t_account (account_id, account_code, account_name, account_type, status,"
				+ " last_update_time) values (?, ?, 'A CLIENT', 'C', 1, sysdate)", id, code);
	}

	@Test
	public void aPassInsertsNewClientsUpdatesKnownOnesAndSkipsDuplicates() throws Exception {
		for (String table : new String[]{"rds.t_account", "rds.t_ca_contact", "rds.t_ca_interest", "rds.t_bank",
				"octostp.clnt", "octostp.clntcontact", "octostp.ClntInterestSum", "has.t_client_account"}) {
			TestDb.exec("delete from " + table);
		}
		// The four accounts cover each path. NEW1 is absent from octostp and gets inserted, and
		// KNOWN exists once and gets updated. TWICE exists twice and is left alone. OLD's fixed
		// past update time keeps it out of the pass.
		TestDb.exec("insert into rds.t_account (account_id, account_code, account_name, account_type, account_nature,"
				+ " sale_id, active, no_buy_flag, no_sale_flag, no_short_sale_flg, status, last_update_time) values"
				+ " (1, 'NEW1', 'NEW CLIENT', 'M', 'IND', 7, 'Y', 'N', 'Y', 'N', 1, sysdate),"
				+ " (2, 'KNOWN', 'KNOWN CLIENT', 'C', 'IND', 7, 'n', 'N', 'N', 'N', 1, sysdate),"
				+ " (3, 'TWICE', 'TWICE CLIENT', 'C', 'IND', 7, 'Y', 'N', 'N', 'N', 1, sysdate),"
				+ " (4, 'OLD', 'OLD CLIENT', 'C', 'IND', 7, 'Y', 'N', 'N', 'N', 1, date'2026-01-01')");
		// Two clnt rows for TWICE make it a duplicate; the expected output shows both rows
		// unchanged, with null active and restriction.
		TestDb.exec("insert into octostp.clnt (clntcode, name) values ('KNOWN', 'FORMER NAME'), ('TWICE', 'A'), ('TWICE', 'B')");
		TestDb.exec("insert into rds.t_ca_contact values (1, 'EMAIL', 'new@example.com', 'Y', 1, sysdate),"
				+ " (1, 'FAX', '21234567', 'N', 1, sysdate)");
		TestDb.exec("insert into rds.t_bank values (3, 'HSBC')");
		TestDb.exec("insert into rds.t_ca_interest values (1, 3, 'HK', 'HKD', 'DEBIT', date'2026-01-01', 1000, 1.5, 1,"
				+ " 'waived', 1, sysdate)");

		SyncFromRdsToOcto sync = sync();
		String openStatements = "select variable_value from information_schema.global_status"
				+ " where variable_name = 'PREPARED_STMT_COUNT'";
		// The prepared-statement count taken before the pass must match the one after, or the pass
		// left a statement open.
		List<String> before = TestDb.rows(openStatements);
		sync.run(30);
		assertEquals("each statement of the pass is closed", before, TestDb.rows(openStatements));

		// Traced values: active 'Y' and 'n' become Yes and No, so case is ignored. Restriction
		// joins the no_buy, no_sale and no_short_sale flags, giving NYN for NEW1 and NNN for
		// KNOWN, and KNOWN's name is overwritten.
		assertEquals(Arrays.asList("KNOWN,KNOWN CLIENT,No,NNN", "NEW1,NEW CLIENT,Yes,NYN", "TWICE,A,null,null",
				"TWICE,B,null,null"), TestDb.rows("select clntcode, name, active, restriction from octostp.clnt order by 1, 2"));
		// Contacts are numbered 1 and 2 in the order read, and their Y/N flags become Yes/No.
		assertEquals(Arrays.asList("NEW1,1,EMAIL,new@example.com,Yes", "NEW1,2,FAX,21234567,No"), TestDb.rows(
				"select clntcode, seqno, contacttype, details, active from octostp.clntcontact order by seqno"));
		// bankaccount receives the name from the rds.t_bank row that the interest row's bank id
		// refers to.
		assertEquals(Arrays.asList("NEW1,HSBC,-9999.0000"),
				TestDb.rows("select clntcode, bankaccount, adjustmentrate from octostp.ClntInterestSum"));
		// has receives every account the pass handled, including TWICE, but not OLD.
		assertEquals(Arrays.asList("KNOWN", "NEW1", "TWICE"),
				TestDb.rows("select clntcode from has.t_client_account order by 1"));
	}

	@Test
	public void aPassWithoutTheDatabasesIsSkippedAndALaterOneConnects() throws Exception {
		TestDb.exec("delete from rds.t_account");
		TestDb.exec("delete from octostp.clnt");
		// Nothing listens on port 1, so the first pass cannot connect and must return without
		// throwing.
		System.setProperty("rds.url", "jdbc:mariadb://127.0.0.1:1/rds");
		System.setProperty("octo.url", "jdbc:mariadb://127.0.0.1:1/octostp");
		SyncFromRdsToOcto sync = new SyncFromRdsToOcto();
		sync.initate();
		sync.run(30);
		// Inserted after the failed pass, so only the second pass, run after the url fields are
		// changed directly, can have copied it.
		account(10, "LATER");
		sync.strOracleUrl = "jdbc:mariadb://127.0.0.1:3310/rds";
		sync.strSqlUrl = "jdbc:mariadb://127.0.0.1:3310/octostp";
		sync.run(30);
		assertEquals(Arrays.asList("LATER"), TestDb.rows("select clntcode from octostp.clnt"));
	}

	@Test
	public void aChangedDefaultBankAccountIsSynced() throws Exception {
		TestDb.exec("delete from rds.t_ca_cash_settlement");
		TestDb.exec("delete from octostp.clntcashsettle");
		account(20, "CASH1");
		TestDb.exec("insert into rds.t_ca_cash_settlement values (20, 'HKG', 'BANK1', 'Y', 1, sysdate)");
		SyncFromRdsToOcto sync = sync();
		sync.run(30);
		// Setting last_update_time with the new bank account makes the row count as changed; the
		// expected single row shows it was updated, not added.
		TestDb.exec("update rds.t_ca_cash_settlement set default_bank_account = 'BANK2', last_update_time = sysdate");
		sync.run(30);
		assertEquals(Arrays.asList("CASH1,BANK2,HKG,Yes"),
				TestDb.rows("select clntcode, bankaccount, market, active from octostp.clntcashsettle"));
	}

	@Test
	public void aChangeMadeDuringALongGapIsStillRead() throws Exception {
		TestDb.exec("delete from rds.t_account");
		TestDb.exec("delete from octostp.clnt");
		SyncFromRdsToOcto sync = sync();
		sync.run(1);
		account(30, "DURING");
		// The account is written right after one pass, and the next pass starts three seconds
		// later yet must still read it.
		Thread.sleep(3000);
		sync.run(1);
		assertEquals(Arrays.asList("DURING"), TestDb.rows("select clntcode from octostp.clnt"));
	}
}
