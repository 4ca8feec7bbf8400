// Stand-in for the app's tracking server, used by the tests and the start (see README).
// Serves the data in /stubs/tracker-data.txt as the XML replies of the /wap/... paths.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrackerServer {

	private static final String[] TASK_FIELDS = { "remark", "platitude", "plongitude", "elatitude", "elongitude",
			"point", "end1", "addtime" };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private String version = "";
	private final Map<String, String[]> usersByPhone = new LinkedHashMap<>(); // phone -> id, phone, password, realname
	private final Map<String, String[]> usersById = new LinkedHashMap<>();
	private final Map<String, String[]> friends = new LinkedHashMap<>(); // phone -> friend ids
	private final Map<String, String[]> tasks = new LinkedHashMap<>(); // task id -> task record fields
	private final Map<String, String[]> positions = new ConcurrentHashMap<>(); // user id -> lat, lon, addtime
	private HttpServer server;

	/** Loads /stubs/tracker-data.txt from the class path and serves it on 127.0.0.1 at a free port. */
	public static TrackerServer start() throws IOException {
		TrackerServer ts = new TrackerServer();
		ts.load();
		ts.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		ts.server.createContext("/", ts::handle);
		ts.server.start();
		return ts;
	}

	/** "http://127.0.0.1:PORT" with no trailing slash. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void load() throws IOException {
		InputStream in = TrackerServer.class.getResourceAsStream("/stubs/tracker-data.txt");
		if (in == null) {
			throw new IOException("/stubs/tracker-data.txt not on the class path");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.strip();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if (f[0].equals("version") && f.length == 2) {
					version = f[1];
				} else if (f[0].equals("user") && f.length == 5) {
					String[] u = { f[1], f[2], f[3], f[4] };
					usersByPhone.put(f[2], u);
					usersById.put(f[1], u);
				} else if (f[0].equals("friends") && f.length == 3) {
					friends.put(f[1], f[2].split(","));
				} else if (f[0].equals("task") && f.length >= 11 && extrasOk(f)) {
					tasks.put(f[1], f);
				} else if (f[0].equals("position") && f.length == 5) {
					positions.put(f[1], new String[] { f[2], f[3], f[4] });
				} else {
					throw new IOException("bad line in tracker-data.txt: " + line);
				}
			}
		}
	}

	/** Whether the fields after addtime all are of the form eN=text with N in 1..20. */
	private static boolean extrasOk(String[] task) {
		for (int i = 11; i < task.length; i++) {
			if (!task[i].matches("e([1-9]|1[0-9]|20)=.*")) {
				return false;
			}
		}
		return true;
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			ex.getRequestBody().readAllBytes();
			String body = reply(ex.getRequestURI().getPath().split("/"));
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result>" + body + "</result>\n")
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	/** The inner XML of the reply to /wap/NAME/ARGS..., or null for an unknown path. */
	private String reply(String[] p) {
		if (p.length < 3 || !p[0].isEmpty() || !p[1].equals("wap")) {
			return null;
		}
		String name = p[2];
		int args = p.length - 3;
		if (name.equals("IsVersion") && args == 0) {
			return el("version", version);
		}
		if (name.equals("LoginUser") && args == 2) {
			String[] u = usersByPhone.get(p[3]);
			return result(u != null && u[2].equals(p[4]));
		}
		if (name.equals("ListState") && args == 1) {
			StringBuilder sb = new StringBuilder();
			for (String[] t : tasks.values()) {
				if (t[2].equals(p[3])) {
					sb.append("<task>").append(el("id", t[1])).append(el("remark", t[3])).append("</task>");
				}
			}
			return sb.toString();
		}
		if (name.equals("GetStateInfo") && args == 2) {
			String[] t = tasks.get(p[4]);
			if (t == null || !t[2].equals(p[3])) {
				return result(false);
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < TASK_FIELDS.length; i++) {
				sb.append(el(TASK_FIELDS[i], t[3 + i]));
			}
			for (int i = 11; i < t.length; i++) {
				int eq = t[i].indexOf('=');
				sb.append(el(t[i].substring(0, eq), t[i].substring(eq + 1)));
			}
			return sb.toString();
		}
		if (name.equals("ListUserBasic") && args == 1) {
			StringBuilder sb = new StringBuilder();
			for (String id : friends.getOrDefault(p[3], new String[0])) {
				String[] u = usersById.get(id);
				if (u != null) {
					sb.append("<friend>").append(el("id", u[0])).append(el("username", u[1]))
							.append(el("realname", u[3])).append("</friend>");
				}
			}
			return sb.toString();
		}
		if (name.equals("SetCustomerInfo") && args == 2) {
			String[] u = usersByPhone.get(p[3]);
			String[] pos = p[4].split(",");
			try {
				if (u == null || pos.length != 3) {
					return result(false);
				}
				double lat = Double.parseDouble(pos[0]);
				double lon = Double.parseDouble(pos[1]);
				if (!Double.isFinite(lat) || !Double.isFinite(lon) || !Double.isFinite(Double.parseDouble(pos[2]))) {
					return result(false);
				}
				positions.put(u[0], new String[] { String.valueOf(lat), String.valueOf(lon),
						LocalDateTime.now().format(TIME) });
				return result(true);
			} catch (NumberFormatException e) {
				return result(false);
			}
		}
		if (name.equals("GetLocation") && args == 2) {
			String[] pos = positions.get(p[4]);
			if (pos == null) {
				return result(false);
			}
			return el("latitude", pos[0]) + el("longitude", pos[1]) + el("addtime", pos[2]);
		}
		return null;
	}

	private static String result(boolean ok) {
		return el("string", ok ? "1" : "0");
	}

	private static String el(String tag, String text) {
		String t = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + tag + ">" + t + "</" + tag + ">";
	}
}
