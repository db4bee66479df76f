/*
 * Runs LogToDatabase's command-line entry twice against the shared database. A begin call (first
 * argument 0) inserts an activity row and writes its id to a file; an end call (first argument 1)
 * updates that row's status and log.
 */
package com.gartalix.db;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LogToDatabaseTest {

	@Test
	public void beginInsertsTheRowAndEndUpdatesIt() throws Exception {
		// The begin call writes act.txt into target/log, so the folder has to exist first.
		new File("target/log").mkdirs();
		LogToDatabase.main(new String[]{"0", "begin_end_test", "3", "comm", "logs", "0", "target/log", "act.txt"});
		String line = Files.readAllLines(new File("target/log/act.txt").toPath()).get(0);
		// The first line reads "activityID <id>"; cutting the prefix leaves the key of the
		// inserted row.
		String id = line.substring("activityID ".length());
		// input_para holds all eight arguments joined by spaces, and status stays null until the
		// end call.
		assertEquals(Arrays.asList("begin_end_test,3,0 begin_end_test 3 comm logs 0 target/log act.txt,null"),
				TestDb.rows("select program, program_type, input_para, status from t_sync_activity where sync_activity_id = ?", id));

		LogToDatabase.main(new String[]{"1", "1", "all done", "target/log", "act.txt"});
		assertEquals(Arrays.asList("1,all done"),
				TestDb.rows("select status, log from t_sync_activity where sync_activity_id = ?", id));
	}
}
