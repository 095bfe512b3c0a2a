package com.talsanex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.simple.JSONValue;

/**
 * Starts the web application once per test run in embedded Jetty, on a free port and an in-memory
 * database, and posts form parameters to it.
 */
public class WebApp {

	public static final String DB_URL = "jdbc:h2:mem:taaq;MODE=Oracle;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

	private static String base;

	public static synchronized String base() throws Exception {
		if (base == null) {
			System.setProperty("jdbc.url", DB_URL);
			System.setProperty("led.dir", "target/test-led/lib");
			Server server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** Posts name, value pairs to path and answers the body. */
	public static String post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(base() + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream os = conn.getOutputStream()) {
			os.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return read(conn);
	}

	/** Posts and parses the JSON answer. */
	public static Object json(String path, String... params) throws Exception {
		return JSONValue.parse(post(path, params));
	}

	public static String read(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** The first column of the first row of a query on the application's database. */
	public static String scalar(String query) throws Exception {
		base();
		try (Connection conn = DriverManager.getConnection(DB_URL, "sa", ""); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The number of open connections to the application's database, counting the one that asks. */
	public static int sessions() throws Exception {
		return Integer.parseInt(scalar("select count(*) from information_schema.sessions"));
	}

	/** Runs statements on the application's database, for rows that no handler adds. */
	public static void sql(String... statements) throws Exception {
		base();
		try (Connection conn = DriverManager.getConnection(DB_URL, "sa", ""); Statement st = conn.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}
}
