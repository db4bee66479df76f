/*
 * Unit-tests the file parsing in ParseMdfData on fixed-width MDF lines built by line and xs. The
 * XM test expects the first positive price of each symbol to be written under the date passed in.
 * The XS test expects one instrument per symbol, with its flags read from a column picked by stock
 * type. Both parse methods are expected to return false for a missing file.
 */
package com.gartalix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartalix.sdo.MdfXsInstrumentSDO;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParseMdfDataTest {

	/** A fixed-width line: each pair is a column and the text that starts there. */
	static String line(Object... at) {
		// Every line is 200 characters padded with spaces, so unset columns stay blank; getChars
		// throws if a text runs past the end.
		char[] c = new char[200];
		Arrays.fill(c, ' ');
		for (int i = 0; i < at.length; i += 2) {
			String s = (String) at[i + 1];
			s.getChars(0, s.length(), c, (Integer) at[i]);
		}
		return new String(c);
	}

	static String xs(String symbol, String name, String isin, String type, int flagColumn, String flags) {
		// Fields sit at fixed columns: date at 0, record type at 9, symbol at 12, round lot
		// right-aligned from 18, name at 29, ISIN at 73, type at 86. The four flags start at
		// flagColumn.
		return line(0, "20261217", 9, "XS", 12, symbol, 18, "      2000", 29, name, 45, "HKD", 51, "N",
				53, "L", 55, "19900102", 73, isin, 86, type, 91, "N", 93, "N", flagColumn, flags);
	}

	File mdfFile(String... lines) throws Exception {
		File f = new File("target/mdf/mdfmsg.dat.20261217");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	@Test
	public void xmKeepsFirstPositivePriceOfEachSymbol() throws Exception {
		// 00001 at 0.00 is expected to be dropped, the XS line skipped and the second 00005 price
		// ignored, which leaves two rows.
		File mdf = mdfFile(line(0, "20261217", 9, "XM", 12, "00005", 18, "   52.30"),
				line(0, "20261217", 9, "XM", 12, "00001", 18, "    0.00"),
				line(0, "20261217", 9, "XS", 12, "00700", 18, "     100"),
				line(0, "20261217", 9, "XM", 12, "00005", 18, "   53.00"),
				line(0, "20261217", 9, "XM", 12, "00700", 18, "  380.40"));
		ParseMdfData parse = new ParseMdfData("target/mdf", "20261217");
		assertEquals(mdf.getPath(), parse.getFileName());
		// The third argument, not the file's date, is expected as the date on every row.
		assertTrue(parse.parseAndWriteXmData(mdf.getPath(), "target/mdf/close.txt", "20261216"));
		assertEquals(Arrays.asList("20261216,00005,52.30", "20261216,00700,380.40"),
				Files.readAllLines(new File("target/mdf/close.txt").toPath()));
		assertFalse(parse.parseAndWriteXmData("target/mdf/none", "target/mdf/close.txt", "20261216"));
	}

	@Test
	public void xsReadsFlagsByStockTypeAndKeepsFirstOfASymbol() throws Exception {
		// EQTY flags sit at column 189 and WRNT flags at 95. MISC is expected to yield empty
		// flags, and the second 00005 line must not replace the first.
		File mdf = mdfFile(xs("00005", "HSBC HOLDINGS", "GB0005405286", "EQTY", 189, "Y N Y Y"),
				xs("12345", "HS-CALL", "NA", "WRNT", 95, "N Y N Y"),
				xs("00005", "SECOND", "XX", "EQTY", 189, "N N N N"),
				xs("00998", "OTHER", "NA", "MISC", 95, "Y Y Y Y"),
				line(0, "20261217", 9, "XM", 12, "00005", 18, "   52.30"));
		ParseMdfData parse = new ParseMdfData("target/mdf", "20261217");
		Map<String, MdfXsInstrumentSDO> map = new HashMap<String, MdfXsInstrumentSDO>();
		assertTrue(parse.parseXsData(mdf.getPath(), map));
		assertEquals(3, map.size());

		MdfXsInstrumentSDO eqty = map.get("00005");
		assertEquals("HSBC HOLDINGS", eqty.getShortName());
		assertEquals(Integer.valueOf(2000), eqty.getRoundLot());
		assertEquals("GB0005405286", eqty.getIsin());
		assertEquals("Y,N,Y,Y", eqty.getShortSellFlag() + "," + eqty.getStampDutyFlag() + ","
				+ eqty.getCcassFlag() + "," + eqty.getIntradayShortSellFlag());
		// The line sets no delist date, so it is expected to be null.
		assertEquals(null, eqty.getDelistDate());

		MdfXsInstrumentSDO wrnt = map.get("12345");
		// An ISIN of NA is expected to be stored as an empty string.
		assertEquals("", wrnt.getIsin());
		assertEquals("N,Y,N,Y", wrnt.getShortSellFlag() + "," + wrnt.getStampDutyFlag() + ","
				+ wrnt.getCcassFlag() + "," + wrnt.getIntradayShortSellFlag());

		MdfXsInstrumentSDO other = map.get("00998");
		assertEquals("", other.getShortSellFlag() + other.getStampDutyFlag());
		assertFalse(parse.parseXsData("target/mdf/none", map));
	}
}
