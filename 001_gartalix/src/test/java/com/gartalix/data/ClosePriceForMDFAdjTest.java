/*
 * Sets the last trading day to four days back, then runs ClosePriceForMDF. Every row after the
 * first in today's close_adj_ file must begin with that day's yyyyMMdd string, and the file must
 * have four rows in all.
 */
package com.gartalix.data;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;
import com.gartalix.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class ClosePriceForMDFAdjTest {

	@Test
	public void adjFileRowsCarryThePreviousTradingDay() throws Exception {
		TestDb.tradingDayBeforeToday(4);
		new File("target/closeadj").mkdirs();
		ClosePriceForMDF.main(new String[]{"./config/mdf.properties", "./target/closeadj", "close_adj_"});
		List<String> rows = Files.readAllLines(
				new File("target/closeadj/close_adj_" + Util.getDateStringYYYYMMDD() + ".txt").toPath());
		assertEquals(4, rows.size());
		for (String row : rows.subList(1, rows.size())) {
			assertEquals(Util.getDateStringYYYYMMDD(-4), row.substring(0, 8));
		}
	}
}
