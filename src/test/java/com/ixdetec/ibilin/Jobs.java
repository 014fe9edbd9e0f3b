package com.ixdetec.ibilin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixdetec.ibilin.app.goldenKey.door.BluetoothLeService;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.mivilia.ihome.module.owner.UserInfoTo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Drives the app as a user does: starts screens, follows the screens they start, taps and types, and waits for the backend. */
public final class Jobs {

	private Jobs() {
	}

	/** Starts the backend replacement on the port of the app's api_endpoint setting. */
	public static BackendServer backend() throws Exception {
		android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getApplicationInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA);
		return BackendServer.start(Uri.parse(info.metaData.getString("api_endpoint")).getPort());
	}

	/** Signs in, in the preferences, the resident stored in the backend's data under sid (or one it does not know), in the first community. */
	public static void signIn(BackendServer server, String sid, String phone) {
		// Only sid and phone are set; every other field of the signed-in user stays at its
		// default.
		UserInfoTo user = new UserInfoTo();
		user.setSid(sid);
		user.setPhone(phone);
		UserInfoHelper helper = UserInfoHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.updateUser(user);
		helper.updateLogin(true);
		// Round-trips through JSON text to turn the backend's raw record into the helper's type.
		// This fails when the data has no apartments array or it is empty.
		ApartmentInfoHelper.getInstance(RuntimeEnvironment.getApplication()).updateApartment(
				JSON.parseObject(server.db().getJSONArray("apartments").getJSONObject(0).toJSONString(), ApartmentInfoTo.class));
	}

	/** The phone as the app finds it: Bluetooth on, its door service bound, the permissions it asks for granted, a known location, the door's sound. */
	public static void phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(bluetooth()).setEnabled(true);
		BluetoothLeService ble = Robolectric.setupService(BluetoothLeService.class);
		// Without this, the app's bindService to BluetoothLeService gets no binder; with it, the
		// app talks to the service instance set up just above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), ble.onBind(null));
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CALL_PHONE);
		// the location stand-in reads Android's LocationManager
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2741);
		here.setLongitude(120.1551);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Every data source reports 1000 ms of playback after 0 ms of preparation. Without a
		// registered media info, the shadow player refuses the data source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public static BluetoothAdapter bluetooth() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** A door in range: it advertises to the running LE scans. */
	public static BluetoothDevice advertise(String address) {
		BluetoothDevice door = bluetooth().getRemoteDevice(address);
		// A copy, because a callback that stops its scan removes itself from the live list while
		// the loop runs.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(bluetooth()).getLeScanCallbacks())) {
			// A fixed signal strength of -60 and an empty scan record. Only scans running at this
			// moment hear the door.
			scan.onLeScan(door, -60, new byte[0]);
		}
		idle();
		return door;
	}

	/** The door takes the connection the app opened (null when there is none), offers its relay service, and tells what the app wrote to it. */
	public static String acceptAndRead(BluetoothDevice door) {
		List<BluetoothGatt> gatts = shadowOf(door).getBluetoothGatts();
		if (gatts.isEmpty()) {
			return null;
		}
		// The most recent connection the app opened. Earlier ones are ignored.
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		Application app = RuntimeEnvironment.getApplication();
		BluetoothGattService relay = new BluetoothGattService(UUID.fromString(app.getString(R.string.door_service_uuid)),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		relay.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(app.getString(R.string.door_characteristic_uuid)),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// Added before the connection is reported, because the app may start discovery as soon as
		// it hears of it.
		shadowOf(gatt).addDiscoverableService(relay);
		shadowOf(gatt).notifyConnection(door.getAddress());
		idle();
		// Only the last write counts. The result is null when the app wrote nothing.
		byte[] written = shadowOf(gatt).getLatestWrittenBytes();
		return written == null ? null : new String(written, StandardCharsets.UTF_8);
	}

	/**
	 * Builds the activity named by the intent's component and takes it through setup, then runs
	 * due main-looper work. An intent with only an action, such as SENDTO, has no component and
	 * cannot be started this way.
	 */
	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Activity start(Class<? extends Activity> cls) {
		return start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next screen the app has started, or null. */
	public static Intent nextStarted() {
		// Each call removes the intent it returns, so nextStarted, awaitStarted and follow share
		// one queue and never see the same screen twice.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits (at most ten seconds) until the next screen is started, and starts it. */
	public static Activity follow() {
		return start(awaitStarted());
	}

	/** Waits (at most ten seconds) until the next screen is started: its intent. */
	public static Intent awaitStarted() {
		// A one-slot array, so the anonymous callable can hand its result out.
		final Intent[] next = new Intent[1];
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = nextStarted();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits (at most ten seconds) until the latest toast says text. */
	public static void awaitToast(final String text) {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Runs the main looper (where Retrofit answers) until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) {
		// The condition is checked before the first sleep, so one that already holds returns at
		// once. The sleep lets real backend threads answer, and idle then delivers their callbacks
		// on the main looper.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				Thread.sleep(20);
				idle();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets background calls answer for the given wall time, running the main looper meanwhile. */
	public static void settle(long ms) {
		// With ms zero or negative the loop never runs, so not even one idle happens.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void idle() {
		// Runs only the tasks due now; the looper clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, running what falls due. */
	public static void later(long ms) {
		// The clock is moved, not real time, so nothing on backend threads gets extra time.
		shadowOf(Looper.getMainLooper()).idleFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			// Reports the view's resource name, not the number.
			throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		}
		v.performClick();
		idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		idle();
	}

	public static void item(Activity a, int id, int position) {
		View v = a.findViewById(id);
		// For a pull-to-refresh wrapper, clicks the list inside it.
		AdapterView<?> list = (AdapterView<?>) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
		// A fresh row view is built for the click rather than the one on screen. The position is
		// the adapter's own, so header rows count.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	public static void pull(Activity a, int id, boolean down) {
		((PullToRefreshBase<?>) a.findViewById(id)).performPull(down);
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a user can see on the screen. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts a user can see in a view and its children. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	/**
	 * Depth first in child order. An invisible or gone view hides its whole subtree. Empty texts
	 * are skipped, and button labels count because buttons are TextViews.
	 */
	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The phone's media store, holding these pictures (absolute paths). */
	public static void pictures(String... paths) {
		// Clears whatever an earlier call left, then registers a new provider under the media
		// store's authority.
		Pictures.paths.clear();
		for (String path : paths) {
			Pictures.paths.add(new File(path).getAbsolutePath());
		}
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
	}

	/** The phone's media store: the pictures it holds newest first, and the files handed to the camera, which it scans in. */
	public static class Pictures extends ContentProvider {

		/**
		 * Static, so the provider and the helpers see one list. Only pictures() empties it.
		 */
		static final List<String> paths = new ArrayList<String>();

		/**
		 * A picture's id is its index. An unseen path is appended, e.g. with [a, b] a new path c
		 * gets id 2; a known path keeps its id, and nothing else is removed, so ids stay stable.
		 */
		static Uri uri(String path) {
			if (!paths.contains(path)) {
				paths.add(path);
			}
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(path));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Selection, arguments and order are ignored. Columns other than _ID and DATA are
			// null.
			String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
			MatrixCursor cursor = new MatrixCursor(columns);
			// A numeric last segment, as in .../images/media/1, asks for that one picture; an
			// unknown id yields an empty cursor.
			boolean one = uri.getLastPathSegment().matches("\\d+");
			// Highest index first, so the newest picture is the first row.
			for (int i = paths.size() - 1; i >= 0; i--) {
				if (one && i != ContentUris.parseId(uri)) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = MediaStore.Images.Media.DATA.equals(columns[c]) ? paths.get(i) : MediaStore.Images.Media._ID.equals(columns[c]) ? (Object) i : null;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		/** MediaStore.scanFile: the file becomes a picture, and its content Uri is the answer. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name is ignored: any call adds arg as a picture.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri(arg));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
