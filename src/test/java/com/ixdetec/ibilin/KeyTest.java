/*
 * Robolectric tests that act as a resident on the door-key hub, the one-key door screen, the
 * entrance-card screen and the visitor-pass form, all through Jobs. They check the screens
 * started, views and toasts shown, preferences kept and rows the backend stored. setUp gives each
 * test a backend on the app's api_endpoint port and a prepared phone, and tearDown stops that
 * backend. The private helpers at the end set the resident's verification tag, seed cached keys,
 * switch connectivity off and on, and poll the main looper until a backend write, preference or
 * view appears.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.goldenKey.GoldenKeyActivity;
import com.ixdetec.ibilin.app.goldenKey.door.BluetoothLeService;
import com.ixdetec.ibilin.app.goldenKey.door.MyEntranceCardActivity;
import com.ixdetec.ibilin.app.goldenKey.door.OneKeyOpenDoorActivity;
import com.ixdetec.ibilin.app.goldenKey.guest.GuestActivity;
import com.ixdetec.ibilin.app.goldenKey.guest.GuestCardActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.wheelview.WheelView;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class KeyTest {

	/**
	 * MAC addresses used as keyUid in cacheKeys: ENTRANCE for key k1 (keyTag 1) and EXIT for key
	 * k9 (keyTag 2); Jobs.advertise makes them appear to the app's LE scans.
	 */
	private static final String ENTRANCE = "D0:5F:B8:00:00:01";
	private static final String EXIT = "D0:5F:B8:00:00:09";

	/**
	 * A new server per test; tearDown must stop it so the next test can start one on the same
	 * port.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// The backend must exist before any signIn, because signIn reads the first apartment from
		// server.db().
		server = Jobs.backend();
		Jobs.phone();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void hubSendsAVerifiedResidentToPassesAndCards() {
		Jobs.signIn(server, "u1", "13800000001");
		// Tag "2" lets the hub through; the next test shows that with tag "0" the hub shows a
		// verify dialog instead.
		verified("2");
		Activity hub = Jobs.start(GoldenKeyActivity.class);

		Jobs.tap(hub, R.id.layout_pass);
		// The hub object stays live after follow(), so the same instance can be tapped again for
		// the second screen.
		assertTrue(Jobs.follow() instanceof GuestActivity);
		Jobs.tap(hub, R.id.layout_card);
		assertTrue(Jobs.follow() instanceof MyEntranceCardActivity);
	}

	@Test
	public void hubAsksToSignInVerifyAndTurnBluetoothOn() {
		Activity hub = Jobs.start(GoldenKeyActivity.class);
		Jobs.tap(hub, R.id.layout_pass);
		// Nobody is signed in yet, so the tap must lead to the sign-in screen; nextStarted only
		// reads the intent and does not start it.
		assertEquals(LoginUserActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());

		Jobs.signIn(server, "u2", "13800000002");
		verified("0");
		Jobs.tap(hub, R.id.layout_key_open);
		Dialog verify = ShadowDialog.getLatestDialog();
		assertTrue(verify.isShowing());
		verify.findViewById(R.id.btn_add).performClick();
		assertEquals(PersonalCenterActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());

		verified("2");
		// Verified now, so only Bluetooth being off is left, and the hub must ask the system to
		// enable it.
		shadowOf(Jobs.bluetooth()).setEnabled(false);
		Jobs.tap(hub, R.id.layout_key_open);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, Jobs.nextStarted().getAction());
	}

	@Test
	public void tapOpensTheEntranceDoorAndRecordsIt() {
		Jobs.signIn(server, "u1", "13800000001");
		verified("2");
		// the phone has no fix yet when the home screen asks; the GPS, running for whoever asks, finds one a moment later
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Clearing the last known location forces MainActivity to register a listener, which the
		// loop below then feeds.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Activity home = Jobs.start(MainActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2813);
		for (LocationListener asking : shadowOf(lm).getLocationUpdateListeners()) {
			asking.onLocationChanged(fix);
		}
		// Waits until the home screen has cached the door keys, so the door screen has keys when
		// it opens.
		awaitPref(MainApp.KeyValue.KEY_DOOR_KEY);
		Jobs.tap(home, R.id.rl_unit_door);
		Activity hub = Jobs.follow();
		Jobs.tap(hub, R.id.layout_key_open);
		Activity door = Jobs.follow();
		assertTrue(door instanceof OneKeyOpenDoorActivity);

		BluetoothDevice entrance = Jobs.advertise(ENTRANCE);
		// The expected text is the password the app writes to the door, the same value cacheKeys
		// gives k1.
		assertEquals("5f3a9c", Jobs.acceptAndRead(entrance));
		assertEquals(View.VISIBLE, door.findViewById(R.id.layout_open).getVisibility());
		// The success vibration: 100 ms on, 10 off, 100 on, 1000 off.
		assertArrayEquals(new long[]{100, 10, 100, 1000}, shadowOf(vibrator()).getPattern());

		// Waits for exactly one server row and an empty preference queue, so the record was sent
		// and not just kept.
		awaitRecords(1);
		JSONObject record = server.listWhere("openRecords", "ownerSid", "u1").getJSONObject(0);
		assertEquals("k1", record.getString("keySid"));
		assertEquals("u1", record.getString("ownerSid"));
		assertEquals(0, record.getIntValue("keySuccess"));
		assertEquals(30.2813, record.getDoubleValue("lat"), 1e-6);
		// After sending, the queue holds an empty JSON array "[]", not an empty string.
		assertEquals("[]", prefs().getString(MainApp.KeyValue.KEY_RECORD_OPEN_DOOR, ""));

		// Moves the looper clock 5.5 s; the door screen must have finished by then.
		Jobs.later(5500);
		assertTrue(door.isFinishing());
	}

	@Test
	public void longPressOpensOnlyTheExitDoorAndKeepsTheRecordUntilOnline() {
		Jobs.signIn(server, "u1", "13800000001");
		verified("2");
		cacheKeys();
		// Offline from the start, so the hub and door screen can use only the cached keys, and any
		// record must stay in the preferences.
		network(false);
		Activity hub = Jobs.start(GoldenKeyActivity.class);
		longPress(hub.findViewById(R.id.layout_key_open));
		Activity door = Jobs.follow();
		assertEquals(1, door.getIntent().getIntExtra("type", -1));
		// Null here means the long press started one screen only and no click fired as well.
		assertNull(Jobs.nextStarted());

		// the entrance door is nearer, but a long press opens only exit doors
		BluetoothDevice entrance = Jobs.advertise(ENTRANCE);
		BluetoothDevice exit = Jobs.advertise(EXIT);
		// No GATT for the entrance means the app never connected to it, although it was advertised
		// first.
		assertTrue(shadowOf(entrance).getBluetoothGatts().isEmpty());
		assertEquals("a1b2c3", Jobs.acceptAndRead(exit));
		assertEquals("小提示：进门请点击“一键开门”", Jobs.text(door, R.id.tip));
		assertEquals(View.VISIBLE, door.findViewById(R.id.layout_open).getVisibility());
		// Offline, so the one record (for k9) stays in the preferences.
		assertEquals(1, records().size());
		assertEquals("k9", records().getJSONObject(0).getString("keySid"));

		// online again, "the door didn't open" sends the kept record with the new one
		network(true);
		Jobs.tap(door, R.id.layout_no_opened);
		assertEquals(View.VISIBLE, door.findViewById(R.id.door_error).getVisibility());
		awaitRecords(2);
		// The kept record arrives first with keySuccess 0; the report from "didn't open" arrives
		// second with keySuccess 2.
		assertEquals(0, server.listWhere("openRecords", "ownerSid", "u1").getJSONObject(0).getIntValue("keySuccess"));
		assertEquals(2, server.listWhere("openRecords", "ownerSid", "u1").getJSONObject(1).getIntValue("keySuccess"));
		assertEquals(0, records().size());
	}

	@Test
	public void tapLeavesAnExitOnlyDoorAndSaysNoKeyWasFound() {
		Jobs.signIn(server, "u1", "13800000001");
		verified("2");
		cacheKeys();
		network(false);
		Activity hub = Jobs.start(GoldenKeyActivity.class);
		Jobs.tap(hub, R.id.layout_key_open);
		Activity door = Jobs.follow();

		BluetoothDevice exit = Jobs.advertise(EXIT);
		// A plain tap looks for entrance doors only, so the exit-only door gets no connection.
		assertTrue(shadowOf(exit).getBluetoothGatts().isEmpty());
		// After 4 s with no matching door the screen shows no_found and vibrates.
		Jobs.later(4000);
		assertEquals(View.VISIBLE, door.findViewById(R.id.no_found).getVisibility());
		assertNotNull(shadowOf(vibrator()).getPattern());
		Jobs.tap(door, R.id.layout);
		Jobs.later(500);
		assertTrue(door.isFinishing());
	}

	@Test
	public void withNoDoorInRangeItSaysSoAndBackClosesItBeforeTheServiceIsBound() {
		Jobs.signIn(server, "u1", "13800000001");
		verified("2");
		cacheKeys();
		// bindService for the door service now fails, so the screen never gets the service.
		shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), BluetoothLeService.class));
		Activity hub = Jobs.start(GoldenKeyActivity.class);
		Jobs.tap(hub, R.id.layout_key_open);
		Activity door = Jobs.follow();

		Jobs.later(4000);
		assertEquals(View.VISIBLE, door.findViewById(R.id.no_found).getVisibility());
		// A hardware back press is a down and an up event; both are sent so the screen sees a full
		// press.
		door.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		door.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Jobs.later(500);
		assertTrue(door.isFinishing());
	}

	@Test
	public void aNoKeyAnswerWithoutDataSendsTheResidentOfflineToRequestAKey() {
		Jobs.signIn(server, "u1", "13800000001");
		verified("2");
		// what the app kept of a "no key" (2) answer that came without data
		prefs().edit().putString(MainApp.KeyValue.KEY_DOOR_KEY, "null").commit();
		network(false);
		Activity hub = Jobs.start(GoldenKeyActivity.class);
		Jobs.tap(hub, R.id.layout_key_open);
		Activity cards = Jobs.follow();
		assertTrue(cards instanceof MyEntranceCardActivity);
		assertEquals(View.VISIBLE, cards.findViewById(R.id.layout_apply_key).getVisibility());
	}

	@Test
	public void cardsScreenListsTheKeysAndTheirDoors() {
		Jobs.signIn(server, "u1", "13800000001");
		Activity cards = Jobs.start(MyEntranceCardActivity.class);
		// Waits for two data rows; awaitRows leaves out the header and footer views the list adds.
		ListView list = awaitRows(cards, 2);

		assertEquals(View.VISIBLE, cards.findViewById(R.id.iv_door).getVisibility());
		assertTrue(Jobs.texts(cards).contains("1号楼单元门"));
		assertTrue(Jobs.texts(cards).contains("小区南门"));
		assertTrue(Jobs.texts(cards).contains("进门"));
		assertEquals(View.GONE, cards.findViewById(R.id.layout_apply_key).getVisibility());
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void cardsScreenShowsTheCachedKeysOffline() {
		Jobs.signIn(server, "u1", "13800000001");
		// The first screen fetches and caches the keys; awaitPref waits for that before going
		// offline.
		Jobs.start(MyEntranceCardActivity.class);
		awaitPref(MainApp.KeyValue.KEY_DOOR_KEY);
		network(false);

		// A second screen, started offline, can only show the key names from the cache.
		Activity cards = Jobs.start(MyEntranceCardActivity.class);
		assertTrue(Jobs.texts(cards).contains("小区南门"));
	}

	@Test
	public void firstKeyRequestLeavesTheResidentWaiting() {
		Jobs.signIn(server, "u2", "13800000002");
		final Activity cards = Jobs.start(MyEntranceCardActivity.class);
		// u2 is shown the apply layout, so the backend gives u2 no key.
		awaitVisible(cards, R.id.layout_apply_key);

		Jobs.tap(cards, R.id.btn_apply);
		awaitVisible(cards, R.id.layout_waiting_key);
		assertEquals("申请成功，等待物业分配！", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.find("keyRequests", "ownerSid", "u2"));

		// the backend now answers "waiting" (1)
		Activity again = Jobs.start(MyEntranceCardActivity.class);
		awaitVisible(again, R.id.layout_waiting_key);
		assertEquals(View.GONE, again.findViewById(R.id.layout_apply_key).getVisibility());
	}

	@Test
	public void anotherKeyIsRequestedWithARemark() {
		Jobs.signIn(server, "u1", "13800000001");
		Activity cards = Jobs.start(MyEntranceCardActivity.class);
		awaitVisible(cards, R.id.iv_door);

		Jobs.tap(cards, R.id.iv_door);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.et_content)).setText("地下车库门");
		dialog.findViewById(R.id.btn_apply_new_key).performClick();
		// The dialog closes once the backend has answered, so this wait orders the toast and
		// server checks after it.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		assertEquals("申请成功，等待物业分配！", ShadowToast.getTextOfLatestToast());
		JSONObject request = server.find("keyRequests", "ownerSid", "u1");
		assertEquals("地下车库门", request.getString("remark"));
		// apt1 is the apartment signIn took as the first in the backend's data.
		assertEquals("apt1", request.getString("apartmentSid"));
	}

	@Test
	public void visitorPassIsMadeAndShownWithItsQrCode() {
		Activity card = makePass();
		// Confirming the picker without a drag chooses today, so makePass's pass ends today.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance(Locale.CHINA).getTime());

		assertTrue(card instanceof GuestCardActivity);
		// btn_female adds the lady's title to the name; the plate typed in lower case as "浙a12345"
		// is shown and stored upper case.
		assertEquals("尊敬的  陈晓女士", Jobs.text(card, R.id.guest_name));
		assertEquals("车牌：浙A12345", Jobs.text(card, R.id.car_no));
		assertEquals("ID 880001", Jobs.text(card, R.id.guest_id));
		assertEquals("阳光花园", Jobs.text(card, R.id.apartment_name));
		assertEquals("到访时间：" + today, Jobs.text(card, R.id.arriving_time));

		JSONObject stored = server.find("visitorCards", "ownerSid", "u1");
		assertEquals("apt1", stored.getString("apartmentSid"));
		assertEquals("u1", stored.getString("ownerSid"));
		assertEquals("13800000001", stored.getString("ownerPhone"));
		assertEquals(today, stored.getString("endDate"));
	}

	@Test
	public void visitorFormChecksNamePlateAndDate() {
		Jobs.signIn(server, "u1", "13800000001");
		Activity form = Jobs.start(GuestActivity.class);

		// Checks run in order: name given, name of at least two characters once spaces are trimmed
		// (" 陈 " fails), plate format if driving, date chosen.
		Jobs.tap(form, R.id.btn_submit);
		assertEquals("请输入访客的姓名", ShadowToast.getTextOfLatestToast());
		Jobs.type(form, R.id.guest_name, " 陈 ");
		Jobs.tap(form, R.id.btn_submit);
		assertEquals("访客的姓名不能短于2个字哦", ShadowToast.getTextOfLatestToast());
		Jobs.type(form, R.id.guest_name, "陈晓");
		((SwitchButton) form.findViewById(R.id.switch_button)).setChecked(true);
		Jobs.type(form, R.id.edit_car_no, "浙1234567");
		Jobs.tap(form, R.id.btn_submit);
		assertEquals("请输入正确的访客车牌", ShadowToast.getTextOfLatestToast());
		Jobs.type(form, R.id.edit_car_no, "浙A12345");
		Jobs.tap(form, R.id.btn_submit);
		assertEquals("请选择到访时间", ShadowToast.getTextOfLatestToast());

		// Waits 300 ms of wall time so any stray request could land; none must.
		Jobs.settle(300);
		assertTrue(server.listWhere("visitorCards", "ownerSid", "u1").isEmpty());
	}

	@Test
	public void arrivalDateWheelsKeepToRealDaysFromToday() {
		Jobs.signIn(server, "u1", "13800000001");
		Activity form = Jobs.start(GuestActivity.class);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance(Locale.CHINA).getTime());

		// next year, a month earlier, then back to this year: no past date
		Dialog picker = picker(form);
		// Negative item counts move the finger up, so -1 on the year wheel goes to the next year.
		drag(picker, R.id.wheel_year, -1);
		drag(picker, R.id.wheel_month, 1);
		drag(picker, R.id.wheel_year, 1);
		picker.findViewById(R.id.btn_add).performClick();
		// The first argument is the message: the shown date, if the check fails.
		assertTrue(Jobs.text(form, R.id.arriving_time), Jobs.text(form, R.id.arriving_time).compareTo(today) >= 0);

		// next year taken; the picker opens again on this year, where a month earlier snaps back, and its last day is the month's
		picker = picker(form);
		drag(picker, R.id.wheel_year, -1);
		picker.findViewById(R.id.btn_add).performClick();
		picker = picker(form);
		drag(picker, R.id.wheel_month, 1);
		// Drags the day wheel one item further toward earlier items than its current index; for
		// index 14 that is 15 items. The day must then be the month's last day.
		drag(picker, R.id.wheel_day, ((WheelView) picker.findViewById(R.id.wheel_day)).getCurrentItem() + 1);
		picker.findViewById(R.id.btn_add).performClick();
		String date = Jobs.text(form, R.id.arriving_time);
		Calendar shown = Calendar.getInstance(Locale.CHINA);
		// Parses the yyyy-MM-dd text: year from chars 0–4, month from 5–7 less one because
		// Calendar months start at 0, day from char 8 on.
		shown.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, 1);
		assertTrue(date, date.compareTo(today) >= 0);
		// getActualMaximum gives that month's real length, 28 for a February outside a leap year.
		assertEquals(date, shown.getActualMaximum(Calendar.DAY_OF_MONTH), Integer.parseInt(date.substring(8)));
	}

	/** The resident taps the arrival time: the date picker. */
	private static Dialog picker(Activity form) {
		Jobs.tap(form, R.id.layout_arrive_time);
		return ShadowDialog.getLatestDialog();
	}

	/** The user drags a wheel slowly by whole items (down: to earlier items) and lets go. */
	private static void drag(Dialog picker, int id, int items) {
		View wheel = picker.findViewById(id);
		int y = wheel.getHeight() / 2;
		// Takes one item as a seventh of the wheel's height: a 700-pixel wheel dragged by -1 moves
		// the finger 100 pixels up.
		int by = items * wheel.getHeight() / 7;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Events two seconds apart keep the drag slow, so the wheel moves by the distance and not
		// by a fling.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 5, y + by, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 5, y + by, 0));
		Jobs.idle();
	}

	@Test
	public void passIsSavedAsAPictureAndSentBySms() {
		Activity card = makePass();
		File dir = new File(MainApp.DefaultValue.Load_File_PATH);
		// The folder may not exist before the first saved pass, so that case counts as zero files.
		int before = dir.exists() ? dir.list().length : 0;

		Jobs.tap(card, R.id.btn_send);
		assertEquals(before + 1, dir.list().length);
		Dialog share = ShadowDialog.getLatestDialog();
		// The "msg" choice in the share dialog must start SENDTO with the text in sms_body and
		// close the dialog.
		share.findViewById(R.id.msg).performClick();
		Jobs.idle();

		Intent sms = Jobs.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String text = sms.getStringExtra("sms_body");
		assertTrue(text, text.startsWith("尊敬的陈晓女士：欢迎您在"));
		assertTrue(text, text.contains("光临阳光花园，您的访客ID是880001"));
		assertFalse(share.isShowing());
	}

	/** The resident fills in the pass form (a lady, driving, arriving today) and sends it. */
	private Activity makePass() {
		Jobs.signIn(server, "u1", "13800000001");
		Activity form = Jobs.start(GuestActivity.class);
		Jobs.type(form, R.id.guest_name, "陈晓");
		Jobs.tap(form, R.id.btn_female);
		((SwitchButton) form.findViewById(R.id.switch_button)).setChecked(true);
		Jobs.type(form, R.id.edit_car_no, "浙a12345");
		Jobs.tap(form, R.id.layout_arrive_time);
		// Confirms the date picker without dragging, so the arrival date is today.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		Jobs.tap(form, R.id.btn_submit);
		return Jobs.follow();
	}

	/** The user holds a finger on the view past the long-press time, then lifts it. */
	private static void longPress(View v) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Moves the looper clock 100 ms past the long-press timeout, so the long-press callback
		// runs before ACTION_UP arrives.
		Jobs.later(ViewConfiguration.getLongPressTimeout() + 100);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		Jobs.idle();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static Vibrator vibrator() {
		return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** The resident's verification state, as the helpers keep it. */
	private static void verified(String tag) {
		// Reads the stored user, changes only the tag and writes it back, so signIn must run
		// first.
		com.mivilia.common.helper.UserInfoHelper helper = com.mivilia.common.helper.UserInfoHelper.getInstance(app());
		com.mivilia.ihome.module.owner.UserInfoTo user = helper.getUserInfoTo();
		user.setVerificationTag(tag);
		helper.updateUser(user);
	}

	/** Keys the app cached from an earlier answer: the entrance (in only) and an exit-only door. */
	private static void cacheKeys() {
		// k1 opens the entrance (keyTag 1) and k9 the exit only (keyTag 2); the keyPwd values are
		// what acceptAndRead reports as written.
		prefs().edit().putString(MainApp.KeyValue.KEY_DOOR_KEY, "[{\"keySid\":\"k1\",\"keyUid\":\"" + ENTRANCE
				+ "\",\"keyName\":\"1号楼单元门\",\"keyPwd\":\"5f3a9c\",\"keyTag\":1},{\"keySid\":\"k9\",\"keyUid\":\"" + EXIT
				+ "\",\"keyName\":\"1号楼出口\",\"keyPwd\":\"a1b2c3\",\"keyTag\":2}]").commit();
	}

	/**
	 * Holds the network info saved when going offline; network(true) without a prior
	 * network(false) sets no active network.
	 */
	private NetworkInfo online;

	private void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!up) {
			online = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(up ? online : null);
		shadowOf(cm).setDefaultNetworkActive(up);
	}

	/** Open-door records kept in the preferences until they are sent. */
	private static JSONArray records() {
		String kept = prefs().getString(MainApp.KeyValue.KEY_RECORD_OPEN_DOOR, "");
		// No stored value gives an empty array, as does a stored "[]".
		return TextUtils.isEmpty(kept) ? new JSONArray() : com.alibaba.fastjson.JSON.parseArray(kept);
	}

	private void awaitRecords(final int n) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both must hold: exactly n rows for u1 on the server and nothing left in the
				// preference queue.
				return server.listWhere("openRecords", "ownerSid", "u1").size() == n && records().isEmpty();
			}
		});
	}

	private static void awaitPref(final String key) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any non-empty value counts, the string "null" included.
				return !TextUtils.isEmpty(prefs().getString(key, ""));
			}
		});
	}

	private static void awaitVisible(final Activity a, final int id) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Throws if the view is missing, which fails the test instead of waiting out the
				// ten seconds.
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	private static ListView awaitRows(Activity a, final int n) {
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Subtracts the header and footer views, so only data rows count; n or more ends
				// the wait.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
			}
		});
		return list;
	}
}
