/*
 * Stands in for the app's backend: the calls of the property centre: owner surveys, bills and paying them.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class PropertyRoutes {

	/** Rows per page of the survey and bill lists. */
	static final int PAGE = 5;

	private PropertyRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "vote/find_vote_list":
				return findVoteList(s, in);
			case "propertybill/list":
				return BackendServer.ok(BackendServer.page(s.listWhere("bills", "ownerSid", in.getString("userSid")), in.getIntValue("pageIndex"), PAGE));
			case "propertybill/info":
				return billPayInfo(s, in);
			default:
				// GET /propertybill/{sid}/{userSid}
				if (p[2].equals("propertybill") && p.length == 5) {
					JSONObject bill = ownBill(s, p[3], p[4]);
					return bill == null ? BackendServer.fail(1, "账单不存在") : BackendServer.ok(bill);
				}
				return null;
		}
	}

	/** A community's surveys: the ongoing ones as the tag (page 0 only), the ended ones paged as the data. */
	private static JSONObject findVoteList(BackendServer s, JSONObject in) {
		JSONArray ongoing = new JSONArray();
		JSONArray ended = new JSONArray();
		for (Object o : s.listWhere("votes", "apartmentSid", in.getString("apartmentSid"))) {
			(((JSONObject) o).getIntValue("finish") == 0 ? ongoing : ended).add(o);
		}
		int index = in.getIntValue("index");
		JSONObject m = BackendServer.ok(BackendServer.page(ended, index, PAGE));
		m.put("tag", index == 0 ? ongoing : new JSONArray());
		return m;
	}

	/** The bill's pay info with the data file's pay partners, for its owner only. */
	private static JSONObject billPayInfo(BackendServer s, JSONObject in) {
		JSONObject bill = ownBill(s, in.getString("billSid"), in.getString("userSid"));
		if (bill == null) {
			return BackendServer.fail(1, "账单不存在");
		}
		JSONObject apartment = s.find("apartments", "apartmentSid", bill.getString("apartmentSid"));
		JSONObject info = new JSONObject();
		info.put("name", bill.getString("billName"));
		info.put("money", bill.getString("billMoney"));
		info.put("apartmentName", apartment == null ? "" : apartment.getString("apartmentName"));
		info.put("roomNo", bill.getString("roomNo"));
		info.put("payPartners", s.db().getJSONArray("payPartners"));
		return BackendServer.ok(info);
	}

	private static JSONObject ownBill(BackendServer s, String billSid, String userSid) {
		JSONObject bill = s.find("bills", "billSid", billSid);
		return bill != null && bill.getString("ownerSid").equals(userSid) ? bill : null;
	}

}
