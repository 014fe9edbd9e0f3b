package com.ixdetec.ibilin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdetec.ibilin.app.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Starts the app under Robolectric at SplashActivity with the backend replacement, follows each screen that is
 * started, and takes steps from standard input: tap ID, long ID, type ID TEXT, pull ID down|up, item ID POSITION,
 * back, wait MS, shot FILE.png, quit. After each step it prints the current screen and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private final List<Activity> screens = new ArrayList<Activity>();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BackendServer server = Jobs.backend();
		try {
			screens.add(Jobs.start(SplashActivity.class));
			show();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
				if (line.trim().isEmpty()) {
					continue;
				}
				try {
					step(line.trim().split("\\s+", 3));
				} catch (RuntimeException | AssertionError e) {
					System.out.println("! " + e);
				}
				show();
			}
		} finally {
			server.stop();
		}
	}

	private void step(String[] w) throws Exception {
		Activity a = current();
		switch (w[0]) {
			case "tap":
				Jobs.tap(a, id(a, w[1]));
				break;
			case "long":
				a.findViewById(id(a, w[1])).performLongClick();
				break;
			case "type":
				Jobs.type(a, id(a, w[1]), w.length > 2 ? w[2] : "");
				break;
			case "pull":
				Jobs.pull(a, id(a, w[1]), "down".equals(w[2]));
				break;
			case "item":
				Jobs.item(a, id(a, w[1]), Integer.parseInt(w[2]));
				break;
			case "back":
				a.onBackPressed();
				break;
			case "wait":
				Jobs.later(Long.parseLong(w[1]));
				break;
			case "shot":
				View decor = a.getWindow().getDecorView();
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
	}

	private static int id(Activity a, String name) {
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	/** Lets the backend answer, starts the screens the app has started and drops the finished ones. */
	private Activity current() {
		Jobs.settle(300);
		for (Intent next; (next = Jobs.nextStarted()) != null; ) {
			screens.add(Jobs.start(next));
			Jobs.settle(300);
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (screens.get(i).isFinishing()) {
				screens.remove(i);
			}
		}
		if (screens.isEmpty()) {
			throw new IllegalStateException("the app has closed");
		}
		return screens.get(screens.size() - 1);
	}

	private void show() {
		Activity a = current();
		System.out.println("== " + a.getClass().getSimpleName());
		for (String t : Jobs.texts(a)) {
			System.out.println("   " + t.replace('\n', ' '));
		}
	}
}
