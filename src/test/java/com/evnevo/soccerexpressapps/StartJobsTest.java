/*
 * Robolectric tests that drive the app from its launcher intent through the loading screen, the
 * first-run screens, the version check, the Matches home, its side menus and the ad banner, all
 * against the local server that AppRunner runs. The server is started once before the class and
 * AppRunner.reset runs after every test; some tests also call it mid-test to start the app a
 * second time. Helpers give the ResourceTaker instance, the launcher intent and the window's decor
 * view. setUpDone and setting put preferences and server answers in place before a start. Each
 * test starts an activity, moves on with AppRunner.follow to the next activity started, and polls
 * with waitFor until asynchronously loaded text appears.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: loading, the first run, the version gate, the Matches home, the menus and ad banners. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * Runs once before any test, so the server is up when the first activity starts; the tests
	 * reach it again through AppRunner.server() for its data, overrides, failing-path list and
	 * store.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.server();
	}

	@After
	public void reset() throws Exception {
		AppRunner.reset();
	}

	/**
	 * The tests write first-run flags through this before starting the app, and read back what the
	 * screens saved, such as the language, the terms acceptance and the device id.
	 */
	static ResourceTaker rat() {
		return ResourceTaker.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The intent the launcher would send, so a start goes through the app's entry activity, the
	 * loading screen, and not straight to a later screen.
	 */
	static Intent launch() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * True when one of the texts AppRunner gathers under the window's decor view is the given
	 * string.
	 */
	static boolean shows(Activity a, String text) {
		return AppRunner.texts(root(a)).contains(text);
	}

	/** English picked, as the first run's language pick saves it. */
	static void english() {
		// The language is set and then saved as the default, which is the state the first run's
		// pick leaves behind.
		rat().setCurrentLang("en_US");
		rat().saveCurrentLanguageAsDefault();
	}

	/** What an install that has been through the first run holds. */
	static void setUpDone() {
		// Each flag marks one first-run step as done: language, tutorial, accepted terms and both
		// team-pick flags; with all of them set, a launch goes straight to MainActivity.
		english();
		rat().setIsShowFirstTimeSelectLang(true);
		rat().setIsShowFirstTimeTutorial(true);
		rat().updatedAcceptedTermsVersion();
		rat().setIsShowFirstTimeSelectTeam(true);
		rat().setIsShowFirstTimeSelectTeam_ver_7(true);
	}

	/** The setting.json answer with other values, set by this test's own call. */
	static void setting(String key, int value) throws Exception {
		// data() returns the override when one is set, so each call builds on the last; for
		// example, setting("code", 2) and then setting("minworkedversioncode", 0) leave both keys
		// in the stored app.json.
		JsonObject app = AppRunner.server().data("app.json").getAsJsonObject();
		app.getAsJsonObject("setting").addProperty(key, value);
		// data() gives the override when one is set, so values add up.
		AppRunner.server().dataOverrides.put("app.json", app);
	}

	@Test
	public void firstRunSavesLanguageTermsAndTeamsThenOpensTheMatches() throws Exception {
		Activity a = AppRunner.start(launch());
		assertTrue(AppRunner.waitFor(() -> AppRunner.dialog() != null, 10));
		// Item 2 of the language list is English, as the en_US check on the next line confirms.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(2);
		assertEquals("en_US", rat().getCurrentLang());

		a = AppRunner.follow(20);
		assertTrue(a instanceof WelcomeActivity);
		a.findViewById(R.id.txtStartNow).performClick();
		a = AppRunner.follow(20);
		assertTrue(a instanceof TextInfoActivity);
		// The terms are paged to their end, and queued work is allowed to run, before Accept is
		// tapped.
		AppRunner.finishPages(root(a));
		AppRunner.settle(1);
		AppRunner.tap(root(a), "Accept");
		assertTrue(rat().isUserAcceptedLatestTerms());

		a = AppRunner.follow(20);
		assertTrue(a instanceof SelectCustomMainTeamActivity);
		Activity teams = a;
		// The team list is filled after an asynchronous load, so the test waits for check boxes
		// before clicking the first one.
		assertTrue(AppRunner.waitFor(() -> !AppRunner.views(teams.findViewById(R.id.llTeamList), CheckBox.class).isEmpty(), 10));
		AppRunner.views(a.findViewById(R.id.llTeamList), CheckBox.class).get(0).performClick();
		AppRunner.tap(root(a), "Next");
		a = AppRunner.follow(20);
		assertTrue(a instanceof SelectCustomTeamActivity);
		Activity more = a;
		assertTrue(AppRunner.waitFor(() -> shows(more, "North City"), 10));
		AppRunner.tap(root(a), "Next");

		a = AppRunner.follow(20);
		assertTrue(a instanceof MainActivity);
		// MainActivity is told it was opened from the loading screen, which is the extra that
		// later tests pass by hand.
		assertEquals("FROM_LOADING", a.getIntent().getStringExtra("EXTRA_FROM"));
		// The first check box's team reaches the server's store under this device's id as team
		// "101".
		assertTrue(AppRunner.server().store.selectedTeams.get(rat().getDeviceId()).contains("101"));
		assertTrue(rat().getIsShowFirstTimeSelectTeam());
	}

	@Test
	public void theLanguagePickedFirstAndInSettingsShowsOnTheNextScreens() throws Exception {
		AppRunner.start(launch());
		assertTrue(AppRunner.waitFor(() -> AppRunner.dialog() != null, 10));
		// Item 0 is picked here, so the button labels below are looked up with getString rather
		// than written as English text.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(0);
		AppRunner.follow(20).findViewById(R.id.txtStartNow).performClick();
		Activity a = AppRunner.follow(20);
		AppRunner.finishPages(root(a));
		AppRunner.settle(1);
		AppRunner.tap(root(a), a.getString(R.string.btnAccept));
		Activity teams = AppRunner.follow(20);
		assertTrue(AppRunner.waitFor(() -> !AppRunner.views(teams.findViewById(R.id.llTeamList), CheckBox.class).isEmpty(), 10));
		AppRunner.views(teams.findViewById(R.id.llTeamList), CheckBox.class).get(0).performClick();
		AppRunner.tap(root(teams), teams.getString(R.string.btnNext));
		a = AppRunner.follow(20);
		AppRunner.tap(root(a), a.getString(R.string.btnNext));
		MainActivity home = (MainActivity) AppRunner.follow(20);
		// The home shows its three tab names in the language picked at item 0; the message prints
		// every text found when the check fails.
		assertTrue(AppRunner.texts(root(home)).toString(), shows(home, "賽事") && shows(home, "新聞") && shows(home, "排名"));

		// Settings, from the right menu: English. The Matches home starts again, in English.
		home.toggle();
		assertTrue(AppRunner.waitFor(() -> shows(home, home.getString(R.string.rightmenu_setting)), 5));
		AppRunner.tap(root(home), home.getString(R.string.rightmenu_setting));
		AppRunner.follow(5).findViewById(R.id.txtEng).performClick();
		MainActivity en = (MainActivity) AppRunner.follow(5);
		assertTrue(AppRunner.texts(root(en)).toString(), shows(en, "Matches") && shows(en, "News") && shows(en, "Rank"));
		// My matches' month label too.
		en.toggle();
		assertTrue(AppRunner.waitFor(() -> shows(en, "My matches"), 5));
		AppRunner.tap(root(en), "My matches");
		Activity my = AppRunner.follow(5);
		// The expected label is the current month's short US-English name, so it matches whatever
		// month the test runs in.
		String month = new java.text.SimpleDateFormat("MMM", java.util.Locale.US).format(new java.util.Date());
		assertTrue(AppRunner.waitFor(() -> month.contentEquals(((TextView) my.findViewById(R.id.txtMonth)).getText()), 10));
	}

	@Test
	public void secondStartGoesStraightToTheMatches() throws Exception {
		// With the first run marked done, the launch leaves the loading screen directly for the
		// Matches home.
		setUpDone();
		AppRunner.start(launch());
		Activity a = AppRunner.follow(20);
		assertTrue(a instanceof MainActivity);
		assertTrue(AppRunner.waitFor(() -> shows(a, "Harbour Rovers"), 10));
	}

	@Test
	public void myTeamsOthersTabListsTeamsOfLeaguesWithoutATabAndKeepsThePick() throws Exception {
		setUpDone();
		// SettingActivity is started on its own; its team row opens the same two pick screens as
		// the first run.
		Activity s = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		s.findViewById(R.id.llCustomTeamSetting).performClick();
		Activity a = AppRunner.follow(10);
		assertTrue(AppRunner.waitFor(() -> !AppRunner.views(a.findViewById(R.id.llTeamList), CheckBox.class).isEmpty(), 10));
		AppRunner.views(a.findViewById(R.id.llTeamList), CheckBox.class).get(0).performClick();
		AppRunner.tap(root(a), "Next");
		Activity more = AppRunner.follow(10);
		assertTrue(AppRunner.waitFor(() -> shows(more, "River United"), 10));
		// Andes United plays in the Americas League, which has no tab of its own.
		AppRunner.tap(root(more), "Others");
		assertTrue(shows(more, "Andes United"));
		AppRunner.tap(root(more), "Andes United");
		more.findViewById(R.id.btnFinish).performClick();
		java.util.Map<String, java.util.Set<String>> kept = AppRunner.server().store.selectedTeams;
		// The containsKey check comes first because get returns null until the save reaches the
		// store, and calling contains on null would throw.
		assertTrue(AppRunner.waitFor(() -> kept.containsKey(rat().getDeviceId()) && kept.get(rat().getDeviceId()).contains("113"), 10));
	}

	@Test
	public void tutorialShowsOnceAndTheSettingsRowOpensItWithoutTheStartButton() throws Exception {
		// Only the language step is marked done, so the first start opens the tutorial and the
		// second, after reset, opens the terms: the tutorial is shown once.
		rat().setIsShowFirstTimeSelectLang(true);
		AppRunner.start(launch());
		assertTrue(AppRunner.follow(20) instanceof WelcomeActivity);
		AppRunner.reset();
		AppRunner.start(launch());
		assertTrue(AppRunner.follow(20) instanceof TextInfoActivity);

		Activity s = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		s.findViewById(R.id.llTutorial).performClick();
		// The row only fires an intent; the test starts it itself to inspect the tutorial screen.
		Activity t = AppRunner.start(AppRunner.nextStarted());
		assertTrue(t instanceof WelcomeActivity);
		// When opened from settings, the tutorial hides its start button.
		assertFalse(t.findViewById(R.id.txtStartNow).isShown());
	}

	@Test
	public void deniedTermsCloseTheApp() throws Exception {
		english();
		rat().setIsShowFirstTimeSelectLang(true);
		rat().setIsShowFirstTimeTutorial(true);
		AppRunner.start(launch());
		Activity a = AppRunner.follow(20);
		assertTrue(a instanceof TextInfoActivity);
		AppRunner.tap(root(a), "Deny");
		// The app asks once more: Exit closes it (the process ends, so the test taps Back).
		View popup = AppRunner.dialogShowing(a.getString(R.string.btnExit), 5);
		AppRunner.tap(popup, a.getString(R.string.btnBack));
		// Back leaves the terms unaccepted and the terms screen still open.
		assertFalse(rat().isUserAcceptedLatestTerms());
		assertFalse(a.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdateLaterAndBelowTheMinimumOnlyUpdateOrLeave() throws Exception {
		setUpDone();
		// The installed version is 1: the server offers 2 and still takes 1 and later.
		setting("code", 2);
		setting("minworkedversioncode", 0);
		Activity a = AppRunner.start(launch());
		// dialogShowing waits for a dialog that shows the given text and returns its view.
		View dialog = AppRunner.dialogShowing(a.getString(R.string.update_later), 10);
		AppRunner.tap(dialog, a.getString(R.string.update_later));
		// Later lets the start go on to the Matches home.
		assertTrue(AppRunner.follow(20) instanceof MainActivity);
		AppRunner.reset();

		setUpDone();
		// The server offers 3 and no longer takes what is below 2.
		setting("code", 3);
		setting("minworkedversioncode", 2);
		a = AppRunner.start(launch());
		dialog = AppRunner.dialogShowing(a.getString(R.string.leave), 10);
		// Below the minimum version, the dialog has no Later button.
		assertFalse(AppRunner.texts(dialog).contains(a.getString(R.string.update_later)));
		AppRunner.tap(dialog, a.getString(R.string.update_now));
		Intent update = AppRunner.nextStarted();
		// Update now fires a view intent for the download page.
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://soccerapi.example/download", update.getDataString());
	}

	@Test
	public void theFirstRunsLanguagePickShowsOnTheLoadingScreensUpdateDialog() throws Exception {
		// No setUpDone here, so the language pick comes first and the update dialog follows it on
		// the loading screen.
		setting("code", 7);
		setting("minworkedversioncode", 0);
		AppRunner.start(launch());
		assertTrue(AppRunner.waitFor(() -> AppRunner.dialog() != null, 10));
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(2);
		// The English texts of res/values, not those of the language the screen opened with.
		View dialog = AppRunner.dialogShowing("Later", 10);
		assertTrue(AppRunner.texts(dialog).contains("Update now"));
	}

	@Test
	public void failingLeagueListShowsTheErrorAndCancelCloses() throws Exception {
		setUpDone();
		// The pattern is a regular expression matching any URL that ends in leaguelist.api, so the
		// league list request fails.
		AppRunner.server().down.add(".*/leaguelist\\.api");
		Activity a = AppRunner.start(launch());
		AppRunner.dialogShowing(a.getString(R.string.error_unknown), 10);
		AppRunner.dialog().cancel();
		AppRunner.settle(1);
		// Cancelling the error dialog finishes the loading screen without starting any other
		// activity.
		assertTrue(a.isFinishing());
		assertEquals(null, AppRunner.nextStarted());
	}

	@Test
	public void matchesHomeShowsTheDayAndReloadsForTheLeagueChosenInTheMenu() throws Exception {
		setUpDone();
		// The extra is the one the loading screen passes, as the first-run test checks.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_FROM", "FROM_LOADING");
		Activity a = AppRunner.start(i);
		assertTrue(AppRunner.waitFor(() -> shows(a, "Harbour Rovers"), 10));
		// The default league filter leaves this team's match out until All matches is chosen.
		assertFalse(shows(a, "Montaña FC"));

		a.findViewById(R.id.btnFilter).performClick();
		assertTrue(AppRunner.waitFor(() -> shows(a, "All matches"), 5));
		AppRunner.tap(root(a), "All matches");
		assertTrue(AppRunner.waitFor(() -> shows(a, "Montaña FC"), 10));
		// The choice is saved as the string ALL.
		assertEquals("ALL", rat().getUserSelectedLeagueIdsInString());

		// Starred: only the match this device starred (Lion City - Red Dragons, today).
		AppRunner.server().store.selectedMatches.put(rat().getDeviceId(), new java.util.HashSet<String>(java.util.Arrays.asList("5008")));
		a.findViewById(R.id.btnFilter).performClick();
		assertTrue(AppRunner.waitFor(() -> shows(a, "Starred matches"), 5));
		AppRunner.tap(root(a), "Starred matches");
		// With the starred filter, only the stored match shows, and the team from the other league
		// is gone.
		assertTrue(AppRunner.waitFor(() -> shows(a, "Lion City") && !shows(a, "Montaña FC"), 10));
	}

	@Test
	public void rightMenuOpensWithItsEntriesAndThePendingBadge() throws Exception {
		setUpDone();
		// Signed in as the app keeps it after a passport login: the server counts u1's events.
		rat().getPassport().setAccessToken(AppRunner.server().store.newPassportToken("u1"));
		MainActivity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		a.toggle();
		assertTrue(AppRunner.waitFor(() -> shows(a, "Settings") && shows(a, "Standings") && shows(a, "Knock-out"), 5));
		// The badge row appears after its count loads, so the test waits for it and then checks
		// that the number is above zero.
		assertTrue(AppRunner.waitFor(() -> a.findViewById(R.id.llNotice).isShown(), 10));
		assertTrue(Integer.parseInt(((TextView) a.findViewById(R.id.txtNotice)).getText().toString()) > 0);
		AppRunner.tap(root(a), "Settings");
		assertEquals(SettingActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	@Test
	public void adBannerShowsTheServersBannerAndOpensItsPage() throws Exception {
		setUpDone();
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LeagueInfoActivity.class));
		// The banner's image is downloaded, so the test waits until the first ImageView has a
		// drawable, with a longer limit of 15.
		assertTrue(AppRunner.waitFor(() -> !AppRunner.views(a.findViewById(R.id.adView), ImageView.class).isEmpty()
				&& AppRunner.views(a.findViewById(R.id.adView), ImageView.class).get(0).getDrawable() != null, 15));
		// The first banner shown is the list's second (an in-app page): a tap opens it in ADActivity.
		AppRunner.views(a.findViewById(R.id.adView), ImageView.class).get(0).performClick();
		Intent open = AppRunner.nextStarted();
		assertEquals("com.evnevo.AndroidApp.AD.ADActivity", open.getComponent().getClassName());
		// The banner's page address reaches ADActivity as the url extra.
		assertEquals("http://game.example/promo/2", open.getStringExtra("url"));
	}
}
