/*
 * Stands in for the app's backend: the calls of group buying and nearby shops.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

final class BulkShopRoutes {

	/** Rows per page of the shop list and of a shop's comments. */
	static final int PAGE_SIZE = 5;

	private BulkShopRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "purchase/find_group_purchase_data_by_apartment_sid_and_date":
				return currentPurchases(s, p[4]);
			case "purchase/find_group_purchase_by_sid":
				JSONObject purchase = s.find("groupPurchases", "purchaseSid", p[4]);
				return purchase == null ? BackendServer.fail(1, "团购不存在") : BackendServer.ok(purchaseTo(purchase));
			case "purchase/add_group_purchase_order":
				return addOrder(s, in);
			case "purchase/pay_info":
				return payInfo(s, in);
			case "purchase/find_group_purchase_order_by_user_sid":
				return BackendServer.ok(newestFirst(s.listWhere("groupPurchaseOrders", "purchaseOwner", p[4])));
			case "store/find_list_by_apartment_sid":
				return BackendServer.ok(BackendServer.page(s.listWhere("stores", "apartmentSid", p[4]), Integer.parseInt(p[5]), PAGE_SIZE));
			case "store/find_store_comment_by_sid":
				return findComments(s, p[4], Integer.parseInt(p[5]));
			case "store/update_call_phone_by_sid":
				JSONObject store = s.find("stores", "aroundSid", p[4]);
				if (store == null) {
					return BackendServer.fail(1, "商家不存在");
				}
				store.put("callQty", store.getIntValue("callQty") + 1);
				return BackendServer.ok(null);
			case "store/add_comment":
				return addComment(s, in);
			default:
				return null;
		}
	}

	/** The community's purchases that have begun (ended ones too, marked so), newest first. */
	private static JSONObject currentPurchases(BackendServer s, String apartmentSid) {
		JSONArray list = new JSONArray();
		for (Object o : s.listWhere("groupPurchases", "apartmentSid", apartmentSid)) {
			if (time(((JSONObject) o).getString("startDate")) <= System.currentTimeMillis()) {
				list.add(0, purchaseTo((JSONObject) o));
			}
		}
		return BackendServer.ok(list);
	}

	/** A purchase as the app sees it, with the time left until its end date. */
	private static JSONObject purchaseTo(JSONObject purchase) {
		JSONObject to = (JSONObject) purchase.clone();
		long left = time(purchase.getString("endDate")) - System.currentTimeMillis();
		to.put("reminTime", left <= 0 ? "团购已结束"
				: String.format(Locale.ROOT, "剩余%d天%d小时", left / 86400000L, left % 86400000L / 3600000L));
		return to;
	}

	private static JSONObject addOrder(BackendServer s, JSONObject in) {
		JSONObject purchase = s.find("groupPurchases", "purchaseSid", in.getString("purchaseSid"));
		if (purchase == null) {
			return BackendServer.fail(1, "团购不存在");
		}
		if (time(purchase.getString("endDate")) <= System.currentTimeMillis()) {
			return BackendServer.fail(1, "团购已结束");
		}
		if (s.find("users", "sid", in.getString("purchaseOwner")) == null || in.getIntValue("purchaseQty") < 1) {
			return BackendServer.fail(1, "预约信息有误");
		}
		JSONObject order = new JSONObject();
		order.put("orderSid", "gpo" + (s.db().getJSONArray("groupPurchaseOrders").size() + 1));
		order.put("purchaseSid", purchase.getString("purchaseSid"));
		order.put("purchaseTitle", purchase.getString("purchaseTitle"));
		order.put("purchaseOwner", in.getString("purchaseOwner"));
		order.put("purchaseQty", in.getIntValue("purchaseQty"));
		order.put("money", String.format(Locale.ROOT, "%.2f", purchase.getFloatValue("unitPrice2") * in.getIntValue("purchaseQty")));
		order.put("payStatus", "0");
		order.put("contactName", in.getString("contactName"));
		order.put("contactPhone", in.getString("contactPhone"));
		order.put("contactAddress", in.getString("contactAddress"));
		order.put("createdOn", System.currentTimeMillis());
		s.db().getJSONArray("groupPurchaseOrders").add(order);
		purchase.put("purchaseQty", purchase.getIntValue("purchaseQty") + in.getIntValue("purchaseQty"));
		return BackendServer.ok(order);
	}

	/** What the resident's unpaid order costs and the ways to pay it; each way's payUrl names the order. */
	private static JSONObject payInfo(BackendServer s, JSONObject in) {
		JSONObject order = s.find("groupPurchaseOrders", "orderSid", in.getString("orderSid"));
		if (order == null || !order.getString("purchaseOwner").equals(in.getString("userSid"))) {
			return BackendServer.fail(1, "订单不存在");
		}
		if ("1".equals(order.getString("payStatus"))) {
			return BackendServer.fail(1, "订单已支付");
		}
		JSONObject info = new JSONObject();
		info.put("name", order.getString("purchaseTitle"));
		info.put("money", order.getString("money"));
		info.put("payPartners", s.payPartners("purchasePayPartners", order.getString("orderSid"), order.getString("money")));
		return BackendServer.ok(info);
	}

	private static JSONObject findComments(BackendServer s, String aroundSid, int pageIndex) {
		JSONArray list = new JSONArray();
		for (Object o : BackendServer.page(newestFirst(s.listWhere("storeComments", "aroundSid", aroundSid)), pageIndex, PAGE_SIZE)) {
			list.add(commentTo(s, (JSONObject) o));
		}
		return BackendServer.ok(list);
	}

	/** Keeps the comment and counts it as praise ("0") or fault ("1") of the shop. */
	private static JSONObject addComment(BackendServer s, JSONObject in) {
		JSONObject store = s.find("stores", "aroundSid", in.getString("aroundSid"));
		if (store == null) {
			return BackendServer.fail(1, "商家不存在");
		}
		if (s.find("users", "sid", in.getString("userSid")) == null) {
			return BackendServer.fail(1, "请先登录");
		}
		String type = "1".equals(in.getString("commentType")) ? "1" : "0";
		JSONObject comment = new JSONObject();
		comment.put("commentSid", "sc" + (s.db().getJSONArray("storeComments").size() + 1));
		comment.put("aroundSid", store.getString("aroundSid"));
		comment.put("userSid", in.getString("userSid"));
		comment.put("commentContent", in.getString("commentContent"));
		comment.put("commentType", type);
		comment.put("createdOn", System.currentTimeMillis());
		s.db().getJSONArray("storeComments").add(comment);
		String count = "0".equals(type) ? "good" : "bad";
		store.put(count, store.getIntValue(count) + 1);
		return BackendServer.ok(commentTo(s, comment));
	}

	/** A comment as the app sees it, with its writer's name and picture. */
	private static JSONObject commentTo(BackendServer s, JSONObject comment) {
		JSONObject to = (JSONObject) comment.clone();
		JSONObject user = s.find("users", "sid", comment.getString("userSid"));
		if (user != null) {
			JSONObject basic = new JSONObject();
			basic.put("sid", user.getString("sid"));
			basic.put("name", user.getString("name"));
			basic.put("icon", user.getString("image"));
			to.put("userBasicTo", basic);
		}
		return to;
	}

	private static JSONArray newestFirst(JSONArray list) {
		JSONArray out = new JSONArray(new ArrayList<Object>(list));
		out.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("createdOn"), ((JSONObject) a).getLongValue("createdOn")));
		return out;
	}

	private static long time(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}
}
