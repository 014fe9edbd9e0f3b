/*
 * Walks the property hub, the surveys, the bills and the payment screens under Robolectric against
 * the backend from Jobs.backend(), which tearDown stops. Helpers either reach a screen the way a
 * resident would, from splash to home to hub, or start it directly with a bill sid. They then wait
 * on screen state rather than on time. List checks read each row's texts through the adapter and
 * count rows net of the pull-to-refresh header and footer. Tests that stop the server to provoke
 * network errors start a new one and store it in the field, so tearDown has a running server to
 * stop.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.login.SplashActivity;
import com.ixdetec.ibilin.app.propertyCenter.PropertyCenterActivity;
import com.ixdetec.ibilin.app.propertyCenter.VoteDetailActivity;
import com.ixdetec.ibilin.app.propertyCenter.VoteListActivity;
import com.ixdetec.ibilin.app.propertyCenter.payment.PaymentBillActivity;
import com.ixdetec.ibilin.app.propertyCenter.payment.PaymentDetailActivity;
import com.ixdetec.ibilin.app.propertyCenter.payment.PaymentWayChoiceActivity;
import com.ixdetec.ibilin.app.propertyCenter.payment.QuickPaymentActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.CallPropertyActivity;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.mivilia.ihome.module.bill.PayPartnerTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {

	/**
	 * Replaced whenever a test restarts the backend; tearDown stops the current one.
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

	@Test
	public void hubTilesOpenTheirScreens() {
		Activity hub = hub();

		// tiles and categories are matched by index: each of the three service tiles must open
		// CallPropertyActivity with the category sid at the same position.
		int[] tiles = {R.id.layout_complaints, R.id.layout_repairs, R.id.layout_services};
		String[] categories = {"7D2B996C-12EC-4CD4-8499-B453E96AF11F", "C733AA3D-32FA-4F5B-B299-061044661DC0",
				"9098ED29-072D-4653-A37D-3C2F6DF80861"};
		for (int i = 0; i < tiles.length; i++) {
			Jobs.tap(hub, tiles[i]);
			Intent started = Jobs.nextStarted();
			assertEquals(CallPropertyActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(categories[i], started.getStringExtra("categorySid"));
		}
		// The bill and survey tiles open their own screens, with no category checked.
		assertOpens(hub, R.id.layout_bill, QuickPaymentActivity.class);
		assertOpens(hub, R.id.layout_investigate, VoteListActivity.class);
	}

	@Test
	public void signedOutResidentIsSentToLogInByTheServiceAndBillTiles() {
		// No signIn is done here, so the resident is signed out.
		Activity hub = Jobs.start(PropertyCenterActivity.class);
		for (int tile : new int[]{R.id.layout_complaints, R.id.layout_repairs, R.id.layout_services, R.id.layout_bill}) {
			assertOpens(hub, tile, LoginUserActivity.class);
		}
		// The survey tile still opens its list without a sign-in.
		assertOpens(hub, R.id.layout_investigate, VoteListActivity.class);
	}

	@Test
	public void surveysShowOngoingThenADividerThenEndedPagedAndOpenTheirPage() throws Exception {
		Activity hub = hub();
		Jobs.tap(hub, R.id.layout_investigate);
		Activity votes = Jobs.follow();
		final ListView list = list(votes);
		// 8 rows means an adapter count of 10 with header and footer: two ongoing surveys at
		// positions 1 and 2, the divider at 3, and five ended ones at 4 to 8.
		awaitRows(votes, list, 8);

		assertEquals("业主调查", Jobs.text(votes, R.id.show_title));
		// ongoing surveys (the answer's tag), the divider, then the first page of ended ones
		assertEquals(texts("小区绿化改造方案投票", "2026.12.01—2027.01.15（进行中）"), row(list, 1));
		assertEquals(texts("2027年停车位调整意见征集", "2026.11.20—2026.12.31（进行中）"), row(list, 2));
		// The divider row is disabled, so it cannot be tapped.
		assertFalse(list.getAdapter().isEnabled(3));
		assertTrue(list.getAdapter().isEnabled(4));
		assertEquals(texts("电梯维保单位续签意见", "2026.10.10—2026.10.31（已结束）"), row(list, 4));
		assertEquals(texts("垃圾分类投放点调整", "2026.03.01—2026.03.15（已结束）"), row(list, 8));

		// A pull-up with the server down must leave the list as it was; the pull-up after the
		// restart adds the ninth row.
		failedPullUp(votes);
		Jobs.pull(votes, R.id.lv_PullToRefreshListView, false);
		awaitRows(votes, list, 9);
		assertEquals(texts("春节装饰方案投票", "2026.01.05—2026.01.20（已结束）"), row(list, 9));
		// Pulling down reloads from the first page, so the list shrinks back to 8 rows.
		Jobs.pull(votes, R.id.lv_PullToRefreshListView, true);
		awaitRows(votes, list, 8);

		// Position 4 is the first ended survey; its page must load VOTE_URL followed by v3.
		Jobs.item(votes, R.id.lv_PullToRefreshListView, 4);
		Activity page = Jobs.follow();
		assertTrue(page instanceof VoteDetailActivity);
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals(MainApp.DefaultValue.VOTE_URL + "v3", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void billsListUnpaidAndPaidRowsPagedAndOpenTheBill() throws Exception {
		Activity hub = hub();
		Jobs.tap(hub, R.id.layout_bill);
		Activity bills = Jobs.follow();
		ListView list = list(bills);
		// The first page holds five rows: position 1 is unpaid and position 3 is paid, and the
		// empty-state tip stays hidden.
		awaitRows(bills, list, 5);

		assertEquals(texts("2026年12月物业费", "（待支付）", "356.50", "1-2-301", "创建时间：2026.12.01"), row(list, 1));
		assertEquals(texts("2026年11月物业费", "（已缴纳）", "356.50", "1-2-301", "创建时间：2026.11.01"), row(list, 3));
		assertEquals(View.GONE, bills.findViewById(R.id.tip).getVisibility());

		failedPullUp(bills);
		Jobs.pull(bills, R.id.lv_PullToRefreshListView, false);
		// After the failed attempt, the next pull-up adds one row, going from 5 to 6.
		awaitRows(bills, list, 6);
		assertEquals(texts("2026年10月停车费", "（已缴纳）", "300.00", "1-2-301", "创建时间：2026.10.01"), row(list, 6));

		// Position 2 must open the detail for bill b2.
		Jobs.item(bills, R.id.lv_PullToRefreshListView, 2);
		Intent detail = Jobs.nextStarted();
		assertEquals(PaymentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("b2", detail.getStringExtra("billSid"));
	}

	@Test
	public void residentWithoutBillsSeesTheEmptyState() {
		// u2 has no bills, so the tip and image show and the adapter holds only its header and
		// footer, a count of 2.
		Jobs.signIn(server, "u2", "13800000002");
		final Activity bills = Jobs.start(QuickPaymentActivity.class);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bills.findViewById(R.id.tip).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, bills.findViewById(R.id.image).getVisibility());
		assertEquals(2, list(bills).getAdapter().getCount());
	}

	@Test
	public void unpaidBillShowsItsDetailAndThePayButton() {
		Activity bill = bill("b1");

		assertEquals("2026年12月物业费", Jobs.text(bill, R.id.bill_name));
		assertEquals("（待支付）", Jobs.text(bill, R.id.status));
		assertEquals("356.50", Jobs.text(bill, R.id.amount_all));
		assertEquals("物业服务费 2.50元/㎡×118㎡\n公共能耗分摊 61.50元", Jobs.text(bill, R.id.bill_desc));
		assertEquals("1-2-301", Jobs.text(bill, R.id.room_no));
		assertEquals("b1", Jobs.text(bill, R.id.order_no));
		assertEquals("2026.12.01", Jobs.text(bill, R.id.create_on));
		// An unpaid bill hides its pay time.
		assertEquals(View.GONE, bill.findViewById(R.id.pay_time).getVisibility());

		// The pay button passes the same bill sid on to the pay-way screen.
		Jobs.tap(bill, R.id.btn_pay);
		Intent pay = Jobs.nextStarted();
		assertEquals(PaymentWayChoiceActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("b1", pay.getStringExtra("billSid"));
	}

	@Test
	public void paidBillShowsItsPayDateAndNoPayButton() {
		Activity bill = bill("b3");

		assertEquals("（已缴纳）", Jobs.text(bill, R.id.status));
		// For a paid bill, item02 shows with the pay date in pay_time, and the pay button is gone.
		assertEquals(View.VISIBLE, bill.findViewById(R.id.item02).getVisibility());
		assertEquals("2026.11.05", Jobs.text(bill, R.id.pay_time));
		assertEquals(View.GONE, bill.findViewById(R.id.btn_pay).getVisibility());
	}

	@Test
	public void billThatFailsToLoadLeavesNoLoadingDialog() throws Exception {
		Jobs.signIn(server, "u1", "13800000001");
		// The server is stopped before the screen starts, so the first bill request fails.
		server.stop();
		final Activity bill = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), PaymentDetailActivity.class).putExtra("billSid", "b1"));
		Jobs.awaitToast("网络异常,请检查网络");
		// This wait is the lambda form of the others: after the failure no loading dialog may
		// remain.
		Jobs.await(() -> !loading(bill));
		// A new server is started and stored so that tearDown stops a live one.
		server = Jobs.backend();
	}

	@Test
	public void anotherResidentsBillIsNotShown() {
		Jobs.signIn(server, "u1", "13800000001");
		// Bill b7 is requested as u1 and must be refused with a toast rather than shown.
		Jobs.start(new Intent(RuntimeEnvironment.getApplication(), PaymentDetailActivity.class).putExtra("billSid", "b7"));
		Jobs.awaitToast("账单不存在");
	}

	@Test
	public void alipayAnswersUnpaidSoThePaymentFailsAndTheBillStaysUnpaid() {
		Activity pay = payChoice();

		assertEquals("2026年12月物业费", Jobs.text(pay, R.id.bill_name));
		assertEquals("￥356.50", Jobs.text(pay, R.id.bill_money));
		assertEquals("阳光花园\n1-2-301", Jobs.text(pay, R.id.bill_user));
		// the first partner, Alipay, is preselected
		Jobs.tap(pay, R.id.btn_confirm);
		Jobs.awaitToast("支付失败");
		// The first bill in the backend data must still hold billStatus 1 after the failed
		// payment.
		assertEquals(1, server.db().getJSONArray("bills").getJSONObject(0).getIntValue("billStatus"));
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void webPartnerPostsTheBillAndResidentToItsPayPage() {
		Activity pay = payChoice();
		((LinearLayout) pay.findViewById(R.id.viewGroup)).getChildAt(2).performClick();
		// The third child of viewGroup, clicked above, is the partner that the started intent must
		// carry as UNIONPAY_WAP.
		Jobs.tap(pay, R.id.btn_confirm);
		Intent started = Jobs.nextStarted();
		assertEquals("UNIONPAY_WAP", ((PayPartnerTo) started.getSerializableExtra("payPartner")).getPayPartner());

		// Starting the pay screen makes its WebView post, which PostRecordingWebView records
		// instead of loading.
		Activity web = Jobs.start(started);
		assertTrue(web instanceof PaymentBillActivity);
		assertEquals(MainApp.DefaultValue.PAY_BILL_PATH + "pay/unionpay_wap", PostRecordingWebView.url);
		// the bill and the resident go to the pay page encrypted
		assertTrue(PostRecordingWebView.url.startsWith("https://"));
		// The post body names the order, the resident and the bill type as form fields.
		assertEquals("orderSid=b1&userSid=u1&type=property_bill", PostRecordingWebView.data);
	}

	@Test
	public void withNoPayPartnerConfirmAsksToChooseOne() {
		// Empties the backend's partner list before the pay screen loads, so no partner is there
		// to select.
		server.db().getJSONArray("payPartners").clear();
		Activity pay = payChoice();
		Jobs.tap(pay, R.id.btn_confirm);
		Jobs.awaitToast("请选择支付方式");
	}

	/** Records what the page would post, instead of loading anything. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * Static so the test can read them after the shadowed WebView has posted; they hold
		 * whatever the last postUrl call set.
		 */
		static String url;
		static String data;

		@Implementation
		protected void postUrl(String u, byte[] d) {
			url = u;
			// Decodes with the platform default charset; the expected body is plain ASCII.
			data = new String(d);
		}
	}

	/** The property hub as a signed-in, verified resident reaches it from the home screen. */
	private Activity hub() {
		Jobs.signIn(server, "u1", "13800000001");
		// Starts at the splash screen and moves time on by 3000 ms before following to the next
		// screen, which is tapped as home.
		Jobs.start(SplashActivity.class);
		Jobs.later(3000);
		Activity home = Jobs.follow();
		Jobs.tap(home, R.id.rl_call_property);
		Activity hub = Jobs.follow();
		assertTrue(hub instanceof PropertyCenterActivity);
		return hub;
	}

	/**
	 * Opens the detail for the given bill as u1 and returns once the status text is filled, which
	 * marks the bill as loaded.
	 */
	private Activity bill(String billSid) {
		Jobs.signIn(server, "u1", "13800000001");
		final Activity bill = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), PaymentDetailActivity.class).putExtra("billSid", billSid));
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Jobs.text(bill, R.id.status).length() > 0;
			}
		});
		return bill;
	}

	/** The pay screen for bill b1, once the pay info has arrived. */
	private Activity payChoice() {
		Jobs.signIn(server, "u1", "13800000001");
		final Activity pay = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), PaymentWayChoiceActivity.class).putExtra("billSid", "b1"));
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Jobs.text(pay, R.id.bill_name).length() > 0;
			}
		});
		return pay;
	}

	/**
	 * Checks only the class of the next started intent, so the loops above can try several tiles
	 * on one screen in turn.
	 */
	private void assertOpens(Activity a, int id, Class<? extends Activity> screen) {
		Jobs.tap(a, id);
		assertEquals(screen.getName(), Jobs.nextStarted().getComponent().getClassName());
	}

	/** A pull-up while the server is down: it fails with the network toast, and the server is back. */
	private void failedPullUp(Activity a) throws Exception {
		server.stop();
		Jobs.pull(a, R.id.lv_PullToRefreshListView, false);
		Jobs.awaitToast("网络异常,请检查网络");
		// Stored back in the field so that later requests and tearDown use the new server.
		server = Jobs.backend();
	}

	/** Waits until no loading spinner shows and the list holds this many rows besides its pull header and footer. */
	private static void awaitRows(final Activity a, final ListView list, final int rows) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The spinner check keeps the count from being taken while a load is still
				// running.
				return !loading(a) && list.getAdapter().getCount() - 2 == rows;
			}
		});
	}

	/** Whether a loading dialog shows over the screen. */
	private static boolean loading(Activity a) {
		// Looks for an added CustomDialogFragment among the support fragments; the null check
		// covers a manager that returns no list.
		List<Fragment> shown = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
		if (shown != null) {
			for (Fragment f : shown) {
				if (f instanceof CustomDialogFragment && f.isAdded()) {
					return true;
				}
			}
		}
		return false;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_PullToRefreshListView)).getRefreshableView();
	}

	/** The texts of the row at this list position, as the adapter draws it. */
	private static List<String> row(ListView list, int position) {
		List<String> out = new ArrayList<String>();
		// Asks the adapter to build a fresh row view rather than reading the one on screen, so
		// rows outside the visible area can be checked too.
		collect(list.getAdapter().getView(position, null, list), out);
		return out;
	}

	/**
	 * Walks the view tree depth first in child order and keeps only non-empty texts, so empty
	 * labels do not add entries to the compared list.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
			out.add(((android.widget.TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static List<String> texts(String... t) {
		return java.util.Arrays.asList(t);
	}
}
