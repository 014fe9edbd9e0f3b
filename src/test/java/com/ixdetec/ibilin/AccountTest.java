/*
 * Robolectric tests of the sign-in, sign-up and password-reset screens, each run against a backend
 * started in setUp. Each test drives screens through the Jobs helpers and follows the activities
 * they start. It then checks both what the app keeps in its helpers and what the backend's tables
 * hold. Verification codes are read from the backend's verificationCodes table. The intents that
 * follow a code request are checked not to carry that code.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.login.HouseNoActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.login.RegisterLoginActivity;
import com.ixdetec.ibilin.app.login.RegisterOneActivity;
import com.ixdetec.ibilin.app.login.RegisterTwoActivity;
import com.ixdetec.ibilin.app.login.ResetLoginActivity;
import com.ixdetec.ibilin.app.login.ResetPasswordActivity;
import com.ixdetec.ibilin.app.position.ApartmentListActivity;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.mivilia.library.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The toast expected whenever the backend refuses a verification code.
	 */
	private static final String WRONG_CODE = "验证码似乎有问题，请检查您输入的验证码是否正确";

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Started before each test; tearDown stops it.
		server = Jobs.backend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void choosingACommunityListsTheBackendsNarrowsByTypingAndStoresThePick() {
		// Started with no community chosen, so the label shows its prompt.
		Activity login = Jobs.start(LoginUserActivity.class);
		assertEquals("请选择小区", Jobs.text(login, R.id.tv_apartment));
		Jobs.tap(login, R.id.tv_apartment);
		final Activity list = Jobs.follow();
		assertTrue(list instanceof ApartmentListActivity);
		final ListView rows = (ListView) list.findViewById(R.id.lv_apartment);
		// The list loads from the backend in the background, so the test waits for three rows
		// instead of checking at once.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 3;
			}
		});

		// Typing filters the adapter at once, so the count is checked without waiting: one row is
		// left.
		Jobs.type(list, R.id.et_search, "湖滨");
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("翠湖苑", ((ApartmentInfoTo) rows.getAdapter().getItem(0)).getApartmentName());
		Jobs.item(list, R.id.lv_apartment, 0);

		// Picking a row ends the list with RESULT_OK and stores the choice in ApartmentInfoHelper.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
		ApartmentInfoHelper helper = ApartmentInfoHelper.getInstance(list);
		assertEquals("apt2", helper.getSid());
		assertEquals("place2", helper.getApartmentInfoTo().getPlace().getUid());
		// A login screen started afresh reads the stored community name back.
		assertEquals("翠湖苑", Jobs.text(Jobs.start(LoginUserActivity.class), R.id.tv_apartment));
	}

	@Test
	public void loginKeepsTheResidentSendsTheDeviceAndOpensTheHomeScreen() {
		Activity login = loginScreenIn("apt1");
		Jobs.type(login, R.id.et_phone, "13800000001");
		Jobs.type(login, R.id.et_password, "123456");
		Jobs.tap(login, R.id.btn_login);

		assertStarted(MainActivity.class);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		UserInfoHelper user = UserInfoHelper.getInstance(login);
		assertTrue(user.isLogin());
		assertEquals("u1", user.getSid());
		assertEquals("张先生", user.getUserInfoTo().getFamilyName());
		assertEquals("apt1", ApartmentInfoHelper.getInstance(login).getSid());
		// The push client id on this device, which the backend's device record must carry after
		// login.
		final String cid = PushManager.getInstance().getClientid(login);
		// The device record is written after the home screen opens, so the test polls the table
		// for it.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.find("devices", "ownerSid", "u1") != null;
			}
		});
		JSONObject device = server.find("devices", "ownerSid", "u1");
		assertEquals("u1", device.getString("ownerSid"));
		assertEquals(cid, device.getString("deviceToken"));
		assertEquals("android", device.getString("deviceType"));
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheBackendsMessage() {
		Activity login = loginScreenIn("apt1");
		Jobs.type(login, R.id.et_phone, "13800000001");
		Jobs.type(login, R.id.et_password, "654321");
		Jobs.tap(login, R.id.btn_login);

		// awaitToast is needed because the refusal comes back from the backend.
		Jobs.awaitToast("手机号或密码错误");
		assertFalse(UserInfoHelper.getInstance(login).isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void theLoginScreenCatchesMissingAndMalformedInput() {
		Activity login = Jobs.start(LoginUserActivity.class);
		Jobs.type(login, R.id.et_phone, "13800000001");
		Jobs.type(login, R.id.et_password, "123456");
		Jobs.tap(login, R.id.btn_login);
		// With no community chosen, this check fails before the phone or password are looked at.
		assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());

		login = loginScreenIn("apt1");
		Jobs.tap(login, R.id.btn_login);
		assertEquals("似乎您忘记输入手机号码了", ShadowToast.getTextOfLatestToast());
		Jobs.type(login, R.id.et_phone, "13800000001");
		Jobs.tap(login, R.id.btn_login);
		assertEquals("似乎您忘记输入密码了", ShadowToast.getTextOfLatestToast());
		// A ten-digit number starting with 2 fails the app's own format check, with its own
		// message.
		Jobs.type(login, R.id.et_phone, "2380000000");
		Jobs.type(login, R.id.et_password, "123456");
		Jobs.tap(login, R.id.btn_login);
		assertEquals("糟糕！登录失败，输入的手机或密码似乎有问题", ShadowToast.getTextOfLatestToast());
		// Waits 300 ms so a late start would be seen; none of the failed attempts starts a screen.
		Jobs.settle(300);
		assertNull(Jobs.nextStarted());
	}

	@Test
	public void registeringInThreeStepsWithAPickedHouseNumberSignsTheNewResidentIn() {
		// An empty invite code and a null typed code: the code sent is typed, and the house number
		// must be picked by hand.
		Activity registerLogin = registerUpToStepThree("13900000009", "654321", "", null);
		Jobs.type(registerLogin, R.id.et_nickname, "赵小姐");
		Jobs.tap(registerLogin, R.id.et_house_no);

		final Activity houseNo = Jobs.follow();
		assertTrue(houseNo instanceof HouseNoActivity);
		final ListView rows = (ListView) houseNo.findViewById(R.id.lv_house_no);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		// Each tap goes one level deeper: after two taps the path reads 1-2, and the list shows
		// the level below it, whose first entry completes 1-2-301.
		Jobs.item(houseNo, R.id.lv_house_no, 0);
		Jobs.item(houseNo, R.id.lv_house_no, 1);
		assertEquals("1-2", Jobs.text(houseNo, R.id.tv_house_path));
		assertEquals(2, rows.getAdapter().getCount());
		Jobs.item(houseNo, R.id.lv_house_no, 0);

		// Picking the last level returns to step three with the house number filled in and the
		// nickname typed earlier kept.
		registerLogin = Jobs.follow();
		assertTrue(registerLogin instanceof RegisterLoginActivity);
		assertEquals("1-2-301", Jobs.text(registerLogin, R.id.et_house_no));
		assertEquals("赵小姐", Jobs.text(registerLogin, R.id.et_nickname));
		// btn_tenant is stored as type 1, as checked below.
		Jobs.tap(registerLogin, R.id.btn_tenant);
		Jobs.tap(registerLogin, R.id.btn_nextStep);

		assertStarted(MainActivity.class);
		JSONObject stored = server.find("users", "phone", "13900000009");
		// The backend holds the MD5 hex of the password.
		assertEquals(MD5.getMD5("654321".getBytes()), stored.getString("pwd"));
		assertEquals("赵小姐", stored.getString("familyName"));
		assertEquals("1-2-301", stored.getString("no"));
		assertEquals("apt1", stored.getString("apartmentSid"));
		assertEquals(1, stored.getIntValue("type"));
		UserInfoHelper user = UserInfoHelper.getInstance(registerLogin);
		assertTrue(user.isLogin());
		// The sid the app keeps must be the one the backend gave the new user.
		assertEquals(stored.getString("sid"), user.getSid());
	}

	@Test
	public void anInviteCodeGivesTheHouseNumberAndAPhoneAlreadyRegisteredIsRefused() {
		// The invite code fills in the house number at step three without the picker.
		Activity registerLogin = registerUpToStepThree("13800000002", "123456", "INV1302", null);
		assertEquals("1-2-302", Jobs.text(registerLogin, R.id.et_house_no));
		Jobs.type(registerLogin, R.id.et_nickname, "李女士");
		Jobs.tap(registerLogin, R.id.btn_nextStep);

		Jobs.awaitToast("该手机号已注册,请直接登录");
		// Still exactly one record for the phone, so the refused sign-up added none.
		assertEquals(1, server.listWhere("users", "phone", "13800000002").size());
		assertFalse(UserInfoHelper.getInstance(registerLogin).isLogin());
	}

	@Test
	public void aWrongCodeIsRefusedByTheBackendWhenRegistering() {
		// "000000" is typed in place of the code that was sent.
		Activity registerLogin = registerUpToStepThree("13900000008", "654321", "INV1302", "000000");
		Jobs.type(registerLogin, R.id.et_nickname, "孙先生");
		Jobs.tap(registerLogin, R.id.btn_nextStep);

		Jobs.awaitToast(WRONG_CODE);
		assertNull(server.find("users", "phone", "13900000008"));
		assertFalse(UserInfoHelper.getInstance(registerLogin).isLogin());
	}

	@Test
	public void aResetPasswordSignsInAndTheOldPasswordNoLongerLogsIn() {
		Activity login = loginScreenIn("apt1");
		Jobs.tap(login, R.id.tv_forget_password);
		Activity reset = Jobs.follow();
		assertTrue(reset instanceof ResetPasswordActivity);
		Jobs.type(reset, R.id.et_phone_num, "13800000002");
		Jobs.tap(reset, R.id.btn_reset);

		Intent toResetLogin = Jobs.awaitStarted();
		// The reset intent is checked against the whole stored code, while registerUpToStepThree
		// checks only the part after the dash.
		assertCodeNotIn(toResetLogin, lastCode("reset", "13800000002"));
		Activity resetLogin = Jobs.start(toResetLogin);
		assertTrue(resetLogin instanceof ResetLoginActivity);
		// A wrong code first: it is refused, and the stored hash stays that of 123456.
		Jobs.type(resetLogin, R.id.et_verify_code, "000000");
		Jobs.type(resetLogin, R.id.et_newpwd, "abcdef");
		Jobs.tap(resetLogin, R.id.btn_reset_login);
		Jobs.awaitToast(WRONG_CODE);
		assertEquals(MD5.getMD5("123456".getBytes()), server.find("users", "sid", "u2").getString("pwd"));
		Jobs.type(resetLogin, R.id.et_verify_code, lastCode("reset", "13800000002"));
		Jobs.tap(resetLogin, R.id.btn_reset_login);

		assertStarted(MainActivity.class);
		assertEquals(MD5.getMD5("abcdef".getBytes()), server.find("users", "sid", "u2").getString("pwd"));
		assertEquals("u2", UserInfoHelper.getInstance(resetLogin).getSid());

		// Logs out so the login screen can be tried with the old password.
		UserInfoHelper.getInstance(resetLogin).updateLogin(false);
		login = Jobs.start(LoginUserActivity.class);
		Jobs.type(login, R.id.et_phone, "13800000002");
		Jobs.type(login, R.id.et_password, "123456");
		Jobs.tap(login, R.id.btn_login);
		Jobs.awaitToast("手机号或密码错误");
		assertFalse(UserInfoHelper.getInstance(login).isLogin());
	}

	/** The login screen with the community apartmentSid chosen. */
	private Activity loginScreenIn(String apartmentSid) {
		// The backend row is copied through its JSON text into an ApartmentInfoTo and stored as
		// the chosen community before the screen opens.
		ApartmentInfoHelper.getInstance(RuntimeEnvironment.getApplication()).updateApartment(JSON.parseObject(
				server.find("apartments", "apartmentSid", apartmentSid).toJSONString(), ApartmentInfoTo.class));
		return Jobs.start(LoginUserActivity.class);
	}

	/** From the login screen through steps one and two, with the code typed (null: the code sent to the phone), to step three. */
	private Activity registerUpToStepThree(String phone, String password, String inviteCode, String typedCode) {
		Activity login = loginScreenIn("apt1");
		Jobs.tap(login, R.id.btn_register);
		Activity one = Jobs.follow();
		assertTrue(one instanceof RegisterOneActivity);
		Jobs.type(one, R.id.et_phones, phone);
		Jobs.type(one, R.id.et_password, password);
		Jobs.tap(one, R.id.btn_next_step);

		// the code goes to the phone alone: the app is not handed it
		Intent toTwo = Jobs.awaitStarted();
		// Register codes are stored as two parts joined by a dash, and only the part after the
		// dash is typed in.
		String code = lastCode("register", phone).split("-")[1];
		assertCodeNotIn(toTwo, code);
		Activity two = Jobs.start(toTwo);
		assertTrue(two instanceof RegisterTwoActivity);
		assertEquals(phone, Jobs.text(two, R.id.tv_phone));
		Jobs.type(two, R.id.et_verify_code, typedCode != null ? typedCode : code);
		Jobs.type(two, R.id.invite_code, inviteCode);
		Jobs.tap(two, R.id.btn_verify_login);

		Activity three = Jobs.follow();
		assertTrue(three instanceof RegisterLoginActivity);
		return three;
	}

	private static void assertCodeNotIn(Intent intent, String code) {
		// Each extra is turned into text and must not contain the code; the key is the message of
		// any failed check.
		for (String key : intent.getExtras().keySet()) {
			assertFalse(key, String.valueOf(intent.getExtras().get(key)).contains(code));
		}
	}

	/**
	 * Keeps the last matching row, so a later request for the same phone and purpose wins; the
	 * test fails if there is none.
	 */
	private String lastCode(String purpose, String phone) {
		String code = null;
		for (Object o : server.listWhere("verificationCodes", "phone", phone)) {
			JSONObject row = (JSONObject) o;
			if (purpose.equals(row.getString("purpose"))) {
				code = row.getString("code");
			}
		}
		assertNotNull(code);
		return code;
	}

	private static void assertStarted(Class<? extends Activity> cls) {
		// Waits for the next started activity and compares its class name.
		assertEquals(cls.getName(), Jobs.awaitStarted().getComponent().getClassName());
	}
}
