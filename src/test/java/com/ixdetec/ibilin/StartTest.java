/*
 * Robolectric tests of the start flow, each with its own backend that tearDown stops. After
 * Jobs.later(3000), the splash screen opens the guide on a first start and the login screen on
 * later starts. A resident the backend does not know is logged out.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.ixdetec.ibilin.app.login.GuidePageActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.login.SplashActivity;
import com.mivilia.common.helper.UserInfoHelper;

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
		server = Jobs.backend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstStartShowsTheGuideThenTheLoginScreen() {
		Jobs.start(SplashActivity.class);
		Jobs.later(3000);
		Activity guide = Jobs.follow();
		assertTrue(guide instanceof GuidePageActivity);

		Jobs.tap(guide, R.id.tv_guide_skip);
		assertTrue(Jobs.follow() instanceof LoginUserActivity);
		// Skipping the guide sets the telephone preference to true, and the second start below
		// goes straight to login.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("telephone", false));

		// the next start skips the guide
		Jobs.start(SplashActivity.class);
		Jobs.later(3000);
		assertTrue(Jobs.follow() instanceof LoginUserActivity);
	}

	@Test
	public void residentTheBackendNoLongerKnowsGoesToTheLoginScreen() {
		// The resident with sid gone has no record on the backend, so the splash check must send
		// them to log in and clear their login.
		Jobs.signIn(server, "gone", "13899999999");
		Jobs.start(SplashActivity.class);
		Jobs.later(3000);

		assertTrue(Jobs.follow() instanceof LoginUserActivity);
		assertFalse(UserInfoHelper.getInstance(RuntimeEnvironment.getApplication()).isLogin());
	}
}
