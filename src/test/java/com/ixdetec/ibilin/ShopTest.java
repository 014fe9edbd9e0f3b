/*
 * Robolectric tests that drive the shop screens against a BackendServer whose tables the tests
 * read and edit directly. The screens covered are the category grid, goods detail, comments, cart,
 * order submission, delivery details, payment and the order list. Each test signs in a stored
 * resident and starts a screen. It waits on conditions until the asynchronous answers have filled
 * the views, then taps views and checks texts, started intents, toasts and backend rows. The
 * server field, the process-wide cart cache and the PayTask result are shared state, reset around
 * every test. The helpers at the end unwrap list adapters and collect the goods tiles that the
 * assertions read.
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
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsCommentListActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsDetailsActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsReceiveActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsTableActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaPayBillActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaShopPayActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.MyOrderActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.ShoppingCartActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.SubmitOrderActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.fragment.GoodsListFragment;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.updateStoreCartData;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.bill.PayPartnerTo;
import com.mivilia.ihome.module.owner.UserInfoTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Tests that stop the backend assign a new one here, so tearDown always stops whichever server
	 * is current.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Jobs.backend();
		// the cart cache is process-wide; each test starts with none loaded
		updateStoreCartData.setInstance(null);
	}

	@After
	public void tearDown() {
		// PayTask.setResult is static, so it is cleared here to keep one test's payment result out
		// of the next test.
		PayTask.setResult(null);
		updateStoreCartData.setInstance(null);
		server.stop();
	}

	/**
	 * In the seeded data, u1's cart holds three goods, which is the badge number, and the first
	 * category is fruit.
	 */
	@Test
	public void shopShowsTheCategoriesAndPagesTheirGoods() {
		signIn("u1");
		FragmentActivity shop = (FragmentActivity) Jobs.start(AiKiaGoodsTableActivity.class);
		// the cart count and the categories come in separate answers
		Jobs.await(() -> "3".equals(Jobs.text(shop, R.id.number)) && Jobs.texts(shop).contains("新鲜水果"));
		assertTrue(Jobs.texts(shop).contains("时令蔬菜"));

		View fruit = firstPage(shop);
		// A pull with false adds the next page (4 + 2 = 6). A pull with true starts over, so
		// getting 4 rather than 10 shows that a reload replaces the tiles instead of adding to
		// them.
		Jobs.await(() -> tiles(fruit).size() == 4);
		assertEquals("红富士苹果", tileText(tiles(fruit).get(0), R.id.goods_name));
		assertEquals("剩余50份", tileText(tiles(fruit).get(0), R.id.goods_remain));
		assertEquals("￥6.50", tileText(tiles(fruit).get(0), R.id.goods_price));

		((PullToRefreshBase<?>) fruit.findViewById(R.id.scrollView)).performPull(false);
		Jobs.await(() -> tiles(fruit).size() == 6);
		((PullToRefreshBase<?>) fruit.findViewById(R.id.scrollView)).performPull(true);
		Jobs.await(() -> tiles(fruit).size() == 4);

		// Tiles alternate between the two columns, so index 1 is the first tile of the right
		// column, item g2.
		tiles(fruit).get(1).performClick();
		Intent detail = Jobs.nextStarted();
		assertEquals(AiKiaGoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("g2", detail.getStringExtra("itemSid"));
	}

	/**
	 * There is no signIn call, so the resident is signed out. Each of the two buttons must start
	 * exactly one intent, to the login screen.
	 */
	@Test
	public void signedOutResidentIsSentToLogInForCartAndOrders() {
		Activity shop = Jobs.start(AiKiaGoodsTableActivity.class);
		Jobs.tap(shop, R.id.trolley);
		assertEquals(LoginUserActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
		Jobs.tap(shop, R.id.order);
		assertEquals(LoginUserActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
	}

	@Test
	public void goodsDetailShowsTheItemAndAddsItToTheCart() {
		signIn("u1");
		Activity detail = openDetail("g1");
		assertEquals("￥6.50", Jobs.text(detail, R.id.total_price));
		assertEquals("市场均价￥8.00/斤", Jobs.text(detail, R.id.market_price));
		assertEquals("剩余50份", Jobs.text(detail, R.id.goods_remain));
		// The picture counter shows the total after a slash; g1 has two pictures.
		assertEquals("/2", Jobs.text(detail, R.id.total_pic));
		assertEquals("李娜", Jobs.text(detail, R.id.comment_user));
		assertEquals("很甜很新鲜", Jobs.text(detail, R.id.goods_comment));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("脆甜多汁"));

		// The cart cache must hold u1's three goods before the tap, so the badge demonstrably
		// moves from 3 to 4.
		Jobs.await(() -> updateStoreCartData.getInstance(detail).getQty() == 3);
		Jobs.tap(detail, R.id.add_trolley);
		Jobs.await(() -> cartRow("u1", "g1") != null);
		// g1 enters with quantity 1 and g2 keeps its 2. The badge reads 4 because it counts goods,
		// not units: 2 + 1 + ... units would exceed 4.
		assertEquals(1, cartRow("u1", "g1").getIntValue("buyQty"));
		assertEquals(2, cartRow("u1", "g2").getIntValue("buyQty"));
		assertEquals("4", Jobs.text(detail, R.id.number));
	}

	@Test
	public void goodsThatDidNotLoadAreNeitherAddedNorBought() throws Exception {
		signIn("u1");
		server.stop();
		Activity detail = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), AiKiaGoodsDetailsActivity.class).putExtra("itemSid", "g1"));
		// the cart and the item both fail to load
		Jobs.await(() -> ShadowToast.shownToastCount() == 2);
		// The backend is back before the taps, so nothing starting shows that the screen refuses
		// goods it never loaded, not that the requests fail.
		server = Jobs.backend();
		Jobs.tap(detail, R.id.add_trolley);
		Jobs.tap(detail, R.id.buy_now);
		assertNull(Jobs.nextStarted());
	}

	@Test
	public void goodsThatCannotBeOrderedGetTheCodesMessage() {
		signIn("u2");
		Activity detail = openDetail("g8");
		Jobs.tap(detail, R.id.add_trolley);
		assertEquals("商品无法下单，可能已下架或过期，请选购其他商品: )", ShadowToast.getTextOfLatestToast());
		Jobs.tap(detail, R.id.buy_now);
		assertNull(Jobs.nextStarted());
		// The settle call gives a late request time to land, so a missing cart row is not just a
		// request still under way.
		Jobs.settle(300);
		assertNull(cartRow("u2", "g8"));
	}

	@Test
	public void commentsOfAGoodsItemArePaged() throws Exception {
		signIn("u1");
		Activity detail = openDetail("g1");
		Jobs.tap(detail, R.id.view_more);
		Activity comments = Jobs.follow();
		assertTrue(comments instanceof AiKiaGoodsCommentListActivity);
		ListView list = list(comments);
		Jobs.await(() -> adapter(list).getCount() == 4);
		assertEquals("很甜很新鲜", rowText(list, 0, R.id.comment_content));
		assertEquals("李娜", rowText(list, 0, R.id.user));
		// The second page holds one comment, so the count goes from 4 to 5 and the new comment is
		// appended at index 4.
		Jobs.pull(comments, R.id.list, false);
		Jobs.await(() -> adapter(list).getCount() == 5);
		assertEquals("苹果很脆", rowText(list, 4, R.id.comment_content));

		// a failed pull ends; a reload that finds no comments empties the list
		server.stop();
		Jobs.pull(comments, R.id.list, false);
		Jobs.awaitToast("网络异常,请检查网络");
		server = Jobs.backend();
		clear("goodsComments");
		// Asserting that a new pull can start checks that the failed pull really ended.
		assertTrue(((PullToRefreshBase<?>) comments.findViewById(R.id.list)).performPull(true));
		// An empty list still counts the pull header and footer as rows, so "empty" means the
		// count equals just those.
		Jobs.await(() -> list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
	}

	@Test
	public void cartSelectsChangesQuantitiesAndSettlesTheSelected() {
		signIn("u1");
		Activity cart = openCart();
		ListView list = list(cart);
		// Rows 0 and 1 (banana g2, orange g3) start selected. Row 2, g8, shows its tip and stays
		// out of the total and the settle count.
		assertEquals("合计：￥12.00", Jobs.text(cart, R.id.btn_combine));
		assertEquals("结算(2)", Jobs.text(cart, R.id.btn_settlement));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tip).getVisibility());

		View banana = row(list, 0);
		banana.findViewById(R.id.btn_up).performClick();
		assertEquals("3", ((TextView) banana.findViewById(R.id.buy_number)).getText().toString());
		// Banana costs ￥3.50 a unit: raising it from 2 to 3 lifts the total from 12.00 to 15.50.
		// Deselecting orange then removes its ￥5.00, giving 10.50.
		assertEquals("合计：￥15.50", Jobs.text(cart, R.id.btn_combine));
		row(list, 1).findViewById(R.id.checked).performClick();
		assertEquals("合计：￥10.50", Jobs.text(cart, R.id.btn_combine));
		assertEquals("结算(1)", Jobs.text(cart, R.id.btn_settlement));

		Jobs.tap(cart, R.id.btn_settlement);
		Intent submit = Jobs.nextStarted();
		assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals("cart", submit.getStringExtra("type"));
		// Only the selected goods travel in the list extra, so deselecting orange leaves one
		// entry.
		assertEquals(1, JSON.parseArray(submit.getStringExtra("list")).size());
		// Quantity changes reach the backend on their own, so g2 ends up stored with the raised
		// quantity 3.
		Jobs.await(() -> cartRow("u1", "g2").getIntValue("buyQty") == 3);
	}

	@Test
	public void cartQuantityStaysBetweenOneAndNineHundredNinetyNine() {
		signIn("u1");
		Activity cart = openCart();
		View orange = row(list(cart), 1);
		View down = orange.findViewById(R.id.btn_down);
		View up = orange.findViewById(R.id.btn_up);
		TextView number = orange.findViewById(R.id.buy_number);
		// A press of down that ends at 1 disables down, so the quantity can never reach 0.
		down.performClick();
		assertEquals("1", number.getText().toString());
		assertFalse(down.isEnabled());
		// 1000 presses are more than enough to hit the cap: the number stops at 999 and up becomes
		// disabled.
		for (int i = 0; i < 1000; i++) {
			up.performClick();
		}
		assertEquals("999", number.getText().toString());
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());
		// the row, reused for another item, changes that item's quantity
		adapter(list(cart)).getView(0, orange, list(cart));
		// Binding the row to banana (quantity 3) must enable up again, so each bind sets the
		// buttons from that item's own quantity.
		assertTrue(up.isEnabled());
	}

	@Test
	public void cartEditModeDeletesTheSelectedItems() {
		signIn("u1");
		Activity cart = openCart();
		Jobs.tap(cart, R.id.btn_edit);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_finish).getVisibility());
		Jobs.tap(cart, R.id.btn_finish);
		// Edit mode starts with nothing marked, so finishing straight away only shows this toast.
		assertEquals("请选择您要删除的商品", ShadowToast.getTextOfLatestToast());

		row(list(cart), 0).findViewById(R.id.checked).performClick();
		Jobs.tap(cart, R.id.btn_finish);
		Jobs.await(() -> cartRow("u1", "g2") == null);
		assertNotNull(cartRow("u1", "g3"));
		assertNotNull(cartRow("u1", "g8"));
		// Removing banana from the three goods leaves 2 rows, and the screen drops back out of
		// edit mode.
		assertEquals(2, adapter(list(cart)).getCount());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_edit).getVisibility());
	}

	@Test
	public void settlingNothingGetsTheCodesMessageAndAnEmptyCartShowsItsTip() {
		signIn("u1");
		Activity cart = openCart();
		// Deselecting both preselected rows leaves nothing to settle, because g8 in row 2 never
		// counts.
		row(list(cart), 0).findViewById(R.id.checked).performClick();
		row(list(cart), 1).findViewById(R.id.checked).performClick();
		Jobs.tap(cart, R.id.btn_settlement);
		assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
		assertNull(Jobs.nextStarted());

		// u3's cart is empty, so openCart cannot be used here: it waits for rows that never come.
		signIn("u3");
		Activity empty = Jobs.start(ShoppingCartActivity.class);
		Jobs.await(() -> empty.findViewById(R.id.image_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.layout_settlement).getVisibility());
	}

	@Test
	public void cartReloadsShowWhatTheServerHolds() throws Exception {
		signIn("u1");
		Activity cart = openCart();
		// The backend's cart table is emptied behind the screen, so only a reload can show the
		// empty state.
		clear("storeCarts");
		Jobs.pull(cart, R.id.list, true);
		Jobs.await(() -> cart.findViewById(R.id.image_tip).getVisibility() == View.VISIBLE);
		assertEquals(0, adapter(list(cart)).getCount());

		// a failed reload ends the pull; the next one shows the goods and their buttons again
		server.stop();
		Jobs.pull(cart, R.id.list, true);
		Jobs.awaitToast("网络异常,请检查网络");
		server = Jobs.backend();
		assertTrue(((PullToRefreshBase<?>) cart.findViewById(R.id.list)).performPull(true));
		Jobs.await(() -> adapter(list(cart)).getCount() == 3);
		// Edit and settlement come back once goods are shown again, after the empty state hid
		// them.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_settlement).getVisibility());
	}

	@Test
	public void submittedOrderIsCreatedUnpaidAndLeavesTheCart() {
		signIn("u1");
		Activity cart = openCart();
		Jobs.tap(cart, R.id.btn_settlement);
		Activity submit = Jobs.follow();
		// Apartment, room and phone come from the user record that signIn handed to
		// UserInfoHelper.
		assertEquals("阳光花园", Jobs.text(submit, R.id.tv_apartment));
		assertEquals("1-2-301", Jobs.text(submit, R.id.room_no));
		assertEquals("13800000001", Jobs.text(submit, R.id.phone));
		ViewGroup rows = submit.findViewById(R.id.layout_order);
		assertEquals("海南香蕉", tileText(rows.getChildAt(0), R.id.goods_name));
		assertEquals("赣南脐橙", tileText(rows.getChildAt(1), R.id.goods_name));
		assertEquals("合计：￥12.00", Jobs.text(submit, R.id.btn_total));

		Jobs.type(submit, R.id.remark, "下午送");
		Jobs.tap(submit, R.id.place_order_pay);
		// The order is created by a request, so the test waits for the started intent instead of
		// reading it at once.
		Intent pay = Jobs.awaitStarted();
		assertEquals(AiKiaShopPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("cart", pay.getStringExtra("type"));
		JSONObject order = server.find("storeOrders", "orderSid", pay.getStringExtra("orderSid"));
		// Status 1 is the unpaid state, which the order list shows as 待支付.
		assertEquals(1, order.getIntValue("orderStatus"));
		assertEquals("下午送", order.getString("orderRemark"));
		// The address joins the apartment name and the room number with a space.
		assertEquals("阳光花园 1-2-301", order.getString("address"));
		assertEquals(2, order.getJSONArray("details").size());
		assertEquals(28, server.find("storeItems", "itemSid", "g2").getIntValue("itemQty"));
		// Only the settled goods leave the cart; g8 was never selected and stays.
		Jobs.await(() -> cartRow("u1", "g2") == null && cartRow("u1", "g3") == null);
		assertNotNull(cartRow("u1", "g8"));
	}

	@Test
	public void buyingNowKeepsTheOtherItemsInTheCart() {
		signIn("u2");
		FragmentActivity shop = (FragmentActivity) Jobs.start(AiKiaGoodsTableActivity.class);
		Jobs.await(() -> "1".equals(Jobs.text(shop, R.id.number)) && Jobs.texts(shop).contains("新鲜水果"));
		View fruit = firstPage(shop);
		Jobs.await(() -> tiles(fruit).size() == 4);
		tiles(fruit).get(0).performClick();
		Activity detail = Jobs.follow();
		Jobs.await(() -> "红富士苹果".equals(Jobs.text(detail, R.id.goods_name)));
		Jobs.tap(detail, R.id.buy_now);
		Activity submit = Jobs.follow();
		assertEquals("合计：￥6.50", Jobs.text(submit, R.id.btn_total));
		Jobs.tap(submit, R.id.place_order_pay);
		// The type extra records where the order came from: "detail" for buy now, "cart" for
		// settling the cart.
		assertEquals("detail", Jobs.awaitStarted().getStringExtra("type"));
		Jobs.settle(500);
		// Buying g1 directly must leave u2's cart row for g2 at its quantity of 1.
		assertEquals(1, cartRow("u2", "g2").getIntValue("buyQty"));
	}

	@Test
	public void deliveryDetailsAreCheckedAndKept() {
		signIn("u1");
		Activity cart = openCart();
		Jobs.tap(cart, R.id.btn_settlement);
		// The submit screen is built through a controller, so the test can pause and resume it
		// later and check that it rereads the saved details.
		ActivityController<SubmitOrderActivity> submit = Robolectric.buildActivity(SubmitOrderActivity.class, Jobs.awaitStarted()).setup();
		Jobs.tap(submit.get(), R.id.layout_user);
		Activity receive = Jobs.follow();
		assertTrue(receive instanceof AiKiaGoodsReceiveActivity);
		assertEquals("阳光花园", Jobs.text(receive, R.id.apartment_name));

		// An empty door number is refused with a toast and the screen stays open.
		Jobs.type(receive, R.id.building, "");
		Jobs.tap(receive, R.id.back);
		assertEquals("门牌号似乎有问题，请检查您的输入的门牌号是否正确", ShadowToast.getTextOfLatestToast());
		Jobs.type(receive, R.id.building, "5");
		// 12345678901 is refused as a phone number; 19912345678 below is accepted and closes the
		// screen.
		Jobs.type(receive, R.id.mobile, "12345678901");
		Jobs.tap(receive, R.id.back);
		assertEquals("请输入真实有效的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(receive.isFinishing());

		Jobs.type(receive, R.id.mobile, "19912345678");
		Jobs.tap(receive, R.id.back);
		assertTrue(receive.isFinishing());
		// The door number is kept in default shared preferences under receive_address, which is
		// where the submit screen reads it back after resuming.
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(receive).getString("receive_address", ""));
		submit.pause().resume();
		Jobs.idle();
		assertEquals("5", Jobs.text(submit.get(), R.id.room_no));
		assertEquals("19912345678", Jobs.text(submit.get(), R.id.phone));
	}

	@Test
	public void payScreenListsThePartnersAndTheStandInsAnswerUnpaid() {
		signIn("u1");
		Activity pay = openPay("o1", "order");
		ViewGroup partners = pay.findViewById(R.id.viewGroup);
		assertEquals("￥25.00", Jobs.text(pay, R.id.bill_money));
		assertEquals(3, partners.getChildCount());
		assertEquals("支付宝网页支付", tileText(partners.getChildAt(0), R.id.payName));

		// No partner has been clicked, so confirm uses the first one, web Alipay, and opens the
		// bill screen for o1.
		Jobs.tap(pay, R.id.btn_confirm);
		Intent web = Jobs.nextStarted();
		assertEquals(AiKiaPayBillActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("o1", web.getStringExtra("billSid"));
		assertEquals("ALIPAY", ((PayPartnerTo) web.getSerializableExtra("payPartner")).getPayPartner());

		partners.getChildAt(2).performClick();
		Jobs.tap(pay, R.id.btn_confirm);
		assertEquals("微信版本太低，不支持支付功能", ShadowToast.getTextOfLatestToast());

		// PayTask's result was never set in this test, so this partner reports 支付失败 and the order
		// keeps its unpaid status 1.
		partners.getChildAt(1).performClick();
		Jobs.tap(pay, R.id.btn_confirm);
		Intent after = Jobs.awaitStarted();
		assertEquals(AiKiaGoodsDetailsActivity.class.getName(), after.getComponent().getClassName());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.find("storeOrders", "orderSid", "o1").getIntValue("orderStatus"));
	}

	@Test
	public void leavingThePayScreenAsksAndReturnsAsTheTypeSays() {
		signIn("u1");
		String[][] ways = {{"detail", AiKiaGoodsDetailsActivity.class.getName()},
				{"cart", ShoppingCartActivity.class.getName()}, {"order", MyOrderActivity.class.getName()}};
		// Each type gets a fresh pay screen. Cancel in the dialog starts nothing, while confirm
		// starts the screen paired with that type.
		for (String[] way : ways) {
			Activity pay = openPay("o1", way[0]);
			Jobs.tap(pay, R.id.back);
			Dialog ask = ShadowDialog.getLatestDialog();
			assertTrue(ask.isShowing());
			ask.findViewById(R.id.btn_cancel).performClick();
			assertFalse(ask.isShowing());
			assertNull(Jobs.nextStarted());

			Jobs.tap(pay, R.id.back);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
			assertEquals(way[1], Jobs.nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void myOrdersListTheResidentsOrdersPaged() {
		signIn("u1");
		Activity orders = openOrders();
		ListView list = list(orders);
		assertEquals("待支付", rowText(list, 0, R.id.order_status));
		assertEquals("待收货", rowText(list, 1, R.id.order_status));
		assertEquals("待评价", rowText(list, 2, R.id.order_status));
		assertEquals("已完成", rowText(list, 3, R.id.order_status));
		assertEquals("备注：放门口", rowText(list, 0, R.id.remark_content));
		ViewGroup items = row(list, 2).findViewById(R.id.viewGroup);
		assertEquals("海南香蕉", tileText(items.getChildAt(0), R.id.goods_name));
		assertEquals("赣南脐橙", tileText(items.getChildAt(1), R.id.goods_name));
		// Prices in the order list are printed with one decimal, unlike the ￥6.50 shown in the
		// shop.
		assertEquals("￥10.0", tileText(items.getChildAt(1), R.id.unit_price));
		// a row that showed an order awaiting receipt, reused for a finished one
		assertEquals(View.GONE, adapter(list).getView(3, row(list, 1), list).findViewById(R.id.btn_confirm).getVisibility());

		// The next page adds one cancelled order, taking the count from 4 to 5.
		Jobs.pull(orders, R.id.list, false);
		Jobs.await(() -> adapter(list).getCount() == 5);
		assertEquals("已取消", rowText(list, 4, R.id.order_status));
	}

	@Test
	public void orderButtonsCancelConfirmPayAndComment() {
		signIn("u1");
		Activity orders = openOrders();
		ListView list = list(orders);
		View unpaid = row(list, 0);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.pay_order).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.btn_confirm).getVisibility());
		unpaid.findViewById(R.id.pay_order).performClick();
		Intent pay = Jobs.nextStarted();
		assertEquals(AiKiaShopPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("order", pay.getStringExtra("type"));
		assertEquals("o1", pay.getStringExtra("orderSid"));

		// Cancelling o1 sets its status to 0 and returns its goods to stock, so g5 reads 11
		// afterwards.
		unpaid.findViewById(R.id.cancel_order).performClick();
		Jobs.await(() -> "已取消".equals(rowText(list, 0, R.id.order_status)));
		assertEquals(0, server.find("storeOrders", "orderSid", "o1").getIntValue("orderStatus"));
		assertEquals(11, server.find("storeItems", "itemSid", "g5").getIntValue("itemQty"));

		View delivered = row(list, 1);
		assertEquals(View.GONE, delivered.findViewById(R.id.cancel_order).getVisibility());
		// Confirming receipt moves o2 from 待收货 to status 3, shown as 待评价.
		delivered.findViewById(R.id.btn_confirm).performClick();
		Jobs.await(() -> "待评价".equals(rowText(list, 1, R.id.order_status)));
		assertEquals(3, server.find("storeOrders", "orderSid", "o2").getIntValue("orderStatus"));

		// Goods in a finished order can only preview their existing comment, not write a new one.
		View finished = ((ViewGroup) row(list, 3).findViewById(R.id.viewGroup)).getChildAt(0);
		assertEquals(View.GONE, finished.findViewById(R.id.goods_comment).getVisibility());
		finished.findViewById(R.id.preview_comment).performClick();
		assertEquals("葡萄不错", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comment_content)).getText().toString());

		// o3 is awaiting a comment, so its banana can be commented on but has nothing to preview
		// yet.
		View banana = ((ViewGroup) row(list, 2).findViewById(R.id.viewGroup)).getChildAt(0);
		assertEquals(View.GONE, banana.findViewById(R.id.preview_comment).getVisibility());
		banana.findViewById(R.id.goods_comment).performClick();
		Dialog write = ShadowDialog.getLatestDialog();
		((TextView) write.findViewById(R.id.comment_content)).setText("香蕉很香");
		// Sending stores the comment under o3 and moves the order to 已完成. The rebuilt row then
		// offers the preview instead.
		write.findViewById(R.id.btn_confirm).performClick();
		Jobs.await(() -> "已完成".equals(rowText(list, 2, R.id.order_status)));
		assertEquals("香蕉很香", server.find("goodsComments", "orderSid", "o3").getString("content"));
		View commented = ((ViewGroup) row(list, 2).findViewById(R.id.viewGroup)).getChildAt(0);
		assertEquals(View.VISIBLE, commented.findViewById(R.id.preview_comment).getVisibility());
	}

	/** Signs in the stored resident with all the data the login keeps (door number etc.). */
	private void signIn(String sid) {
		JSONObject user = server.find("users", "sid", sid);
		Jobs.signIn(server, sid, user.getString("phone"));
		// The stored row is converted to a UserInfoTo through its JSON text, because that is the
		// type the helper keeps.
		UserInfoHelper.getInstance(RuntimeEnvironment.getApplication()).updateUser(JSON.parseObject(user.toJSONString(), UserInfoTo.class));
	}

	private Activity openDetail(String itemSid) {
		Activity detail = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), AiKiaGoodsDetailsActivity.class)
				.putExtra("itemSid", itemSid));
		// The screen is ready once the shown name matches the backend's name for the item, meaning
		// the item's answer has been applied.
		Jobs.await(() -> Jobs.text(detail, R.id.goods_name).equals(server.find("storeItems", "itemSid", itemSid).getString("name")));
		return detail;
	}

	private Activity openCart() {
		Activity cart = Jobs.start(ShoppingCartActivity.class);
		// Waits for at least one row, so this helper is only usable with a resident whose cart is
		// not empty.
		Jobs.await(() -> adapter(list(cart)).getCount() > 0);
		return cart;
	}

	private Activity openPay(String orderSid, String type) {
		Activity pay = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), AiKiaShopPayActivity.class)
				.putExtra("orderSid", orderSid).putExtra("itemSid", "g5").putExtra("type", type));
		Jobs.await(() -> ((ViewGroup) pay.findViewById(R.id.viewGroup)).getChildCount() == 3);
		return pay;
	}

	private Activity openOrders() {
		Activity shop = Jobs.start(AiKiaGoodsTableActivity.class);
		// Reaching the orders through the shop's button also checks that navigation. The first
		// page holds 4 orders.
		Jobs.tap(shop, R.id.order);
		Activity orders = Jobs.follow();
		assertTrue(orders instanceof MyOrderActivity);
		Jobs.await(() -> adapter(list(orders)).getCount() == 4);
		return orders;
	}

	/** Empties a table of the backend's state. */
	private void clear(String table) {
		// Both this helper and cartRow lock the db object while touching its arrays.
		synchronized (server.db()) {
			server.db().getJSONArray(table).clear();
		}
	}

	/**
	 * Returns the first cart row matching both user and item, or null when there is none; tests
	 * use the null to check deletions.
	 */
	private JSONObject cartRow(String userSid, String itemSid) {
		synchronized (server.db()) {
			for (Object o : server.db().getJSONArray("storeCarts")) {
				if (userSid.equals(((JSONObject) o).getString("userSid")) && itemSid.equals(((JSONObject) o).getString("itemSid"))) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	private static ListView list(Activity a) {
		// The ListView sits inside the pull-to-refresh wrapper that holds the R.id.list id.
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.list)).getRefreshableView();
	}

	/** A list row as the app's adapter binds it. */
	private static View row(ListView list, int position) {
		// Passing null builds a new view on each call, not the one on screen. Clicks on it still
		// act through the adapter's own listeners.
		return adapter(list).getView(position, null, list);
	}

	/** The app's own adapter (the list wraps it with its pull header and footer). */
	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The pull header and footer wrap the app's adapter in a HeaderViewListAdapter, so counts
		// and positions are taken from the inner adapter.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String rowText(ListView list, int position, int id) {
		return tileText(row(list, position), id);
	}

	private static String tileText(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The goods page of the first category. */
	private static View firstPage(FragmentActivity shop) {
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			if (f instanceof GoodsListFragment) {
				return f.getView();
			}
		}
		// Fails the test when the shop has not attached any goods page.
		throw new AssertionError("no goods page");
	}

	/** The goods tiles of a category page, left column and right column taking turns. */
	private static List<View> tiles(View page) {
		ViewGroup left = page.findViewById(R.id.container_01);
		ViewGroup right = page.findViewById(R.id.container_02);
		List<View> tiles = new ArrayList<View>();
		for (int i = 0; i < left.getChildCount() + right.getChildCount(); i++) {
			// Tile i is child i/2 of the left column for even i and of the right column for odd i,
			// so tiles 0, 1, 2, 3 are left0, right0, left1, right1.
			tiles.add((i % 2 == 0 ? left : right).getChildAt(i / 2));
		}
		return tiles;
	}
}
