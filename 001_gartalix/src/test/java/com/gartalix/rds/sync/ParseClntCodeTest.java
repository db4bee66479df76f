/*
 * Checks parseClntCode of the three exporters on the same input. Codes are trimmed and duplicates
 * dropped in first-seen order, and null or empty input gives an empty string. Has and mini system
 * quote each code for SQL, doubling an embedded quote; neohas only joins the codes with commas.
 */
package com.gartalix.rds.sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseClntCodeTest {

	@Test
	public void octoToMiniSystemQuotesEachCodeOnce() {
		SyncFromOctoToMiniSystem mini = new SyncFromOctoToMiniSystem("");
		assertEquals("'A1','A2','O''B'", mini.parseClntCode(" A1, A2,A1,O'B"));
		assertEquals("", mini.parseClntCode(null));
		assertEquals("", mini.parseClntCode(""));
	}

	@Test
	public void octoToHasQuotesEachCodeOnce() {
		SyncFromOctoToHas has = new SyncFromOctoToHas();
		assertEquals("'A1','A2','O''B'", has.parseClntCode(" A1, A2,A1,O'B"));
		assertEquals("", has.parseClntCode(null));
		assertEquals("", has.parseClntCode(""));
	}

	@Test
	public void octoToNeohasJoinsEachCodeOnceForItsPlaceholders() {
		SyncFromOctoToNeohas neohas = new SyncFromOctoToNeohas();
		assertEquals("A1,A2,O'B", neohas.parseClntCode(" A1, A2,A1,O'B"));
		assertEquals("", neohas.parseClntCode(null));
	}
}
