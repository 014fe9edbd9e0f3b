/*
 * Stands in for the app's backend: the calls of housing listings.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class HouseRoutes {

	/** Listings per page of house/find_all_house_info. */
	static final int PAGE_SIZE = 5;

	/** The fields of a listing the publish screens send; an edit replaces them all. */
	private static final String[] FORM = {"houseArea", "houseDesc", "houseFloor", "houseImages", "housePhone", "housePrice",
			"houseType", "publishType", "houseDecoration", "rentType", "houseYear", "houseOrientation"};

	private HouseRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "house/find_all_house_info":
				return findAll(s, in);
			case "house/publish_house_info":
				return publish(s, in);
			default:
				return null;
		}
	}

	/**
	 * The community's listings, newest first, page pageIndex of PAGE_SIZE (filtered by the words in filter when
	 * given) as data; the tag holds all the listings of ownerSid there (the resident's own, shown above the rest).
	 */
	private static JSONObject findAll(BackendServer s, JSONObject in) {
		String filter = in.getString("filter");
		List<JSONObject> all = new ArrayList<JSONObject>();
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (Object o : s.listWhere("houses", "apartmentSid", in.getString("apartmentSid"))) {
			JSONObject h = (JSONObject) o;
			if (filter == null || filter.trim().isEmpty() || matches(h, filter.trim())) {
				all.add(h);
			}
			if (in.getString("ownerSid") != null && in.getString("ownerSid").equals(h.getString("publishOwnerSid"))) {
				own.add(h);
			}
		}
		Comparator<JSONObject> newestFirst = new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("publishTime"), a.getLongValue("publishTime"));
			}
		};
		Collections.sort(all, newestFirst);
		Collections.sort(own, newestFirst);
		JSONObject m = BackendServer.ok(copy(BackendServer.page(all, in.getIntValue("pageIndex"), PAGE_SIZE)));
		m.put("tag", copy(own));
		return m;
	}

	/** Copies, so that a listing both among the resident's own and on the page is written out twice, not as a reference. */
	private static JSONArray copy(List<?> listings) {
		JSONArray out = new JSONArray();
		for (Object h : listings) {
			out.add(JSON.parseObject(((JSONObject) h).toJSONString()));
		}
		return out;
	}

	private static boolean matches(JSONObject h, String filter) {
		String[] kinds = {"房屋出售", "整套出租", "单间出租"};
		StringBuilder text = new StringBuilder(kinds[h.getIntValue("publishType") % 3]);
		for (String field : new String[]{"houseDesc", "houseDecoration", "houseOrientation", "rentType", "houseNo"}) {
			text.append(' ').append(h.getString(field) == null ? "" : h.getString(field));
		}
		text.append(' ').append(h.getJSONObject("apartmentInfoTo").getString("apartmentName"));
		return text.toString().contains(filter);
	}

	/** A new listing (no propertySid) by publishOwnerSid, or the edit of one of the resident's own. */
	private static JSONObject publish(BackendServer s, JSONObject in) {
		JSONObject owner = s.find("users", "sid", in.getString("publishOwnerSid"));
		JSONObject apartment = s.find("apartments", "apartmentSid", in.getString("apartmentSid"));
		if (owner == null || apartment == null) {
			return BackendServer.fail(1, "请先登录并选择小区");
		}
		JSONObject h;
		String sid = in.getString("propertySid");
		if (sid != null && !sid.isEmpty()) {
			h = s.find("houses", "propertySid", sid);
			if (h == null) {
				return BackendServer.fail(1, "房源不存在");
			}
			if (!owner.getString("sid").equals(h.getString("publishOwnerSid"))) {
				return BackendServer.fail(1, "只能修改自己发布的房源");
			}
		} else {
			JSONArray houses = s.db().getJSONArray("houses");
			h = new JSONObject(true);
			h.put("propertySid", "h" + (houses.size() + 1) + "-" + Long.toString(System.nanoTime(), 36));
			h.put("apartmentSid", apartment.getString("apartmentSid"));
			JSONObject info = new JSONObject(true);
			info.put("apartmentSid", apartment.getString("apartmentSid"));
			info.put("apartmentName", apartment.getString("apartmentName"));
			h.put("apartmentInfoTo", info);
			h.put("houseNo", owner.getString("no"));
			h.put("publishOwnerSid", owner.getString("sid"));
			h.put("publishTime", System.currentTimeMillis());
			h.put("status", "1");
			houses.add(h);
		}
		for (String field : FORM) {
			h.put(field, in.get(field));
		}
		return BackendServer.ok(h);
	}
}
