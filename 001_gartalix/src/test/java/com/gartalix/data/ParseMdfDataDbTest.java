/*
 * Runs ParseMdfData end to end on one MDF file in target/mdfdb that holds an XM price line and an
 * XS instrument line. It then checks the close-price file in the working directory, the row moved
 * into T_MDF_XS_INSTRUMENT with its TMP table emptied, and the run logged in t_sync_activity. A
 * second run with a date for which no file exists is expected to log status 0.
 */
package com.gartalix.data;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;
import com.gartalix.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParseMdfDataDbTest {

	@Test
	public void mainWritesPricesStoresInstrumentsAndLogsTheRun() throws Exception {
		File dir = new File("target/mdfdb");
		dir.mkdirs();
		Files.write(new File(dir, "mdfmsg.dat.20261202").toPath(), Arrays.asList(
				ParseMdfDataTest.line(0, "20261202", 9, "XM", 12, "00388", 18, "  301.20"),
				ParseMdfDataTest.xs("00388", "HKEX", "HK0388045442", "EQTY", 189, "Y Y Y N")));
		// The price file is expected to carry the previous trading day, three days back, and not
		// the date in the file name.
		TestDb.tradingDayBeforeToday(3);
		File prices = new File("HkexAdjustClosePrice" + Util.getDateStringYYYYMMDD() + ".txt");
		try {
			ParseMdfData.main(new String[]{dir.getPath(), "20261202"});
			assertEquals(Arrays.asList(Util.getDateStringYYYYMMDD(-3) + ",00388,301.20"),
					Files.readAllLines(prices.toPath()));
		} finally {
			// Deleted in finally so a failed assertion leaves no stale file in the working
			// directory.
			prices.delete();
		}
		assertEquals(Arrays.asList("HKEX,2000,HK0388045442,Y,Y,Y,N"), TestDb.rows("select shortname, roundlot, isin,"
				+ " shortsellflag, stampdutyflag, ccassflag, intradayshortsellflag from T_MDF_XS_INSTRUMENT where symbol = '00388'"));
		assertEquals(Arrays.asList("0"), TestDb.rows("select count(*) from T_MDF_XS_INSTRUMENT_TMP"));
		// Replacing null with an empty string lets the log column be either null or empty.
		assertEquals("1,", TestDb.lastActivity("ParseMdfData.java").replace("null", ""));

		// dir holds no file with this date suffix, so the XS parse is expected to fail and log its
		// error.
		ParseMdfData.main(new String[]{dir.getPath(), "20261203"});
		assertEquals("0, parseXsData error. ", TestDb.lastActivity("ParseMdfData.java"));
		new File("HkexAdjustClosePrice" + Util.getDateStringYYYYMMDD() + ".txt").delete();
	}

	@Test
	public void updateSecurityStampDutySetsTheFlagOfAKnownSymbol() throws Exception {
		TestDb.exec("delete from t_security_master where cicc_code like 'T%'");
		TestDb.exec("insert into t_security_master (cicc_code, symbol, exchange_id, status, stamp_duty_flag)"
				+ " values ('T0388', '00388', 1, 1, 'Y'), ('T0011', '00011', 1, 1, 'Y'), ('T0011B', '00011', 1, 1, 'Y')");
		Map<String, String> map = new HashMap<String, String>();
		map.put("00388", "NEQTY");
		map.put("00011", "NEQTY");
		map.put("09999", "NEQTY");
		new ParseMdfData("target", "20261202").updateSecurityStampDuty(map);
		// Only T0388 turns to N. Both rows of 00011 are expected to stay Y, and 09999 matches no
		// security at all.
		assertEquals(Arrays.asList("T0011,Y", "T0011B,Y", "T0388,N"),
				TestDb.rows("select cicc_code, stamp_duty_flag from t_security_master where cicc_code like 'T%' order by cicc_code"));
	}
}
