/*
 * Runs ClosePriceForMDF with config/mdf.properties and reads back today's close_ file. It checks
 * the fixed header, then one row per tick line, in the same order, each starting with today's date
 * and the tick's symbol.
 */
package com.gartalix.data;

import static org.junit.Assert.assertEquals;

import com.gartalix.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ClosePriceForMDFTest {

	@Test
	public void writesOneRowPerTickOfTheStandInFeed() throws Exception {
		new File("target/closeprice").mkdirs();
		ClosePriceForMDF.main(new String[]{"./config/mdf.properties", "./target/closeprice", "close_"});

		List<String> expected = new ArrayList<String>();
		for (String tick : Files.readAllLines(new File("config/ticks.txt").toPath())) {
			String[] f = tick.split(",");
			// Only lines that split into exactly 11 fields count as ticks; any other line is
			// expected to give no row.
			if (f.length == 11) {
				expected.add(Util.getDateStringYYYYMMDD() + "," + f[0] + ",");
			}
		}
		List<String> rows = Files.readAllLines(
				new File("target/closeprice/close_" + Util.getDateStringYYYYMMDD() + ".txt").toPath());
		assertEquals("TRANS_DATE,SYMBOL,EN_NAME,PRE_CLOSE_PRICE,OPEN_PRICE,CLOSE_PRICE,LOW_PRICE,HIGH_PRICE,"
				+ "BIDPRICE,ASKPRICE,TURNOVER_VOL,TURNOVER_AMOUNT", rows.get(0));
		assertEquals(expected.size() + 1, rows.size());
		for (int i = 0; i < expected.size(); i++) {
			// Only the prefix up to the comma after the symbol is compared, which also checks that
			// the EN_NAME column starts out empty.
			assertEquals(expected.get(i), rows.get(i + 1).substring(0, expected.get(i).length()));
		}
		assertEquals(Util.getDateStringYYYYMMDD() + ",00001,,52.3,52.5,52.8,52.1,53.0,52.75,52.8,1200000,63360000.5",
				rows.get(1));
	}
}
