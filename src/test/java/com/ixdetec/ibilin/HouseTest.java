/*
 * Robolectric tests of the house rent-and-sale listings reached from the convenience screen. They
 * cover listing and paging, row reuse, details and search, and publishing, editing and validating
 * the three kinds of listing form. setUp starts a backend, prepares pictures, empties the shared
 * photo selection and activity list, and grants storage and camera permissions. Tests sign a
 * resident in through house, open a form through newListing, fill it with fill, and read the
 * results back from the server's houses array. Photos are written as small PNG files so that
 * uploads carry real content.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdetec.ibilin.app.enjoyConvenience.EnjoyConvenienceActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.HouseDescribeActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.HouseRentSaleDetailActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.MyRoomProductionActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.PublishInformationActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.PublishPerfectRoommatesActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.PublishPerfectSaleInformationActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.PublishPerfectWholeRentActivity;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.photo.activity.AlbumActivity;
import com.ixdetec.ibilin.app.photo.activity.GalleryActivity;
import com.ixdetec.ibilin.app.photo.util.Bimp;
import com.ixdetec.ibilin.app.photo.util.FileUtils;
import com.ixdetec.ibilin.app.photo.util.PublicWay;
import com.mivilia.library.utils.FileUtil;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.house.HouseTo;
import com.mivilia.ihome.module.owner.UserInfoTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HouseTest {

	/**
	 * One test replaces this server partway through, so tearDown stops whichever server is
	 * current.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Jobs.backend();
		Jobs.pictures();
		// These static lists outlive a single test, so leftover photos or activities would change
		// tile counts and flows in the next test.
		Bimp.tempSelectBitmap.clear();
		PublicWay.activityList.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listingsShowTheResidentsOwnThenAllAndPageOnPullUp() {
		Activity house = house("u1");
		// Adapter positions include the loading header at 0, so the first listing sits at position
		// 1, while rows() counts listings without the header and footer.
		ListView list = list(house);
		// own listing (the tag rows), the header row, then the community's newest five
		assertEquals(7, rows(list));
		assertEquals(texts("阳光花园", "我的租售", "5200元/月", "2026.11.10"), row(list, 1));
		assertEquals(texts("全部租售信息"), row(list, 2));
		assertEquals(texts("阳光花园", "整套出租", "4500元/月", "2026.11.25"), row(list, 3));
		assertEquals(texts("阳光花园", "单间出租", "1800元/月", "2026.11.20"), row(list, 4));
		// Position 6 shows the resident's own listing again within all listings, still marked as
		// their own.
		assertEquals(texts("阳光花园", "我的租售", "5200元/月", "2026.11.10"), row(list, 6));
		assertEquals(texts("阳光花园", "房屋出售", "210万", "2026.11.08"), row(list, 7));

		// A pull-up (false) appends the next page of one listing, giving 8; a pull-down (true)
		// reloads the first page, back to 7.
		Jobs.pull(house, R.id.lv_PullToRefreshListView, false);
		await(list, 8);
		assertEquals(texts("阳光花园", "单间出租", "1500元/月", "2026.11.05"), row(list, 8));

		Jobs.pull(house, R.id.lv_PullToRefreshListView, true);
		await(list, 7);
	}

	@Test
	public void aFailedPullUpEndsAndTheNextOneAsksForThatPageAgain() throws Exception {
		Activity house = house("u1");
		// With the server stopped, the pull-up fails with the network toast; the list then
		// reaching 8 on a new server shows the same page was asked for, not the one after it.
		server.stop();
		Jobs.pull(house, R.id.lv_PullToRefreshListView, false);
		Jobs.awaitToast("网络异常,请检查网络");
		server = Jobs.backend();
		Jobs.pull(house, R.id.lv_PullToRefreshListView, false);
		await(list(house), 8);
	}

	@Test
	public void aRowScrolledOnToAnotherListingShowsOnlyThatListing() {
		// h4 loses its apartment, so its row must not keep the community name from a recycled
		// view.
		server.find("houses", "propertySid", "h4").remove("apartmentInfoTo");
		ListView list = list(house("u1"));
		ListAdapter rows = list.getAdapter();
		// Position 7's view is passed as convertView for position 1, and position 1's view for
		// position 5; each reuse must reset the tag, the colour and the texts for the new listing.
		View own = rows.getView(1, rows.getView(7, null, list), list); // the row of another's sale, reused
		assertEquals(View.VISIBLE, own.findViewById(R.id.iv_tag).getVisibility());
		assertEquals(own.getResources().getColor(R.color.house_publish_type),
				((TextView) own.findViewById(R.id.publish_type)).getCurrentTextColor());
		// Row 5 (h4) shows neither a community name nor the own-listing text.
		assertEquals(texts("整套出租", "3800元/月", "2026.11.15"), Jobs.texts(rows.getView(5, own, list)));
	}

	@Test
	public void tappingAListingShowsItsDetailsAndOnlyTheOwnerMayEdit() {
		Activity house = house("u1");
		// Position 3 is h2, another resident's listing, so its edit button is hidden.
		Jobs.item(house, R.id.lv_PullToRefreshListView, 3);
		Activity detail = Jobs.follow();
		assertEquals("h2", ((HouseTo) detail.getIntent().getSerializableExtra("mode")).getPropertySid());
		List<String> shown = Jobs.texts(detail);
		assertTrue(shown.toString(), shown.containsAll(texts("阳光花园", "整套出租", "4500元/月", "2室1厅1卫", "89.0㎡",
				"第3层/共6层", "简单装修", "13800000002", "拎包入住,家电齐全", "1/1")));
		assertEquals(View.GONE, detail.findViewById(R.id.edit).getVisibility());

		// Position 1 is h1, u1's own listing; its edit opens the whole-rent form with h1 as the
		// mode extra.
		Jobs.item(house, R.id.lv_PullToRefreshListView, 1);
		Activity own = Jobs.follow();
		assertTrue(Jobs.texts(own).containsAll(texts("5200元/月", "3室2厅2卫", "1/2")));
		Jobs.tap(own, R.id.edit);
		Intent edit = Jobs.nextStarted();
		assertEquals(PublishPerfectWholeRentActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("h1", ((HouseTo) edit.getSerializableExtra("mode")).getPropertySid());
	}

	@Test
	public void searchShowsTheMatchingListingsAndOpensOne() {
		Activity house = house("u1");
		Jobs.tap(house, R.id.search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.auto)).setText("主卧");
		final ListView results = (ListView) dialog.findViewById(R.id.search_list);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.getAdapter() != null;
			}
		});
		assertEquals(1, results.getAdapter().getCount());
		assertEquals(texts("阳光花园", "单间出租", "1800元/月", "2026.11.20"), Jobs.texts(results.getAdapter().getView(0, null, results)));

		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Jobs.idle();
		Activity detail = Jobs.follow();
		assertTrue(detail instanceof HouseRentSaleDetailActivity);
		assertEquals("h3", ((HouseTo) detail.getIntent().getSerializableExtra("mode")).getPropertySid());
		// Choosing a result also dismisses the search dialog.
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void publishAsksAGuestToLogInAnUnverifiedResidentToVerifyAndLetsAVerifiedOneChoose() {
		// With nobody signed in, publish goes straight to login.
		Jobs.start(MyRoomProductionActivity.class).findViewById(R.id.publish).performClick();
		assertEquals(LoginUserActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());

		// u2 is not verified: a dialog with btn_add appears and no screen starts.
		Activity house = house("u2");
		Jobs.tap(house, R.id.publish);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_add));
		assertEquals(null, Jobs.nextStarted());

		house = house("u1");
		Jobs.tap(house, R.id.publish);
		assertTrue(Jobs.follow() instanceof PublishInformationActivity);
	}

	@Test
	public void wholeRentWithACameraPhotoAndADescriptionIsPublishedAndListed() throws Exception {
		Activity form = newListing(R.id.layout_whole_rent);
		assertTrue(form instanceof PublishPerfectWholeRentActivity);
		// fill takes bedroom, sitting room, toilet, area, total floors, floor and price;
		// houseFloor stores total floors then floor, here 10-6.
		fill(form, "2", "1", "1", "85", "10", "6", "3000");
		Jobs.tap(form, R.id.rl_decoration);
		ShadowDialog.getLatestDialog().findViewById(R.id.item03).performClick();
		assertEquals("中等装修", Jobs.text(form, R.id.decoration));
		describe(form, "朝南两居室");
		assertEquals("已添加描述", Jobs.text(form, R.id.tv_house_desc));
		takePhoto(form);
		// Two grid children: the photo and the add tile.
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.gridView)).getChildCount());

		Jobs.tap(form, R.id.btn_publish);
		Activity house = Jobs.follow();
		assertTrue(house instanceof MyRoomProductionActivity);
		JSONObject h = newest();
		// publishType 1 is whole rent; room share stores 2 and sale stores 0, as the other tests
		// check.
		assertEquals("1", h.getString("publishType"));
		// houseType joins bedroom, sitting room and toilet with dashes.
		assertEquals("2-1-1", h.getString("houseType"));
		assertEquals("10-6", h.getString("houseFloor"));
		assertEquals(3000, h.getIntValue("housePrice"));
		assertEquals("中等装修", h.getString("houseDecoration"));
		assertEquals("朝南两居室", h.getString("houseDesc"));
		assertEquals("u1", h.getString("publishOwnerSid"));
		assertNotNull(server.upload(h.getString("houseImages")));
		// A successful publish empties the shared selection, so the next form starts with no
		// photos.
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
		// Back on the listings there is one more row, and the new listing comes first as the
		// resident's own.
		await(list(house), 8);
		assertEquals(texts("阳光花园", "我的租售", "3000元/月"), row(list(house), 1).subList(0, 3));
	}

	@Test
	public void roomShareWithItsRentTypeAndACameraPhotoIsPublished() throws Exception {
		Activity form = newListing(R.id.layout_roommates);
		assertTrue(form instanceof PublishPerfectRoommatesActivity);
		fill(form, "3", "1", "1", "18", "11", "7", "1600");
		Jobs.tap(form, R.id.rl_rent_type);
		ShadowDialog.getLatestDialog().findViewById(R.id.type_02).performClick();
		assertEquals("次卧", Jobs.text(form, R.id.rent_type));
		takePhoto(form);
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.gridView)).getChildCount());

		Jobs.tap(form, R.id.btn_publish);
		assertTrue(Jobs.follow() instanceof MyRoomProductionActivity);
		JSONObject h = newest();
		assertEquals("2", h.getString("publishType"));
		assertEquals("次卧", h.getString("rentType"));
		assertEquals("3-1-1", h.getString("houseType"));
		assertEquals(1600, h.getIntValue("housePrice"));
		assertNotNull(server.upload(h.getString("houseImages")));
	}

	@Test
	public void saleDraftComesBackAfterTheAlbumAndIsPublishedWithThePickedPhotos() throws Exception {
		// Two PNGs are written under FileUtils.SDPATH and handed to Jobs.pictures for the album to
		// offer.
		final String[] photos = {picture("album1.png").getPath(), picture("album2.png").getPath()};
		Jobs.pictures(photos);
		Activity form = newListing(R.id.layout_sale);
		assertTrue(form instanceof PublishPerfectSaleInformationActivity);
		fill(form, "3", "2", "1", "100", "18", "9", "150");
		Jobs.type(form, R.id.house_year, "2010");
		Jobs.tap(form, R.id.rl_toward);
		ShadowDialog.getLatestDialog().findViewById(R.id.item01).performClick();
		String toward = Jobs.text(form, R.id.toward);

		// With no photo picked, tile 0 is the add tile; the album choice starts for a result with
		// request code 811.
		Jobs.item(form, R.id.gridView, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		assertEquals(811, shadowOf(form).getNextStartedActivityForResult().requestCode);
		Activity album = Jobs.follow();
		assertTrue(album instanceof AlbumActivity);
		Jobs.item(album, R.id.album_grid, 0);
		Jobs.item(album, R.id.album_grid, 1);
		assertEquals("完成(2/9)", Jobs.text(album, R.id.btn_finish));
		Jobs.tap(album, R.id.btn_finish);

		// Finishing the album brings back a new form instance, which must restore every draft
		// field.
		Activity back = Jobs.follow();
		assertTrue(back instanceof PublishPerfectSaleInformationActivity);
		assertEquals("3", Jobs.text(back, R.id.bedroom));
		assertEquals("2", Jobs.text(back, R.id.sittingRoom));
		assertEquals("1", Jobs.text(back, R.id.toilet));
		// The area is kept as a number, so 100 reads back as 100.0.
		assertEquals("100.0", Jobs.text(back, R.id.area));
		assertEquals("9", Jobs.text(back, R.id.floor));
		assertEquals("2010", Jobs.text(back, R.id.house_year));
		assertEquals(toward, Jobs.text(back, R.id.toward));
		// Three tiles: the two album photos and the add tile; the camera photo makes four.
		assertEquals(3, ((ViewGroup) back.findViewById(R.id.gridView)).getChildCount());
		takePhoto(back);
		assertEquals(4, ((ViewGroup) back.findViewById(R.id.gridView)).getChildCount());

		Jobs.tap(back, R.id.btn_publish);
		assertTrue(Jobs.follow() instanceof MyRoomProductionActivity);
		JSONObject h = newest();
		assertEquals("0", h.getString("publishType"));
		assertEquals("3-2-1", h.getString("houseType"));
		assertEquals("2010", h.getString("houseYear"));
		assertEquals(toward, h.getString("houseOrientation"));
		// Several images are stored as one string of keys joined by ';'; three photos give three
		// keys, and the server must hold each of them.
		String[] keys = h.getString("houseImages").split(";");
		assertEquals(3, keys.length);
		for (String key : keys) {
			assertNotNull(server.upload(key));
		}
	}

	@Test
	public void aFailedUploadPublishesNothingAndPublishingAgainSendsThePhotoOnce() throws Exception {
		// Each of the three form kinds goes through the same failure and retry.
		for (int kind : new int[] {R.id.layout_whole_rent, R.id.layout_roommates, R.id.layout_sale}) {
			Activity form = newListing(kind);
			fill(form, "2", "1", "1", "60", "9", "3", "2000");
			if (kind == R.id.layout_sale) {
				Jobs.type(form, R.id.house_year, "2005");
			}
			File photo = takePhoto(form);
			int before = houses().size();
			photo.delete(); // the photo's card is out for a while: its upload fails
			ShadowToast.reset();
			Jobs.tap(form, R.id.btn_publish);
			Jobs.awaitToast("图片上传失败，请重试");
			// The failed upload adds no listing, and no dialog shown along the way stays open.
			assertEquals(before, houses().size());
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				assertTrue(!d.isShowing());
			}
			// Rewriting the same file lets the retry upload it; the stored houseImages must then
			// name an upload the server holds.
			png(photo);
			Jobs.tap(form, R.id.btn_publish);
			assertTrue(Jobs.follow() instanceof MyRoomProductionActivity);
			assertNotNull(server.upload(newest().getString("houseImages")));
		}
	}

	@Test
	public void editingOwnListingFillsTheFormAndChangesItWithoutAddingOne() {
		Activity house = house("u1");
		int before = houses().size();
		Jobs.item(house, R.id.lv_PullToRefreshListView, 1);
		Jobs.tap(Jobs.follow(), R.id.edit);
		Activity form = Jobs.follow();
		// The edit form is filled from h1's stored values.
		assertEquals("3", Jobs.text(form, R.id.bedroom));
		assertEquals("2", Jobs.text(form, R.id.sittingRoom));
		assertEquals("2", Jobs.text(form, R.id.toilet));
		assertEquals("5200", Jobs.text(form, R.id.price));
		assertEquals("精装修", Jobs.text(form, R.id.decoration));

		// the gallery deletes the first photo and brings the form back from its draft
		Jobs.item(form, R.id.gridView, 0);
		Activity gallery = Jobs.follow();
		assertTrue(gallery instanceof GalleryActivity);
		// h1 has two photos, so the gallery shows 1/2 and, after a delete, 1/1.
		assertEquals("1/2", Jobs.text(gallery, R.id.title));
		Jobs.tap(gallery, R.id.delete);
		assertEquals("1/1", Jobs.text(gallery, R.id.title));
		Jobs.tap(gallery, R.id.back);
		// Back from the gallery a new form instance comes up and must show the draft values again.
		form = Jobs.follow();
		assertEquals("3", Jobs.text(form, R.id.bedroom));
		Jobs.type(form, R.id.price, "4800");

		Jobs.tap(form, R.id.btn_publish);
		assertTrue(Jobs.follow() instanceof MyRoomProductionActivity);
		// Editing changes h1 in place, so the number of houses stays the same.
		assertEquals(before, houses().size());
		JSONObject h = server.find("houses", "propertySid", "h1");
		assertEquals(4800, h.getIntValue("housePrice"));
		assertEquals("3-2-2", h.getString("houseType"));
		// Fields the test did not touch keep h1's values; the photo left is h1b.png, so the
		// deleted photo was the other one.
		assertEquals("18-12", h.getString("houseFloor"));
		assertEquals("house/h1b.png", h.getString("houseImages"));
		assertEquals("u1", h.getString("publishOwnerSid"));
	}

	@Test
	public void wholeRentChecksRunInTheirOrder() {
		// Each step fixes only the field the last toast named, which shows the order the
		// whole-rent checks run in; nothing is published at any step.
		Activity form = newListing(R.id.layout_whole_rent);
		int before = houses().size();
		check(form, "户型还空着没填哦");
		fill(form, "0", "1", "1", "", "", "", "");
		// Bedroom 0 fails the non-zero rule even though sitting room and toilet are filled.
		check(form, "室厅卫不能为0哦");
		Jobs.type(form, R.id.bedroom, "2");
		check(form, "面积还空着没填哦");
		// "00" is not empty but is zero, so it reaches the zero check instead of the empty check.
		Jobs.type(form, R.id.area, "00");
		check(form, "面积不能为0哦");
		Jobs.type(form, R.id.area, "70");
		check(form, "楼层还空着没填哦");
		Jobs.type(form, R.id.all_floor, "0");
		Jobs.type(form, R.id.floor, "3");
		check(form, "楼层不能为0哦");
		// Total floors 2 below floor 3 reaches the height rule only once both values are non-zero.
		Jobs.type(form, R.id.all_floor, "2");
		check(form, "层高不能大于楼高哦");
		Jobs.type(form, R.id.all_floor, "8");
		check(form, "价格还空着没填哦");
		assertEquals(before, houses().size());
	}

	@Test
	public void roomShareComparesTheFloorsBeforeCheckingForZero() {
		Activity form = newListing(R.id.layout_roommates);
		fill(form, "3", "1", "1", "20", "", "", "");
		check(form, "楼层还空着没填哦");
		// Unlike whole rent, total floors 0 with floor 3 gives the comparison message first; floor
		// 00 under total floors 6 then gives the zero message.
		Jobs.type(form, R.id.all_floor, "0");
		Jobs.type(form, R.id.floor, "3");
		check(form, "层高不能大于楼高哦");
		Jobs.type(form, R.id.all_floor, "6");
		Jobs.type(form, R.id.floor, "00");
		check(form, "楼层不能为0哦");
		Jobs.type(form, R.id.floor, "3");
		check(form, "价格还空着没填哦");
	}

	@Test
	public void saleChecksTheYearBeforeThePrice() {
		Activity form = newListing(R.id.layout_sale);
		// Both the year and the price are empty; the year message must come first.
		fill(form, "2", "1", "1", "90", "6", "3", "");
		check(form, "年代还空着没填哦");
		Jobs.type(form, R.id.house_year, "1800");
		check(form, "年代不能小于1900哦");
		// 2999 lies beyond the current year, so it gets the upper-bound message.
		Jobs.type(form, R.id.house_year, "2999");
		check(form, "年代不能大于今年哦");
		Jobs.type(form, R.id.house_year, "2000");
		check(form, "价格还空着没填哦");
	}

	/** The listings screen as the convenience screen opens it, for a signed-in resident, once its first page shows. */
	private Activity house(String sid) {
		// Reads the resident from the server data, signs in with their phone, and stores the full
		// user record in UserInfoHelper.
		JSONObject stored = server.find("users", "sid", sid);
		Jobs.signIn(server, sid, stored.getString("phone"));
		UserInfoHelper.getInstance(RuntimeEnvironment.getApplication()).updateUser(JSON.parseObject(stored.toJSONString(), UserInfoTo.class));
		Jobs.tap(Jobs.start(EnjoyConvenienceActivity.class), R.id.layout_house);
		Activity house = Jobs.follow();
		final ListView list = list(house);
		// Waits for at least one listing row besides the header and footer.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) > 0;
			}
		});
		return house;
	}

	/** A verified resident's new listing of the kind chosen on the publish screen. */
	private Activity newListing(int kind) {
		// Always opened as u1, the verified resident; kind is the id of the tile tapped on the
		// publish chooser.
		Jobs.tap(house("u1"), R.id.publish);
		Activity choose = Jobs.follow();
		Jobs.tap(choose, kind);
		return Jobs.follow();
	}

	private static void fill(Activity form, String bedroom, String sittingRoom, String toilet, String area, String allFloor,
			String floor, String price) {
		Jobs.type(form, R.id.bedroom, bedroom);
		Jobs.type(form, R.id.sittingRoom, sittingRoom);
		Jobs.type(form, R.id.toilet, toilet);
		Jobs.type(form, R.id.area, area);
		Jobs.type(form, R.id.all_floor, allFloor);
		Jobs.type(form, R.id.floor, floor);
		Jobs.type(form, R.id.price, price);
	}

	/**
	 * Resets toasts, taps publish, and requires exactly that toast and no started screen.
	 */
	private static void check(Activity form, String message) {
		ShadowToast.reset();
		Jobs.tap(form, R.id.btn_publish);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(null, Jobs.nextStarted());
	}

	/** Writes the description on its screen and hands it back to the form. */
	private static void describe(Activity form, String text) {
		Jobs.tap(form, R.id.rl_house_desc);
		// The description screen is started for a result; the nextStarted call also takes that
		// start off the started queue, so later checks do not see it.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		Jobs.nextStarted();
		Activity desc = Jobs.start(asked.intent);
		assertTrue(desc instanceof HouseDescribeActivity);
		Jobs.type(desc, R.id.house_desc, text);
		Jobs.tap(desc, R.id.btn_finish);
		// Hands the description screen's own result code and intent back to the form, as the
		// system would.
		shadowOf(form).receiveResult(asked.intent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
		Jobs.idle();
	}

	/** Taps the add tile, chooses the camera, and lets the camera write a picture where it was told to: that file. */
	private static File takePhoto(Activity form) throws Exception {
		// The add tile sits after the selected photos, at position tempSelectBitmap.size().
		Jobs.item(form, R.id.gridView, Bimp.tempSelectBitmap.size());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		Jobs.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera intent names its output Uri; writing a PNG at that path plays the camera's
		// part before the result is delivered.
		File photo = new File(FileUtil.getPath(RuntimeEnvironment.getApplication(), out));
		png(photo);
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Settle 300 ms so the form can add the photo before the caller counts tiles.
		Jobs.settle(300);
		return photo;
	}

	private static File picture(String name) throws Exception {
		File f = new File(FileUtils.SDPATH, name);
		png(f);
		return f;
	}

	private static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		// An 8 by 6 RGB image, written as a readable PNG file.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	private JSONArray houses() {
		return server.db().getJSONArray("houses");
	}

	private JSONObject newest() {
		// The last entry of houses, where a newly published listing is expected.
		return houses().getJSONObject(houses().size() - 1);
	}

	private static ListView list(Activity house) {
		return ((PullToRefreshListView) house.findViewById(R.id.lv_PullToRefreshListView)).getRefreshableView();
	}

	/** The listing rows (not the loading header and footer). */
	private static int rows(ListView list) {
		// Subtracts 2 for the loading header and footer; returns 0 while no adapter is set.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static void await(final ListView list, final int n) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == n;
			}
		});
	}

	private static List<String> row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// A fresh view (convertView null) for the position, so no recycled view affects the texts.
		return Jobs.texts(adapter.getView(position, null, list));
	}

	/**
	 * Builds a list of the given texts that compares by equals with the lists Jobs.texts returns.
	 */
	private static List<String> texts(String... texts) {
		List<String> out = new ArrayList<String>();
		for (String t : texts) {
			out.add(t);
		}
		return out;
	}
}
