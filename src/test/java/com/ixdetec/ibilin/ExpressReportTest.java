/*
 * Robolectric tests that drive the property-center parcel and repair-report screens against a
 * local BackendServer, checking both what the screens show and what the server stores. setUp
 * starts a backend, clears Constant.pathList and signs in resident u1, and tearDown stops the
 * server; failedPullUp replaces the server mid-test, so the field is reassigned. Helpers reach
 * screens through the same taps a user makes, then wait on conditions such as row counts,
 * visibility or text, because the screens load asynchronously. In pull-to-refresh lists the
 * adapter counts two extra entries, so the first data row is at position 1; in plain lists it is
 * at position 0.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdetec.ibilin.app.constant.Constant;
import com.ixdetec.ibilin.app.propertyCenter.PropertyCenterActivity;
import com.ixdetec.ibilin.app.propertyCenter.express.AppointmentExpressActivity;
import com.ixdetec.ibilin.app.propertyCenter.express.ExpressActivity;
import com.ixdetec.ibilin.app.propertyCenter.express.ExpressAgreeActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.CallDetailsActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.CallPropertyActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.ChoiceCategoryActivity;
import com.ixdetec.ibilin.app.selector.MultiImageSelectorActivity;
import com.mivilia.library.utils.FileUtil;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ExpressReportTest {

	/**
	 * The serviceCategory value expected on a report filed from the hub's repair tile; the report
	 * test compares it as is.
	 */
	private static final String REPAIR = "C733AA3D-32FA-4F5B-B299-061044661DC0";

	/**
	 * Reassigned by failedPullUp, so code must read this field each time rather than keep its own
	 * copy.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Jobs.backend();
		// Static list that outlives a single test; clearing it keeps entries left by one test out
		// of the next.
		Constant.pathList.clear();
		// Every test runs as resident u1 with this phone number: the appointment form prefills it,
		// and stored records are looked up by ownerSid u1.
		Jobs.signIn(server, "u1", "13800000001");
	}

	@After
	public void tearDown() {
		// Stops whichever server is current, including one started by failedPullUp.
		server.stop();
	}

	@Test
	public void expressAgreementIsShownUntilAgreed() {
		Activity hub = Jobs.start(PropertyCenterActivity.class);
		Jobs.tap(hub, R.id.layout_express);
		Activity agree = Jobs.follow();
		assertTrue(agree instanceof ExpressAgreeActivity);

		Jobs.tap(agree, R.id.btn_agree);
		assertTrue(Jobs.follow() instanceof ExpressActivity);
		// The agreement screen must finish itself, so going back from the parcel list does not
		// return to it.
		assertTrue(agree.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(agree).getBoolean("express_agree", false));

		// The second tap from the hub skips the agreement and goes straight to the list, because
		// the stored express_agree flag is now true.
		Jobs.tap(hub, R.id.layout_express);
		assertTrue(Jobs.follow() instanceof ExpressActivity);
	}

	@Test
	public void parcelListShowsStatusCompanyAndDateAndPagesOn() throws Exception {
		Activity list = Jobs.start(ExpressActivity.class);
		// The first page holds ten parcels; row 1 is the newest, and rows 2 and 3 show the other
		// two statuses.
		awaitRows(list, R.id.lv_PullToRefreshListView, 10);
		assertEquals("1-2-301 的包裹(顺丰速运)", rowText(list, 1, R.id.title));
		assertEquals("物业已帮您代收，请领取", rowText(list, 1, R.id.status));
		assertEquals("2026.12.10", rowText(list, 1, R.id.date));
		assertEquals("快递还在路上未到达小区", rowText(list, 2, R.id.status));
		assertEquals("这个快递已被领取", rowText(list, 3, R.id.status));

		// The failed pull-up must leave the ten rows in place; the next pull, with the server
		// back, appends the second page.
		failedPullUp(list);
		Jobs.pull(list, R.id.lv_PullToRefreshListView, false);
		// Ten rows from page one plus one from page two gives 11.
		awaitRows(list, R.id.lv_PullToRefreshListView, 11);

		// Adapter position 2 is the second data row, parcel p2; tapping it opens the record screen
		// with that sid.
		Jobs.item(list, R.id.lv_PullToRefreshListView, 2);
		Intent record = Jobs.nextStarted();
		assertEquals(AppointmentExpressActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("p2", record.getStringExtra("expressSid"));

		Jobs.tap(list, R.id.btn_appointment);
		Intent form = Jobs.nextStarted();
		assertEquals(AppointmentExpressActivity.class.getName(), form.getComponent().getClassName());
		// The appointment button reaches the same activity as a row tap, but with no expressSid
		// extra.
		assertNull(form.getStringExtra("expressSid"));
	}

	@Test
	public void appointmentAddsAParcelThatTheListShows() {
		Activity form = openAppointmentForm();
		// Prefilled from the phone that setUp signed in with.
		assertEquals("13800000001", Jobs.text(form, R.id.mobile));

		Jobs.tap(form, R.id.company);
		final Dialog companies = ShadowDialog.getLatestDialog();
		final ListView choices = (ListView) companies.findViewById(R.id.list);
		// The company dialog fills its list asynchronously, so the test waits for all four entries
		// before clicking.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return choices.getAdapter() != null && choices.getAdapter().getCount() == 4;
			}
		});
		// Position 1 picks the second company; idling lets the click handler update the form and
		// dismiss the dialog.
		choices.performItemClick(null, 1, 1);
		Jobs.idle();
		assertEquals("圆通速递", Jobs.text(form, R.id.company));
		assertTrue(!companies.isShowing());

		Jobs.type(form, R.id.express_no, "YT9998887776");
		Jobs.type(form, R.id.note, "放门卫室");
		Jobs.tap(form, R.id.submit);
		Activity list = Jobs.follow();
		assertTrue(list instanceof ExpressActivity);
		assertTrue(form.isFinishing());

		JSONObject parcel = server.listWhere("parcels", "ownerSid", "u1").getJSONObject(0);
		assertEquals("u1", parcel.getString("ownerSid"));
		assertEquals("圆通速递", parcel.getString("expressCompany"));
		assertEquals("YT9998887776", parcel.getString("expressNo"));
		assertEquals("13800000001", parcel.getString("expressPhone"));
		assertEquals("放门卫室", parcel.getString("expressRemark"));
		// A new appointment is stored with status 1, which the list renders with the same text as
		// the waiting row in the list test.
		assertEquals(1, parcel.getIntValue("expressStatus"));

		// The new parcel heads the list, and the count stays at ten because the first page is
		// full.
		awaitRows(list, R.id.lv_PullToRefreshListView, 10);
		assertEquals("1-2-301 的包裹(圆通速递)", rowText(list, 1, R.id.title));
		assertEquals("快递还在路上未到达小区", rowText(list, 1, R.id.status));
	}

	@Test
	public void appointmentWithAShortPhoneIsRefused() {
		Activity form = openAppointmentForm();
		int before = server.listWhere("parcels", "ownerSid", "u1").size();

		// A seven-digit number is refused, so no request is sent and no screen opens; settle gives
		// any stray request time to land before the count is compared.
		Jobs.type(form, R.id.mobile, "1380000");
		Jobs.tap(form, R.id.submit);
		Jobs.settle(300);

		assertEquals("糟糕！请检查您的手机号码输入是否正确", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.listWhere("parcels", "ownerSid", "u1").size());
		assertNull(Jobs.nextStarted());
	}

	@Test
	public void waitingParcelCanBeCancelledAfterItsConfirmDialog() {
		final Activity record = openRecord("p2");
		// Parcel p2 is still waiting: only the cancel action is shown, with a single timeline
		// step.
		Jobs.await(visible(record, R.id.tv_cancel));
		assertEquals(View.GONE, record.findViewById(R.id.confirm).getVisibility());
		assertEquals(View.GONE, record.findViewById(R.id.submit).getVisibility());
		assertEquals("圆通速递", Jobs.text(record, R.id.company));
		assertEquals(1, ((ViewGroup) record.findViewById(R.id.viewGroup)).getChildCount());

		Jobs.tap(record, R.id.tv_cancel);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要撤销此次预约吗?", ((TextView) ask.findViewById(R.id.tip)).getText().toString());
		// In this confirm dialog btn_cancel backs out and btn_add confirms; the parcel survives
		// the first and is deleted by the second.
		ask.findViewById(R.id.btn_cancel).performClick();
		Jobs.settle(300);
		assertNotNull(server.find("parcels", "expressSid", "p2"));

		Jobs.tap(record, R.id.tv_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		assertTrue(Jobs.follow() instanceof ExpressActivity);
		assertNull(server.find("parcels", "expressSid", "p2"));
	}

	@Test
	public void arrivedParcelIsConfirmedPickedUpAndThenOffersNothing() {
		Activity record = openRecord("p1");
		// Parcel p1 has arrived: confirm is shown, and cancel is INVISIBLE rather than GONE.
		Jobs.await(visible(record, R.id.confirm));
		assertEquals("确认领取", Jobs.text(record, R.id.confirm));
		assertEquals(View.INVISIBLE, record.findViewById(R.id.tv_cancel).getVisibility());
		assertEquals("( 单号：SF1001234567)", Jobs.text(record, R.id.order_no));
		ViewGroup timeline = (ViewGroup) record.findViewById(R.id.viewGroup);
		assertEquals(3, timeline.getChildCount());
		// The timeline lists the newest step first, so child 0 carries the latest status text.
		assertEquals("物业已代收，请到物业服务中心领取", ((TextView) timeline.getChildAt(0).findViewById(R.id.address)).getText().toString());

		Jobs.tap(record, R.id.confirm);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定您的包裹已经领取?", ((TextView) ask.findViewById(R.id.tip)).getText().toString());
		ask.findViewById(R.id.btn_add).performClick();
		assertTrue(Jobs.follow() instanceof ExpressActivity);
		assertTrue(record.isFinishing());
		JSONObject parcel = server.find("parcels", "expressSid", "p1");
		// Confirming moves the parcel to status 3 and puts a new entry at the front of its flow.
		assertEquals(3, parcel.getIntValue("expressStatus"));
		assertEquals("业主已领取", parcel.getJSONArray("flow").getJSONObject(0).getString("desc"));

		// Reopened, the record shows four steps, the earlier three plus the pickup, and offers
		// neither action.
		final Activity done = openRecord("p1");
		final ViewGroup steps = (ViewGroup) done.findViewById(R.id.viewGroup);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return steps.getChildCount() == 4;
			}
		});
		assertEquals(View.INVISIBLE, done.findViewById(R.id.tv_cancel).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.confirm).getVisibility());
	}

	@Test
	public void reportWithACameraAndAnAlbumPhotoIsFiledAndListed() throws Exception {
		// Granting storage and camera permissions lets the form offer both the camera and the
		// album.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/door.jpg");
		write(album, "album photo");
		Jobs.pictures(album.getPath());

		Activity form = pickCategory(openReport(), 1);
		assertEquals("门窗维修", Jobs.text(form, R.id.category_name));
		Jobs.type(form, R.id.et_contents, "阳台门关不上");

		// a photo from the camera
		Jobs.tap(form, R.id.iv_add_image);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent camera = Jobs.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent carries an output Uri; the test writes bytes to that path as a camera
		// would, then returns RESULT_OK with null data, since the photo already sits at the
		// EXTRA_OUTPUT path.
		write(new File(FileUtil.getPath(RuntimeEnvironment.getApplication(), (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), "camera photo");
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		Jobs.idle();

		// and one from the album, which keeps the camera photo
		Jobs.tap(form, R.id.iv_add_image);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		Intent pick = Jobs.nextStarted();
		Activity selector = Jobs.start(pick);
		assertTrue(selector instanceof MultiImageSelectorActivity);
		// The selector opens at 1 of 4 because the camera photo already counts as chosen.
		assertEquals("完成(1/4)", Jobs.text(selector, R.id.btn_commit));
		// the album lists the camera photo first (already chosen), then the album photo
		Jobs.item(selector, R.id.grid, 1);
		// Picking grid position 1, the album photo, raises the count to 2 of 4.
		assertEquals("完成(2/4)", Jobs.text(selector, R.id.btn_commit));
		Jobs.tap(selector, R.id.btn_commit);
		shadowOf(form).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		Jobs.idle();
		// With two photos chosen the image strip holds four children.
		assertEquals(4, ((ViewGroup) form.findViewById(R.id.ll_image)).getChildCount());

		// the server refuses the first submit (it does not know the resident): its loading dialogs close,
		// and the second submit files the report with the photos once
		JSONObject me = server.find("users", "sid", "u1");
		// Removing u1 from the users table makes the server refuse the first submit.
		server.db().getJSONArray("users").remove(me);
		// The dialogs already shown are counted first, so the wait looks only at the two this
		// submit opens and requires both to be dismissed.
		final int before = ShadowDialog.getShownDialogs().size();
		Jobs.tap(form, R.id.btn_submit);
		Jobs.await(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			return shown.size() == before + 2 && !shown.get(before).isShowing() && !shown.get(before + 1).isShowing();
		});
		// With u1 restored, the second submit goes through and returns to the report screen.
		server.db().getJSONArray("users").add(me);
		Jobs.tap(form, R.id.btn_submit);
		Intent back = Jobs.awaitStarted();
		assertEquals(CallPropertyActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("0", back.getStringExtra("value"));

		JSONObject report = server.listWhere("services", "ownerSid", "u1").getJSONObject(0);
		assertEquals("阳台门关不上", report.getString("serviceDesc"));
		assertEquals("t22", report.getString("typeSid"));
		assertEquals(REPAIR, report.getString("serviceCategory"));
		// Stored images are keys joined by semicolons; exactly two keys, each found among the
		// uploads, show both photos were attached once despite the retry.
		String[] keys = report.getString("serviceImages").split(";");
		assertEquals(2, keys.length);
		for (String key : keys) {
			assertNotNull(server.upload(key));
		}

		Activity reports = Jobs.start(back);
		// The report list shows three rows, with the new report first and marked as pending.
		awaitRows(reports, R.id.lv_PullToRefreshListView, 3);
		assertEquals("阳台门关不上", rowText(reports, 1, R.id.type_desc));
		assertEquals("待处理", rowText(reports, 1, R.id.tv_progress));
	}

	@Test
	public void reportWithoutDescriptionOrCategoryGetsTheCodesMessages() {
		Activity form = openReport();
		int before = server.listWhere("services", "ownerSid", "u1").size();

		Jobs.tap(form, R.id.btn_submit);
		// An empty description is checked before the category, so it produces the first message.
		assertEquals("您的提报描述为空，请输入描述已便于您的提报被准确处理", ShadowToast.getTextOfLatestToast());

		Jobs.type(form, R.id.et_contents, "楼道灯不亮");
		Jobs.tap(form, R.id.btn_submit);
		assertEquals("您的提报分类未选择，请选择分类以便于您的提报被高效处理", ShadowToast.getTextOfLatestToast());
		// After both refusals the service count must not change, even with time left for a stray
		// request.
		Jobs.settle(300);
		assertEquals(before, server.listWhere("services", "ownerSid", "u1").size());
	}

	@Test
	public void branchCategoryOpensItsChildrenAndALeafReturnsToTheReport() {
		// Gives the first child of the first top-level type its own childList, turning that child
		// into a branch.
		server.db().getJSONArray("serviceTypes").getJSONObject(0).getJSONArray("childList").getJSONObject(0)
				.put("childList", JSON.parseArray("[{\"typeSid\":\"t2111\",\"typeName\":\"厨房水管\"}]"));
		Activity form = openReport();
		Jobs.type(form, R.id.et_contents, "插座没电");
		Jobs.tap(form, R.id.layout_choice);
		Activity top = Jobs.follow();
		assertEquals("选择报修分类", Jobs.text(top, R.id.title));
		awaitRows(top, R.id.list, 2);
		assertEquals("水电维修", rowText(top, 0, R.id.tv_category));

		Jobs.item(top, R.id.list, 0);
		// Built through a controller rather than Jobs.start, so the same activity can be recreated
		// later.
		ActivityController<ChoiceCategoryActivity> level = Robolectric.buildActivity(ChoiceCategoryActivity.class, Jobs.awaitStarted()).setup();
		Activity child = level.get();
		assertEquals("选择水电维修分类", Jobs.text(child, R.id.title));
		assertEquals("电路故障", rowText(child, 1, R.id.type_name));

		// 水管漏水 opens its own level; this one, recreated (the phone turned), still lists its own
		Jobs.item(child, R.id.list, 0);
		assertEquals("水管漏水", Jobs.nextStarted().getStringExtra("parentName"));
		// Recreation stands in for a rotation; row 1 must still be that level's own leaf, not the
		// branch's children.
		child = level.recreate().get();
		assertEquals("电路故障", rowText(child, 1, R.id.type_name));

		Jobs.item(child, R.id.list, 1);
		Activity back = Jobs.follow();
		assertTrue(back instanceof CallPropertyActivity);
		// The chosen path is shown as parent and leaf joined by a slash, and the description typed
		// earlier survives the round trip.
		assertEquals("水电维修/电路故障", Jobs.text(back, R.id.category_name));
		assertEquals("插座没电", Jobs.text(back, R.id.et_contents));
	}

	@Test
	public void myReportsListTheResidentsReportsOfTheCategoryAndOpenTheirDetail() throws Exception {
		Activity host = openReport();
		Jobs.tap(host, R.id.tab_my_call);
		// The tab lists this resident's two reports, the first in progress and the second done.
		awaitRows(host, R.id.lv_PullToRefreshListView, 2);
		assertEquals("门窗维修", rowText(host, 1, R.id.tv_type_name));
		assertEquals("处理中", rowText(host, 1, R.id.tv_progress));
		assertEquals("已完成", rowText(host, 2, R.id.tv_progress));

		// a failed pull-up ends its spinner; with nine more reports the next one loads the second page
		failedPullUp(host);
		for (int i = 0; i < 9; i++) {
			// Each copy is serialized and parsed again, so the nine additions are separate objects
			// rather than one instance added nine times.
			server.db().getJSONArray("services").add(JSON.parseObject(server.find("services", "serviceSid", "s1").toJSONString()));
		}
		Jobs.pull(host, R.id.lv_PullToRefreshListView, false);
		awaitRows(host, R.id.lv_PullToRefreshListView, 3);

		Jobs.item(host, R.id.lv_PullToRefreshListView, 1);
		Activity detail = Jobs.follow();
		assertTrue(detail instanceof CallDetailsActivity);
		Jobs.await(hasText(detail, R.id.tv_status));
		assertEquals("处理中", Jobs.text(detail, R.id.tv_status));
		assertEquals("维修报修", Jobs.text(detail, R.id.tv_category));
		assertEquals("卧室窗户关不严，漏风", Jobs.text(detail, R.id.tv_desc));
	}

	@Test
	public void reportDetailOpenedByAPushShowsItsCategoryFromTheBackend() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), CallDetailsActivity.class);
		// A push delivers the service sid in the mode extra, so the detail opens with no list tap
		// and must load its category from the backend.
		push.putExtra("mode", "s1");
		Activity detail = Jobs.start(push);
		Jobs.await(hasText(detail, R.id.tv_status));
		assertEquals("维修报修", Jobs.text(detail, R.id.tv_category));
		// Report s1 has images, so the image view is shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.image).getVisibility());
	}

	/** A pull-up while the server is down: it fails with the network toast, and the server is back. */
	private void failedPullUp(Activity a) throws Exception {
		server.stop();
		Jobs.pull(a, R.id.lv_PullToRefreshListView, false);
		Jobs.awaitToast("网络异常,请检查网络");
		// A fresh backend is started and stored in the field, so later steps and tearDown use it.
		server = Jobs.backend();
	}

	private static Activity openAppointmentForm() {
		Activity list = Jobs.start(ExpressActivity.class);
		Jobs.tap(list, R.id.btn_appointment);
		return Jobs.follow();
	}

	private static Activity openRecord(String sid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentExpressActivity.class);
		intent.putExtra("expressSid", sid);
		return Jobs.start(intent);
	}

	/** The repair report screen, as the hub's repair tile opens it. */
	private static Activity openReport() {
		Activity hub = Jobs.start(PropertyCenterActivity.class);
		Jobs.tap(hub, R.id.layout_repairs);
		Activity form = Jobs.follow();
		assertTrue(form instanceof CallPropertyActivity);
		return form;
	}

	private static Activity pickCategory(Activity form, int row) {
		Jobs.tap(form, R.id.layout_choice);
		Activity choice = Jobs.follow();
		awaitRows(choice, R.id.list, 2);
		Jobs.item(choice, R.id.list, row);
		return Jobs.follow();
	}

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A pull-to-refresh view wraps its ListView, so it is unwrapped; any other id is taken as
		// a plain ListView.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Waits until the list holds rows data rows (beside the pull-to-refresh header and footer). */
	private static void awaitRows(final Activity a, final int id, final int rows) {
		final int header = a.findViewById(id) instanceof PullToRefreshListView ? 2 : 0;
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = list(a, id);
				// The adapter stays null until the first load, so a null check comes before the
				// count.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + header;
			}
		});
	}

	private static String rowText(Activity a, int position, int id) {
		ListView list = list(a, listId(a));
		// getView with no convertView inflates a fresh row, so the text can be read whether or not
		// the row is on screen; positions include the header offset.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int listId(Activity a) {
		// Category screens use R.id.list and the others use the pull-to-refresh list, so rowText
		// finds the right list without being told its id.
		return a.findViewById(R.id.list) != null ? R.id.list : R.id.lv_PullToRefreshListView;
	}

	private static Callable<Boolean> visible(final Activity a, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only VISIBLE counts; INVISIBLE and GONE both keep waiting.
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	private static Callable<Boolean> hasText(final Activity a, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for any non-empty text, which the detail screens show only after their
				// data has loaded.
				return Jobs.text(a, id).length() > 0;
			}
		};
	}

	private static void write(File file, String text) throws IOException {
		// Creates the parent folders first, since the DCIM path does not exist on fresh external
		// storage.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
	}
}
