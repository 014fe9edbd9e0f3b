/*
 * Drives the personal centre and the image viewer under Robolectric against the backend that setUp
 * gets from Jobs.backend() and tearDown stops. Each test signs a resident in, starts a screen, and
 * waits on a condition through Jobs.await rather than a fixed delay. It then checks the screen,
 * the backend record and what UserInfoHelper holds. The head-image tests write real PNG files
 * under FileUtils.SDPATH, answer the picker or camera intent with a result, and share
 * assertHeadImageUploaded, which reads resident u2's record. The permission grant in setUp runs
 * before any screen is started.
 */
package com.ixdetec.ibilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.common.ShowImageActivity;
import com.ixdetec.ibilin.app.goldenKey.GoldenKeyActivity;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.photo.util.FileUtils;
import com.ixdetec.ibilin.app.propertyCenter.PropertyCenterActivity;
import com.mivilia.library.utils.FileUtil;
import com.mivilia.common.helper.UserInfoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	/**
	 * Assigned in setUp for each test; tearDown stops whatever instance this holds at that point.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Jobs.backend();
		Jobs.pictures();
		// Grants storage and camera permissions before any screen starts, so the album and camera
		// flows do not depend on a runtime permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theProfileShowsTheResidentFromTheBackend() {
		// u1 is the resident whose backend record these assertions expect, a verified one since
		// ll_verified shows.
		Activity centre = personalCentreOf("u1", "13800000001");

		assertEquals("张先生", Jobs.text(centre, R.id.tv_nickname));
		assertEquals("13800000001", Jobs.text(centre, R.id.tv_phone));
		assertEquals("1-2-301", Jobs.text(centre, R.id.roomNo));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_verified).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.rl_unVerify).getVisibility());
		// For this verified resident the room number field is not editable.
		assertFalse(centre.findViewById(R.id.roomNo).isEnabled());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.change_headImage).getVisibility());
		// The stored user info holds a real name apart from the nickname shown in tv_nickname.
		assertEquals("张伟", UserInfoHelper.getInstance(centre).getUserInfoTo().getName());
	}

	@Test
	public void aChangedNicknameAndRoomAreSavedWhenLeaving() {
		final Activity centre = personalCentreOf("u2", "13800000002");
		// Typing alone is not checked for a save; the test expects the save only once the screen
		// is left with back.
		Jobs.type(centre, R.id.tv_nickname, "李娜娜");
		Jobs.type(centre, R.id.roomNo, "3-1-503");
		centre.onBackPressed();

		// The nickname typed into tv_nickname ends up as familyName; waiting for it here makes
		// sure the save round trip is done before the backend is read.
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "李娜娜".equals(UserInfoHelper.getInstance(centre).getUserInfoTo().getFamilyName());
			}
		});
		assertTrue(centre.isFinishing());
		assertEquals("李娜娜", server.find("users", "sid", "u2").getString("familyName"));
		assertEquals("3-1-503", server.find("users", "sid", "u2").getString("no"));
		assertEquals("3-1-503", UserInfoHelper.getInstance(centre).getUserInfoTo().getNo());
	}

	@Test
	public void aHeadImageFromTheAlbumIsUploadedAndShown() throws Exception {
		// The picture is 40x30, so assertHeadImageUploaded can recognise it by its width of 40.
		File photo = photo("album.png");
		Activity centre = personalCentreOf("u2", "13800000002");

		Intent pick = choose(centre, R.id.btn_album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick intent the way an album would, with the content Uri of the written
		// file.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Jobs.Pictures.uri(photo.getAbsolutePath())));

		assertHeadImageUploaded(centre);
	}

	@Test
	public void aHeadImageFromTheCameraIsUploadedAndShownThoughThePhoneRebuiltTheScreenMeanwhile() throws Exception {
		Jobs.signIn(server, "u2", "13800000002");
		// Built through an ActivityController rather than Jobs.start so that the same screen can
		// be recreated below.
		ActivityController<PersonalCenterActivity> screen = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		awaitLoaded(screen.get(), "13800000002");

		Intent capture = choose(screen.get(), R.id.btn_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the file Uri the app asked for reaches the camera as the media store's content Uri of that file
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Resolves the content Uri back to a file path, which must lie under FileUtils.SDPATH.
		File photo = new File(FileUtil.getPath(RuntimeEnvironment.getApplication(), out));
		assertEquals(Jobs.Pictures.uri(photo.getPath()), out);
		assertTrue(photo.getPath().startsWith(new File(FileUtils.SDPATH).getAbsolutePath()));
		// Writes the picture the camera would leave at that path, before the screen is rebuilt.
		write(photo);
		// the phone reclaims the screen while the camera runs, and builds it again from its saved state
		screen.recreate();
		Activity centre = screen.get();
		// The result carries no data, so the rebuilt screen has to find the photo from the output
		// path it kept through its saved state.
		shadowOf(centre).receiveResult(capture, Activity.RESULT_OK, null);

		assertHeadImageUploaded(centre);
	}

	@Test
	public void askingToBeVerifiedShowsVerifyingAndOnceVerifiedTheDoorAndPropertyTilesOpen() {
		Jobs.signIn(server, "u2", "13800000002");
		// u2 starts unverified, so tapping the door tile shows a dialog whose btn_add leads to the
		// personal centre.
		Activity home = Jobs.start(MainActivity.class);
		Jobs.tap(home, R.id.rl_unit_door);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		Activity centre = Jobs.follow();
		assertTrue(centre instanceof PersonalCenterActivity);
		awaitLoaded(centre, "13800000002");
		assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_unVerify).getVisibility());

		// Asking for verification sets verificationTag to 1 on the backend and swaps the
		// unverified panel for ll_verifying.
		Jobs.tap(centre, R.id.btn_verify_me);
		final View verifying = centre.findViewById(R.id.ll_verifying);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return verifying.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, centre.findViewById(R.id.rl_unVerify).getVisibility());
		assertEquals("1", server.find("users", "sid", "u2").getString("verificationTag"));

		// The backend record is set to tag 2 directly, and the centre is opened again so it
		// reloads the profile as verified.
		server.find("users", "sid", "u2").put("verificationTag", "2");
		centre = personalCentreOf("u2", "13800000002");
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_verified).getVisibility());
		home = Jobs.start(MainActivity.class);
		Jobs.tap(home, R.id.rl_unit_door);
		// Once verified, the door tile opens GoldenKeyActivity and the property tile opens the
		// property centre.
		assertEquals(GoldenKeyActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
		Jobs.tap(home, R.id.rl_call_property);
		assertEquals(PropertyCenterActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aLocalPhotoCanBeDeletedFromTheViewer() throws Exception {
		File photo = new File(FileUtils.SDPATH, "local.png");
		// A 2000x1500 picture is large enough to be scaled: the viewer shows it at width 1000,
		// half the written width.
		write(photo, 2000, 1500);
		// The local path contains storage, unlike the relative path in
		// aRemotePhotoHasNoDeleteButton, where no delete button shows.
		assertTrue(photo.getPath().contains("storage"));
		Activity viewer = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
				.putExtra("path", photo.getAbsolutePath()));
		// a camera's full-size photo is shown scaled down
		assertEquals(1000, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image_show)).getDrawable()).getBitmap().getWidth());

		assertEquals(View.VISIBLE, viewer.findViewById(R.id.image_delete).getVisibility());
		Jobs.tap(viewer, R.id.image_delete);
		ShadowActivity shadow = shadowOf(viewer);
		// Deleting finishes the viewer with result code 10086 and returns the same absolute path
		// in the result intent.
		assertEquals(10086, shadow.getResultCode());
		assertEquals(photo.getAbsolutePath(), shadow.getResultIntent().getStringExtra("path"));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aRemotePhotoHasNoDeleteButton() {
		Activity viewer = Jobs.start(new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
				.putExtra("path", "report/photo1.png"));

		assertEquals(View.GONE, viewer.findViewById(R.id.image_delete).getVisibility());
	}

	/** The personal centre of a resident signed in, once the profile has loaded. */
	private Activity personalCentreOf(String sid, String phone) {
		Jobs.signIn(server, sid, phone);
		Activity centre = Jobs.start(PersonalCenterActivity.class);
		awaitLoaded(centre, phone);
		return centre;
	}

	/**
	 * Treats the profile as loaded once tv_phone shows the given phone number; the other fields
	 * are read after that point.
	 */
	private static void awaitLoaded(final Activity centre, final String phone) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return phone.equals(Jobs.text(centre, R.id.tv_phone));
			}
		});
	}

	/** Taps the head image, then the dialog's button; the picker or camera the screen starts. */
	private static Intent choose(Activity centre, int button) {
		Jobs.tap(centre, R.id.headImage);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(button).performClick();
		// Runs pending work so the screen has started the picker or camera before the started
		// intent is read.
		Jobs.idle();
		// peek rather than next leaves the started intent recorded on the shadow.
		Intent started = shadowOf(centre).peekNextStartedActivityForResult().intent;
		return started;
	}

	/**
	 * Shared by the album and camera tests, both for resident u2. It waits until the stored user
	 * info has an image key, then checks that the backend holds an upload under a key starting
	 * with user_, that the change hint and tip are hidden, and that the stored key matches.
	 */
	private void assertHeadImageUploaded(final Activity centre) {
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TextUtils.isEmpty(UserInfoHelper.getInstance(centre).getUserInfoTo().getImage());
			}
		});
		String key = server.find("users", "sid", "u2").getString("image");
		assertTrue(key.startsWith("user_"));
		assertNotNull(server.upload(key));
		assertEquals(View.GONE, centre.findViewById(R.id.change_headImage).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.tv_tip).getVisibility());
		assertEquals(key, UserInfoHelper.getInstance(centre).getUserInfoTo().getImage());
		// the uploaded picture comes back from the image address, in place of the loading placeholder
		final ImageView head = (ImageView) centre.findViewById(R.id.headImage);
		Jobs.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A width of 40 matches the 40x30 picture that write(File) leaves, which tells it
				// apart from any other bitmap in the view.
				return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40;
			}
		});
	}

	/** A small picture under the photo folder, as the camera leaves one. */
	private static File photo(String name) throws Exception {
		File file = new File(FileUtils.SDPATH, name);
		write(file);
		return file;
	}

	private static void write(File file) throws Exception {
		// The default size 40x30 gives the width the head-image checks wait for.
		write(file, 40, 30);
	}

	private static void write(File file, int width, int height) throws Exception {
		// Creates the photo folder first, since FileOutputStream fails when the parent directory
		// is missing.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Fills the bitmap with one opaque colour so the file holds a real image; quality 100 has
		// no effect on PNG, which is lossless.
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
