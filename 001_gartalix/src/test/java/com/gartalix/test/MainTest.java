/*
 * Runs Main.main with System.out captured, restoring the original stream in finally even if main
 * throws. The third printed line must be the day TestDb.tradingDayBeforeToday(2) made a trading
 * day, and the fourth the middle one of three fixed rows inserted here.
 */
package com.gartalix.test;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class MainTest {

	@Test
	public void printsThePreviousTradingDays() throws Exception {
		// Clears rows older than the cutoff so that only the three inserted days lie before it.
		TestDb.exec("delete from t_trans_date where trans_date < date'2012-01-01'");
		TestDb.exec("insert into t_trans_date values (date'2011-12-23'), (date'2011-12-27'), (date'2011-12-28')");
		TestDb.tradingDayBeforeToday(2);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		// Two days are 2 × 24 × 3600 × 1000 = 172,800,000 ms before now, formatted as yyyy-MM-dd.
		String expected = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 2 * 24L * 3600 * 1000));
		assertEquals(expected, lines[2]);
		assertEquals("2011-12-27", lines[3]);
	}
}
