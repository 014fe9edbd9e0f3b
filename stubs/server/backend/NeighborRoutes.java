/*
 * Stands in for the app's backend: the calls of the neighbour circle.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

final class NeighborRoutes {

	private NeighborRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			default:
				return null;
		}
	}
}
