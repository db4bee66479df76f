package com.gartalix.rds.sync;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;

import java.util.Arrays;

import org.junit.Test;

public class SyncFromRdsToOctoTest {

	@Test
	public void aPassInsertsNewClientsUpdatesKnownOnesAndSkipsDuplicates() throws Exception {
		for (String table : new String[]{"rds.t_account", "rds.t_ca_contact", "rds.t_ca_interest", "rds.t_bank",
				"octostp.clnt", "octostp.clntcontact", "octostp.ClntInterestSum", "has.t_client_account"}) {
			TestDb.exec("delete from " + table);
		}
		TestDb.exec("insert into rds.t_account (account_id, account_code, account_name, account_type, account_nature,"
				+ " sale_id, active, no_buy_flag, no_sale_flag, no_short_sale_flg, status, last_update_time) values"
				+ " (1, 'NEW1', 'NEW CLIENT', 'M', 'IND', 7, 'Y', 'N', 'Y', 'N', 1, sysdate),"
				+ " (2, 'KNOWN', 'KNOWN CLIENT', 'C', 'IND', 7, 'n', 'N', 'N', 'N', 1, sysdate),"
				+ " (3, 'TWICE', 'TWICE CLIENT', 'C', 'IND', 7, 'Y', 'N', 'N', 'N', 1, sysdate),"
				+ " (4, 'OLD', 'OLD CLIENT', 'C', 'IND', 7, 'Y', 'N', 'N', 'N', 1, date'2026-01-01')");
		TestDb.exec("insert into octostp.clnt (clntcode, name) values ('KNOWN', 'FORMER NAME'), ('TWICE', 'A'), ('TWICE', 'B')");
		TestDb.exec("insert into rds.t_ca_contact values (1, 'EMAIL', 'new@example.com', 'Y', 1, sysdate),"
				+ " (1, 'FAX', '21234567', 'N', 1, sysdate)");
		TestDb.exec("insert into rds.t_bank values (3, 'HSBC')");
		TestDb.exec("insert into rds.t_ca_interest values (1, 3, 'HK', 'HKD', 'DEBIT', date'2026-01-01', 1000, 1.5, 1,"
				+ " 'waived', 1, sysdate)");

		System.setProperty("rds.url", "jdbc:mariadb://127.0.0.1:3310/rds");
		System.setProperty("octo.url", "jdbc:mariadb://127.0.0.1:3310/octostp");
		SyncFromRdsToOcto sync = new SyncFromRdsToOcto();
		sync.initate();
		sync.run(30);

		assertEquals(Arrays.asList("KNOWN,KNOWN CLIENT,No,NNN", "NEW1,NEW CLIENT,Yes,NYN", "TWICE,A,null,null",
				"TWICE,B,null,null"), TestDb.rows("select clntcode, name, active, restriction from octostp.clnt order by 1, 2"));
		assertEquals(Arrays.asList("NEW1,1,EMAIL,new@example.com,Yes", "NEW1,2,FAX,21234567,No"), TestDb.rows(
				"select clntcode, seqno, contacttype, details, active from octostp.clntcontact order by seqno"));
		assertEquals(Arrays.asList("NEW1,HSBC,-9999.0000"),
				TestDb.rows("select clntcode, bankaccount, adjustmentrate from octostp.ClntInterestSum"));
		assertEquals(Arrays.asList("KNOWN", "NEW1", "TWICE"),
				TestDb.rows("select clntcode from has.t_client_account order by 1"));
	}
}
