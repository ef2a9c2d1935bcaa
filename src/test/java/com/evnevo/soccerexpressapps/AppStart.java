package com.evnevo.soccerexpressapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app as the system does (the replacement server and the
 * proxy setting that points the app's hosts at it, the application class, the launcher activity),
 * makes a first user's taps through the first run, and prints what each screen shows, with a PNG
 * of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.server();
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity a = AppRunner.start(launch);
		AppRunner.waitFor(() -> AppRunner.dialog() != null, 10);
		AppRunner.show("01-language", a);
		// The first run asks for a language: the user picks English.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(2);
		// The tutorial, shown once: "start now" goes on.
		a = next("02-tutorial");
		a.findViewById(R.id.txtStartNow).performClick();
		// The terms: Accept once the page has loaded.
		a = next("03-terms");
		AppRunner.finishPages(root(a));
		AppRunner.settle(1);
		AppRunner.tap(root(a), "Accept");
		// The first-time team pick: a main team, Next, then Next again without more teams.
		a = next("04-main-team");
		AppRunner.views(a.findViewById(R.id.llTeamList), CheckBox.class).get(0).performClick();
		AppRunner.tap(root(a), "Next");
		a = next("05-more-teams");
		AppRunner.tap(root(a), "Next");
		// The Matches home.
		next("06-matches");
	}

	private static Activity next(String name) throws Exception {
		Activity a = AppRunner.follow(30);
		AppRunner.settle(3);
		AppRunner.show(name, a);
		return a;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}
}
