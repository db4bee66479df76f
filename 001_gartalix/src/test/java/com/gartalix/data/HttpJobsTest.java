/*
 * Tests the HTTP-fed jobs against the StandIn server. Before any test runs, the currency-rate and
 * stock-list CSVs are written into target/standin. Each job is expected to leave an XML file in
 * the working directory, store rows in the data database and log a run in t_sync_activity.
 * SendMessage is checked through the request line the StandIn prints.
 */
package com.gartalix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartalix.StandIn;
import com.gartalix.TestDb;
import com.gartalix.util.Util;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpJobsTest {

	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.start();
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		// Only the CNY row has yesterday's date and a price. The JPY row is dated long ago and the
		// ARS row has only #N/A prices, so just the CNY row is expected to be stored.
		Files.write(new File("target/standin/rates.csv").toPath(), Arrays.asList(
				"CICC_CODE,value_date,PX_LAST,PX_BID,PX_ASK,RATE_VALUE",
				"CNY Curncy," + yesterday + ",7.1,#N/A,7.2,",
				"JPY Curncy,2011-01-03,82.1,82,82.2,",
				"ARS Curncy," + yesterday + ",#N/A,#N/A,#N/A,",
				"HIHD01M Index,2026-12-16,,,,3.95"));
		Files.write(new File("target/standin/BHStockList.csv").toPath(), Arrays.asList(
				"CICC_CODE,MARKET_CODE,TRADE_CODE,ENAME,CLOSE_PRICE,VALUE_DATE",
				"900901 CH Equity,SH,900901,INESA ELECTRON-B,0.512,2026-12-16",
				"200002 CH Equity,SZ,200002,CHINA VANKE-B,#N/A,2026-12-16"));
	}

	@Test
	public void currencyRatesOfYesterdayAreStoredAndARowWithoutPriceIsRefused() throws Exception {
		TestDb.exec("delete from t_currency_rate");
		GetCurrencyRateByHttp.main(new String[0]);
		// The job is expected to name its XML file with yesterday's date, the value_date of the
		// rows it keeps.
		File file = new File("currencyRate" + Util.getDateStringYYYYMMDD(-1) + ".xml");
		assertTrue(file.delete());
		// The #N/A bid is expected to be stored as SQL null, which rows prints as null.
		assertEquals(Arrays.asList("CNY Curncy,CNY,7.1000,null,7.2000"), TestDb.rows(
				"select to_cicc_code, to_currency, round(px_last, 4), px_bid, round(px_ask, 4) from t_currency_rate"));
		assertEquals("1,null", TestDb.lastActivity("GetCurrencyRateByHttp.java"));
	}

	@Test
	public void interestRatesAreStored() throws Exception {
		TestDb.exec("delete from t_interest_rate");
		GetInterestRateByHttp.main(new String[0]);
		assertTrue(new File("interestRate" + Util.getDateStringYYYYMMDD() + ".xml").delete());
		assertEquals(Arrays.asList("HIHD01M Index,HKD,2026-12-16 00:00:00,3.9500"), TestDb.rows(
				"select cicc_code, currency, value_date, round(rate_value, 4) from t_interest_rate"));
		assertEquals("1,null", TestDb.lastActivity("GetInterestRateByHttp.java"));
	}

	@Test
	public void stockListGoesThroughTheTmpTableIntoTheActiveList() throws Exception {
		GetStockListByHttp.main(new String[0]);
		assertTrue(new File("stocklist" + Util.getDateStringYYYYMMDD() + ".xml").delete());
		// Both stocks are expected to be kept, #N/A close price included, and the TMP table must
		// be empty once rows move to the active list.
		assertEquals(Arrays.asList("200002 CH Equity,SZ,#N/A,null", "900901 CH Equity,SH,0.512,null"), TestDb.rows(
				"select cicc_code, market_code, close_price, isin from T_ACTIVE_LIST_BH order by cicc_code"));
		assertEquals(Arrays.asList("0"), TestDb.rows("select count(*) from T_ACTIVE_LIST_BH_TMP"));
		assertEquals("1,", TestDb.lastActivity("GetStockListByHttp.java"));
	}

	@Test
	public void sendMessagePostsToTheMessageService() throws Exception {
		// Drains earlier output so that the assertion below sees only this call's lines.
		StandIn.lines();
		SendMessage.main(new String[]{"ops", "subject", "content", "sms"});
		// The fourth argument, sms, is expected to go out as both=SMS, along with this host's
		// local IP address.
		assertEquals(Arrays.asList("sms.jsp {role=ops, subject=subject, content=content, both=SMS, localIp="
				+ InetAddress.getLocalHost().getHostAddress() + "}"), StandIn.lines());
	}
}
