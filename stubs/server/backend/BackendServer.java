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

public class BackendServer {

	public static final String DATA = "stubs/server/data.json";

	private final HttpServer server;
	private final JSONObject db;

	private BackendServer(int port, String dataFile) throws IOException {
		db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ihome/", this::handle);
		server.start();
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port, DATA);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
		new BackendServer(port, args.length > 1 ? args[1] : DATA);
		System.out.println("backend replacement listening on http://127.0.0.1:" + port + "/ihome");
	}

	public void stop() {
		server.stop(0);
	}

	/** The state, as the calls have left it. */
	public JSONObject db() {
		return db;
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getRawPath().substring("/ihome/".length()).split("/");
		for (int i = 0; i < path.length; i++) {
			path[i] = URLDecoder.decode(path[i], "UTF-8");
		}
		String body = read(ex.getRequestBody());
		Object answer;
		synchronized (db) {
			answer = route(path, body);
		}
		byte[] out = answer == null ? new byte[0] : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** p = api, v1, module, action, path values...; null when no such call. */
	private Object route(String[] p, String body) {
		if (p.length < 4 || !"api".equals(p[0])) {
			return null;
		}
		JSONObject in = body.isEmpty() || body.charAt(0) != '{' ? new JSONObject() : JSON.parseObject(body);
		switch (p[2] + "/" + p[3]) {
			case "user/find_user_info":
				return findUserInfo(p[4], p[5]);
			case "common/find_ad_list_info_by_apartment_sid":
				return ok(listWhere("ads", "apartmentSid", p[4]));
			case "key/find":
				return findOwnerKey(in);
			default:
				return null;
		}
	}

	private JSONObject findUserInfo(String sid, String phone) {
		JSONObject user = find("users", "sid", sid);
		if (user == null || !user.getString("phone").equals(phone)) {
			return fail(1, "用户不存在");
		}
		return ok(userInfo(user));
	}

	/** 0: a usable key, 1: a key is waiting for the property's approval, 2: no key. */
	private JSONObject findOwnerKey(JSONObject in) {
		JSONArray keys = new JSONArray();
		boolean waiting = false;
		for (Object o : db.getJSONArray("keys")) {
			JSONObject k = (JSONObject) o;
			if (k.getString("ownerSid").equals(in.getString("ownerSid"))
					&& k.getString("apartmentSid").equals(in.getString("apartmentSid"))) {
				if (k.getIntValue("keyTag") == 1) {
					keys.add(k);
				} else {
					waiting = true;
				}
			}
		}
		return msg(!keys.isEmpty() ? 0 : waiting ? 1 : 2, keys, "");
	}

	/** A resident as the app sees it: everything but the password. */
	private static JSONObject userInfo(JSONObject user) {
		JSONObject to = new JSONObject(user);
		to.remove("pwd");
		return to;
	}

	JSONObject find(String table, String key, String value) {
		for (Object o : db.getJSONArray(table)) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	JSONArray listWhere(String table, String key, String value) {
		JSONArray list = new JSONArray();
		for (Object o : db.getJSONArray(table)) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				list.add(o);
			}
		}
		return list;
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
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
