/*
 * Stands in for the app's backend: the calls of the home screen: modules, tips, start page, version, notices, messages, queries.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class HomeRoutes {

	private HomeRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "apartment/find_model_by_sid":
				JSONObject model = s.find("models", "apartmentSid", p[4]);
				return model == null ? BackendServer.fail(1, "小区不存在") : BackendServer.ok(model);
			case "common/get_app_tip_info_data":
				return tips(s, in);
			case "web/loading":
				return loading(s, s.find("loadings", "apartmentSid", p[4]));
			case "common/get_app_version":
				JSONObject version = s.find("appVersions", "deviceType", p[4]);
				return version == null ? BackendServer.fail(1, "没有该平台的版本") : BackendServer.ok(version.getString("versionName"));
			case "common/find_notice_list_by_apartment_sid":
				return BackendServer.ok(newestFirst(s.listWhere("notices", "apartmentSid", p[4])));
			case "common/find_message_list_by_owner_sid":
				return BackendServer.ok(newestFirst(s.listWhere("messages", "ownerSid", p[4])));
			case "query/get_home_query_info":
				return BackendServer.ok(s.db().getJSONArray("queries"));
			default:
				return null;
		}
	}

	/** New messages of the owner and new notices, group purchases and neighbour posts of the community since the dates the app sends (none sent: all are new). */
	private static JSONObject tips(BackendServer s, JSONObject in) {
		JSONObject tip = new JSONObject();
		tip.put("newMsgQty", countSince(s.listWhere("messages", "ownerSid", in.getString("ownerSid")), in.getDate("messageDate"), "createdOn"));
		tip.put("newNoticeQty", countSince(s.listWhere("notices", "apartmentSid", in.getString("apartmentSid")), in.getDate("noticeDate"), "createdOn"));
		tip.put("newPurchaseQty", countSince(s.listWhere("groupPurchases", "apartmentSid", in.getString("apartmentSid")), in.getDate("purchaseDate"), "startDate"));
		tip.put("newNeighborPostQty", countSince(s.listWhere("posts", "apartmentSid", in.getString("apartmentSid")), in.getDate("neighborPostDate"), "postTimeStr"));
		return BackendServer.ok(tip);
	}

	private static int countSince(JSONArray rows, Date since, String field) {
		int n = 0;
		for (Object o : rows) {
			if (since == null || time(((JSONObject) o).getString(field)).after(since)) {
				n++;
			}
		}
		return n;
	}

	private static Date time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONArray newestFirst(JSONArray rows) {
		rows.sort((a, b) -> ((JSONObject) b).getString("createdOn").compareTo(((JSONObject) a).getString("createdOn")));
		return rows;
	}

	/**
	 * The community's start page as the JSON text the app keeps (no start page: no data); its package, a zip holding
	 * <context-path>/index.html, is kept under files/loading/<context-path>.zip, where "url" points.
	 */
	private static JSONObject loading(BackendServer s, JSONObject row) {
		if (row == null) {
			return BackendServer.ok(null);
		}
		String key = "loading/" + row.getString("context-path") + ".zip";
		s.store(key, zip(row));
		JSONObject info = new JSONObject(true);
		info.put("context-path", row.getString("context-path"));
		info.put("url", s.base() + "/files/" + key);
		for (String field : new String[] {"start-date", "end-date", "interval"}) {
			info.put(field, row.get(field));
		}
		return BackendServer.ok(info.toJSONString());
	}

	private static byte[] zip(JSONObject row) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			zip.putNextEntry(new ZipEntry(row.getString("context-path") + "/index.html"));
			zip.write(row.getString("page").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return buf.toByteArray();
	}
}
