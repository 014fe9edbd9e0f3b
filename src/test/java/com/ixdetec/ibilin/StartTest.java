package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.login.GuidePageActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.login.SplashActivity;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.mivilia.ihome.module.owner.UserInfoTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(9000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs in, in the preferences, the resident stored in the backend's data under sid (or one it does not know). */
	private void signIn(String sid, String phone) {
		UserInfoTo user = new UserInfoTo();
		user.setSid(sid);
		user.setPhone(phone);
		UserInfoHelper helper = UserInfoHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.updateUser(user);
		helper.updateLogin(true);
		ApartmentInfoHelper.getInstance(RuntimeEnvironment.getApplication()).updateApartment(
				JSON.parseObject(server.db().getJSONArray("apartments").getJSONObject(0).toJSONString(), ApartmentInfoTo.class));
	}

	@Test
	public void firstStartShowsTheGuideThenTheLoginScreen() {
		Jobs.start(SplashActivity.class);
		Jobs.later(3000);
		Activity guide = Jobs.follow();
		assertTrue(guide instanceof GuidePageActivity);

		Jobs.tap(guide, R.id.tv_guide_skip);
		assertTrue(Jobs.follow() instanceof LoginUserActivity);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("telephone", false));

		// the next start skips the guide
		Jobs.start(SplashActivity.class);
		Jobs.later(3000);
		assertTrue(Jobs.follow() instanceof LoginUserActivity);
	}

	@Test
	public void signedInResidentReachesTheHomeScreenWithTheCommunityName() {
		signIn("u1", "13800000001");
		Jobs.start(SplashActivity.class);
		Jobs.later(3000);
		Activity home = Jobs.follow();

		assertTrue(home instanceof MainActivity);
		assertEquals("阳光花园", Jobs.text(home, R.id.tv_apartment_name));
		assertEquals("张先生", UserInfoHelper.getInstance(home).getUserInfoTo().getFamilyName());
	}

	@Test
	public void residentTheBackendNoLongerKnowsGoesToTheLoginScreen() {
		signIn("gone", "13899999999");
		Jobs.start(SplashActivity.class);
		Jobs.later(3000);

		assertTrue(Jobs.follow() instanceof LoginUserActivity);
		assertFalse(UserInfoHelper.getInstance(RuntimeEnvironment.getApplication()).isLogin());
	}
}
