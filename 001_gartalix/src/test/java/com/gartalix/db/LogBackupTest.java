/*
 * Tests logBackup, which is called with a shell, a folder, a script name and a program name. Each
 * script writes a log under dir/log named with today's date. The test expects the log text in
 * t_sync_activity with status 1, or 0 when the log holds an ORA- error. oracle.url is pointed at
 * the data database before the tests.
 */
package com.gartalix.db;

import static org.junit.Assert.assertEquals;

import com.gartalix.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class LogBackupTest {

	@BeforeClass
	public static void pointAtTheStandIn() {
		System.setProperty("oracle.url", TestDb.URL);
	}

	/** A script that writes its log text to a file of today's log name in dir/log. */
	static void script(File dir, String name, String logName, String text) throws Exception {
		new File(dir, "log").mkdirs();
		// The echo target is absolute, so the log lands in dir/log whatever directory the script
		// runs from.
		Files.write(new File(dir, name).toPath(), Arrays.asList(
				"echo '" + text + "' > " + dir.getAbsolutePath() + "/log/" + logName));
	}

	@Test
	public void cleanLogGivesStatusOneAndOraErrorZero() throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		File dir = new File("target/backup").getAbsoluteFile();
		// full_ logs carry a time suffix after the date and arch_ logs do not; both are expected
		// to be found.
		script(dir, "full.sh", "full_" + today + "_0100.log", "backup finished");
		logBackup.main(new String[]{"sh", dir.getPath(), "full.sh", "BACKUP_FULL_TEST"});
		assertEquals("1,backup finished\n", TestDb.lastActivity("BACKUP_FULL_TEST"));

		script(dir, "arch.sh", "arch_" + today + ".log", "ORA-19502: write error");
		logBackup.main(new String[]{"sh", dir.getPath(), "arch.sh", "BACKUP_LOG_TEST"});
		assertEquals("0,ORA-19502: write error\n", TestDb.lastActivity("BACKUP_LOG_TEST"));
	}

	@Test(timeout = 60000)
	public void aScriptThatPrintsMuchStillEndsTheRun() throws Exception {
		File dir = new File("target/backup-loud").getAbsoluteFile();
		new File(dir, "log").mkdirs();
		// Prints about 200000 lines to stdout and to stderr; the 60-second timeout fails the test
		// if the run does not end.
		Files.write(new File(dir, "loud.sh").toPath(), Arrays.asList("seq 1 200000", "seq 1 200000 >&2"));
		logBackup.main(new String[]{"sh", dir.getPath(), "loud.sh", "BACKUP_LOUD_TEST"});
		// The script writes no log file, so status 1 with an empty log is expected.
		assertEquals("1,", TestDb.lastActivity("BACKUP_LOUD_TEST"));
	}

	@Test
	public void theAccountComesFromTheSettings() throws Exception {
		File dir = new File("target/backup").getAbsoluteFile();
		script(dir, "account.sh", "none", "");
		// A wrong password is expected to leave no run logged at all, which shows that the account
		// comes from this setting.
		System.setProperty("oracle.password", "not the password");
		try {
			logBackup.main(new String[]{"sh", dir.getPath(), "account.sh", "BACKUP_ACCOUNT_TEST"});
		} finally {
			System.clearProperty("oracle.password");
		}
		assertEquals(null, TestDb.lastActivity("BACKUP_ACCOUNT_TEST"));
	}
}
