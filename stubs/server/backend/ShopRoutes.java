/*
 * Stands in for the app's backend: the calls of the convenience shop: goods, comments, cart, orders.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class ShopRoutes {

	/** Rows in one page of goods, comments or orders. */
	static final int PAGE = 4;

	private ShopRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "shop/find_by_apartment":
				return BackendServer.ok(s.listWhere("storeCategories", "apartmentSid", p[4]));
			case "shop/find_store_item_list":
				return findStoreItemList(s, in);
			case "shop/find_by_item":
				return findByItem(s, in);
			case "shop/find_comment":
				return BackendServer.ok(BackendServer.page(comments(s, s.listWhere("goodsComments", "itemSid", in.getString("itemSid"))),
						in.getIntValue("pageIndex"), PAGE));
			case "shop/get_cart":
				return BackendServer.ok(cart(s, in.getString("userSid"), in.getString("apartmentSid")));
			case "shop/update_cart":
				return updateCart(s, in);
			case "shop/add_order":
				return addOrder(s, in);
			case "shop/pay_info":
				return payInfo(s, in);
			case "shop/find_order_list":
				return findOrderList(s, in);
			case "shop/cancel_order":
				return changeOrder(s, in, 1, 0, "只能取消待支付的订单");
			case "shop/confirm_order":
				return changeOrder(s, in, 2, 3, "订单不是待收货状态");
			case "shop/add_order_comment":
				return addOrderComment(s, in);
			default:
				return null;
		}
	}

	/** The goods of one category of a community, as list tiles, a page at a time. */
	private static JSONObject findStoreItemList(BackendServer s, JSONObject in) {
		List<Object> items = new ArrayList<Object>();
		for (Object o : s.listWhere("storeItems", "apartmentSid", in.getString("apartmentSid"))) {
			JSONObject item = (JSONObject) o;
			if (item.getString("categoryCode").equals(in.getString("categoryCode"))) {
				JSONObject to = new JSONObject();
				for (String key : new String[] {"itemSid", "name", "images", "price", "price2", "itemQty"}) {
					to.put(key, item.get(key));
				}
				items.add(to);
			}
		}
		return BackendServer.ok(BackendServer.page(items, in.getIntValue("pageIndex"), PAGE));
	}

	/** One goods item with its latest comment; 1 when the community has no such item. */
	private static JSONObject findByItem(BackendServer s, JSONObject in) {
		JSONObject item = s.find("storeItems", "itemSid", in.getString("itemSid"));
		if (item == null || !item.getString("apartmentSid").equals(in.getString("apartmentSid"))) {
			return BackendServer.fail(1, "商品不存在");
		}
		JSONObject to = copy(item);
		List<Object> comments = comments(s, s.listWhere("goodsComments", "itemSid", item.getString("itemSid")));
		to.put("comment", comments.isEmpty() ? null : comments.get(0));
		return BackendServer.ok(to);
	}

	/** Comments as the app reads them (the writer as a UserBasicTo), newest first. */
	private static List<Object> comments(BackendServer s, JSONArray rows) {
		List<Object> list = new ArrayList<Object>();
		for (Object o : rows) {
			list.add(comment(s, (JSONObject) o));
		}
		Collections.sort(list, newest("createOn"));
		return list;
	}

	private static JSONObject comment(BackendServer s, JSONObject row) {
		JSONObject to = new JSONObject();
		to.put("commentSid", row.getString("commentSid"));
		to.put("content", row.getString("content"));
		to.put("createOn", row.getLongValue("createOn"));
		JSONObject user = s.find("users", "sid", row.getString("userSid"));
		JSONObject basic = new JSONObject();
		basic.put("sid", row.getString("userSid"));
		basic.put("name", user == null ? "" : user.getString("name"));
		basic.put("icon", user == null ? "" : user.getString("image"));
		to.put("user", basic);
		return to;
	}

	/** A resident's cart in a community; valid is 0 for goods that can no longer be ordered. */
	private static List<Object> cart(BackendServer s, String userSid, String apartmentSid) {
		List<Object> list = new ArrayList<Object>();
		for (Object o : s.listWhere("storeCarts", "userSid", userSid)) {
			JSONObject row = (JSONObject) o;
			JSONObject item = s.find("storeItems", "itemSid", row.getString("itemSid"));
			if (item == null || !row.getString("apartmentSid").equals(apartmentSid)) {
				continue;
			}
			JSONObject to = new JSONObject();
			for (String key : new String[] {"itemSid", "name", "price", "price2", "images"}) {
				to.put(key, item.get(key));
			}
			to.put("buyQty", row.getIntValue("buyQty"));
			to.put("tag", 0);
			to.put("valid", item.getIntValue("status") == 0 && item.getIntValue("itemQty") > 0 ? 1 : 0);
			list.add(to);
		}
		return list;
	}

	/** The cart becomes the list sent (itemSid, buyQty as text); answers the cart as it now is. */
	private static JSONObject updateCart(BackendServer s, JSONObject in) {
		String userSid = in.getString("userSid");
		String apartmentSid = in.getString("apartmentSid");
		JSONArray carts = s.db().getJSONArray("storeCarts");
		for (int i = carts.size() - 1; i >= 0; i--) {
			JSONObject row = carts.getJSONObject(i);
			if (row.getString("userSid").equals(userSid) && row.getString("apartmentSid").equals(apartmentSid)) {
				carts.remove(i);
			}
		}
		JSONArray items = in.getJSONArray("itemList");
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject row = new JSONObject();
			row.put("userSid", userSid);
			row.put("apartmentSid", apartmentSid);
			row.put("itemSid", items.getJSONObject(i).getString("itemSid"));
			row.put("buyQty", Integer.parseInt(items.getJSONObject(i).getString("buyQty")));
			carts.add(row);
		}
		return BackendServer.ok(cart(s, userSid, apartmentSid));
	}

	/** A new unpaid order (status 1) at the goods' own prices; the stock goes down. 1 when an item cannot be ordered. */
	private static JSONObject addOrder(BackendServer s, JSONObject in) {
		JSONArray orderItems = in.getJSONArray("orderItems");
		if (orderItems == null || orderItems.isEmpty()) {
			return BackendServer.fail(1, "请选择商品");
		}
		JSONArray details = new JSONArray();
		for (Object o : orderItems) {
			JSONObject line = (JSONObject) o;
			JSONObject item = s.find("storeItems", "itemSid", line.getString("itemSid"));
			if (item == null || item.getIntValue("status") != 0) {
				return BackendServer.fail(1, "商品无法下单");
			}
			if (item.getIntValue("itemQty") < line.getIntValue("buyQty")) {
				return BackendServer.fail(1, item.getString("name") + "库存不足");
			}
			JSONObject detail = new JSONObject();
			detail.put("itemSid", item.getString("itemSid"));
			detail.put("name", item.getString("name"));
			detail.put("images", item.getString("images"));
			detail.put("itemQty", line.getIntValue("buyQty"));
			detail.put("itemPrice", item.getBigDecimal("price"));
			details.add(detail);
		}
		for (Object o : details) {
			stock(s, (JSONObject) o, -1);
		}
		JSONObject order = new JSONObject();
		order.put("orderSid", "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
		order.put("userSid", in.getString("userSid"));
		order.put("apartmentSid", in.getString("apartmentSid"));
		order.put("createdOn", System.currentTimeMillis());
		order.put("orderStatus", 1);
		order.put("orderRemark", in.getString("remark"));
		order.put("phone", in.getString("phone"));
		order.put("address", in.getString("address"));
		order.put("details", details);
		s.db().getJSONArray("storeOrders").add(order);
		return BackendServer.ok(order(s, order));
	}

	private static void stock(BackendServer s, JSONObject detail, int sign) {
		JSONObject item = s.find("storeItems", "itemSid", detail.getString("itemSid"));
		if (item != null) {
			item.put("itemQty", item.getIntValue("itemQty") + sign * detail.getIntValue("itemQty"));
		}
	}

	/** What an unpaid order of the resident costs, and the partners that take the payment. */
	private static JSONObject payInfo(BackendServer s, JSONObject in) {
		JSONObject order = s.find("storeOrders", "orderSid", in.getString("orderSid"));
		if (order == null || !order.getString("userSid").equals(in.getString("userSid"))) {
			return BackendServer.fail(1, "订单不存在");
		}
		if (order.getIntValue("orderStatus") != 1) {
			return BackendServer.fail(2, "订单不是待支付状态");
		}
		JSONArray details = order.getJSONArray("details");
		BigDecimal money = BigDecimal.ZERO;
		for (Object o : details) {
			JSONObject d = (JSONObject) o;
			money = money.add(d.getBigDecimal("itemPrice").multiply(new BigDecimal(d.getIntValue("itemQty"))));
		}
		String total = money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		JSONObject to = new JSONObject();
		to.put("name", details.getJSONObject(0).getString("name") + (details.size() > 1 ? "等" + details.size() + "件商品" : ""));
		to.put("money", total);
		to.put("payPartners", s.payPartners("shopPayPartners", order.getString("orderSid"), total));
		return BackendServer.ok(to);
	}

	/** A resident's orders in a community, newest first, a page at a time. */
	private static JSONObject findOrderList(BackendServer s, JSONObject in) {
		List<Object> list = new ArrayList<Object>();
		for (Object o : s.listWhere("storeOrders", "userSid", in.getString("userSid"))) {
			JSONObject order = (JSONObject) o;
			if (order.getString("apartmentSid").equals(in.getString("apartmentSid"))) {
				list.add(order(s, order));
			}
		}
		Collections.sort(list, newest("createdOn"));
		return BackendServer.ok(BackendServer.page(list, in.getIntValue("pageIndex"), PAGE));
	}

	/** An order as the app reads it: each detail with the resident's comment on it, if any. */
	private static JSONObject order(BackendServer s, JSONObject order) {
		JSONObject to = new JSONObject();
		for (String key : new String[] {"orderSid", "createdOn", "orderStatus", "orderRemark"}) {
			to.put(key, order.get(key));
		}
		JSONArray details = new JSONArray();
		for (Object o : order.getJSONArray("details")) {
			JSONObject d = copy((JSONObject) o);
			d.put("commentTo", null);
			for (Object c : s.listWhere("goodsComments", "orderSid", order.getString("orderSid"))) {
				if (((JSONObject) c).getString("itemSid").equals(d.getString("itemSid"))) {
					d.put("commentTo", comment(s, (JSONObject) c));
				}
			}
			details.add(d);
		}
		to.put("details", details);
		return to;
	}

	/** Moves the resident's order from status from to status to (a cancelled order gives its stock back). */
	private static JSONObject changeOrder(BackendServer s, JSONObject in, int from, int to, String refusal) {
		JSONObject order = s.find("storeOrders", "orderSid", in.getString("orderSid"));
		if (order == null || !order.getString("userSid").equals(in.getString("userSid"))) {
			return BackendServer.fail(1, "订单不存在");
		}
		if (order.getIntValue("orderStatus") != from) {
			return BackendServer.fail(2, refusal);
		}
		order.put("orderStatus", to);
		if (to == 0) {
			for (Object o : order.getJSONArray("details")) {
				stock(s, (JSONObject) o, 1);
			}
		}
		return BackendServer.ok(order(s, order));
	}

	/** The resident's comment on one item of a received order (status 3 or 4), once; the order is then finished (4). */
	private static JSONObject addOrderComment(BackendServer s, JSONObject in) {
		JSONObject order = s.find("storeOrders", "orderSid", in.getString("orderSid"));
		if (order == null || !order.getString("userSid").equals(in.getString("userSid"))) {
			return BackendServer.fail(1, "订单不存在");
		}
		if (order.getIntValue("orderStatus") != 3 && order.getIntValue("orderStatus") != 4) {
			return BackendServer.fail(2, "订单还不能评价");
		}
		boolean ordered = false;
		for (Object o : order.getJSONArray("details")) {
			ordered |= ((JSONObject) o).getString("itemSid").equals(in.getString("itemSid"));
		}
		if (!ordered) {
			return BackendServer.fail(1, "订单中没有此商品");
		}
		for (Object c : s.listWhere("goodsComments", "orderSid", order.getString("orderSid"))) {
			if (((JSONObject) c).getString("itemSid").equals(in.getString("itemSid"))) {
				return BackendServer.fail(2, "您已评价过此商品");
			}
		}
		JSONObject row = new JSONObject();
		row.put("commentSid", "c" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
		row.put("itemSid", in.getString("itemSid"));
		row.put("userSid", in.getString("userSid"));
		row.put("orderSid", order.getString("orderSid"));
		row.put("content", in.getString("content"));
		row.put("createOn", System.currentTimeMillis());
		s.db().getJSONArray("goodsComments").add(row);
		order.put("orderStatus", 4);
		return BackendServer.ok(comment(s, row));
	}

	/** A shallow copy (new JSONObject(map) would share the stored row's map). */
	private static JSONObject copy(JSONObject row) {
		return (JSONObject) row.clone();
	}

	private static Comparator<Object> newest(final String key) {
		return new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				return Long.compare(((JSONObject) b).getLongValue(key), ((JSONObject) a).getLongValue(key));
			}
		};
	}

}
