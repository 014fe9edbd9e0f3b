/*
 * Robolectric tests of the home screen and the screens it opens. Each test runs against a backend
 * server that setUp starts and tearDown stops. Most tests reach home through the home helper: it
 * signs a resident in, stores one of the server's apartments as the chosen community, and passes
 * through the splash screen. The tests then check texts, visibility, stored preferences and the
 * intents that taps start. pickCommunity, next, awaitRows and awaitLoading wrap the recurring
 * steps: feeding back the community list's result, skipping permission-request intents, and
 * polling until asynchronous data arrives.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixdetec.ibilin.app.AboutActivity;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.ProtocolActivity;
import com.ixdetec.ibilin.app.WebViewActivity;
import com.ixdetec.ibilin.app.check.CheckedActivity;
import com.ixdetec.ibilin.app.check.CheckedShowActivity;
import com.ixdetec.ibilin.app.community.CommunityBulletinActivity;
import com.ixdetec.ibilin.app.community.NoticeDetailActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.EnjoyConvenienceActivity;
import com.ixdetec.ibilin.app.goldenKey.GoldenKeyActivity;
import com.ixdetec.ibilin.app.goldenKey.door.LocalPosition;
import com.ixdetec.ibilin.app.htmlViewer.HTMLViewerActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.login.SplashActivity;
import com.ixdetec.ibilin.app.message.HomeNewMessageActivity;
import com.ixdetec.ibilin.app.neighborhoodAround.NeighborhoodAroundActivity;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.position.ApartmentListActivity;
import com.ixdetec.ibilin.app.propertyCenter.PropertyCenterActivity;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.mivilia.ihome.module.common.NoticeTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Assigned anew by each setUp and stopped by tearDown, so every test talks to its own server
	 * instance.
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
	public void homeShowsTheCommunityAndItsAdsAndItsTilesOpenTheirScreens() {
		// Resident u1 in apartment 0 of the server's data; the community name and the family name
		// checked below come from that data.
		final Activity home = home("u1", "13800000001", 0);

		assertEquals("阳光花园", Jobs.text(home, R.id.tv_apartment_name));
		assertEquals("张先生", UserInfoHelper.getInstance(home).getUserInfoTo().getFamilyName());
		// The ad pager only turns visible once the ads arrive, so poll for it before checking the
		// banner and the dots.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, home.findViewById(R.id.iv_advertising_banner).getVisibility());
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.ll_point);
		// One dot per ad: two dots here means the pager holds two ads.
		assertEquals(2, dots.getChildCount());
		// the first ad's dot, highlighted, comes first
		assertEquals(R.drawable.tip_ic, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		assertOpens(home, R.id.rl_neighbors_circle, NeighborhoodAroundActivity.class);
		assertOpens(home, R.id.rl_community_bulletin, CommunityBulletinActivity.class);
		// Opening the bulletin must leave a non-empty noticeDate preference behind.
		assertFalse(prefs().getString("noticeDate", "").isEmpty());
		assertOpens(home, R.id.rl_check_check, CheckedActivity.class);
		assertOpens(home, R.id.rl_neighborhood_shops, EnjoyConvenienceActivity.class);
		// a verified resident reaches the door and the property screens
		assertOpens(home, R.id.rl_unit_door, GoldenKeyActivity.class);
		assertOpens(home, R.id.rl_call_property, PropertyCenterActivity.class);
		assertOpens(home, R.id.home_user, PersonalCenterActivity.class);

		// the app is current: the version check says nothing
		Jobs.settle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Back twice leaves
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back only shows the info_back toast and leaves the activity running; the
		// second Back finishes it.
		assertEquals(home.getString(R.string.info_back), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aCommunityWithOneAdPickedAfterOneWithTwoShowsItWithoutDots() {
		final Activity home = home("u1", "13800000001", 0);
		final ViewGroup dots = (ViewGroup) home.findViewById(R.id.ll_point);
		// Waiting for the two dots first ensures the first community's ads have loaded, so the
		// later drop to zero comes from the new pick and not from a slow first load.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dots.getChildCount() == 2;
			}
		});

		pickCommunity(home, 1);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dots.getChildCount() == 0;
			}
		});
		// A single ad still fills the pager with one page; only the dots go away.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("翠湖苑", Jobs.text(home, R.id.tv_apartment_name));
	}

	@Test
	public void communityWithoutAdsShowsTheBannerAndAnUnverifiedResidentIsAskedToVerify() {
		// u2 in apartment 2: a community without ads and a resident who is not verified.
		final Activity home = home("u2", "13800000002", 2);

		assertEquals("锦绣家园", Jobs.text(home, R.id.tv_apartment_name));
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.viewPager).getVisibility() == View.GONE
						&& home.findViewById(R.id.iv_advertising_banner).getVisibility() == View.VISIBLE
						&& home.findViewById(R.id.ll_point).getVisibility() == View.GONE;
			}
		});

		// For this resident the door tile starts nothing; a dialog appears instead, and its
		// btn_add button leads to the personal center.
		Jobs.tap(home, R.id.rl_unit_door);
		assertNull(Jobs.nextStarted());
		Dialog verify = ShadowDialog.getLatestDialog();
		verify.findViewById(R.id.btn_add).performClick();
		Jobs.idle();
		assertEquals(PersonalCenterActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
	}

	@Test
	public void signedOutUserIsSentToLogInFromTheUserAndNewsButtons() {
		// Started directly with nobody signed in and no community stored, so the name view shows
		// the placeholder text.
		Activity home = Jobs.start(MainActivity.class);

		assertEquals("请选择小区", Jobs.text(home, R.id.tv_apartment_name));
		Jobs.tap(home, R.id.home_user);
		// Both buttons start login for a result with request code 101, which assertLogin checks.
		assertLogin(home);
		Jobs.tap(home, R.id.iv_home_news);
		assertLogin(home);
	}

	@Test
	public void newMessagesShowTheDotAndTheNewsButtonListsThem() {
		final Activity home = home("u1", "13800000001", 0);
		// Before a community is picked again, the new-message dot stays hidden.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tip).getVisibility());

		// Re-picking community 0 makes home check for messages again, and the dot must then
		// appear.
		pickCommunity(home, 0);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.tip).getVisibility() == View.VISIBLE;
			}
		});

		Jobs.tap(home, R.id.iv_home_news);
		// Tapping the news button hides the dot at once and stores messageDate before the message
		// list opens.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tip).getVisibility());
		assertFalse(prefs().getString("messageDate", "").isEmpty());
		final Activity messages = Jobs.follow();
		assertTrue(messages instanceof HomeNewMessageActivity);
		awaitRows(messages, R.id.lv_message, 2);
		assertTrue(Jobs.texts(messages).contains("快递到了"));
		assertTrue(Jobs.texts(messages).contains("您12月的物业费账单已生成"));
		assertEquals(View.GONE, messages.findViewById(R.id.tv_empty).getVisibility());

		// read since: no new message, no dot
		pickCommunity(home, 0);
		// Settle rather than await: the check is that nothing changes, so there is no condition to
		// poll for.
		Jobs.settle(1000);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tip).getVisibility());
	}

	@Test
	public void bulletinListsTheCommunitysNoticesNewestFirstAndOpensOne() {
		Activity home = home("u1", "13800000001", 0);
		Jobs.tap(home, R.id.rl_community_bulletin);
		Activity bulletin = Jobs.follow();

		// Rows must come in this order, and the first row, when tapped, passes its notice sid n2
		// as the mode extra.
		ListView list = awaitRows(bulletin, R.id.lv_notice, 2);
		assertEquals("冬季供暖开始通知", ((NoticeTo) list.getAdapter().getItem(0)).getTitle());
		assertEquals("1号楼停水通知", ((NoticeTo) list.getAdapter().getItem(1)).getTitle());
		Jobs.item(bulletin, R.id.lv_notice, 0);
		Intent detail = Jobs.nextStarted();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("n2", detail.getStringExtra("mode"));
	}

	@Test
	public void checkShowsTheQueryTilesAndOpensOne() {
		Activity home = home("u1", "13800000001", 0);
		Jobs.tap(home, R.id.rl_check_check);
		final Activity check = Jobs.follow();

		final ViewGroup tiles = (ViewGroup) check.findViewById(R.id.flowLayout);
		// The tiles are added to flowLayout asynchronously, so wait for exactly three before
		// tapping the second one.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tiles.getChildCount() == 3;
			}
		});
		assertTrue(Jobs.texts(check).contains("违章查询"));
		tiles.getChildAt(1).performClick();
		Activity show = Jobs.follow();
		assertTrue(show instanceof CheckedShowActivity);
		assertEquals("快递单号", Jobs.text(show, R.id.tv_query_name));
	}

	@Test
	public void sideMenuOpensAboutAndTheDisclaimer() {
		Activity home = home("u1", "13800000001", 0);
		// The select button opens the side menu, whose header shows the signed-in user's family
		// name.
		Jobs.tap(home, R.id.iv_home_select);
		assertEquals("张先生", Jobs.text(home, R.id.tv_nav_name));

		Jobs.tap(home, R.id.tv_nav_about);
		Activity about = Jobs.follow();
		assertTrue(about instanceof AboutActivity);
		// The about address is the ABOUT_URL base with the app's version name appended, here 1.0.
		assertEquals(MainApp.DefaultValue.ABOUT_URL + "1.0", loaded(about));

		Jobs.tap(home, R.id.tv_nav_protocol);
		Activity protocol = Jobs.follow();
		assertTrue(protocol instanceof ProtocolActivity);
		assertEquals(MainApp.DefaultValue.PROTOCOL_URL, loaded(protocol));
	}

	@Test
	public void pushedWebPageOpensOnceWithItsAddress() {
		// Only signs in; no screen is running when the push arrives.
		Jobs.signIn(server, "u1", "13800000001");
		// the push service hands the message to the app's receiver, which opens home anew
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushManager.ACTION_MESSAGE)
				.putExtra(PushManager.EXTRA_PAYLOAD, "{\"type\":\"10\",\"sid\":\"https://example.org/news.html\"}"));
		// Let the receiver run; next() then skips any permission-request intents to reach the home
		// intent the receiver started.
		Jobs.idle();
		Intent home = next();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Starting that home intent makes home open the pushed page and set the data preference to
		// an empty string, so the page opens only once.
		Jobs.start(home);

		Intent page = next();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("", prefs().getString("data", null));
		assertEquals("https://example.org/news.html", loaded(Jobs.start(page)));

		// A later start of home finds the data preference empty and opens nothing further.
		Jobs.start(MainActivity.class);
		assertNull(next());
	}

	@Test
	public void newerVersionOffersTheDownloadPage() {
		// A server version name of 2.0, above the 1.0 the about page shows, makes home offer an
		// update.
		server.db().getJSONArray("appVersions").getJSONObject(0).put("versionName", "2.0");
		home("u1", "13800000001", 0);

		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));
		// The positive button starts a VIEW intent for the SHARE_APP_DOWNLOAD address.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.idle();
		Intent download = Jobs.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(MainApp.DefaultValue.SHARE_APP_DOWNLOAD, download.getDataString());
	}

	@Test
	public void startPageIsKeptAndShownOnTheNextStartWithinItsDates() {
		// Apartment 1 carries a start page; awaitLoading polls until its description is stored as
		// JSON under the loading preference.
		home("u1", "13800000001", 1);
		awaitLoading();
		JSONObject loading = JSON.parseObject(prefs().getString("loading", ""));
		assertEquals("spring", loading.getString("context-path"));
		// The interval of 3 becomes the 3000 delayTime extra that the splash passes to the viewer.
		assertEquals(3, loading.getIntValue("interval"));

		Jobs.start(SplashActivity.class);
		Intent start = Jobs.nextStarted();
		assertEquals(HTMLViewerActivity.class.getName(), start.getComponent().getClassName());
		// The page path is Load_File_PATH, then the context-path (spring), then index.html.
		assertEquals("file://" + MainApp.DefaultValue.Load_File_PATH + "/spring/index.html", start.getDataString());
		assertEquals(3000, start.getIntExtra("delayTime", 0));
		final File page = new File(MainApp.DefaultValue.Load_File_PATH + "/spring/index.html");
		// The file may still be downloading when the splash starts the viewer, so poll until it
		// has content.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.length() > 0;
			}
		});
		assertTrue(readPage(page).contains("翠湖苑欢迎您回家"));

		Jobs.start(start);
		// Advancing by the 3000 ms delay makes the viewer move on to home.
		Jobs.later(3000);
		assertTrue(Jobs.follow() instanceof MainActivity);
	}

	@Test
	public void startPageOutsideItsDatesIsNotShown() {
		// Moving the end date into the past puts the current day outside the page's dates.
		server.db().getJSONArray("loadings").getJSONObject(0).put("end-date", "2021-01-01");
		assertNextStartSkipsTheStartPage();
	}

	@Test
	public void startPageWithoutItsIntervalIsSkipped() {
		// Without interval the page is still kept but must not be shown.
		server.db().getJSONArray("loadings").getJSONObject(0).remove("interval");
		assertNextStartSkipsTheStartPage();
	}

	/** Home keeps the community's start page; the next start shows no page and goes on to home. */
	private void assertNextStartSkipsTheStartPage() {
		home("u1", "13800000001", 1);
		awaitLoading();

		Jobs.start(SplashActivity.class);
		// When the page is skipped the splash starts nothing at once; home follows only after 3000
		// ms.
		assertNull(Jobs.nextStarted());
		Jobs.later(3000);
		assertTrue(Jobs.follow() instanceof MainActivity);
	}

	@Test
	public void locationStartsOnceThePermissionIsGranted() {
		// Cleared first, so the later non-null check shows that the grant itself set it.
		LocalPosition.mVibrator = null;
		MainActivity home = (MainActivity) home("u1", "13800000001", 0);
		// Home asks for coarse location on start, and mVibrator stays null until the grant.
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(LocalPosition.mVibrator);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Request code 1 and a granted result play the system's answer to home's request.
		home.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertNotNull(LocalPosition.mVibrator);
	}

	/** The home screen as the app reaches it: the resident signed in, in the given community, through the start screen. */
	private Activity home(String sid, String phone, int apartment) {
		Jobs.signIn(server, sid, phone);
		community(apartment);
		Jobs.start(SplashActivity.class);
		// Advance past the splash screen's 3000 ms delay so it moves on to home.
		Jobs.later(3000);
		Activity home = Jobs.follow();
		assertTrue(home instanceof MainActivity);
		// next() skips permission requests; any other screen started here would mean home opened
		// something unasked.
		assertNull(next());
		return home;
	}

	/**
	 * Stores the server's apartment at index apartment as the current community, parsed from its
	 * JSON text into an ApartmentInfoTo.
	 */
	private void community(int apartment) {
		ApartmentInfoHelper.getInstance(RuntimeEnvironment.getApplication()).updateApartment(
				JSON.parseObject(server.db().getJSONArray("apartments").getJSONObject(apartment).toJSONString(), ApartmentInfoTo.class));
	}

	/** Picks a community the way the community list does: it stores the choice and answers RESULT_OK. */
	private void pickCommunity(Activity home, int apartment) {
		Jobs.tap(home, R.id.tv_apartment_name);
		// Home starts the community list for a result with request code 201; the test stores the
		// pick itself and feeds back RESULT_OK as the list would.
		org.robolectric.shadows.ShadowActivity.IntentForResult list = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ApartmentListActivity.class.getName(), list.intent.getComponent().getClassName());
		assertEquals(201, list.requestCode);
		community(apartment);
		shadowOf(home).receiveResult(list.intent, Activity.RESULT_OK, null);
		Jobs.idle();
	}

	/** The next screen started, past the system's permission requests. */
	private static Intent next() {
		Intent next = Jobs.nextStarted();
		// Under Robolectric, permission requests show up as started intents, so skip them until a
		// real screen or null.
		while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
			next = Jobs.nextStarted();
		}
		return next;
	}

	/**
	 * Only checks which activity the next started intent names; that activity is not run.
	 */
	private void assertOpens(Activity home, int tile, Class<? extends Activity> screen) {
		Jobs.tap(home, tile);
		assertEquals(screen.getName(), Jobs.nextStarted().getComponent().getClassName());
	}

	private void assertLogin(Activity home) {
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginUserActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(101, login.requestCode);
	}

	/**
	 * Polls until the list's adapter holds exactly rows items, then returns the list.
	 */
	private ListView awaitRows(Activity screen, int id, final int rows) {
		final ListView list = (ListView) screen.findViewById(id);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
		return list;
	}

	/**
	 * The start page's description is written asynchronously; wait until the loading preference is
	 * non-empty.
	 */
	private void awaitLoading() {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !prefs().getString("loading", "").isEmpty();
			}
		});
	}

	/**
	 * Reads the downloaded page as UTF-8 so the welcome text can be compared; a read error fails
	 * the test.
	 */
	private static String readPage(File page) {
		try {
			return new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The address last loaded into the screen's webView.
	 */
	private static String loaded(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/**
	 * The app's default shared preferences, where these screens keep noticeDate, messageDate, data
	 * and loading.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
