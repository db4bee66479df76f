/*
 * getTimeDiff gives the first time minus the second in ms, or 0 when either is unreadable. For
 * example, "09300500" minus "09300000" gives 5000, and 09:00:00 is 3,723,000 ms before 10:02:03.
 * ReadFile sets the static diff from the file's first line only, returning false when the file is
 * absent.
 */
package com.gartalix.trading.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class TickServerMonitorRunTest {

	@Test
	public void timeDiffIsExchangeMinusLocalAndZeroWhenUnreadable() {
		assertEquals(5000, TickServerMonitorRun.getTimeDiff("09300500", "09300000"));
		assertEquals(-3723000, TickServerMonitorRun.getTimeDiff("09000000", "10020300"));
		assertEquals(0, TickServerMonitorRun.getTimeDiff("late", "09300000"));
	}

	@Test
	public void readFileTakesTheDiffFromTheFirstLine() throws Exception {
		File f = new File("target/time.txt");
		Files.write(f.toPath(), Arrays.asList("09300000 09300500", "10000000 09000000"));
		assertTrue(TickServerMonitorRun.ReadFile(f.getPath()));
		assertEquals(-5000, TickServerMonitorRun.diff);
		assertFalse(TickServerMonitorRun.ReadFile("target/none.txt"));
	}
}
