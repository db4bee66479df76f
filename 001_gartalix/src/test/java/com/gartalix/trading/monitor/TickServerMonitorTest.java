package com.gartalix.trading.monitor;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class TickServerMonitorTest {

	@Test
	public void logToDabaseStoresBothTimes() throws Exception {
		Calendar hkex = Calendar.getInstance();
		hkex.setTimeInMillis(1797500000123L);
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(1797500000373L);
		TickServerMonitor.getInstance().logToDabase(hkex, local);
		assertEquals(Arrays.asList("1797500000123,1797500000373,250"), TestDb.rows("select hkex_millis, local_millis,"
				+ " local_millis - hkex_millis from t_mdf_latency_monitor order by latency_id desc limit 1"));
	}
}
