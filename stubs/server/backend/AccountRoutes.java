/*
 * Stands in for the app's backend: the calls of log in, register, reset, community list and house-number tree, profile and verification (issues of the account and personal centre).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

final class AccountRoutes {

	private AccountRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			default:
				return null;
		}
	}
}
