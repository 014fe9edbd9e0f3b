/*
 * Robolectric tests of the community shop hub, group buying, payment, nearby shops and shop
 * comments. Each runs against a backend started in setUp, with resident u1 signed in. Tests start
 * or follow screens with Jobs and wait on background loads through the await helpers. They read
 * lists through their adapters, counting only enabled rows so that a pull-to-refresh list's
 * loading rows are not taken as data. Some tests stop the server so a request fails, then start
 * another backend and pull again. Tables are read through server.db() and find, both to check what
 * the app wrote and to change data between pulls.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.EnjoyConvenienceActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsTableActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.AppointmentActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.BulkActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.GroupPurchaseDetailActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.GroupPurchasePayActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.MyGroupPurchaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.MyRoomProductionActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.shops.BusinessInfoActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.shops.NeighborhoodShopsActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.shops.StoreCommentActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.shops.StoreDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BulkShopTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Jobs.backend();
		// u1 with this phone number, which the reservation form later fills in.
		Jobs.signIn(server, "u1", "13800000001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theHubsTilesOpenTheShopGroupBuyingNearbyShopsAndHousing() {
		Activity home = Jobs.start(MainActivity.class);
		// Drains the starts the home screen makes, so the checks below see only the hub's.
		while (Jobs.nextStarted() != null) {
			// screens the home screen itself starts are not this job's
		}
		Jobs.tap(home, R.id.rl_neighborhood_shops);
		Activity hub = Jobs.follow();
		assertTrue(hub instanceof EnjoyConvenienceActivity);

		// assertStarted takes the next started intent, so each tap must be followed by its own
		// check in the same order.
		Jobs.tap(hub, R.id.layout_cabin);
		assertStarted(AiKiaGoodsTableActivity.class);
		Jobs.tap(hub, R.id.layout_bulk);
		assertStarted(BulkActivity.class);
		Jobs.tap(hub, R.id.layout_around_shop);
		assertStarted(NeighborhoodShopsActivity.class);
		Jobs.tap(hub, R.id.layout_house);
		assertStarted(MyRoomProductionActivity.class);
	}

	@Test
	public void groupBuyingListsTheCommunitysBegunPurchasesAndATapOpensOne() {
		Activity bulk = Jobs.start(BulkActivity.class);
		// Waits for exactly two data rows before reading them.
		awaitRows(bulk, R.id.lv_PullToRefreshListView, 2);

		assertEquals("物业团购", Jobs.text(bulk, R.id.text_title));
		// newest first; the one that begins in 2099 and the other community's are not listed
		List<String> first = row(bulk, R.id.lv_PullToRefreshListView, 0);
		assertTrue(first.contains("赣南脐橙 5kg"));
		assertTrue(first.contains("团购已结束"));
		List<String> second = row(bulk, R.id.lv_PullToRefreshListView, 1);
		assertTrue(second.contains("五常大米 10kg"));
		assertTrue(second.contains("￥12.50"));
		assertTrue(second.contains("已预约8份"));

		// Position 0 of the list view is not a data row (see row()), so position 2 is the second
		// data row, gp1.
		Jobs.item(bulk, R.id.lv_PullToRefreshListView, 2);
		Intent next = Jobs.nextStarted();
		assertEquals(GroupPurchaseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("gp1", next.getStringExtra("sid"));
	}

	@Test
	public void groupBuyingWithTheServerDownEndsThePullCannotReserveAndThenPullsTheListAgain() throws Exception {
		final Activity bulk = Jobs.start(BulkActivity.class);
		awaitRows(bulk, R.id.lv_PullToRefreshListView, 2);
		// With the server stopped, the pull fails and shows one toast.
		server.stop();
		Jobs.pull(bulk, R.id.lv_PullToRefreshListView, true);
		awaitToasts(1);
		Jobs.item(bulk, R.id.lv_PullToRefreshListView, 2);
		// Opening the detail with the server down shows a second toast, and the reserve button
		// then starts nothing.
		Activity detail = Jobs.follow();
		awaitToasts(2);
		Jobs.tap(detail, R.id.btn_appointment);
		assertNull(Jobs.nextStarted());

		// Another backend; gp1's count is raised to 9 so the next pull can be seen to fetch again.
		server = Jobs.backend();
		server.find("groupPurchases", "purchaseSid", "gp1").put("purchaseQty", 9);
		Jobs.pull(bulk, R.id.lv_PullToRefreshListView, true);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(bulk, R.id.lv_PullToRefreshListView, 1).contains("已预约9份");
			}
		});
	}

	@Test
	public void aPurchaseShowsItsQuantityTimeLeftAndDescriptionAndOpensTheReservation() {
		Activity detail = openPurchase("gp1");

		assertEquals("8", Jobs.text(detail, R.id.purchaseQty));
		assertTrue(Jobs.text(detail, R.id.due_date).startsWith("剩余"));
		// The description reaches the WebView as HTML, with its bold tag.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
				.contains("<b>小区门口自提</b>"));
		assertTrue(detail.findViewById(R.id.btn_appointment).isEnabled());

		Jobs.tap(detail, R.id.btn_appointment);
		Activity appointment = Jobs.follow();
		assertTrue(appointment instanceof AppointmentActivity);
		assertEquals("五常大米 10kg", Jobs.text(appointment, R.id.purchase_title));
	}

	@Test
	public void anEndedPurchaseCannotBeReserved() {
		// gp2 has ended: the button is disabled, a tap still shows the ended toast, and nothing
		// starts.
		Activity detail = openPurchase("gp2");

		assertEquals("团购已结束", Jobs.text(detail, R.id.due_date));
		assertFalse(detail.findViewById(R.id.btn_appointment).isEnabled());
		Jobs.tap(detail, R.id.btn_appointment);
		assertEquals("活动已结束，无法预约", ShadowToast.getTextOfLatestToast());
		assertNull(Jobs.nextStarted());
	}

	@Test
	public void aReservationIsStoredAndOpensItsPayment() {
		Activity appointment = openReservation();
		assertEquals("13800000001", Jobs.text(appointment, R.id.mobile));
		assertEquals("12.50", Jobs.text(appointment, R.id.unit_price));

		// Two taps from 1 give 3, and 3 x 12.50 = 37.50.
		Jobs.tap(appointment, R.id.btn_plus);
		Jobs.tap(appointment, R.id.btn_plus);
		assertEquals("3", Jobs.text(appointment, R.id.tv_number));
		assertEquals("37.50", Jobs.text(appointment, R.id.total_price));
		Jobs.type(appointment, R.id.name, "张伟");
		Jobs.type(appointment, R.id.address, "1-2-301");
		Jobs.tap(appointment, R.id.submit_appointment);
		Activity pay = Jobs.follow();

		assertTrue(pay instanceof GroupPurchasePayActivity);
		JSONObject order = last("groupPurchaseOrders");
		assertEquals(order.getString("orderSid"), pay.getIntent().getStringExtra("orderSid"));
		assertEquals("gp1", pay.getIntent().getStringExtra("sid"));
		assertEquals("detail", pay.getIntent().getStringExtra("flag"));
		assertEquals("u1", order.getString("purchaseOwner"));
		assertEquals(3, order.getIntValue("purchaseQty"));
		assertEquals("37.50", order.getString("money"));
		assertEquals("张伟", order.getString("contactName"));
		// The 3 reserved are added to gp1's count: 8 + 3 = 11.
		assertEquals(11, server.find("groupPurchases", "purchaseSid", "gp1").getIntValue("purchaseQty"));
	}

	@Test
	public void theReservationFormNamesTheFirstMissingOrWrongField() {
		Activity appointment = openReservation();
		// The order count before any submit; no refused submit may add an order.
		int orders = server.db().getJSONArray("groupPurchaseOrders").size();

		// Each step fixes the field the last toast named, so the toasts come in the form's order
		// of checks: empty phone, bad phone, empty name, empty address.
		Jobs.type(appointment, R.id.mobile, "");
		Jobs.tap(appointment, R.id.submit_appointment);
		assertEquals("似乎您忘记输入手机号码了", ShadowToast.getTextOfLatestToast());
		// 12345678901 is refused, while 19912345678 passes the format check.
		Jobs.type(appointment, R.id.mobile, "12345678901");
		Jobs.tap(appointment, R.id.submit_appointment);
		assertEquals("糟糕！请检查您的手机号码输入是否正确", ShadowToast.getTextOfLatestToast());
		Jobs.type(appointment, R.id.mobile, "19912345678");
		Jobs.type(appointment, R.id.name, "");
		Jobs.tap(appointment, R.id.submit_appointment);
		assertEquals("姓名还空着没填哦", ShadowToast.getTextOfLatestToast());
		Jobs.type(appointment, R.id.name, "张伟");
		Jobs.type(appointment, R.id.address, "");
		Jobs.tap(appointment, R.id.submit_appointment);
		assertEquals("地址还空着没填哦", ShadowToast.getTextOfLatestToast());

		Jobs.settle(300);
		assertNull(Jobs.nextStarted());
		assertEquals(orders, server.db().getJSONArray("groupPurchaseOrders").size());
	}

	@Test
	public void payingShowsTheOrderAndItsWaysToPayTheStandInAnswersUnpaidAndBackAsks() {
		// gpo1 opened as the detail screen opens it, with flag "detail".
		Activity pay = openPay("gpo1", "gp1", "detail");
		assertEquals("支付订单", Jobs.text(pay, R.id.tv_title));
		assertEquals("五常大米 10kg", Jobs.text(pay, R.id.bill_name));
		assertEquals("￥25.00", Jobs.text(pay, R.id.bill_money));
		List<String> texts = Jobs.texts(pay);
		assertTrue(texts.contains("支付宝支付"));
		assertTrue(texts.contains("微信支付"));

		// Confirming ends unpaid: the failure toast, payStatus "0", and a start of gp1's detail
		// screen.
		Jobs.tap(pay, R.id.btn_confirm);
		Intent back = Jobs.awaitStarted();
		assertEquals(GroupPurchaseDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("gp1", back.getStringExtra("sid"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.find("groupPurchaseOrders", "orderSid", "gpo1").getString("payStatus"));

		// Back does not leave at once; it shows a confirm dialog.
		pressBack(pay);
		assertFalse(pay.isFinishing());
		Dialog dialog = dialogWith(R.id.btn_confirm);
		assertTrue(dialog.isShowing());
		// Confirming leaves for the detail screen, with the flag "detail" carried through.
		dialog.findViewById(R.id.btn_confirm).performClick();
		Jobs.idle();
		Intent left = Jobs.nextStarted();
		assertEquals(GroupPurchaseDetailActivity.class.getName(), left.getComponent().getClassName());
		assertEquals("detail", left.getStringExtra("flag"));
	}

	@Test
	public void myGroupPurchasesListTheResidentsReservationsAndAnUnpaidOneGoesToPay() {
		Activity bulk = Jobs.start(BulkActivity.class);
		Jobs.tap(bulk, R.id.btn_right);
		Activity mine = Jobs.follow();
		assertTrue(mine instanceof MyGroupPurchaseActivity);
		// Only the resident's two orders are listed.
		awaitRows(mine, R.id.list, 2);

		assertEquals(2, ((AdapterView<?>) mine.findViewById(R.id.list)).getAdapter().getCount());
		assertTrue(row(mine, R.id.list, 0).contains("待支付"));
		assertTrue(row(mine, R.id.list, 0).contains("￥25.00"));
		assertTrue(row(mine, R.id.list, 1).contains("已支付"));

		// The paid order starts nothing; the unpaid one opens payment with the flag "order".
		Jobs.item(mine, R.id.list, 1);
		assertNull(Jobs.nextStarted());
		Jobs.item(mine, R.id.list, 0);
		Activity pay = Jobs.follow();
		assertTrue(pay instanceof GroupPurchasePayActivity);
		assertEquals("gpo1", pay.getIntent().getStringExtra("orderSid"));
		assertEquals("gp1", pay.getIntent().getStringExtra("sid"));
		assertEquals("order", pay.getIntent().getStringExtra("flag"));

		// leaving that payment goes back to this list
		Jobs.tap(pay, R.id.back);
		// With the flag "order", confirming the leave goes back to the list and not to the detail
		// screen.
		dialogWith(R.id.btn_confirm).findViewById(R.id.btn_confirm).performClick();
		Jobs.idle();
		assertStarted(MyGroupPurchaseActivity.class);
	}

	@Test
	public void nearbyShopsArePagedAFailedPageComesOnTheNextPullAndATapOpensTheShop() throws Exception {
		Activity shops = Jobs.start(NeighborhoodShopsActivity.class);
		// The first page holds five shops.
		awaitRows(shops, R.id.lv_PullToRefreshListView, 5);
		List<String> first = row(shops, R.id.lv_PullToRefreshListView, 0);
		assertTrue(first.contains("老王水果店"));
		assertTrue(first.contains("水果生鲜"));
		assertTrue(first.contains("12"));

		server.stop();
		// pull(false) asks for the next page; it fails with a toast, and the next such pull asks
		// for that page again and gets a sixth row.
		Jobs.pull(shops, R.id.lv_PullToRefreshListView, false);
		awaitToasts(1);
		server = Jobs.backend();
		Jobs.pull(shops, R.id.lv_PullToRefreshListView, false);
		awaitRows(shops, R.id.lv_PullToRefreshListView, 6);
		assertTrue(row(shops, R.id.lv_PullToRefreshListView, 5).contains("开心五金"));
		// pull(true) reloads from the first page, so the list drops back to five rows.
		Jobs.pull(shops, R.id.lv_PullToRefreshListView, true);
		awaitRows(shops, R.id.lv_PullToRefreshListView, 5);

		// Row 1 opens the shop whose detail shows this address.
		Jobs.item(shops, R.id.lv_PullToRefreshListView, 1);
		Activity store = Jobs.follow();
		assertTrue(store instanceof StoreDetailActivity);
		assertEquals("滨江路88号底商3号", Jobs.text(store, R.id.tv_address));
	}

	@Test
	public void aShopShowsItsDetailsItsNewestCommentAndItsBusinessInfo() {
		Activity store = openStore("s1");
		assertEquals("08:00-21:00", Jobs.text(store, R.id.business_time));
		assertEquals("057188880001", Jobs.text(store, R.id.mobile));
		assertTrue(Jobs.text(store, R.id.store_content).contains("每日新鲜水果"));
		awaitText(store, R.id.comment_content, "草莓新鲜");
		assertEquals("张伟", Jobs.text(store, R.id.tv_nickname));
		// The stored millisecond value is formatted as yyyy.MM.dd in the local time zone, so the
		// expected text is built the same way.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(1700500000000L)), Jobs.text(store, R.id.comment_date));

		Jobs.tap(store, R.id.rl_business_info);
		Activity info = Jobs.follow();
		assertTrue(info instanceof BusinessInfoActivity);
		assertEquals("老王水果店", Jobs.text(info, R.id.business_name));
		assertEquals("水果生鲜", Jobs.text(info, R.id.category_name));
		assertEquals("5", Jobs.text(info, R.id.praise_qty));
		assertEquals("1", Jobs.text(info, R.id.fall_qty));
	}

	@Test
	public void phoningAShopDialsItAndTheBackendCountsTheCall() {
		// The call permission is granted first, so confirming the dial starts ACTION_CALL.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		Activity store = openStore("s1");

		Jobs.tap(store, R.id.mobile);
		// In the dial dialog, the confirm button has the id btn_add.
		final Dialog dialog = dialogWith(R.id.btn_add);
		dialog.findViewById(R.id.btn_add).performClick();
		Intent call = Jobs.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:057188880001", call.getDataString());
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		// After the dialog closes, the backend's callQty for s1 must read 13.
		assertEquals(13, server.find("stores", "aroundSid", "s1").getIntValue("callQty"));
	}

	@Test
	public void aShopsCommentsArePagedAFailedPageComesOnTheNextPullAndAReloadRedrawsTheNames() throws Exception {
		// Opened through the store's comment row, not the write button.
		Activity comments = openComments(false);
		assertTrue(row(comments, R.id.list, 0).contains("草莓新鲜"));

		server.stop();
		Jobs.pull(comments, R.id.scrollView, false);
		awaitToasts(1);
		server = Jobs.backend();
		Jobs.pull(comments, R.id.scrollView, false);
		awaitRows(comments, R.id.list, 6);
		assertTrue(row(comments, R.id.list, 5).contains("苹果很甜"));

		// the newest comment's writer has no name now: its row, redrawn, says so
		server.find("users", "sid", "u1").put("name", "");
		// The refresh reloads the first page; later(100) gives the rows time to draw before the
		// child view is read.
		Jobs.pull(comments, R.id.scrollView, true);
		awaitRows(comments, R.id.list, 5);
		Jobs.later(100);
		// The drawn child at 0 is read, not a fresh getView.
		assertTrue(Jobs.texts(list(comments, R.id.list).getChildAt(0)).contains("匿名用户"));
	}

	@Test
	public void aPraiseWrittenFromTheShopIsStoredCountedAndShown() {
		Activity comments = openComments(true);
		assertTrue(comments instanceof StoreCommentActivity);

		// The write button opened the comment dialog; dialogWith finds it among the dialogs shown.
		Dialog dialog = dialogWith(R.id.submit_comment);
		((EditText) dialog.findViewById(R.id.comment_content)).setText("水果品种多");
		dialog.findViewById(R.id.submit_comment).performClick();
		awaitRows(comments, R.id.list, 6);

		assertTrue(row(comments, R.id.list, 5).contains("水果品种多"));
		assertFalse(dialog.isShowing());
		JSONObject comment = last("storeComments");
		assertEquals("水果品种多", comment.getString("commentContent"));
		assertEquals("0", comment.getString("commentType"));
		assertEquals("u1", comment.getString("userSid"));
		// A praise adds one to good: 5 becomes 6.
		assertEquals(6, server.find("stores", "aroundSid", "s1").getIntValue("good"));
	}

	@Test
	public void aFaultIsCountedAsOneTheNextCommentStartsAtPraiseAndEmptyTextIsRefused() {
		Activity comments = openComments(true);
		int stored = server.db().getJSONArray("storeComments").size();
		Dialog dialog = dialogWith(R.id.submit_comment);

		// Empty text gives the toast, and after 300 ms no comment has been stored.
		dialog.findViewById(R.id.submit_comment).performClick();
		assertEquals("\u60a8\u8fd8\u6ca1\u5199\u8bc4\u8bba\u5185\u5bb9\u54e6\uff0c\u8bf7\u8f93\u5165", ShadowToast.getTextOfLatestToast());
		Jobs.settle(300);
		assertEquals(stored, server.db().getJSONArray("storeComments").size());

		// ll_fall chooses a fault, stored as commentType "1"; bad becomes 2 and good stays at 5.
		dialog.findViewById(R.id.ll_fall).performClick();
		((EditText) dialog.findViewById(R.id.comment_content)).setText("营业时间不准");
		dialog.findViewById(R.id.submit_comment).performClick();
		awaitServer("storeComments", stored + 1);
		Jobs.settle(300);
		assertEquals("1", last("storeComments").getString("commentType"));
		assertEquals(2, server.find("stores", "aroundSid", "s1").getIntValue("bad"));
		assertEquals(5, server.find("stores", "aroundSid", "s1").getIntValue("good"));
		assertFalse(dialog.isShowing());

		// the next dialog starts at praise, as it shows
		Jobs.tap(comments, R.id.comment);
		dialog = dialogWith(R.id.submit_comment);
		((EditText) dialog.findViewById(R.id.comment_content)).setText("换了新货架");
		dialog.findViewById(R.id.submit_comment).performClick();
		awaitServer("storeComments", stored + 2);
		// "0" again shows the choice was reset to praise.
		assertEquals("0", last("storeComments").getString("commentType"));
	}

	// ---- helpers

	private Activity openPurchase(String sid) {
		Activity detail = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), GroupPurchaseDetailActivity.class)
				.putExtra("sid", sid));
		awaitNotEmpty(detail, R.id.due_date);
		return detail;
	}

	private Activity openReservation() {
		Activity detail = openPurchase("gp1");
		Jobs.tap(detail, R.id.btn_appointment);
		return Jobs.follow();
	}

	private Activity openPay(String orderSid, String sid, String flag) {
		Activity pay = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), GroupPurchasePayActivity.class)
				.putExtra("orderSid", orderSid).putExtra("sid", sid).putExtra("flag", flag));
		awaitNotEmpty(pay, R.id.bill_name);
		return pay;
	}

	/** The shop as the nearby-shops list hands it on. */
	private Activity openStore(String aroundSid) {
		Activity shops = Jobs.start(NeighborhoodShopsActivity.class);
		awaitRows(shops, R.id.lv_PullToRefreshListView, 5);
		// The shop is reached by list position, the number after the letter: "s1" taps position 1.
		Jobs.item(shops, R.id.lv_PullToRefreshListView, Integer.parseInt(aroundSid.substring(1)));
		return Jobs.follow();
	}

	private Activity openComments(boolean write) {
		Activity store = openStore("s1");
		Jobs.tap(store, write ? R.id.comment : R.id.rl_comment);
		Activity comments = Jobs.follow();
		// it asks for the first page twice (onCreate and onResume): let both answer
		awaitRows(comments, R.id.list, 5);
		// Gives the second answer time to land before the test reads the list.
		Jobs.settle(500);
		return comments;
	}

	private static void assertStarted(Class<? extends Activity> cls) {
		Intent next = Jobs.nextStarted();
		// A null next intent fails as a mismatch instead of throwing.
		assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
	}

	/** The last dialog shown that holds the view (the loading dialogs come and go between). */
	private static Dialog dialogWith(int id) {
		Dialog found = null;
		// Keeps the last match over all shown dialogs, so a later dialog with the same view wins;
		// null if none has it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(id) != null) {
				found = d;
			}
		}
		return found;
	}

	private static void pressBack(Activity a) {
		// Down then up, then idle so the handling of the key finishes.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Jobs.idle();
	}

	private static AdapterView<?> list(Activity a, int id) {
		View v = a.findViewById(id);
		// A pull-to-refresh wrapper is unwrapped to the list it holds.
		return (AdapterView<?>) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
	}

	/** Data rows only (a pull-to-refresh list's loading rows are not counted). */
	private static int rows(Activity a, int id) {
		ListAdapter adapter = (ListAdapter) list(a, id).getAdapter();
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Disabled positions, the loading rows, are not counted.
			if (adapter.isEnabled(i)) {
				n++;
			}
		}
		return n;
	}

	private static void awaitRows(final Activity a, final int id, final int n) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(a, id) == n;
			}
		});
	}

	/** The texts of data row i as the list's adapter draws it. */
	private static List<String> row(Activity a, int id, int i) {
		AdapterView<?> list = list(a, id);
		// When the adapter has more positions than data rows, one extra row is taken to come
		// first, so data row i sits at i + 1: with 3 positions and 2 rows, row 0 is at position 1.
		int position = list.getAdapter().getCount() > rows(a, id) ? i + 1 : i;
		// A fresh view is built from the adapter, so rows off screen can be read too.
		View v = list.getAdapter().getView(position, null, (android.view.ViewGroup) list);
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	/**
	 * Depth first, so the texts come in layout order.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void awaitNotEmpty(final Activity a, final int id) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Jobs.text(a, id).length() > 0;
			}
		});
	}

	private static void awaitText(final Activity a, final int id, final String text) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(Jobs.text(a, id));
			}
		});
	}

	/** Waits until n toasts have shown (a failed request shows one). */
	private static void awaitToasts(final int n) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts every toast since the test began, so n is a running total.
				return ShadowToast.shownToastCount() == n;
			}
		});
	}

	private void awaitServer(final String table, final int size) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The table size is read while holding the lock on server.db().
				synchronized (server.db()) {
					return server.db().getJSONArray(table).size() == size;
				}
			}
		});
	}

	private JSONObject last(String table) {
		JSONArray rows = server.db().getJSONArray(table);
		// The newest row is taken as the last one in the array.
		return rows.getJSONObject(rows.size() - 1);
	}
}
