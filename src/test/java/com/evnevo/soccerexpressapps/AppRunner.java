package com.evnevo.soccerexpressapps;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The host's part of running the app under Robolectric: the replacement server with the proxy
 * setting that points the app's hosts at it, starting activities as the system does, letting the
 * main looper and the app's own threads run, and reading what a screen shows.
 */
public final class AppRunner {

	private static StubServer server;
	/** The activities started through start(), drawn a frame at a time while the app runs. */
	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

	private AppRunner() {
	}

	/** The replacement server, started once per JVM, with http.proxyHost/Port pointing at it. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start();
		}
		server.useAsProxy();
		return server;
	}

	/**
	 * Puts the app and the server back as a new install finds them, for the next test: the
	 * ResourceTaker singleton (which MainApplication builds once per process, and which would
	 * otherwise keep the last test's preferences) with its GCMRegister, and the server's test-set
	 * answers.
	 */
	public static void reset() throws Exception {
		// The app's threads still under way post their answers first, not into the next test.
		settle(1);
		// The screens a test left open end with the process, and with them their listeners
		// (the passport's session events are static and would hear the next test's login); once
		// destroyed, nothing that the app's threads post later lays them out in the next test.
		for (ActivityController<?> c : STARTED) {
			if (c.get().getApplication() == RuntimeEnvironment.getApplication() && !c.get().isDestroyed()) {
				c.close();
			}
		}
		STARTED.clear();
		java.lang.reflect.Field self = com.evnevo.AndroidApp._AbstractResourceTaker.class.getDeclaredField("_self");
		self.setAccessible(true);
		self.set(null, null);
		// The push register that the ResourceTaker builds is a singleton of its own.
		java.lang.reflect.Field gcm = com.evnevo.AndroidApp.gcm.GCMRegister.class.getDeclaredField("_self");
		gcm.setAccessible(true);
		gcm.set(null, null);
		// The passport's login and logout listeners, which each ResourceTaker and screen adds, go with the process.
		for (String list : new String[] { "ltAuthListeners", "ltLogoutListeners" }) {
			java.lang.reflect.Field f = com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents.class.getDeclaredField(list);
			f.setAccessible(true);
			((List<?>) f.get(null)).clear();
		}
		if (server != null) {
			server.dataOverrides.clear();
			server.down.clear();
			server.store.removeAdsPaid = false;
		}
	}

	/** Starts an activity as the system does for this intent (create, start, resume, visible). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		STARTED.add(c);
		return c.get();
	}

	/** Runs the main looper and lets the app's threads work until the condition holds (or seconds pass). */
	public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** Draws each live started activity once, as the display does every frame (scrolls and drawers move on a frame). */
	private static void frame() {
		for (ActivityController<?> c : new ArrayList<ActivityController<?>>(STARTED)) {
			Activity a = c.get();
			if (a.isDestroyed()) {
				STARTED.remove(c);
				continue;
			}
			View root = a.getWindow().getDecorView();
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	/** Lets the main looper and the app's threads run for the given seconds. */
	public static void settle(int seconds) throws InterruptedException {
		waitFor(() -> false, seconds);
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start another activity and starts it. */
	public static Activity follow(int seconds) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null, seconds);
		return next[0] == null ? null : start(next[0]);
	}

	/** Lets each WebView of the screen finish its page, as a WebView does once a page has loaded. */
	public static void finishPages(View v) {
		if (v instanceof WebView) {
			WebView w = (WebView) v;
			shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				finishPages(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** The shown views of a type below the view, in layout order. */
	public static <V extends View> List<V> views(View v, Class<V> type) {
		List<V> out = new ArrayList<V>();
		find(v, type, out);
		return out;
	}

	private static <V extends View> void find(View v, Class<V> type, List<V> out) {
		if (!v.isShown()) {
			return;
		}
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/**
	 * Taps the shown view whose text is the given one, as a user does: the view or the nearest
	 * one around it that takes taps, or the list row that holds it.
	 */
	public static void tap(View root, String text) {
		for (TextView v : views(root, TextView.class)) {
			if (text.contentEquals(v.getText())) {
				click(v);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("nothing shows \"" + text + "\": " + texts(root));
	}

	private static void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.hasOnClickListeners() || c instanceof android.widget.CompoundButton) {
				c.performClick();
				return;
			}
			if (c.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
	}

	/** Waits for a dialog that shows the text, and gives its window's view. */
	public static View dialogShowing(String text, int seconds) throws InterruptedException {
		waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text), seconds);
		Dialog d = dialog();
		if (d == null || !texts(d.getWindow().getDecorView()).contains(text)) {
			throw new AssertionError("no dialog shows \"" + text + "\"");
		}
		return d.getWindow().getDecorView();
	}

	/** The showing dialog that opened last (one may still show under a later one that closed), if any. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The text of every shown TextView below the view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Prints what the screen (and its dialog) shows and writes a PNG of it under target/screens. */
	public static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("=== " + name + " (" + a.getClass().getSimpleName() + ")");
		for (String t : texts(root)) {
			System.out.println("  " + t);
		}
		Dialog d = dialog();
		if (d != null) {
			System.out.println("  [dialog]");
			for (String t : texts(d.getWindow().getDecorView())) {
				System.out.println("    " + t);
			}
		}
		png(root, d == null ? null : d.getWindow().getDecorView(), new File("target/screens/" + name + ".png"));
	}

	/** Draws the screen, and its dialog centred over it, into a PNG file. */
	static void png(View root, View dialog, File file) throws Exception {
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		if (dialog != null && dialog.getWidth() > 0) {
			c.drawColor(0x99000000);
			c.translate((w - dialog.getWidth()) / 2f, (h - dialog.getHeight()) / 2f);
			dialog.draw(c);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
