/*
 * Stands in for the app's backend: the calls of the property centre: parcel collection and complaint/repair/service reports.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

final class ExpressReportRoutes {

	/** Rows per page of the parcel and report lists. */
	static final int PAGE_SIZE = 10;

	private ExpressReportRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "express/find_express_page_by_owner_sid":
				return BackendServer.ok(BackendServer.page(s.listWhere("parcels", "ownerSid", p[4]), Integer.parseInt(p[5]), PAGE_SIZE));
			case "express/get_express_info_by_sid":
				JSONObject parcel = s.find("parcels", "expressSid", p[4]);
				return parcel == null ? BackendServer.fail(1, "包裹不存在") : BackendServer.ok(parcel);
			case "express/find_express_company_list":
				return BackendServer.ok(s.db().getJSONArray("expressCompanies"));
			case "express/add_express_info":
				return addParcel(s, in);
			case "express/del_express_info":
				return cancelParcel(s, p[4]);
			case "express/update_express_info":
				return updateParcel(s, p[4], Integer.parseInt(p[5]));
			case "home/find_service_type_info_by_apartment_and_category":
				return serviceTypes(s, Integer.parseInt(p[4]), p[5]);
			case "home/find_service_info_by_owner_and_type":
				return reports(s, in);
			case "home/add_service_request":
				return addReport(s, in);
			case "home/get_service_info_by_sid":
				return report(s, p[4]);
			default:
				return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** A step of a parcel's timeline; the newest step comes first. */
	private static JSONObject step(String desc) {
		JSONObject step = new JSONObject();
		step.put("desc", desc);
		step.put("time", now());
		return step;
	}

	/** A new appointment waits (status 1) for the parcel; it goes first in the owner's list. */
	private static JSONObject addParcel(BackendServer s, JSONObject in) {
		JSONObject owner = s.find("users", "sid", in.getString("ownerSid"));
		String phone = in.getString("expressPhone");
		if (owner == null) {
			return BackendServer.fail(1, "用户不存在");
		}
		if (phone == null || !phone.matches("1\\d{10}")) {
			return BackendServer.fail(1, "手机号码格式不正确");
		}
		JSONObject parcel = new JSONObject();
		parcel.put("expressSid", UUID.randomUUID().toString());
		parcel.put("apartmentSid", in.getString("apartmentSid"));
		parcel.put("ownerSid", owner.getString("sid"));
		parcel.put("expressOwnerNo", owner.getString("no"));
		String company = in.getString("expressCompany");
		parcel.put("expressCompany", company);
		JSONObject to = company == null ? null : s.find("expressCompanies", "companyName", company);
		parcel.put("expressIcon", to == null ? "" : to.getString("companyIcon"));
		parcel.put("expressNo", in.getString("expressNo"));
		parcel.put("expressPhone", phone);
		parcel.put("expressRemark", in.getString("expressRemark"));
		parcel.put("expressStatus", 1);
		parcel.put("createdOn", System.currentTimeMillis());
		JSONArray flow = new JSONArray();
		flow.add(step("已委托物业代收，等待快递到达"));
		parcel.put("flow", flow);
		s.db().getJSONArray("parcels").add(0, parcel);
		return BackendServer.ok(parcel);
	}

	/** Only an appointment whose parcel has not arrived (status 1) can be withdrawn. */
	private static JSONObject cancelParcel(BackendServer s, String sid) {
		JSONObject parcel = s.find("parcels", "expressSid", sid);
		if (parcel == null) {
			return BackendServer.fail(1, "包裹不存在");
		}
		if (parcel.getIntValue("expressStatus") != 1) {
			return BackendServer.fail(1, "包裹已到达，不能撤销");
		}
		s.db().getJSONArray("parcels").remove(parcel);
		return BackendServer.ok(null);
	}

	/** Status 3 (picked up) follows status 2 (held by the office). */
	private static JSONObject updateParcel(BackendServer s, String sid, int status) {
		JSONObject parcel = s.find("parcels", "expressSid", sid);
		if (parcel == null) {
			return BackendServer.fail(1, "包裹不存在");
		}
		if (status != 3 || parcel.getIntValue("expressStatus") != 2) {
			return BackendServer.fail(1, "包裹状态不允许此操作");
		}
		parcel.put("expressStatus", 3);
		parcel.put("modifiedOn", System.currentTimeMillis());
		if (parcel.getJSONArray("flow") == null) {
			parcel.put("flow", new JSONArray());
		}
		parcel.getJSONArray("flow").add(0, step("业主已领取"));
		return BackendServer.ok(parcel);
	}

	/** The category tree of a community for category 1 (complaint), 2 (repair) or 3 (service). */
	private static JSONObject serviceTypes(BackendServer s, int category, String apartmentSid) {
		JSONArray list = new JSONArray();
		for (Object o : s.listWhere("serviceTypes", "apartmentSid", apartmentSid)) {
			if (((JSONObject) o).getIntValue("category") == category) {
				list.add(o);
			}
		}
		return BackendServer.ok(list);
	}

	/** A resident's reports in one community and category (its GUID), newest first, paged. */
	private static JSONObject reports(BackendServer s, JSONObject in) {
		JSONArray list = new JSONArray();
		for (Object o : s.listWhere("services", "ownerSid", in.getString("usid"))) {
			JSONObject r = (JSONObject) o;
			if (r.getString("apartmentSid").equals(in.getString("apartmentSid"))
					&& (in.getString("category") == null || in.getString("category").equals(r.getString("serviceCategory")))) {
				list.add(r);
			}
		}
		return BackendServer.ok(BackendServer.page(list, in.getIntValue("pageIndex"), PAGE_SIZE));
	}

	/** A new report waits for the office (待处理); its photos must have been uploaded. */
	private static JSONObject addReport(BackendServer s, JSONObject in) {
		if (s.find("users", "sid", in.getString("ownerSid")) == null) {
			return BackendServer.fail(1, "用户不存在");
		}
		if (in.getString("typeSid") == null || in.getString("serviceDesc") == null || in.getString("serviceDesc").isEmpty()) {
			return BackendServer.fail(1, "提报信息不完整");
		}
		String images = in.getString("serviceImages");
		if (images != null) {
			for (String key : images.split(";")) {
				if (s.upload(key) == null) {
					return BackendServer.fail(1, "图片未上传");
				}
			}
		}
		JSONObject report = new JSONObject();
		report.put("serviceSid", UUID.randomUUID().toString());
		report.put("apartmentSid", in.getString("apartmentSid"));
		report.put("ownerSid", in.getString("ownerSid"));
		report.put("serviceCategory", in.getString("serviceCategory"));
		report.put("typeSid", in.getString("typeSid"));
		report.put("typeName", in.getString("typeName"));
		report.put("serviceDesc", in.getString("serviceDesc"));
		report.put("serviceImages", images);
		report.put("statusStr", "待处理");
		report.put("createdOn", System.currentTimeMillis());
		s.db().getJSONArray("services").add(0, report);
		return BackendServer.ok(report);
	}

	private static JSONObject report(BackendServer s, String sid) {
		JSONObject report = s.find("services", "serviceSid", sid);
		return report == null ? BackendServer.fail(1, "提报不存在") : BackendServer.ok(report);
	}
}
