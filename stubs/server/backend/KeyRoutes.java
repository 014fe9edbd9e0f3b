/*
 * Stands in for the app's backend: the calls of door keys, open-door records and visitor passes.
 * key/find is answered by BackendServer (0: usable keys, the approved ones; 1: a key waiting for
 * the property; 2: no key). A key request is kept in keyRequests and adds a key not yet approved
 * (no door yet) to keys, so key/find then answers 1 to a resident who has no usable key.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

final class KeyRoutes {

	private KeyRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "key/request":
				return requestKey(s, in);
			case "key/record":
				return recordOpenDoor(s, in);
			case "visitor/add_visitor_card":
				return addVisitorCard(s, in);
			default:
				return null;
		}
	}

	/** OwnerKeyRequestParam: ownerSid, apartmentSid, remark (the door wanted; none for a first key). */
	private static JSONObject requestKey(BackendServer s, JSONObject in) {
		JSONObject owner = s.find("users", "sid", in.getString("ownerSid"));
		if (owner == null || s.find("apartments", "apartmentSid", in.getString("apartmentSid")) == null) {
			return BackendServer.fail(1, "用户不存在");
		}
		JSONArray requests = s.db().getJSONArray("keyRequests");
		JSONObject request = new JSONObject();
		request.put("sid", "kr" + (requests.size() + 1));
		request.put("ownerSid", owner.getString("sid"));
		request.put("apartmentSid", in.getString("apartmentSid"));
		request.put("remark", in.getString("remark") == null ? "" : in.getString("remark"));
		request.put("requestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		requests.add(request);

		JSONObject key = new JSONObject();
		key.put("keySid", "k-" + request.getString("sid"));
		key.put("keyUid", "");
		key.put("keyName", request.getString("remark"));
		key.put("keyPwd", "");
		key.put("keyTag", 0);
		key.put("approved", false);
		key.put("ownerSid", request.getString("ownerSid"));
		key.put("apartmentSid", request.getString("apartmentSid"));
		s.db().getJSONArray("keys").add(key);
		return BackendServer.ok(true);
	}

	/**
	 * List&lt;KeyHistParam&gt; (ownerSid, apartmentSid, keySid, lat, lng, keySuccess 0 opened / 2 did not
	 * open, openTime), posted as a JSON array, which BackendServer hands on as in.list.
	 */
	private static JSONObject recordOpenDoor(BackendServer s, JSONObject in) {
		JSONArray list = in.getJSONArray("list");
		if (list == null || list.isEmpty()) {
			return BackendServer.fail(1, "没有开门记录");
		}
		JSONArray records = s.db().getJSONArray("openRecords");
		for (Object o : list) {
			JSONObject record = (JSONObject) o;
			record.put("sid", "or" + (records.size() + 1));
			records.add(record);
		}
		return BackendServer.ok(true);
	}

	/**
	 * VisitorCardParam: sid (the community), ownerSid, ownerNo, ownerPhone, apartName, apartAddress,
	 * visitorName, visitorCarNo, endDate. Answers the pass (VisitorCardTo) with its card number and
	 * its QR code (of the card number) as a Base64 PNG in imageData.
	 */
	private static JSONObject addVisitorCard(BackendServer s, JSONObject in) {
		JSONObject owner = s.find("users", "sid", in.getString("ownerSid"));
		if (owner == null) {
			return BackendServer.fail(1, "用户不存在");
		}
		if (in.getString("visitorName") == null || in.getString("visitorName").isEmpty()
				|| in.getString("endDate") == null || in.getString("endDate").isEmpty()) {
			return BackendServer.fail(1, "访客信息不完整");
		}
		JSONArray cards = s.db().getJSONArray("visitorCards");
		JSONObject card = new JSONObject();
		card.put("cardNo", String.valueOf(880001 + cards.size()));
		card.put("visitorName", in.getString("visitorName"));
		card.put("visitorCarNo", in.getString("visitorCarNo"));
		card.put("apartName", in.getString("apartName"));
		card.put("apartAddress", in.getString("apartAddress"));
		card.put("endDate", in.getString("endDate"));
		card.put("apartmentSid", in.getString("sid"));
		card.put("ownerSid", owner.getString("sid"));
		card.put("ownerNo", in.getString("ownerNo"));
		card.put("ownerPhone", in.getString("ownerPhone"));
		cards.add(card);

		JSONObject to = (JSONObject) card.clone();
		to.put("imageData", qrPng(card.getString("cardNo")));
		return BackendServer.ok(to);
	}

	/** A QR code of text, as a Base64 PNG. */
	private static String qrPng(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return Base64.getEncoder().encodeToString(png.toByteArray());
		} catch (WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
