package com.ixdetec.ibilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ixdetec.ibilin.app.login.SplashActivity;
import com.mivilia.library.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Starts the app under Robolectric at SplashActivity with the backend replacement and plays the host's part as Android does
 * for a phone's user: screens are paused, stopped, restarted and resumed, hand their results back, dialogs, popups and
 * toasts show, the system screens the app starts can be answered, the phone has a media store, Bluetooth, the app's
 * bound service, granted permissions and a location, a door can come into range, and a closed app can be started again.
 * Steps come from standard input (see README); after each it prints the current screen and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** A screen: the app's (with its controller) or a system screen (without), who started it, how, and for which request. */
	private static final class Screen {
		/**
		 * Null for a system screen, which has no controller; only the app's own screens have one.
		 */
		ActivityController<? extends Activity> controller;
		Activity caller;
		Intent intent;
		int request;
		/**
		 * Set once the screen under a newer one has been stopped, so it is restarted before it
		 * resumes and is never stopped twice.
		 */
		boolean stopped;
	}

	private final List<Screen> screens = new ArrayList<Screen>();
	/** The system screen the app started last, until it is answered. */
	private Screen system;
	/**
	 * How many toasts have been printed so far; only a count above this prints a toast.
	 */
	private int toasts;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// The exit code is 0 only when the test passed, and 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BackendServer server = Jobs.backend();
		try {
			Jobs.phone();
			Jobs.pictures();
			step("start");
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			show();
			// The screen is printed after every line, blank or failed ones too; "quit" or the end
			// of input ends the session.
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); show()) {
				try {
					if (!line.trim().isEmpty()) {
						step(line.trim());
					}
				} catch (Exception | AssertionError e) {
					System.out.println("! " + e);
				}
			}
		} finally {
			server.stop();
		}
	}

	private void step(String line) throws Exception {
		// At most three parts, so the last keeps its spaces: "type et_name hello world" gives w[2]
		// = "hello world".
		String[] w = line.split("\\s+", 3);
		// Everything after the verb, spaces kept; it is the text for click and the payload for
		// push.
		String rest = line.substring(w[0].length()).trim();
		// Lets pending work run and closes finished screens first, so the step acts on the screen
		// that is really on top.
		Screen top = current();
		if ("start".equals(w[0])) {
			if (top != null) {
				throw new IllegalStateException("the app is open");
			}
			open(new Intent(app(), SplashActivity.class), null, -1);
			return;
		}
		if (top == null) {
			throw new IllegalStateException("the app has closed: start it");
		}
		Activity a = top.controller.get();
		View over = over(a);
		switch (w[0]) {
			case "tap":
				// "tap <id> <n>" clicks the n-th child of that view group instead of the view
				// itself.
				if (w.length > 2) {
					((ViewGroup) a.findViewById(id(w[1]))).getChildAt(Integer.parseInt(w[2])).performClick();
				} else {
					Jobs.tap(a, id(w[1]));
				}
				break;
			case "long":
				a.findViewById(id(w[1])).performLongClick();
				break;
			case "type":
				Jobs.type(a, id(w[1]), w.length > 2 ? w[2] : "");
				break;
			case "dtap":
				view(over, w[1]).performClick();
				break;
			case "dtype":
				((EditText) view(over, w[1])).setText(w.length > 2 ? w[2] : "");
				break;
			case "click":
				// A dialog or popup is searched before the screen under it, and the text must
				// match exactly.
				View shown = over == null ? null : withText(over, rest);
				click(shown != null ? shown : withText(a.getWindow().getDecorView(), rest), rest);
				break;
			case "pull":
				// Only "down" pulls down; any other word pulls up.
				Jobs.pull(a, id(w[1]), "down".equals(w[2]));
				break;
			case "item":
				Jobs.item(a, id(w[1]), Integer.parseInt(w[2]));
				break;
			case "back":
				// Back on a system screen cancels it; the app's screen gets no key.
				if (system != null) {
					answer(Activity.RESULT_CANCELED, null);
				} else {
					View to = over != null ? over.getRootView() : a.getWindow().getDecorView();
					// A back press is a down and then an up, as the hardware sends it.
					to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
				break;
			case "result":
				answer("ok".equals(w[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, w.length > 2 ? new File(w[2]) : null);
				break;
			case "pictures":
				Jobs.pictures(rest.split("\\s+"));
				break;
			case "door":
				BluetoothDevice door = Jobs.advertise(w[1]);
				// Frames stay held while a scan runs and resume only once no scan callback is
				// left.
				frames();
				String written = Jobs.acceptAndRead(door);
				System.out.println(written == null ? "the app did not connect to the door" : "the door got " + written);
				break;
			case "push":
				app().sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).putExtra(PushManager.EXTRA_PAYLOAD, rest));
				break;
			case "wait":
				Jobs.later(Long.parseLong(w[1]));
				break;
			case "shot":
				View decor = a.getWindow().getDecorView();
				// Takes the laid-out size of the whole window, including the status and title
				// bars.
				Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				decor.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(w[1])) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("saved " + w[1]);
				break;
			default:
				System.out.println("! unknown step " + w[0]);
		}
		Jobs.idle();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int id(String name) {
		// getIdentifier returns 0 for an unknown name, which would match no view.
		int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	/** The view with that id in the dialog or popup window showing. */
	private static View view(View over, String name) {
		if (over == null) {
			throw new IllegalStateException("no dialog or popup window shows");
		}
		View v = over.findViewById(id(name));
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " in the dialog or popup window");
		}
		return v;
	}

	/** The dialog (its window) or else the popup window (its content) showing over the screen, or null. */
	private static View over(Activity a) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest first; only a showing dialog that is unowned or owned by this screen counts, not
		// one left on a screen below.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == a)) {
				return d.getWindow().getDecorView();
			}
		}
		// Only the latest popup is looked at, and only while it shows.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** The visible view that shows exactly this text. */
	private static View withText(View v, String text) {
		// A view that is INVISIBLE or GONE is skipped with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Depth first in child order; the first match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger on the view: the nearest clickable view under it takes the tap, or else the list row it lies in. */
	private static void click(View v, String text) {
		// Walks up while the parent is a View; the root's parent is not, so the walk ends there.
		for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			ViewParent parent = at.getParent();
			if (at.isClickable()) {
				at.performClick();
				return;
			}
			// A row that is not clickable itself goes through the list's item click, as a finger
			// on the row would.
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(at);
				list.performItemClick(at, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// Also reached when the text was not found, since the walk then starts at null.
		throw new IllegalArgumentException("nothing to tap shows " + text);
	}

	/** The app starts a screen: its own is created over the one that started it, which is paused and stopped. */
	private void open(Intent intent, Screen from, int request) throws Exception {
		Screen s = new Screen();
		s.intent = intent;
		s.request = request;
		if (from != null) {
			s.caller = from.controller.get();
			// Paused before the new screen is created, but stopped only once it is up, as Android
			// orders it.
			from.controller.pause();
		}
		// An intent without a component, or naming another package, is a system screen. It is kept
		// aside, not pushed onto the screens.
		if (intent.getComponent() == null || !app().getPackageName().equals(intent.getComponent().getPackageName())) {
			system = s;
		} else {
			// Frames are held while the screen starts; frames() lets them run again only if the
			// start began no scan.
			ShadowChoreographer.setPaused(true);
			s.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			screens.add(s);
			frames();
			Jobs.settle(300);
		}
		if (from != null) {
			from.controller.stop();
			from.stopped = true;
		}
	}

	/**
	 * Frames are held while the phone looks for a door (and while a screen starts, which may start a scan): an endless
	 * animation, such as the door screen's, would otherwise move the clock on with each idle, past the scan's time.
	 */
	private static void frames() {
		// Frames resume only if they were held and no LE scan callback is registered.
		if (ShadowChoreographer.isPaused() && shadowOf(Jobs.bluetooth()).getLeScanCallbacks().isEmpty()) {
			ShadowChoreographer.setPaused(false);
			// Lets one frame's delay pass so the held frame is drawn.
			Jobs.later(ShadowChoreographer.getFrameDelay().toMillis());
		}
	}

	/** The screen under a closed one comes to the front: restarted, handed the result it asked for, resumed. */
	private void front(Screen done, int code, Intent data) {
		// The closed screen is no longer in the list (a system screen never was), so the last one
		// is the screen under it.
		Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if (below != null && below.stopped) {
			below.controller.restart();
			below.stopped = false;
		}
		// A result goes back only to a screen started for one (request -1 means none) and only if
		// its caller is not finishing.
		if (done.request >= 0 && done.caller != null && !done.caller.isFinishing()) {
			shadowOf(done.caller).receiveResult(done.intent, code, data);
		}
		if (below != null) {
			// Resumed after the result is handed back, so the result arrives before onResume.
			below.controller.resume();
		}
	}

	/** The user answers the system screen: the camera's picture is the file given, a picked item is the file's Uri. */
	private void answer(int code, File file) throws Exception {
		Screen s = system;
		if (s == null) {
			throw new IllegalStateException("no system screen shows");
		}
		Intent data = null;
		// With EXTRA_OUTPUT the picture is written to that location and no data comes back; the
		// app reads the file it asked for.
		if (file != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(s.intent.getAction())) {
			String out = FileUtil.getPath(app(), (Uri) s.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			Files.copy(file.toPath(), new File(out).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (file != null) {
			data = new Intent().setData(Jobs.Pictures.uri(file.getAbsolutePath()));
		}
		// Cleared before the screen under it comes to the front, so show() prints the app's screen
		// again.
		system = null;
		front(s, code, data);
	}

	/** After a step: lets the backend answer, starts the screens the app started, closes the finished ones; the top screen. */
	private Screen current() throws Exception {
		frames();
		Jobs.settle(300);
		// Repeats until a pass changes nothing: a screen just opened can start more, and closing
		// one can uncover a finished one.
		for (boolean changed = true; changed && !screens.isEmpty(); ) {
			changed = false;
			Screen top = screens.get(screens.size() - 1);
			List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
			// Each one taken is put first, so they open in the reverse of the order they were
			// taken; the first taken ends up on top.
			for (ShadowActivity.IntentForResult s; (s = shadowOf(top.controller.get()).getNextStartedActivityForResult()) != null; ) {
				Jobs.nextStarted();
				started.add(0, s);
			}
			for (ShadowActivity.IntentForResult s : started) {
				// The screens it clears are only marked finishing here; the loop below removes
				// them.
				clearTop(s.intent);
				// Each opens over the current last screen, so several starts in one step stack up.
				open(s.intent, screens.get(screens.size() - 1), s.requestCode);
				changed = true;
			}
			// From the top down, so removing by index leaves the lower indexes valid.
			for (int i = screens.size() - 1; i >= 0; i--) {
				Screen s = screens.get(i);
				if (s.controller.get().isFinishing()) {
					screens.remove(i);
					// After removal, i equals the size only for the top screen. Only it hands back
					// a result and brings the next one forward; finishing screens below are just
					// torn down.
					if (i == screens.size()) {
						// Paused before the screen under it is restarted and resumed.
						s.controller.pause();
						front(s, shadowOf(s.controller.get()).getResultCode(), shadowOf(s.controller.get()).getResultIntent());
					}
					if (!s.stopped) {
						s.controller.stop();
					}
					s.controller.destroy();
					changed = true;
				}
			}
		}
		return screens.isEmpty() ? null : screens.get(screens.size() - 1);
	}

	/** A screen started with FLAG_ACTIVITY_CLEAR_TOP closes the screens from its earlier instance up. */
	private void clearTop(Intent intent) {
		// Only an intent with the flag and an explicit component clears anything.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || intent.getComponent() == null) {
			return;
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			// The nearest instance of that class from the top is finished along with everything
			// above it, so the new instance replaces it.
			if (screens.get(i).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				for (Screen s : screens.subList(i, screens.size())) {
					s.controller.get().finish();
				}
				return;
			}
		}
	}

	/** Prints what the user sees: the screen's texts, a dialog's or popup's, a new toast. */
	private void show() throws Exception {
		Screen top = current();
		// One line per step, for the latest toast only, even if several were shown.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("~~ toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (top == null) {
			System.out.println("== the app has closed");
			return;
		}
		// A system screen covers the app's screen, so only its action, data and extras are
		// printed.
		if (system != null) {
			StringBuilder out = new StringBuilder("== system screen: " + system.intent.getAction());
			if (system.intent.getData() != null) {
				out.append(' ').append(system.intent.getData());
			}
			Bundle extras = system.intent.getExtras();
			// getExtras() is null when the intent carries none.
			for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
				out.append(' ').append(key).append('=').append(extras.get(key));
			}
			System.out.println(out);
			return;
		}
		Activity a = top.controller.get();
		System.out.println("== " + a.getClass().getSimpleName());
		print(Jobs.texts(a));
		View over = over(a);
		if (over != null) {
			System.out.println("-- over it:");
			print(Jobs.texts(over));
		}
	}

	private static void print(List<String> texts) {
		for (String t : texts) {
			// Newlines are flattened so each text prints as one line.
			System.out.println("   " + t.replace('\n', ' '));
		}
	}
}
