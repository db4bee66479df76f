/*
 * logToDabase stores both calendars' epoch milliseconds in t_mdf_latency_monitor. connect replays
 * ticks from config/mdf.properties, storing one row per tick. monitorByMinutes then posts a
 * monitorprocess.jsp status that compares latency against a threshold. The instance comes from
 * getInstance, so what connect records carries into monitorByMinutes.
 */
package com.gartalix.trading.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartalix.StandIn;
import com.gartalix.TestDb;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class TickServerMonitorTest {

	@Test
	public void logToDabaseStoresBothTimes() throws Exception {
		Calendar hkex = Calendar.getInstance();
		hkex.setTimeInMillis(1797500000123L);
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(1797500000373L);
		TickServerMonitor.getInstance().logToDabase(hkex, local);
		// Traced: 1797500000373 − 1797500000123 = 250 ms of latency.
		assertEquals(Arrays.asList("1797500000123,1797500000373,250"), TestDb.rows("select hkex_millis, local_millis,"
				+ " local_millis - hkex_millis from t_mdf_latency_monitor order by latency_id desc limit 1"));
	}

	@Test
	public void feedTicksAreStoredAndTheAverageLatencyReported() throws Exception {
		StandIn.start();
		int before = Integer.parseInt(TestDb.rows("select count(*) from t_mdf_latency_monitor").get(0));
		TickServerMonitor monitor = TickServerMonitor.getInstance();
		// connect returns 1 once the three ticks are replayed, each adding one row.
		assertEquals(1, monitor.connect("config/mdf.properties"));
		assertEquals(before + 3, Integer.parseInt(TestDb.rows("select count(*) from t_mdf_latency_monitor").get(0)));
		// the ticks' times, 34200000, 34201000 and 34202500 ms after midnight, to the millisecond
		assertEquals(Arrays.asList("500", "0", "0"), TestDb.rows("select mod(hkex_millis, 1000) from t_mdf_latency_monitor"
				+ " order by latency_id desc limit 3"));

		// Reading lines() here discards earlier output, so posts holds only what the two monitor
		// calls print.
		StandIn.lines();
		// With an Integer.MAX_VALUE threshold the post expected is status 1 with empty comments;
		// after reconnecting, a 500 threshold gives status 0 with the average and default latency
		// in the comments.
		monitor.monitorByMinutes(0, Integer.MAX_VALUE, "MDF", "monitor", "host", "ops", "sms");
		monitor.connect("config/mdf.properties");
		monitor.monitorByMinutes(0, 500, "MDF", "monitor", "host", "ops", "sms");
		List<String> posts = StandIn.lines();
		// Keeps only monitor posts and drops any other printed line.
		posts.removeIf(line -> !line.startsWith("monitorprocess.jsp"));
		assertEquals(2, posts.size());
		assertTrue(posts.get(0), posts.get(0).contains("Status=1, "));
		assertTrue(posts.get(0), posts.get(0).endsWith("Comments=}"));
		assertTrue(posts.get(1), posts.get(1).matches(".*Status=0, .*Comments=average latency : \\d+, default latency : 500}"));
	}
}
