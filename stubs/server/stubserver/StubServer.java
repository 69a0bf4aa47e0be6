/*
 * handle gathers query and form-body params into one map, with the body overwriting same-named
 * query keys. It logs a copy with _path before answer runs, so requests() lists every call, failed
 * ones included. It reads the session only when the Cookie header starts with session_id=. answer
 * matches the path exactly: the special paths build replies from users, mapModel, the patrols and
 * sessions maps. Any other path is looked up under pages, and an unknown one gets a type error
 * object. Every reply, error or not, goes back as status 200 JSON.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server (not to be had here): Java's own HttpServer on 127.0.0.1, answering
 * every url the app calls from a data file (stubs/server/data.json) in the JSON the app's
 * IliadHandler reads. It checks logins, keeps sessions, remembers started patrols and records
 * every request it receives.
 * Run: java -cp gson.jar stubs/server/stubserver/StubServer.java [port] [data file]
 */
public class StubServer {
	private static final String SESSION_COOKIE = "session_id";
	private final Gson gson = new Gson();
	private final HttpServer server;
	private final JsonObject data;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** Started patrols: "inspectionPlanID/recordID" to the coordinates they started at. */
	public final Map<String, String> patrols = new ConcurrentHashMap<String, String>();
	/** Every request received: its params, with its path under "_path". */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private StubServer(int port, String dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		return new StubServer(port, dataFile);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("server replacement listening on 127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sets the map mode that GetMapModel answers: 1 Google, 2 Baidu. */
	public void setMapModel(int value) {
		data.addProperty("mapModel", value);
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests received for path, oldest first. */
	public List<Map<String, String>> requests(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> request : received) {
				if (path.equals(request.get("_path"))) {
					list.add(request);
				}
			}
		}
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		parse(body.toString("UTF-8"), params);
		String session = null;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.startsWith(SESSION_COOKIE + "=")) {
			session = cookie.substring(SESSION_COOKIE.length() + 1);
		}
		Map<String, String> record = new LinkedHashMap<String, String>(params);
		record.put("_path", path);
		received.add(record);

		Object answer = answer(path, params, session, exchange);
		byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Object answer(String path, Map<String, String> params, String session, HttpExchange exchange) {
		if (path.equals("Mobile/Login")) {
			for (JsonElement user : data.getAsJsonArray("users")) {
				JsonObject u = user.getAsJsonObject();
				if (u.get("name").getAsString().equals(params.get("userName"))
						&& u.get("password").getAsString().equals(params.get("password"))) {
					String id = UUID.randomUUID().toString();
					sessions.put(id, u.get("id").getAsString());
					exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
					JsonObject answer = new JsonObject();
					answer.add("id", u.get("id"));
					answer.add("name", u.get("name"));
					return answer;
				}
			}
			return error("用户名或密码错误");
		}
		if (path.equals("Mobile/MapMobileInterface/GetMapModel")) {
			JsonObject answer = new JsonObject();
			answer.add("value", data.get("mapModel"));
			return answer;
		}
		if (path.equals("MapMobileInterface/StartOrEndPatrol")) {
			String key = params.get("inspectionPlanID") + "/" + params.get("recordID");
			if ("1".equals(params.get("patrolState"))) {
				patrols.put(key, params.get("coordinates"));
				return message("巡检开始");
			}
			if ("2".equals(params.get("patrolState")) && patrols.remove(key) != null) {
				return message("巡检结束");
			}
			return error("似乎没有过开始巡检！");
		}
		if (path.equals("MapMobileInterface/UploadPosition")) {
			if (session == null || !sessions.containsKey(session)) {
				return error("请先登录");
			}
			return message("位置已记录");
		}
		if (path.equals("Mobile/QuickReport/Submit")) {
			return params.containsKey("content") ? message("上报成功") : error("上报内容为空");
		}
		if (path.equals("Mobile/PieData")) {
			// the chart page is read from file://: it may only read an answer that allows any origin
			exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
			JsonElement chart = data.getAsJsonObject("charts").get(params.get("checkId"));
			return chart != null ? chart : new JsonArray();
		}
		JsonElement page = data.getAsJsonObject("pages").get(path);
		return page != null ? page : error("页面不存在: " + path);
	}

	private static JsonObject message(String text) {
		JsonObject answer = new JsonObject();
		answer.addProperty("type", "message");
		answer.addProperty("message", text);
		return answer;
	}

	private static JsonObject error(String text) {
		JsonObject answer = message(text);
		answer.addProperty("type", "error");
		return answer;
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}
}
