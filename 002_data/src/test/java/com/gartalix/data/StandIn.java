package com.gartalix.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubs.http.HttpStandIn;

/** The HTTP stand-in of stubs/ on a free port, as the first and the backup server; what it and the clients print is kept. */
public class StandIn {
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public static String start() throws Exception {
		File folder = new File("target/standin");
		folder.mkdirs();
		Files.write(new File(folder, "users.properties").toPath(), Arrays.asList("alice=secret"));
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setOut(new PrintStream(printed, true));
		HttpStandIn.main(new String[]{String.valueOf(port), folder.getPath()});
		String url = "http://127.0.0.1:" + port;
		System.setProperty("sms.server", url);
		System.setProperty("sms.server.backup", url);
		return url;
	}

	/** The lines printed since the last call. */
	public static List<String> lines() {
		List<String> lines = Arrays.asList(printed.toString().split("\\R"));
		printed.reset();
		return lines;
	}
}
