/*
 * Calls the message and monitor clients of com.gartalix.data against the server StandIn starts,
 * which prints each request as its page and form fields. StandIn.lines() returns and clears what
 * has been printed since its last call, so each test asserts the exact requests and client
 * messages in order. sms() and appsms() build the expected line for a message post. sms.server and
 * sms.server.backup both point at that server, and a test that changes the first restores it.
 */
package com.gartalix.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageServiceTest {
	static String server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// start sets both server properties and redirects System.out; the following lines() drops
		// the server's startup line.
		server = StandIn.start();
		StandIn.lines();
	}

	/**
	 * The fields appear in the order they were posted, because the server keeps them in a
	 * LinkedHashMap.
	 */
	static String sms(String role, String subject, String content, String both, String user) {
		return "sms.jsp {role=" + role + ", subject=" + subject + ", content=" + content + ", both=" + both
				+ ", localIp=" + localIp() + ", username=" + user + "}";
	}

	/**
	 * The clients send this host's address as localIp, so the expected lines compute it the same
	 * way; a lookup failure fails the test.
	 */
	static String localIp() {
		try {
			return java.net.InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void sendMessageTakesTwoThreeOrFourArguments() throws Exception {
		// One argument only prints the usage text and posts nothing.
		SendMessage.main(new String[]{"ops"});
		assertEquals("usage :", StandIn.lines().get(0));
		SendMessage.main(new String[]{"ops", "two"});
		SendMessage.main(new String[]{"ops", "three", "sms"});
		SendMessage.main(new String[]{"ops", "three", "fax"});
		SendMessage.main(new String[]{"ops", "subject", "content", "Email"});
		// Traced: with two arguments the subject doubles as content and both is BOTH; "sms" gives
		// SMS, and the unknown "fax" falls back to BOTH. The fourth argument "Email" is
		// upper-cased to EMAIL, and username stays empty.
		assertEquals(Arrays.asList(sms("ops", "two", "two", "BOTH", ""), sms("ops", "three", "three", "SMS", ""),
				sms("ops", "three", "three", "BOTH", ""), sms("ops", "subject", "content", "EMAIL", "")), StandIn.lines());
	}

	@Test
	public void aServerThatIsDownFallsBackToTheBackup() throws Exception {
		// Nothing listens on port 1, so each client prints the connect error for the first
		// server's url and then posts to the backup.
		System.setProperty("sms.server", "http://127.0.0.1:1");
		try {
			new SendMessage().Run("ops", "fallback");
			new MonitorProcess().runMonitorProcess("MOD", "PROC", "host", "1", "ops", "sms", "");
		} finally {
			System.setProperty("sms.server", server);
		}
		assertEquals(Arrays.asList("connect to url error : http://127.0.0.1:1/sms/sms.jsp",
				sms("ops", "fallback", "fallback", "BOTH", ""),
				"connect to url error : http://127.0.0.1:1/sms/monitorprocess.jsp",
				"monitorprocess.jsp {ModuleName=MOD, ProcessName=PROC, ProcessAddress=host, Status=1, MonitorAddress="
				+ localIp() + ", UserRole=ops, Both=sms, Comments=}"), StandIn.lines());
	}

	@Test
	public void signInSendsAfterAcceptanceAndTriesBothServersWhenRefused() throws Exception {
		SendMessageAuth.main(new String[]{"alice", "secret", "ops", "hello", "sms"});
		assertEquals(Arrays.asList("authuser.jsp {username=alice, password=secret}", sms("ops", "hello", "hello", "SMS", "alice")),
				StandIn.lines());
		// A wrong password gets returnCode 0 from authuser.jsp on both servers. The client prints
		// a failure line after the first and the server's message after the second, and posts no
		// message.
		SendMessageAuth.main(new String[]{"alice", "wrong", "ops", "hello"});
		assertEquals(Arrays.asList("authuser.jsp {username=alice, password=wrong}", "authenticate in 107.18 failed.",
				"authuser.jsp {username=alice, password=wrong}", "invalid user or password"), StandIn.lines());
	}

	static String appsms(String password, String level, String both) {
		return "appsms.jsp {subject=disk, content=disk, both=" + both + ", localIp=" + localIp()
				+ ", username=alice, password=" + password + ", levelid=" + level + ", appid=7}";
	}

	@Test
	public void applicationMessagesCarryTheirLevelAndRefusalTriesTheBackup() throws Exception {
		// The level " warn " is trimmed and upper-cased to WARN, and leaving out the sixth
		// argument gives BOTH.
		SendAppMessageAuth.main(new String[]{"alice", "secret", "7", " warn ", "disk"});
		assertEquals(Arrays.asList(appsms("secret", "WARN", "BOTH")), StandIn.lines());
		// A refused appsms.jsp answer is printed as a connect error followed by the server's
		// message, and the client repeats the post on the backup, which refuses the same way.
		SendAppMessageAuth.main(new String[]{"alice", "bad", "7", "info", "disk", "sms"});
		String refused = "connect to url error : " + server + "/sms/appsms.jsp";
		assertEquals(Arrays.asList(appsms("bad", "INFO", "SMS"), refused, "invalid user or password",
				appsms("bad", "INFO", "SMS"), refused, "invalid user or password"), StandIn.lines());

		CopyOfSendAppMessageAuth.main(new String[]{"alice", "secret", "7", "error", "disk"});
		assertEquals(Arrays.asList(appsms("secret", "ERROR", "BOTH")), StandIn.lines());
		// An unknown level prints the level error and posts nothing.
		CopyOfSendAppMessageAuth.main(new String[]{"alice", "secret", "7", "loud", "disk"});
		assertEquals(Arrays.asList("cann't find message level, please refer to com.gartalix.data.MessageLevel"
				+ " or contact the adminstrator."), StandIn.lines());
	}

	@Test
	public void monitorClientsPostTheirFields() throws Exception {
		MonitorProcess.main(new String[]{"MOD", "PROC", "host", "0", "ops", "sms", "late"});
		MonitorProcessPause.main(new String[]{"CAT", "15", "MOD"});
		MonitorUserLogin.main(new String[]{"root", "10.1.2.3", "09:00", "pts/0", "bash"});
		String ip = localIp();
		// MonitorProcessPause posts an empty ProcessName and the running OS user, and
		// MonitorUserLogin leaves UserRole and Both empty.
		assertEquals(Arrays.asList("monitorprocess.jsp {ModuleName=MOD, ProcessName=PROC, ProcessAddress=host, Status=0,"
				+ " MonitorAddress=" + ip + ", UserRole=ops, Both=sms, Comments=late}",
				"monitorprocesspause.jsp {ModuleName=MOD, ProcessName=, Category=CAT, MonitorAddress=" + ip + ", osUser="
				+ System.getProperty("user.name") + ", PauseTime=15}",
				"monitoruserlogin.jsp {OsUserName=root, LoginAddress=10.1.2.3, MonitorAddress=" + ip + ", LoginTime=09:00,"
				+ " LoginTTY=pts/0, UserRole=, Both=, LoginWhat=bash}"), StandIn.lines());
	}
}
