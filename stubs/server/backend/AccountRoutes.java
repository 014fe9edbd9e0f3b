/*
 * Stands in for the app's backend: the calls of log in, register, reset, community list and house-number tree, profile and verification.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

final class AccountRoutes {

	private static final Random RANDOM = new Random();
	private static final String WRONG_CODE = "验证码似乎有问题，请检查您输入的验证码是否正确";

	private AccountRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "apartment/find_apartment_list":
				return BackendServer.ok(s.db().getJSONArray("apartments"));
			case "apartment/find_apartment_tag_tree": {
				JSONObject tree = s.find("apartmentTagTrees", "apartmentSid", p[4]);
				return BackendServer.ok(tree == null ? new JSONArray() : tree.getJSONArray("childList"));
			}
			case "user/login":
				return login(s, in);
			case "user/send_register_verification_code":
				return sendRegisterCode(s, in);
			case "user/verify_invite_code":
				return verifyInviteCode(s, p[4], p[5]);
			case "user/register":
				return register(s, in);
			case "user/send_find_password_verification_code":
				return sendFindPasswordCode(s, in);
			case "user/reset":
				return reset(s, in);
			case "user/update_user_info":
				return updateUserInfo(s, in);
			case "user/verify_user_info":
				return verifyUserInfo(s, in);
			case "user/update_owner_icon":
				return updateOwnerIcon(s, p[4], p[5]);
			case "common/update_owner_device_info":
				return updateDevice(s, in);
			default:
				return null;
		}
	}

	/** The stored MD5 password must match. */
	private static JSONObject login(BackendServer s, JSONObject in) {
		JSONObject user = s.find("users", "phone", in.getString("phoneNo"));
		if (user == null) {
			return BackendServer.fail(1, "该手机号尚未注册");
		}
		if (!in.getString("pwd").equalsIgnoreCase(user.getString("pwd"))) {
			return BackendServer.fail(1, "手机号或密码错误");
		}
		return BackendServer.ok(BackendServer.userInfo(user));
	}

	/** Two codes "a-b", either of which registering accepts; remembered per phone and sent only to it. */
	private static JSONObject sendRegisterCode(BackendServer s, JSONObject in) {
		String codes = newCode() + "-" + newCode();
		remember(s, "register", in.getString("phoneNo"), in.getString("apartmentSid"), codes);
		return BackendServer.ok(null);
	}

	/** The house number the invite code belongs to, in this community. */
	private static JSONObject verifyInviteCode(BackendServer s, String inviteCode, String apartmentSid) {
		for (Object o : s.listWhere("inviteCodes", "inviteCode", inviteCode)) {
			JSONObject invite = (JSONObject) o;
			if (invite.getString("apartmentSid").equals(apartmentSid)) {
				return BackendServer.ok(invite.getString("apartmentTag"));
			}
		}
		return BackendServer.fail(1, "邀请码无效");
	}

	/** Adds the resident when the code sent to the phone is given; a phone already registered is refused. */
	private static JSONObject register(BackendServer s, JSONObject in) {
		if (!checkCode(s, "register", in.getString("mobileNo"), in.getString("verifyCode"))) {
			return BackendServer.fail(1, WRONG_CODE);
		}
		if (s.find("users", "phone", in.getString("mobileNo")) != null) {
			return BackendServer.fail(1, "该手机号已注册,请直接登录");
		}
		JSONObject user = new JSONObject();
		user.put("sid", "u" + UUID.randomUUID().toString().substring(0, 8));
		user.put("apartmentSid", in.getString("apartmentSid"));
		user.put("phone", in.getString("mobileNo"));
		user.put("pwd", in.getString("pwd"));
		user.put("familyName", in.getString("nickname"));
		user.put("name", "");
		user.put("no", in.getString("no"));
		user.put("image", "");
		user.put("verificationTag", "0");
		user.put("type", in.getIntValue("type"));
		user.put("inviteCode", in.getString("inviteCode"));
		s.db().getJSONArray("users").add(user);
		return BackendServer.ok(BackendServer.userInfo(user));
	}

	private static JSONObject sendFindPasswordCode(BackendServer s, JSONObject in) {
		if (s.find("users", "phone", in.getString("phoneNo")) == null) {
			return BackendServer.fail(1, "该手机号尚未注册");
		}
		String code = newCode();
		remember(s, "reset", in.getString("phoneNo"), in.getString("apartmentSid"), code);
		return BackendServer.ok(null);
	}

	/** Stores the new MD5 password when the code sent to the phone is given; the old one no longer logs in. */
	private static JSONObject reset(BackendServer s, JSONObject in) {
		JSONObject user = s.find("users", "phone", in.getString("phoneNo"));
		if (user == null) {
			return BackendServer.fail(1, "该手机号尚未注册");
		}
		if (!checkCode(s, "reset", in.getString("phoneNo"), in.getString("verifyCode"))) {
			return BackendServer.fail(1, WRONG_CODE);
		}
		user.put("pwd", in.getString("pwd"));
		return BackendServer.ok(BackendServer.userInfo(user));
	}

	/** Nickname (name) and room number. */
	private static JSONObject updateUserInfo(BackendServer s, JSONObject in) {
		JSONObject user = s.find("users", "sid", in.getString("sid"));
		if (user == null) {
			return BackendServer.fail(1, "用户不存在");
		}
		user.put("familyName", in.getString("name"));
		user.put("no", in.getString("roomNo"));
		return BackendServer.ok(BackendServer.userInfo(user));
	}

	/** A request to be verified: "1" (verifying) until the property marks the resident "2". */
	private static JSONObject verifyUserInfo(BackendServer s, JSONObject in) {
		JSONObject user = s.find("users", "sid", in.getString("ownerSid"));
		if (user == null) {
			return BackendServer.fail(1, "用户不存在");
		}
		user.put("verificationTag", "1");
		JSONObject to = new JSONObject();
		to.put("verificationTag", "1");
		return BackendServer.ok(to);
	}

	/** The head image becomes the key of a file the upload endpoint holds. */
	private static JSONObject updateOwnerIcon(BackendServer s, String userSid, String key) {
		JSONObject user = s.find("users", "sid", userSid);
		if (user == null) {
			return BackendServer.fail(1, "用户不存在");
		}
		if (s.upload(key) == null) {
			return BackendServer.fail(1, "头像上传失败,请重试");
		}
		user.put("image", key);
		return BackendServer.ok(BackendServer.userInfo(user));
	}

	/** One device record per resident: the push client id and where and what it runs. */
	private static JSONObject updateDevice(BackendServer s, JSONObject in) {
		JSONArray devices = table(s, "devices");
		JSONObject old = s.find("devices", "ownerSid", in.getString("ownerSid"));
		if (old != null) {
			devices.remove(old);
		}
		devices.add(in);
		return BackendServer.ok(in);
	}

	/** Keeps the code and, in place of the text message the server sends to the phone, prints it (of two, the first). */
	private static void remember(BackendServer s, String purpose, String phone, String apartmentSid, String code) {
		JSONObject row = new JSONObject();
		row.put("purpose", purpose);
		row.put("phone", phone);
		row.put("apartmentSid", apartmentSid);
		row.put("code", code);
		table(s, "verificationCodes").add(row);
		System.out.println("短信 " + phone + ": 您的验证码是 " + code.split("-")[0]);
	}

	/** Whether code is (one of) the last code sent to the phone for purpose; a matching code is used up. */
	private static boolean checkCode(BackendServer s, String purpose, String phone, String code) {
		JSONObject last = null;
		for (Object o : table(s, "verificationCodes")) {
			JSONObject row = (JSONObject) o;
			if (purpose.equals(row.getString("purpose")) && row.getString("phone").equals(phone)) {
				last = row;
			}
		}
		if (last == null || code == null || !Arrays.asList(last.getString("code").split("-")).contains(code)) {
			return false;
		}
		table(s, "verificationCodes").remove(last);
		return true;
	}

	private static String newCode() {
		return String.valueOf(100000 + RANDOM.nextInt(900000));
	}

	private static JSONArray table(BackendServer s, String name) {
		JSONArray t = s.db().getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			s.db().put(name, t);
		}
		return t;
	}
}
