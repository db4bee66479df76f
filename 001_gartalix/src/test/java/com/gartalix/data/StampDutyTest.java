/*
 * Tests the three stamp-duty rate jobs against a workbook that publish writes into the StandIn's
 * site folder. The jobs reach it through the StandIn used as an HTTP proxy, as set in
 * target/stampduty.properties. Each run is expected to store CNY and USD HKD equivalents in
 * t_stamp_duty_rate, give the newest rate of a currency status 1 and earlier ones 0, and log under
 * StampDuty_DATA. Other tests cover a missing file, a page that is no workbook and a server error.
 */
package com.gartalix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartalix.StandIn;
import com.gartalix.TestDb;
import com.gartalix.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class StampDutyTest {
	static String config = "target/stampduty.properties";
	/**
	 * The folder is named after the first four characters of today's yyyyMMdd string, the year,
	 * and the file after the full string.
	 */
	static File site = new File("target/standin/duty/" + Util.getDateStringYYYYMMDD().substring(0, 4));
	static File xls = new File(site, Util.getDateStringYYYYMMDD() + ".xls");

	@BeforeClass
	public static void standIn() throws Exception {
		String url = StandIn.start();
		// The StandIn's port, taken from after the last colon of its URL, becomes proxyPort, so
		// the job's request for the configured url reaches the StandIn.
		Files.write(new File(config).toPath(), Arrays.asList("url=http://www.hkex.com.hk/duty/0000",
				"proxyHost=127.0.0.1", "proxyPort=" + url.substring(url.lastIndexOf(':') + 1),
				"driverClass=org.mariadb.jdbc.Driver", "jdbcUrl=" + TestDb.URL, "jdbcUser=data", "jdbcPassword=CHANGE_ME",
				"sms_role=ops", "program=StampDuty"));
		TestDb.exec("delete from t_stamp_duty_rate");
	}

	@After
	public void dropDownload() {
		// The jobs are expected to download into the working directory; deleting the file after
		// each test stops it from feeding the next.
		new File(Util.getDateStringYYYYMMDD() + ".xls").delete();
	}

	/** Today's file of the site: the date in row 4, CNY in row 6 and USD in row 7, unit and HKD amount. */
	static void publish(double cny, double usd) throws Exception {
		site.mkdirs();
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		// POI rows and cells are zero-based, so this is the fifth row, second cell, holding
		// today's date.
		sheet.createRow(4).createCell(1).setCellValue(Util.getDateFromYYYYMMDD(Util.getDateStringYYYYMMDD()));
		HSSFRow row = sheet.createRow(6);
		// Column 1 holds the unit 1 and column 2 the HKD amount; the next row repeats this layout
		// for USD.
		row.createCell(1).setCellValue(1);
		row.createCell(2).setCellValue(cny);
		row = sheet.createRow(7);
		row.createCell(1).setCellValue(1);
		row.createCell(2).setCellValue(usd);
		try (FileOutputStream out = new FileOutputStream(xls)) {
			wb.write(out);
		}
		wb.close();
	}

	static List<String> rates() throws Exception {
		return TestDb.rows("select from_currency, round(hkd_equivalent, 4), status from t_stamp_duty_rate"
				+ " order by from_currency, insert_time, status");
	}

	@Test
	public void eachNewRateIsInForceAndTheEarlierOneRetired() throws Exception {
		publish(1.085, 7.78);
		ExchangeRateForStampDutyCalculationOfHkex.main(new String[]{config});
		assertEquals(Arrays.asList("CNY,1.0850,1", "USD,7.7800,1"), rates());

		publish(1.09, 7.79);
		CopyOfExchangeRateForStampDutyCalculationOfHkex.main(new String[]{config});
		assertEquals("1,", TestDb.lastActivity("StampDuty_DATA"));
		publish(1.095, 7.8);
		StampDutyRateForProd.main(new String[]{config});
		// After three runs with different rates, each currency should have three rows, only the
		// latest with status 1.
		assertEquals(Arrays.asList("CNY,1.0850,0", "CNY,1.0900,0", "CNY,1.0950,1", "USD,7.7800,0", "USD,7.7900,0", "USD,7.8000,1"),
				TestDb.rows("select from_currency, round(hkd_equivalent, 4), status from t_stamp_duty_rate"
						+ " order by from_currency, hkd_equivalent"));
	}

	@Test
	public void aFileMissingOnTheSiteIsReportedToTheRole() throws Exception {
		xls.delete();
		StandIn.lines();
		ExchangeRateForStampDutyCalculationOfHkex.main(new String[]{config});
		String missing = Util.getDateStringYYYYMMDD() + ".xls not exists in hkex website";
		List<String> lines = StandIn.lines();
		// The StandIn is expected to print the proxied GET for the site path with a 404.
		assertTrue(lines.contains("GET /duty/" + site.getName() + "/" + xls.getName() + " 404"));
		String sms = "sms.jsp {role=ops, subject=" + missing + ", content=" + missing + ", both=BOTH";
		assertTrue(lines.stream().anyMatch(line -> line.startsWith(sms)));

		CopyOfExchangeRateForStampDutyCalculationOfHkex.main(new String[]{config});
		// The Copy job is expected to log status 2 with the missing-file text as the log.
		assertEquals("2," + missing, TestDb.lastActivity("StampDuty_DATA"));
		assertTrue(StandIn.lines().stream().anyMatch(line -> line.startsWith(sms)));
	}

	@Test
	public void aPageThatIsNoWorkbookIsReportedAndNothingStored() throws Exception {
		site.mkdirs();
		Files.write(xls.toPath(), Arrays.asList("<html>busy</html>"));
		TestDb.exec("delete from t_stamp_duty_rate");
		StandIn.lines();
		ExchangeRateForStampDutyCalculationOfHkex.main(new String[]{config});
		// A body that is not a workbook is expected to raise a message whose subject starts
		// data_stampduty_CNY_0.
		assertTrue(StandIn.lines().stream().anyMatch(line -> line.startsWith("sms.jsp {role=ops, subject=data_stampduty_CNY_0,")));
		CopyOfExchangeRateForStampDutyCalculationOfHkex.main(new String[]{config});
		assertEquals("0,", TestDb.lastActivity("StampDuty_DATA"));
		assertEquals(0, rates().size());
	}

	@Test
	public void aServerErrorCountsAsAMissingFile() throws Exception {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			// A response length of -1 sends the 503 with no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		proxy.start();
		String busy = "target/stampduty-busy.properties";
		List<String> lines = new java.util.ArrayList<String>(Files.readAllLines(new File(config).toPath()));
		// This second proxyPort line is appended after the first. If the file is read with
		// java.util.Properties, the last value of a repeated key wins, so this one applies.
		lines.add("proxyPort=" + proxy.getAddress().getPort());
		Files.write(new File(busy).toPath(), lines);
		try {
			CopyOfExchangeRateForStampDutyCalculationOfHkex.main(new String[]{busy});
		} finally {
			proxy.stop(0);
		}
		assertEquals("2," + xls.getName() + " not exists in hkex website", TestDb.lastActivity("StampDuty_DATA"));
		// A 503 is expected to be logged like a 404 and to leave no downloaded file behind.
		assertFalse(new File(xls.getName()).exists());
	}
}
