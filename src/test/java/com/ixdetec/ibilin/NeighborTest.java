/*
 * Robolectric tests of the neighbourhood feed, its new-comments list and the single-post screen.
 * Each test signs a resident in against the backend replacement and sometimes edits the backend's
 * db arrays first. It then drives the screens through the Jobs helpers and waits with Jobs.await
 * for the asynchronous loads. Finally it asserts on what the screens show and on the records the
 * backend holds. The backend is obtained before each test and stopped after it, so the db edits
 * and records made by one test are set up and checked within that test.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixdetec.ibilin.app.common.PictureShowActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.neighborhoodAround.NeighborhoodAroundActivity;
import com.ixdetec.ibilin.app.neighborhoodAround.NeighborhoodAroundPostActivity;
import com.ixdetec.ibilin.app.neighborhoodAround.NeighborhoodDetailActivity;
import com.ixdetec.ibilin.app.neighborhoodAround.NewMessageListActivity;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.neighbor.NeighborPostTo;
import com.mivilia.ihome.module.owner.UserInfoTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NeighborTest {

	/**
	 * Set by setUp before each test and stopped by tearDown; tests read and edit its db arrays
	 * directly to seed data and to check what the app sent.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Jobs.backend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs in the verified resident u1 of 阳光花园, whose post p1 李女士 (u2) has liked and commented on. */
	private void signIn(String sid, String phone, String tag) {
		// Signs in first, then overwrites the stored user's verification tag and writes the user
		// back, so the screens read the given tag; tests pass "2" where posting must work and "0"
		// where the verify dialog must appear.
		Jobs.signIn(server, sid, phone);
		UserInfoTo user = UserInfoHelper.getInstance(RuntimeEnvironment.getApplication()).getUserInfoTo();
		user.setVerificationTag(tag);
		UserInfoHelper.getInstance(RuntimeEnvironment.getApplication()).updateUser(user);
	}

	private static ListView list(Activity a, int id) {
		// The id names a pull-to-refresh wrapper, not the list itself; the ListView whose adapter
		// and children the tests inspect is its refreshable view.
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** The feed once its first page is shown: posts start at row 2, after the pull header and the top bar, and end before the footer. */
	private Activity feed() {
		final Activity feed = Jobs.start(NeighborhoodAroundActivity.class);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three rows are always there (pull header, top bar, footer), so a count above 3
				// means at least one post row has arrived.
				return list(feed, R.id.base_list_view).getAdapter().getCount() > 3;
			}
		});
		return feed;
	}

	/**
	 * Builds a fresh row from the adapter with no view to reuse, so the row reflects the adapter's
	 * data even when it is scrolled off screen, and its clicks go through the listeners the
	 * adapter sets in getView.
	 */
	private static View row(Activity a, int position) {
		ListView list = list(a, R.id.base_list_view);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Depth-first search over the view tree for an exact text match; visibility is not checked, so
	 * hidden views count too.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Taps the list row at that adapter position, takes the screen the app opened, and checks it
	 * is the post detail before waiting for its data.
	 */
	private Activity detail(Activity feed, int position) {
		Jobs.item(feed, R.id.base_list_view, position);
		final Activity detail = Jobs.follow();
		assertTrue(detail instanceof NeighborhoodDetailActivity);
		awaitLoaded();
		return detail;
	}

	/** Waits until the post on show has loaded: its loading dialog is gone (the count shows "0 赞" until then). */
	private static void awaitLoaded() {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Relies on the latest dialog shown being the detail screen's loading dialog.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/**
	 * Presses the btn_cancel view of the latest dialog; in the report and delete steps below this
	 * is the press that carries the action out. Jobs.idle then runs the work that press posted.
	 */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		Jobs.idle();
	}

	@Test
	public void feedShowsTheNeighbourCountNewCommentsAndPagesOfPosts() {
		signIn("u1", "13800000001", "2");
		// Stores the "time" preference; with it set, the feed is expected to show exactly "1条新消息".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("time", "2026-05-01 00:00:00").commit();
		JSONArray posts = server.db().getJSONArray("posts");
		// Ten extra posts by u2 in apt1, timed at 1700000000000 plus i, which the feed lists after
		// the two seeded posts (see the comment below). That gives 12 posts in all.
		for (int i = 0; i < 10; i++) {
			JSONObject post = new JSONObject();
			post.put("postSid", "old" + i);
			post.put("apartmentSid", "apt1");
			post.put("ownerSid", "u2");
			post.put("postContent", "旧帖" + i);
			post.put("time", 1700000000000L + i);
			posts.add(post);
		}
		final Activity feed = feed();
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Jobs.texts(feed).contains("1条新消息");
			}
		});
		assertTrue(Jobs.texts(feed).contains("您的小区已经有 2 位邻居入住了"));
		// newest first, ten a page: the help request p2, then p1, then eight old posts, between the list's header and footer rows
		assertEquals(13, list(feed, R.id.base_list_view).getAdapter().getCount());
		assertTrue(Jobs.texts(feed).contains("谁家有梯子可以借用一下？换个灯泡"));

		// false pulls up for the next page; the 2 remaining posts bring the count to 10 + 2 + 3 =
		// 15.
		Jobs.pull(feed, R.id.base_list_view, false);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(feed, R.id.base_list_view).getAdapter().getCount() == 15;
			}
		});
		// Pulling down reloads only the first page, so the count drops back from 15 to 13.
		Jobs.pull(feed, R.id.base_list_view, true);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(feed, R.id.base_list_view).getAdapter().getCount() == 13;
			}
		});
	}

	@Test
	public void pullingDownShowsTheFeedAnewAndANewPostWithoutTextShowsNoOtherPostsText() {
		signIn("u1", "13800000001", "2");
		final Activity feed = feed();
		final ListView list = list(feed, R.id.base_list_view);
		// a neighbour posts a photo without text; its row is the one that showed 李女士's help request
		JSONObject photo = new JSONObject();
		photo.put("postSid", "p9");
		photo.put("apartmentSid", "apt1");
		photo.put("ownerSid", "u2");
		photo.put("postContent", "");
		// Its time is later than every seeded post, so it becomes the first post row, row 2.
		photo.put("time", 1790000000000L);
		server.db().getJSONArray("posts").add(photo);
		Jobs.pull(feed, R.id.base_list_view, true);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Count 6 is three posts (p9, p2, p1) plus the 3 fixed rows. Requiring more than 2
				// children makes sure row 2 has been laid out before it is read.
				return list.getAdapter().getCount() == 6 && list.getChildCount() > 2;
			}
		});
		// Subtracting the first visible position turns adapter position 2 into an index among the
		// list's children. The check is that the row's content text is empty, not the text the row
		// showed before.
		assertEquals("", ((TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.content)).getText().toString());

		// every post is gone: a fresh load empties the feed
		server.db().getJSONArray("posts").clear();
		Jobs.pull(feed, R.id.base_list_view, true);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the 3 fixed rows remain, and the earlier help request's text must be gone
				// from the screen as well.
				return list.getAdapter().getCount() == 3 && !Jobs.texts(feed).contains("谁家有梯子可以借用一下？换个灯泡");
			}
		});
	}

	@Test
	public void likeInTheFeedTogglesOnTheBackend() {
		signIn("u1", "13800000001", "2");
		Activity feed = feed();
		// Row 2 is p2. The first tap adds a postLikes record for it and the second removes it
		// again, each confirmed by a toast before the backend is checked.
		row(feed, 2).findViewById(R.id.layout_praise).performClick();
		Jobs.awaitToast("点赞成功");
		assertEquals(1, server.listWhere("postLikes", "postSid", "p2").size());

		row(feed, 2).findViewById(R.id.layout_praise).performClick();
		Jobs.awaitToast("取消点赞");
		assertEquals(0, server.listWhere("postLikes", "postSid", "p2").size());
	}

	@Test
	public void sharingCountsTheShareAndSaysWeChatIsMissing() {
		signIn("u1", "13800000001", "2");
		Activity feed = feed();
		// Row 3 is p1. Choosing WeChat in the share dialog shows the "client unavailable" toast,
		// yet the backend's countShare for p1 must still read 2.
		row(feed, 3).findViewById(R.id.layout_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
		Jobs.awaitToast(feed.getString(R.string.wechat_client_inavailable));
		assertEquals(2, server.find("posts", "postSid", "p1").getIntValue("countShare"));
	}

	@Test
	public void newCommentsListOpensThePostCommentedOn() {
		signIn("u1", "13800000001", "2");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("time", "2026-05-01 00:00:00").commit();
		final Activity feed = feed();
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Jobs.texts(feed).contains("1条新消息");
			}
		});
		// The new-messages bar opens the list of comments on the resident's posts.
		Jobs.tap(feed, R.id.layout_news);
		final Activity messages = Jobs.follow();
		assertTrue(messages instanceof NewMessageListActivity);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Jobs.texts(messages).contains("一定去看看");
			}
		});
		// only others' comments on my posts count: my own comment on p2 is not there
		assertEquals(3, list(messages, R.id.base_list_view).getAdapter().getCount());

		// Opens adapter position 1; the screen it starts must carry p1 as its NeighborPostTo extra
		// and show p1's text.
		Jobs.item(messages, R.id.base_list_view, 1);
		Activity post = Jobs.follow();
		assertEquals("p1", ((NeighborPostTo) post.getIntent().getSerializableExtra("NeighborPostTo")).getPostSid());
		assertTrue(Jobs.texts(post).contains("周六上午小区广场有跳蚤市场，欢迎邻居们来逛逛"));
	}

	@Test
	public void helpRequestWithAPhotoIsPublishedAndShownInTheFeed() throws Exception {
		signIn("u1", "13800000001", "2");
		Activity feed = feed();
		Jobs.tap(feed, R.id.btn_right);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.post_help).performClick();
		Activity post = Jobs.follow();
		assertTrue(post instanceof NeighborhoodAroundPostActivity);

		// Writes a 40x30 PNG into the app's cache to stand as the picked photo.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ladder.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Jobs.tap(post, R.id.iv_add_image);
		Intent picked = new Intent();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		picked.putStringArrayListExtra("select_result", paths);
		// The picker is not run: its answer is handed straight to the post screen. The answer is a
		// "select_result" list holding the photo's path, sent for the intent the add-image tap
		// started.
		shadowOf(post).receiveResult(Jobs.nextStarted(), Activity.RESULT_OK, picked);
		Jobs.type(post, R.id.et_post_content, "求借电钻一用");
		Jobs.tap(post, R.id.btn_publish);

		final Activity back = Jobs.follow();
		assertTrue(back instanceof NeighborhoodAroundActivity);
		JSONObject saved = server.find("posts", "postContent", "求借电钻一用");
		// postTag 1 marks a help request. server.upload must find the uploaded file named by the
		// post's postImages value.
		assertEquals(1, saved.getIntValue("postTag"));
		assertNotNull(server.upload(saved.getString("postImages")));
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Jobs.texts(back).contains("求借电钻一用");
			}
		});
		// the help request is marked as one
		assertEquals("求助", ((TextView) row(back, 2).findViewById(R.id.btn_style)).getText().toString());
	}

	@Test
	public void unverifiedResidentGetsTheVerifyDialogInsteadOfPosting() {
		signIn("u2", "13800000002", "0");
		Activity feed = feed();
		Jobs.tap(feed, R.id.btn_right);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.post_dynamic).performClick();
		// No screen is started and a dialog shows instead. Its btn_add then starts the personal
		// centre screen.
		assertNull(Jobs.nextStarted());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		assertEquals("com.ixdetec.ibilin.app.person.PersonalCenterActivity", Jobs.nextStarted().getComponent().getClassName());
	}

	@Test
	public void tappingAPhotoShowsThePostsPhotosFromThatOne() {
		signIn("u1", "13800000001", "2");
		Activity feed = feed();
		// Row 3 is p1. Its photo group's second child (index 1) opens the viewer at that photo, so
		// the counter reads "2/2".
		View photos = row(feed, 3).findViewById(R.id.viewGroup);
		((ViewGroup) photos).getChildAt(1).performClick();
		Activity show = Jobs.follow();
		assertTrue(show instanceof PictureShowActivity);
		assertEquals("2/2", Jobs.text(show, R.id.pic_no));
	}

	@Test
	public void postShowsLikesAndCommentsAndTakesAReplyAndDeletesMyComment() {
		signIn("u1", "13800000001", "2");
		final Activity detail = detail(feed(), 3);
		assertEquals("1 赞", Jobs.text(detail, R.id.count_like));
		assertTrue(Jobs.texts(detail).contains("一定去看看"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.delete).getVisibility());

		Jobs.tap(detail, R.id.btn_send);
		// Sending with an empty box shows this toast at once, with no wait.
		assertEquals("您还没写评论内容哦，请输入", ShadowToast.getTextOfLatestToast());

		// another's comment: a reply to 李女士
		ListView comments = (ListView) detail.findViewById(R.id.list);
		// Row 0 is 李女士's comment. Clicking it turns the box into a reply to her, and the saved
		// comment's atOwnerSid must be u2.
		comments.getAdapter().getView(0, null, comments).performClick();
		assertEquals("回复李女士", ((TextView) detail.findViewById(R.id.emojicon_edit_text)).getHint().toString());
		Jobs.type(detail, R.id.emojicon_edit_text, "好的，谢谢");
		Jobs.tap(detail, R.id.btn_send);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// sent once the box is cleared (until then it shows the typed text itself)
				return Jobs.text(detail, R.id.emojicon_edit_text).isEmpty() && Jobs.texts(detail).contains("好的，谢谢");
			}
		});
		JSONObject reply = server.find("postComments", "commentContent", "好的，谢谢");
		assertEquals("u2", reply.getString("atOwnerSid"));

		// my own comment can't be replied to, only deleted
		View mine = comments.getAdapter().getView(1, null, comments);
		// The resident's own comment row is disabled, so it takes no reply. Its delete_comment
		// view, confirmed in the dialog, removes the comment from the backend.
		assertFalse(mine.isEnabled());
		mine.findViewById(R.id.delete_comment).performClick();
		confirm();
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Jobs.texts(detail).contains("好的，谢谢");
			}
		});
		assertNull(server.find("postComments", "commentContent", "好的，谢谢"));
	}

	@Test
	public void pullingUpLoadsTheNextPageOfComments() {
		signIn("u1", "13800000001", "2");
		// Ten more comments on p1. Together with the one it already has that makes 11, and the
		// first page shows 10 of them.
		for (int i = 0; i < 10; i++) {
			JSONObject comment = new JSONObject();
			comment.put("commentSid", "more" + i);
			comment.put("postSid", "p1");
			comment.put("ownerSid", "u2");
			comment.put("commentContent", "第" + i + "条");
			server.db().getJSONArray("postComments").add(comment);
		}
		final Activity detail = detail(feed(), 3);
		final ListView comments = (ListView) detail.findViewById(R.id.list);
		assertEquals(10, comments.getAdapter().getCount());
		// Pulling the scroll view up loads the second page. That brings the count to 11 and shows
		// "第9条".
		Jobs.pull(detail, R.id.mScrollView, false);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getAdapter().getCount() == 11 && Jobs.texts(detail).contains("第9条");
			}
		});
	}

	@Test
	public void signedOutVisitorIsSentToLogInToComment() {
		// Signs in without changing the tag, then marks the user as logged out once the feed has
		// loaded. Tapping the comment box must then start the login screen.
		Jobs.signIn(server, "u1", "13800000001");
		Activity feed = feed();
		UserInfoHelper.getInstance(feed).updateLogin(false);
		Activity detail = detail(feed, 3);
		Jobs.tap(detail, R.id.emojicon_edit_text);
		assertEquals(LoginUserActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
	}

	@Test
	public void likeReportAndDeleteInThePost() {
		signIn("u1", "13800000001", "2");
		final Activity detail = detail(feed(), 3);
		Jobs.tap(detail, R.id.like);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Jobs.text(detail, R.id.count_like).equals("2 赞");
			}
		});
		assertEquals(2, server.listWhere("postLikes", "postSid", "p1").size());

		Jobs.tap(detail, R.id.menu);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.report).performClick();
		confirm();
		Jobs.awaitToast("举报成功");
		assertEquals(1, server.listWhere("postReports", "postSid", "p1").size());

		Jobs.tap(detail, R.id.delete);
		confirm();
		Activity back = Jobs.follow();
		assertTrue(back instanceof NeighborhoodAroundActivity);
		assertNull(server.find("posts", "postSid", "p1"));
	}

	@Test
	public void backFromAPostHandsTheFeedItsNewCounts() {
		signIn("u1", "13800000001", "2");
		Activity feed = feed();
		Jobs.item(feed, R.id.base_list_view, 2);
		// The detail screen is started by hand from the taken intent, and not through Jobs.follow,
		// so that same intent can be given back when its result is delivered.
		Intent opened = Jobs.nextStarted();
		final Activity detail = Jobs.start(opened);
		awaitLoaded();
		Jobs.type(detail, R.id.emojicon_edit_text, "马上送过去");
		Jobs.tap(detail, R.id.btn_send);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// sent once the box is cleared (until then it shows the typed text itself)
				return Jobs.text(detail, R.id.emojicon_edit_text).isEmpty() && Jobs.texts(detail).contains("马上送过去");
			}
		});
		// Back sets the detail screen's result. Handing that code and intent to the feed for the
		// original intent, then idling, lets row 2 show the new comment.
		detail.onBackPressed();
		shadowOf(feed).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		Jobs.idle();
		assertTrue(shows(row(feed, 2), "马上送过去"));
	}
}
