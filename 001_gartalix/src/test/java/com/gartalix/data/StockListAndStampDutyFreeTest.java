/*
 * Tests StockListAndStampDutyFree against two rows of t_hk_stock_list, one with stamp_duty_flag Y
 * and one with N. Before each test, lists clears the stock list and report mail tables and points
 * report.url at the data database. It also sets the class's static output folders and logger, so
 * each test writes under target/report. The tests check the XLS sheets, the CSV lists, the mails
 * recorded and the logged run.
 */
package com.gartalix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartalix.TestDb;
import com.gartalix.util.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;

public class StockListAndStampDutyFreeTest {
	File stock = new File("target/report/stock");
	File stamp = new File("target/report/stamp");

	@Before
	public void lists() throws Exception {
		// Cuts the jdbc: scheme off TestDb.URL and puts jdbc:refcursor: in front of the rest.
		System.setProperty("report.url", "jdbc:refcursor:" + TestDb.URL.substring("jdbc:".length()));
		TestDb.exec("delete from t_hk_stock_list");
		TestDb.exec("delete from t_hk_report_mail");
		TestDb.exec("insert into t_hk_stock_list values ('5', '5 HK Equity', '5 HK', 'HSBC \"HOLDINGS\"', 'HSBC',"
				+ " 'GB0005405286', '0540528', 'Y'), ('700', '700 HK Equity', '700 HK', 'TENCENT', 'TENCENT',"
				+ " 'KYG875721634', 'BMMV2K8', 'N')");
		stock.mkdirs();
		stamp.mkdirs();
		StockListAndStampDutyFree.desStockDataFileDirectory = stock.getPath();
		StockListAndStampDutyFree.desStampDutyFileDirectory = stamp.getPath();
		// Some tests call instance methods without running main, so the folders and logger are set
		// here on the statics for every test.
		StockListAndStampDutyFree.logger = LoggerFactory.getLogger(StockListAndStampDutyFree.class);
	}

	static List<String> sheet(File file) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file))) {
			for (Row row : wb.getSheetAt(0)) {
				List<String> cells = new ArrayList<String>();
				for (Cell cell : row) {
					// getStringCellValue throws on a numeric cell, so this also checks that every
					// cell was written as text.
					cells.add(cell.getStringCellValue());
				}
				rows.add(String.join(",", cells));
			}
		}
		return rows;
	}

	@Test
	public void mainWritesBothListsKeepsTheEarlierFileAndSendsTheMails() throws Exception {
		String yesterday = new StockListAndStampDutyFree().getYesterdayDate();
		// An existing Stock_data.xls is expected to be renamed with yesterday's date before the
		// new sheet is written.
		Files.write(new File(stock, "Stock_data.xls").toPath(), Arrays.asList("earlier"));
		StockListAndStampDutyFree.main(new String[]{stock.getPath(), stamp.getPath()});

		// In the XLS sheet the double quotes in the first row's name are expected to be dropped;
		// the CSV list checked below keeps them.
		assertEquals(Arrays.asList("5,5 HK Equity,5 HK,HSBC HOLDINGS,HSBC,GB0005405286,0540528",
				"700,700 HK Equity,700 HK,TENCENT,TENCENT,KYG875721634,BMMV2K8"), sheet(new File(stock, "Stock_data.xls")));
		assertEquals(Arrays.asList("earlier"),
				Files.readAllLines(new File(stock, "Stock_data_" + yesterday + ".xls").toPath()));
		// Only ticker 700, the row flagged N, is expected in the free list.
		assertEquals(Arrays.asList("700"), sheet(new File(stamp, "StampFree.xls")));
		assertEquals(Arrays.asList("stamp duty free list", "stock list"),
				TestDb.rows("select mail from t_hk_report_mail order by mail"));
		// The run is expected to log under the program name with the method suffix.
		assertEquals("1,null", TestDb.lastActivity("StockListAndStampDutyFree.java_writeXlsStampDutyList"));
	}

	@Test
	public void csvListsComeFromTheReportDatabase() throws Exception {
		StockListAndStampDutyFree report = new StockListAndStampDutyFree();
		// getStockList is expected to write a CSV text under the same .xls name, with a header row
		// and the name's quotes kept.
		assertEquals("writing stock list file success", report.getStockList());
		assertEquals(Arrays.asList("Ticker,Bloomberg_stock_code,TICKER_AND_EXCH_CODE,NAME,SHORT_NAME,ID_ISIN,ID_SEDOL1",
				"5,5 HK Equity,5 HK,HSBC \"HOLDINGS\",HSBC,GB0005405286,0540528",
				"700,700 HK Equity,700 HK,TENCENT,TENCENT,KYG875721634,BMMV2K8"),
				Files.readAllLines(new File(stock, "Stock_data.xls").toPath()));
		assertEquals("writing Stampduty file success", report.getStampDutyList());
		assertEquals(Arrays.asList("code", "700"), Files.readAllLines(new File(stamp, "StampFree.xls").toPath()));
	}

	@Test
	public void statusOtherThanOneWritesNoFile() throws Exception {
		// With every flag Y no stock is stamp-duty free. The free list reports that,
		// writeXlsStampDutyList returns false and writes no file, and the stock list still
		// succeeds.
		TestDb.exec("update t_hk_stock_list set stamp_duty_flag = 'Y'");
		StockListAndStampDutyFree report = new StockListAndStampDutyFree();
		new File(stamp, "StampFree.xls").delete();
		assertEquals("no stamp duty free stock", report.getStampDutyList());
		assertFalse(report.writeXlsStampDutyList());
		assertFalse(new File(stamp, "StampFree.xls").exists());
		assertTrue(report.writeXlsStockList());
	}

	@Test
	public void anEmptyColumnGivesABlankCell() throws Exception {
		// A null SEDOL must give an empty last cell, not the text null.
		TestDb.exec("update t_hk_stock_list set id_sedol1 = null where ticker = '700'");
		assertTrue(new StockListAndStampDutyFree().writeXlsStockList());
		assertEquals(Arrays.asList("5,5 HK Equity,5 HK,HSBC HOLDINGS,HSBC,GB0005405286,0540528",
				"700,700 HK Equity,700 HK,TENCENT,TENCENT,KYG875721634,"), sheet(new File(stock, "Stock_data.xls")));
	}
}
