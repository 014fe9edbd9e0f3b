/*
 * Stands in for the app's backend: the calls of the neighbour circle.
 * Tables: posts (per community, with their owner), postComments (with the owner they answer),
 * postLikes and postReports.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class NeighborRoutes {

	private static final int PAGE = 10;

	private NeighborRoutes() {
	}

	/** The answer to call ("module/action"; p = api, v1, module, action, path values...), or null when it is not one of these. */
	static Object route(BackendServer s, String call, String[] p, JSONObject in) {
		switch (call) {
			case "neighbor/find_topic_list":
				return findTopicList(s, in);
			case "neighbor/find_neighbor_post":
				JSONObject found = s.find("posts", "postSid", in.getString("postSid"));
				return found == null ? BackendServer.fail(1, "帖子已删除") : BackendServer.ok(post(s, found, in.getString("userSid")));
			case "neighbor/add_neighbor_post":
				return addPost(s, in);
			case "neighbor/del_neighbor_post":
				return delPost(s, in);
			case "neighbor/add_shared":
				return share(s, in);
			case "neighbor/add_neighbor_like":
				return toggleLike(s, in);
			case "neighbor/report_neighbor_post":
				return report(s, in);
			case "neighbor/find_comment":
				return findComment(s, in);
			case "neighbor/add_neighbor_comment":
				return addComment(s, in);
			case "neighbor/del_comment":
				return delComment(s, in);
			case "neighbor/find_neighbor_post_user_new_comment":
				return newComments(s, in);
			default:
				return null;
		}
	}

	/** The community's posts, newest first, a page of PAGE at index. */
	private static JSONObject findTopicList(BackendServer s, JSONObject in) {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (Object o : s.listWhere("posts", "apartmentSid", in.getString("apartmentSid"))) {
			posts.add((JSONObject) o);
		}
		Collections.sort(posts, (a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
		JSONArray page = new JSONArray();
		for (Object row : BackendServer.page(posts, in.getIntValue("index"), PAGE)) {
			page.add(post(s, (JSONObject) row, in.getString("userSid")));
		}
		return BackendServer.ok(page);
	}

	/** A post as the app sees it, with its counts, the viewer's like and its two newest comments. */
	private static JSONObject post(BackendServer s, JSONObject row, String viewer) {
		String sid = row.getString("postSid");
		JSONObject to = new JSONObject();
		to.put("postSid", sid);
		to.put("postOwner", owner(s, row.getString("ownerSid")));
		to.put("postTimeStr", row.getString("postTimeStr"));
		to.put("postTag", row.getIntValue("postTag"));
		to.put("postImages", row.getString("postImages"));
		to.put("postContent", row.getString("postContent"));
		to.put("countShare", row.getIntValue("countShare"));
		JSONArray likes = likes(s, sid);
		to.put("countLike", likes.size());
		to.put("userLike", findLike(s, sid, viewer) != null);
		to.put("likeList", likes);
		List<JSONObject> comments = comments(s, sid);
		to.put("countComment", comments.size());
		JSONArray newest = new JSONArray();
		for (int i = comments.size() - 1; i >= 0 && newest.size() < 2; i--) {
			newest.add(comments.get(i));
		}
		to.put("commentList", newest);
		return to;
	}

	private static JSONObject addPost(BackendServer s, JSONObject in) {
		if (s.find("users", "sid", in.getString("userSid")) == null) {
			return BackendServer.fail(1, "用户不存在");
		}
		JSONObject row = new JSONObject();
		row.put("postSid", UUID.randomUUID().toString());
		row.put("apartmentSid", in.getString("apartmentSid"));
		row.put("ownerSid", in.getString("userSid"));
		row.put("postContent", in.getString("postContent"));
		row.put("postImages", in.getString("postImages"));
		row.put("postTag", in.getIntValue("postTag"));
		row.put("countShare", 0);
		stamp(row, "postTimeStr");
		s.db().getJSONArray("posts").add(row);
		return BackendServer.ok(post(s, row, in.getString("userSid")));
	}

	/** Only the owner deletes a post; its comments and likes go with it. */
	private static JSONObject delPost(BackendServer s, JSONObject in) {
		JSONObject row = s.find("posts", "postSid", in.getString("postSid"));
		if (row == null || !row.getString("ownerSid").equals(in.getString("userSid"))) {
			return BackendServer.fail(1, "只能删除自己的帖子");
		}
		s.db().getJSONArray("posts").remove(row);
		s.db().getJSONArray("postComments").removeAll(s.listWhere("postComments", "postSid", row.getString("postSid")));
		s.db().getJSONArray("postLikes").removeAll(s.listWhere("postLikes", "postSid", row.getString("postSid")));
		return BackendServer.ok(null);
	}

	private static JSONObject share(BackendServer s, JSONObject in) {
		JSONObject row = s.find("posts", "postSid", in.getString("postSid"));
		if (row == null) {
			return BackendServer.fail(1, "帖子已删除");
		}
		row.put("countShare", row.getIntValue("countShare") + 1);
		return BackendServer.ok(null);
	}

	/** Likes a post, or takes the like back when there is one: the new like, or null data. */
	private static JSONObject toggleLike(BackendServer s, JSONObject in) {
		String postSid = in.getString("postSid");
		if (s.find("posts", "postSid", postSid) == null) {
			return BackendServer.fail(1, "帖子已删除");
		}
		JSONObject old = findLike(s, postSid, in.getString("userSid"));
		if (old != null) {
			s.db().getJSONArray("postLikes").remove(old);
			return BackendServer.ok(null);
		}
		JSONObject row = new JSONObject();
		row.put("likeSid", UUID.randomUUID().toString());
		row.put("postSid", postSid);
		row.put("ownerSid", in.getString("userSid"));
		s.db().getJSONArray("postLikes").add(row);
		return BackendServer.ok(like(s, row));
	}

	private static JSONObject report(BackendServer s, JSONObject in) {
		if (s.find("posts", "postSid", in.getString("postSid")) == null) {
			return BackendServer.fail(1, "帖子已删除");
		}
		JSONObject row = new JSONObject();
		row.put("postSid", in.getString("postSid"));
		row.put("userSid", in.getString("userSid"));
		s.db().getJSONArray("postReports").add(row);
		return BackendServer.ok(null);
	}

	/** A page of the post's comments, oldest first; the tag carries the likes and the viewer's like. */
	private static JSONObject findComment(BackendServer s, JSONObject in) {
		String postSid = in.getString("postSid");
		if (s.find("posts", "postSid", postSid) == null) {
			return BackendServer.fail(1, "帖子已删除");
		}
		JSONArray page = BackendServer.page(comments(s, postSid), in.getIntValue("index"), PAGE);
		JSONObject tag = new JSONObject();
		tag.put("likeList", likes(s, postSid));
		tag.put("userLike", findLike(s, postSid, in.getString("userSid")) != null);
		JSONObject answer = BackendServer.ok(page);
		answer.put("tag", tag);
		return answer;
	}

	private static JSONObject addComment(BackendServer s, JSONObject in) {
		if (s.find("posts", "postSid", in.getString("postSid")) == null) {
			return BackendServer.fail(1, "帖子已删除");
		}
		JSONObject row = new JSONObject();
		row.put("commentSid", UUID.randomUUID().toString());
		row.put("postSid", in.getString("postSid"));
		row.put("ownerSid", in.getString("commentOwnerSid"));
		row.put("atOwnerSid", in.getString("atOwnerSid"));
		row.put("commentContent", in.getString("commentContent"));
		stamp(row, "commentTimeStr");
		s.db().getJSONArray("postComments").add(row);
		return BackendServer.ok(comment(s, row));
	}

	/** Only the comment's owner deletes it; the data is the deleted comment's sid. */
	private static JSONObject delComment(BackendServer s, JSONObject in) {
		JSONObject row = s.find("postComments", "commentSid", in.getString("commentSid"));
		if (row == null || !row.getString("ownerSid").equals(in.getString("userSid"))) {
			return BackendServer.fail(1, "只能删除自己的评论");
		}
		s.db().getJSONArray("postComments").remove(row);
		return BackendServer.ok(row.getString("commentSid"));
	}

	/** Others' comments on the resident's posts after lastTime (epoch ms); the tag is the community's number of residents. */
	private static JSONObject newComments(BackendServer s, JSONObject in) {
		JSONArray list = new JSONArray();
		String user = in.getString("userSid");
		if (user != null) {
			long since = in.getLongValue("lastTime");
			for (Object o : s.db().getJSONArray("postComments")) {
				JSONObject c = (JSONObject) o;
				JSONObject post = s.find("posts", "postSid", c.getString("postSid"));
				if (post != null && user.equals(post.getString("ownerSid")) && !user.equals(c.getString("ownerSid"))
						&& c.getLongValue("time") > since) {
					JSONObject to = comment(s, c);
					to.remove("atOwner");
					list.add(to);
				}
			}
		}
		JSONObject answer = BackendServer.ok(list);
		answer.put("tag", s.listWhere("users", "apartmentSid", in.getString("apartmentSid")).size());
		return answer;
	}

	private static List<JSONObject> comments(BackendServer s, String postSid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.listWhere("postComments", "postSid", postSid)) {
			list.add(comment(s, (JSONObject) o));
		}
		return list;
	}

	private static JSONObject comment(BackendServer s, JSONObject row) {
		JSONObject to = new JSONObject();
		to.put("commentSid", row.getString("commentSid"));
		to.put("postSid", row.getString("postSid"));
		to.put("commentOwner", owner(s, row.getString("ownerSid")));
		to.put("atOwner", row.getString("atOwnerSid") == null ? null : owner(s, row.getString("atOwnerSid")));
		to.put("commentContent", row.getString("commentContent"));
		to.put("commentTimeStr", row.getString("commentTimeStr"));
		return to;
	}

	private static JSONArray likes(BackendServer s, String postSid) {
		JSONArray list = new JSONArray();
		for (Object o : s.listWhere("postLikes", "postSid", postSid)) {
			list.add(like(s, (JSONObject) o));
		}
		return list;
	}

	private static JSONObject like(BackendServer s, JSONObject row) {
		JSONObject to = new JSONObject();
		to.put("likeSid", row.getString("likeSid"));
		to.put("postSid", row.getString("postSid"));
		to.put("likeOwner", owner(s, row.getString("ownerSid")));
		return to;
	}

	private static JSONObject findLike(BackendServer s, String postSid, String userSid) {
		for (Object o : s.listWhere("postLikes", "postSid", postSid)) {
			if (((JSONObject) o).getString("ownerSid").equals(userSid)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** A resident as a post, comment or like shows them: sid, nickname, head image. */
	private static JSONObject owner(BackendServer s, String sid) {
		JSONObject user = s.find("users", "sid", sid);
		JSONObject to = new JSONObject();
		to.put("sid", sid);
		to.put("name", user == null ? "" : user.getString("familyName"));
		to.put("icon", user == null ? "" : user.getString("image"));
		return to;
	}

	private static void stamp(JSONObject row, String field) {
		Date now = new Date();
		row.put("time", now.getTime());
		row.put(field, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
	}
}
