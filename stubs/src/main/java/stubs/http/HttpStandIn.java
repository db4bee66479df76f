/*
 * Stand-in for three HTTP hosts that can't be had here, in one small server:
 *  - /sms/*.jsp, the message and monitor service: prints each request as one line (the page and
 *    its form fields) and answers 200; authuser.jsp and appsms.jsp check username and password
 *    against <folder>/users.properties (user=password) and answer the headers returnCode (1
 *    accepted, 0 refused) and returnMessage.
 *  - /xml/common_xml.jsp, the data service: an XML document whose root holds one element a row,
 *    with the attributes CICC_CODE, each requested output field and value_date. The rows are those
 *    of <folder>/rates.csv whose CICC_CODE is among cicc_code (and whose value_date lies between
 *    startdate and enddate when given), or with datatype=BHStockList all rows of
 *    <folder>/BHStockList.csv. Each CSV file has a header row naming its columns.
 *  - anything else, the HKEX file site as the stamp-duty programs reach it through their proxy:
 *    the file under <folder> at the request's path, 404 when there is none.
 * Started as: java stubs.http.HttpStandIn <port> <folder>
 */
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HttpStandIn {
	private final File folder;

	public HttpStandIn(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		HttpStandIn standIn = new HttpStandIn(new File(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", standIn::handle);
		server.start();
		System.out.println("HTTP stand-in on 127.0.0.1:" + args[0] + ", folder " + args[1]);
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/sms/")) {
				sms(exchange, path.substring("/sms/".length()));
			} else if (path.equals("/xml/common_xml.jsp")) {
				byte[] body = dataService(form(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				send(exchange, 200, body);
			} else {
				File file = new File(folder, path);
				System.out.println("GET " + path + (file.isFile() ? " 200" : " 404"));
				send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	void sms(HttpExchange exchange, String page) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> fields = form(body);
		System.out.println(page + " " + fields);
		System.out.flush();
		if (page.equals("authuser.jsp") || page.equals("appsms.jsp")) {
			Properties users = new Properties();
			File file = new File(folder, "users.properties");
			if (file.isFile()) {
				try (InputStream is = new FileInputStream(file)) {
					users.load(is);
				}
			}
			String password = fields.get("password");
			boolean accepted = password != null && password.equals(users.getProperty(fields.get("username")));
			exchange.getResponseHeaders().set("returnCode", accepted ? "1" : "0");
			exchange.getResponseHeaders().set("returnMessage", accepted ? "" : "invalid user or password");
		}
		send(exchange, 200, new byte[0]);
	}

	String dataService(Map<String, String> query) throws IOException {
		boolean stockList = "BHStockList".equals(query.get("datatype"));
		List<String> codes = Arrays.asList(query.getOrDefault("cicc_code", "").split(","));
		String[] fields = query.getOrDefault("output_fields", "").split(",");
		String start = query.get("startdate"), end = query.get("enddate");
		StringBuilder xml = new StringBuilder("<data>\n");
		for (Map<String, String> row : csv(new File(folder, stockList ? "BHStockList.csv" : "rates.csv"))) {
			String date = row.getOrDefault("value_date", "");
			if (!stockList && (!codes.contains(row.get("CICC_CODE")) || (start != null && date.compareTo(start) < 0)
					|| (end != null && date.compareTo(end) > 0))) {
				continue;
			}
			xml.append("<row");
			attribute(xml, "CICC_CODE", row.get("CICC_CODE"));
			for (String field : fields) {
				if (!field.isEmpty()) {
					attribute(xml, field, row.get(field));
				}
			}
			attribute(xml, "value_date", row.get("value_date"));
			xml.append("/>\n");
		}
		return xml.append("</data>").toString();
	}

	static void attribute(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;")
					.replace("<", "&lt;")).append('"');
		}
	}

	static List<Map<String, String>> csv(File file) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (!file.isFile()) {
			return rows;
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		String[] header = lines.get(0).split(",", -1);
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) {
				continue;
			}
			String[] cells = line.split(",", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.length && i < cells.length; i++) {
				row.put(header[i], cells[i]);
			}
			rows.add(row);
		}
		return rows;
	}

	/** Fields of a query or form body; empty parts (the "&&" between fields) are skipped. */
	static Map<String, String> form(String text) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (text != null) {
			for (String part : text.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}
	}
}
