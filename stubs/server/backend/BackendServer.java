/*
 * Stands in for the app's backend (the community server behind /ihome/api/v1 and its upload endpoint):
 * a small HTTP server on the JDK's com.sun.net.httpserver. Its state is held in memory, loaded at start
 * from stubs/server/data.json; calls read and change that state.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {

	public static final String DATA = "stubs/server/data.json";

	private final HttpServer server;
	private final JSONObject db;
	/** Upload tokens handed out by vendor/get_qn_token; the upload endpoint takes only these. */
	private final Set<String> tokens = new HashSet<String>();
	/** Files posted to the upload endpoint, by key. */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private BackendServer(int port, String dataFile) throws IOException {
		db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ihome/", this::handle);
		server.start();
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port, DATA);
	}

	public void stop() {
		server.stop(0);
	}

	/** The state, as the calls have left it. */
	public JSONObject db() {
		return db;
	}

	/** The bytes uploaded under key, or null. */
	public byte[] upload(String key) {
		synchronized (db) {
			return uploads.get(key);
		}
	}

	/** Keeps bytes under key, as an upload does; GET /ihome/files/key serves them. */
	void store(String key, byte[] bytes) {
		uploads.put(key, bytes);
	}

	/** The address the server answers on: http://127.0.0.1:port/ihome */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ihome";
	}

	private void handle(HttpExchange ex) throws IOException {
		String rawPath = ex.getRequestURI().getRawPath();
		if (rawPath.equals("/ihome/upload")) {
			handleUpload(ex);
			return;
		}
		if (rawPath.startsWith("/ihome/files/")) {
			byte[] file = upload(URLDecoder.decode(rawPath.substring("/ihome/files/".length()), "UTF-8"));
			ex.sendResponseHeaders(file == null ? 404 : 200, file == null || file.length == 0 ? -1 : file.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(file == null ? new byte[0] : file);
			}
			return;
		}
		String[] path = rawPath.substring("/ihome/".length()).split("/");
		for (int i = 0; i < path.length; i++) {
			path[i] = URLDecoder.decode(path[i], "UTF-8");
		}
		String body = read(ex.getRequestBody());
		Object answer;
		synchronized (db) {
			answer = route(path, body);
		}
		respond(ex, answer == null ? 404 : 200, answer);
	}

	private static void respond(HttpExchange ex, int status, Object answer) throws IOException {
		byte[] out = answer == null ? new byte[0] : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** POST /ihome/upload?key=..&token=..: keeps the body under key when the token is one handed out. */
	private void handleUpload(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		copy(ex.getRequestBody(), buf);
		String key = query.get("key");
		JSONObject answer = new JSONObject();
		int status;
		synchronized (db) {
			if (key == null || !tokens.contains(query.get("token"))) {
				status = 401;
				answer.put("error", "bad token");
			} else {
				uploads.put(key, buf.toByteArray());
				status = 200;
				answer.put("key", key);
				answer.put("hash", Integer.toHexString(java.util.Arrays.hashCode(buf.toByteArray())));
			}
		}
		respond(ex, status, answer);
	}

	/** p = api, v1, module, action, path values...; null when no such call. */
	private Object route(String[] p, String body) {
		if (p.length < 4 || !"api".equals(p[0])) {
			return null;
		}
		JSONObject in = body.isEmpty() || body.charAt(0) != '{' ? new JSONObject() : JSON.parseObject(body);
		if (body.startsWith("[")) {
			in.put("list", JSON.parseArray(body));
		}
		switch (p[2] + "/" + p[3]) {
			case "user/find_user_info":
				return findUserInfo(p[4], p[5]);
			case "common/find_ad_list_info_by_apartment_sid":
				return ok(listWhere("ads", "apartmentSid", p[4]));
			case "key/find":
				return findOwnerKey(in);
			case "vendor/get_qn_token":
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				return ok(token);
			default:
				return partRoutes(p[2] + "/" + p[3], p, in);
		}
	}

	/** The calls of each part of the app, each in its own class; the first that knows the call answers. */
	private Object partRoutes(String call, String[] p, JSONObject in) {
		Object answer = AccountRoutes.route(this, call, p, in);
		if (answer == null) {
			answer = HomeRoutes.route(this, call, p, in);
		}
		if (answer == null) {
			answer = PropertyRoutes.route(this, call, p, in);
		}
		if (answer == null) {
			answer = ExpressReportRoutes.route(this, call, p, in);
		}
		if (answer == null) {
			answer = ShopRoutes.route(this, call, p, in);
		}
		if (answer == null) {
			answer = BulkShopRoutes.route(this, call, p, in);
		}
		if (answer == null) {
			answer = HouseRoutes.route(this, call, p, in);
		}
		if (answer == null) {
			answer = KeyRoutes.route(this, call, p, in);
		}
		if (answer == null) {
			answer = NeighborRoutes.route(this, call, p, in);
		}
		return answer;
	}

	private JSONObject findUserInfo(String sid, String phone) {
		JSONObject user = find("users", "sid", sid);
		if (user == null || !user.getString("phone").equals(phone)) {
			return fail(1, "用户不存在");
		}
		return ok(userInfo(user));
	}

	/** 0: usable keys (approved ones; keyTag is the door's direction), 1: a key is waiting for the property's approval, 2: no key. */
	private JSONObject findOwnerKey(JSONObject in) {
		JSONArray keys = new JSONArray();
		boolean waiting = false;
		for (Object o : db.getJSONArray("keys")) {
			JSONObject k = (JSONObject) o;
			if (k.getString("ownerSid").equals(in.getString("ownerSid"))
					&& k.getString("apartmentSid").equals(in.getString("apartmentSid"))) {
				if (k.getBooleanValue("approved")) {
					keys.add(k);
				} else {
					waiting = true;
				}
			}
		}
		return msg(!keys.isEmpty() ? 0 : waiting ? 1 : 2, keys, "");
	}

	/** A resident as the app sees it: everything but the password. */
	static JSONObject userInfo(JSONObject user) {
		JSONObject to = (JSONObject) user.clone();
		to.remove("pwd");
		return to;
	}

	/** The first row of the table whose key holds value, or null; safe beside the calls being answered. */
	public JSONObject find(String table, String key, String value) {
		synchronized (db) {
			for (Object o : db.getJSONArray(table)) {
				if (value != null && value.equals(((JSONObject) o).getString(key))) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	public JSONArray listWhere(String table, String key, String value) {
		JSONArray list = new JSONArray();
		synchronized (db) {
			for (Object o : db.getJSONArray(table)) {
				if (value != null && value.equals(((JSONObject) o).getString(key))) {
					list.add(o);
				}
			}
		}
		return list;
	}

	/** The pay partners of a table, each payUrl filled in with the order and the money to pay. */
	JSONArray payPartners(String table, String orderSid, String money) {
		JSONArray partners = new JSONArray();
		for (Object o : db.getJSONArray(table)) {
			JSONObject partner = (JSONObject) ((JSONObject) o).clone();
			partner.put("payUrl", partner.getString("payUrl").replace("{orderSid}", orderSid).replace("{money}", money));
			partners.add(partner);
		}
		return partners;
	}

	/** Page index (from 0) of rows, size rows to a page. */
	static JSONArray page(java.util.List<?> rows, int index, int size) {
		JSONArray out = new JSONArray();
		for (int i = index * size; i >= 0 && i < rows.size() && i < (index + 1) * size; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	static JSONObject ok(Object data) {
		return msg(0, data, "");
	}

	static JSONObject fail(int code, String message) {
		return msg(code, null, message);
	}

	static JSONObject msg(int success, Object data, String message) {
		JSONObject m = new JSONObject();
		m.put("success", success);
		m.put("data", data);
		m.put("message", message);
		return m;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		copy(in, buf);
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void copy(InputStream in, ByteArrayOutputStream buf) throws IOException {
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
	}
}
