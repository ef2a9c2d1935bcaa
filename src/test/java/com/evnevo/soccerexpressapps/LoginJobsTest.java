/*
 * Runs the sign-in, logout, profile, friend-list and sharing flows end to end under Robolectric by
 * starting the app's activities and clicking their views. The shared AppRunner server starts once
 * per class and is reset after every test, and signedOut puts passport and SDK state back to
 * signed out before each test. Most tests sign in through signIn, then use confirm to wait for the
 * result dialog and press Confirm before they check passport state, started intents or on-screen
 * text. Started intents are read one at a time with AppRunner.nextStarted, so signIn drains the
 * ones its own login started and later checks see only intents the test caused.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.evnevo.soccerexpressapps.wxapi.WXEntryActivity;
import com.facebook.AccessToken;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook sign-in to the passport, logout, profile and friends, and the share paths,
 * run through the app's own screens against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * The Robolectric application, fetched again before each test and used as the context for
	 * every Intent built here.
	 */
	private Application app;
	/**
	 * Gives the tests the passport, the Facebook plug and the stored settings, so they can set up
	 * and check login state directly.
	 */
	private ResourceTaker rat;

	@BeforeClass
	public static void server() throws Exception {
		// Starts the shared replacement server once for the whole class.
		AppRunner.server();
		// Resetting here as well as after each test means the first test also starts from a reset
		// state.
		AppRunner.reset();
	}

	@After
	public void endProcess() throws Exception {
		// Keeps one test's started intents, dialogs and server changes from reaching the next
		// test.
		AppRunner.reset();
	}

	/** Each test starts signed out, as a new user of the app is. */
	@Before
	public void signedOut() {
		app = RuntimeEnvironment.getApplication();
		rat = ResourceTaker.getInstance(app);
		// Token and UID are both cleared, because each of them takes part in the passport's login
		// state that the tests assert on.
		rat.getPassport().setAccessToken(null);
		rat.getPassport().setUID(null);
		// The Facebook SDK keeps its own current token, so Facebook also has to look signed out,
		// not only the passport.
		AccessToken.setCurrentAccessToken(null);
		// The dialog and screen texts asserted below are English, so every test first runs with
		// StartJobsTest.english applied.
		StartJobsTest.english();
	}

	// ---- J1: Facebook sign-in to the passport

	@Test
	public void facebookSignInLogsInToThePassportAndReturnsSuccess() throws Exception {
		// Started with no extras, so a successful login ends on the result code alone and opens no
		// challenge.
		Activity a = AppRunner.start(new Intent(app, FBUserLoginActivity.class));
		// The HK build offers Facebook only.
		assertTrue(a.findViewById(R.id.btnFBLogin).isShown());
		assertFalse(a.findViewById(R.id.btnWeiboLogin).isShown());
		a.findViewById(R.id.btnFBLogin).performClick();
		// The result code and finish are checked only after Confirm is pressed on the success
		// dialog.
		confirm("Logged in.");
		assertEquals(FBUserLoginActivity.RESULTCODE_LOGINSUCCESS, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// u1 is the replacement server's user for this Facebook login.
		assertEquals("u1", rat.getPassport().getUID());
		// The passport token must also be saved under the SEPPTOKEN_ key for PASSBOOKAPPID, so the
		// stored setting has to equal the live token.
		assertEquals(rat.getPassport().getAccessToken(),
				rat.getSetting("SEPPTOKEN_" + ResourceTaker.PASSBOOKAPPID, null));
	}

	@Test
	public void signInWithAChallengeIdOpensThatChallengeAndStillReturnsSuccess() throws Exception {
		// EXTRA_KOID carries the challenge id into the login screen, and a successful login passes
		// it on to the challenge detail screen.
		Activity a = AppRunner.start(new Intent(app, FBUserLoginActivity.class).putExtra("EXTRA_KOID", "9003"));
		a.findViewById(R.id.btnFBLogin).performClick();
		confirm("Logged in.");
		// The first intent started after Confirm should be the challenge detail, with 9003 as its
		// challenge id.
		Intent next = AppRunner.nextStarted();
		assertEquals(ChallengeBetDetailActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("9003", next.getStringExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID));
		assertEquals(FBUserLoginActivity.RESULTCODE_LOGINSUCCESS, shadowOf(a).getResultCode());
	}

	@Test
	public void aFailedPassportLoginShowsTheErrorAndEndsTheFacebookSession() throws Exception {
		// Each entry in down is a URL pattern that the server refuses; here it is only the
		// passport's Facebook login call, so Facebook itself still succeeds.
		AppRunner.server().down.add(".*/pp/user/login/fb\\.json");
		Activity a = AppRunner.start(new Intent(app, FBUserLoginActivity.class));
		a.findViewById(R.id.btnFBLogin).performClick();
		// The failure dialog can be slow to appear, so the wait is up to 15 seconds, the same
		// limit confirm uses.
		AppRunner.waitFor(() -> dialogTexts().contains("Login failed. Please try again."), 15);
		assertTrue(dialogTexts().contains("Login failed. Please try again."));
		// A failed passport login must leave the passport logged out, end the Facebook session so
		// a retry starts over, and keep the login screen open.
		assertFalse(rat.getPassport().isMPassportLogin());
		assertFalse(rat.getFacebookPlug().isSessionValid());
		assertFalse(a.isFinishing());
	}

	// ---- J2: logout

	@Test
	public void settingsSignInAndLogoutSwapTheLoginAndLogoutRows() throws Exception {
		Activity s = AppRunner.start(new Intent(app, SettingActivity.class));
		// The settings screen shows its rows only after loading, so the test waits before it
		// clicks the login row.
		AppRunner.waitFor(() -> s.findViewById(R.id.llFacebookLogin).isShown(), 10);
		s.findViewById(R.id.llFacebookLogin).performClick();
		confirm("Logged in.");
		// The user's name appears only once the profile has loaded after login, so the row checks
		// wait for it.
		AppRunner.waitFor(() -> AppRunner.texts(root(s)).contains("Alex Chan"), 10);
		assertTrue(s.findViewById(R.id.llLogout).isShown());
		assertFalse(s.findViewById(R.id.llFacebookLogin).isShown());
		// Logout has to undo everything that login did: the passport, the SDK token, which of the
		// two rows is shown, and the displayed name.
		s.findViewById(R.id.llLogout).performClick();
		confirm("Logged out.");
		assertFalse(rat.getPassport().isMPassportLogin());
		assertNull(AccessToken.getCurrentAccessToken());
		assertTrue(s.findViewById(R.id.llFacebookLogin).isShown());
		assertFalse(s.findViewById(R.id.llLogout).isShown());
		assertFalse(AppRunner.texts(root(s)).contains("Alex Chan"));
	}

	@Test
	public void facebookLogoutOnTheLoginScreenEndsTheFacebookSession() throws Exception {
		// Signed in first, so the login screen opens in its signed-in state and offers the logout
		// text tapped below.
		signIn();
		Activity a = AppRunner.start(new Intent(app, FBUserLoginActivity.class));
		// Tapped by its visible text instead of a view id.
		AppRunner.tap(root(a), "Facebook logout");
		assertFalse(rat.getFacebookPlug().isSessionValid());
	}

	// ---- J14: profile and friends

	@Test
	public void profileShowsTheUsersChallengesAndTrophies() throws Exception {
		signIn();
		// Without EXTRA_USERID the profile screen shows the signed-in user's own profile.
		Activity p = AppRunner.start(new Intent(app, ProfileActivity.class));
		// Both the name and a challenge line have to be present, because they can arrive from
		// separate loads.
		AppRunner.waitFor(() -> AppRunner.texts(root(p)).contains("Chris Lee challenges Alex Chan")
				&& AppRunner.texts(root(p)).contains("Alex Chan"), 10);
		List<String> t = AppRunner.texts(root(p));
		assertTrue(t.toString(), t.contains("Alex Chan"));
		assertTrue(t.toString(), t.contains("Alex Chan challenges Chris Lee"));
		// The trophies tab loads its list separately, so the test waits for a trophy name before
		// it asserts.
		p.findViewById(R.id.btnTrophies).performClick();
		AppRunner.waitFor(() -> AppRunner.texts(root(p)).contains("Signed ball"), 5);
		assertTrue(AppRunner.texts(root(p)).contains("Signed ball"));
		// A friend's profile, as the friend list and the chat's user dialog open it.
		Activity f = AppRunner.start(new Intent(app, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_USERID, "u2"));
		AppRunner.waitFor(() -> AppRunner.texts(root(f)).contains("Bella Wong challenges Alex Chan"), 10);
		assertTrue(AppRunner.texts(root(f)).toString(), AppRunner.texts(root(f)).contains("Bella Wong challenges Alex Chan"));
	}

	@Test
	public void friendsAreRankedInTheOrderOfTheChosenTab() throws Exception {
		signIn();
		Activity f = AppRunner.start(new Intent(app, FriendListActivity.class));
		AppRunner.waitFor(() -> AppRunner.texts(root(f)).contains("Bella Wong"), 10);
		// The list flattens to rank, name and record for each row; the default tab puts the friend
		// with 1 win ahead of the one with 0.
		assertEquals("[1, Bella Wong, 1 wins in 1 challenges, 2, Chris Lee, 0 wins in 1 challenges]", rows(f));
		// Recent: Chris logged in a day ago, Bella five days ago.
		f.findViewById(R.id.btnLastLogin).performClick();
		AppRunner.waitFor(() -> rows(f).startsWith("[1, Chris Lee"), 10);
		assertTrue(rows(f), rows(f).startsWith("[1, Chris Lee"));
		// After the Recent tab is chosen, position 1 is the second row, and its click has to open
		// the profile of u2.
		shadowOf((android.widget.ListView) f.findViewById(R.id.listView)).performItemClick(1);
		Intent next = AppRunner.nextStarted();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u2", next.getStringExtra(ProfileActivity.EXTRA_USERID));
	}

	@Test
	public void profileAndFriendsWithoutALoginAskForIt() throws Exception {
		// Without a login, neither screen loads anything; each one starts the login screen
		// instead.
		AppRunner.start(new Intent(app, ProfileActivity.class));
		assertEquals(FBUserLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		AppRunner.start(new Intent(app, FriendListActivity.class));
		assertEquals(FBUserLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	// ---- sharing

	@Test
	public void facebookInviteSharesTheInviteLink() throws Exception {
		signIn();
		Activity c = challengeMain();
		// In the invite chooser, item 0 is Facebook and item 2 is WeChat, as invite and the WeChat
		// tests use them.
		invite(c, 0);
		AppRunner.waitFor(() -> dialogTexts().contains("Share this challenge on Facebook?"), 10);
		assertTrue(dialogTexts().toString(), dialogTexts().contains("Share this challenge on Facebook?"));
		// The link handed to the share dialog is checked through the messages logged under the
		// ShareDialog tag.
		assertTrue(logged("ShareDialog", "link http://soccerapi.example/invite?from=facebook"));
	}

	@Test
	public void facebookInviteWithoutAFacebookSessionAsksForTheLogin() throws Exception {
		signIn();
		Activity c = challengeMain();
		// The passport stays signed in and only the SDK token is dropped, so the Facebook invite
		// itself has to ask for the Facebook login.
		AccessToken.setCurrentAccessToken(null);
		invite(c, 0);
		assertEquals(FBUserLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	@Test
	public void weChatInviteComesBackToWXEntryActivityWithItsToast() throws Exception {
		signIn();
		// Registers the WeChat package with the shadow package manager, so the app finds WeChat
		// installed.
		installWeChat();
		Activity c = challengeMain();
		invite(c, 2);
		// A one-element array lets the lambda store the intent it polled; each nextStarted call
		// consumes the intent it returns.
		Intent[] back = new Intent[1];
		AppRunner.waitFor(() -> (back[0] = AppRunner.nextStarted()) != null, 10);
		assertEquals(WXEntryActivity.class.getName(), back[0].getComponent().getClassName());
		// Starting the returned intent runs WXEntryActivity's response handling, which shows the
		// toast and finishes.
		Activity w = AppRunner.start(back[0]);
		assertEquals("Sent to WeChat.", ShadowToast.getTextOfLatestToast());
		assertTrue(w.isFinishing());
	}

	@Test
	public void weChatInviteWithoutWeChatOffersToInstallIt() throws Exception {
		signIn();
		Activity c = challengeMain();
		// installWeChat is not called here, so the WeChat package is absent and the app offers to
		// install it.
		invite(c, 2);
		AppRunner.waitFor(() -> dialogTexts().contains("WeChat is not installed."), 5);
		assertTrue(dialogTexts().toString(), dialogTexts().contains("WeChat is not installed."));
	}

	@Test
	public void weChatChallengeImageShareComesBackWithItsToast() throws Exception {
		signIn();
		installWeChat();
		Activity d = AppRunner.start(new Intent(app, ChallengeBetDetailActivity2.class)
				.putExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID, "9001"));
		// The share icon is created and shown only after the challenge loads, so the null check
		// comes before isShown.
		AppRunner.waitFor(() -> d.findViewById(R.id.imgBigShare) != null && d.findViewById(R.id.imgBigShare).isShown(), 10);
		d.findViewById(R.id.imgBigShare).performClick();
		AppRunner.waitFor(() -> AppRunner.dialog() != null, 5);
		// Item 2 of the share chooser is WeChat, the same position as in the invite chooser.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(2);
		Intent[] back = new Intent[1];
		AppRunner.waitFor(() -> (back[0] = AppRunner.nextStarted()) != null, 10);
		assertEquals(WXEntryActivity.class.getName(), back[0].getComponent().getClassName());
		AppRunner.start(back[0]);
		assertEquals("Sent to WeChat.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWeChatAppMessageOpensItsChallengeTheLoginOrTheApp() throws Exception {
		// Signed out: the login screen, carrying the challenge on.
		Intent next = appMessage("{\"challengeId\":\"9002\"}");
		// When signed out, the challenge id travels on in EXTRA_KOID, the same extra that the
		// login screen turns into the challenge detail after sign-in.
		assertEquals(FBUserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9002", next.getStringExtra("EXTRA_KOID"));
		// Signed in: the challenge itself.
		signIn();
		next = appMessage("{\"challengeId\":\"9002\"}");
		assertEquals(ChallengeBetDetailActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("9002", next.getStringExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID));
		// No challenge: the app from its start.
		assertEquals(LoadingActivity.class.getName(), appMessage("{}").getComponent().getClassName());
	}

	// ---- helpers


	/** Signs in as a user does: the login screen's Facebook button, then Confirm. */
	private void signIn() throws Exception {
		Activity a = AppRunner.start(new Intent(app, FBUserLoginActivity.class));
		a.findViewById(R.id.btnFBLogin).performClick();
		confirm("Logged in.");
		// Makes sure the login actually took before the caller relies on it.
		assertTrue(rat.getPassport().isMPassportLogin());
		// Each call consumes one started intent and returns null when none remain, so this loop
		// empties the queue.
		while (AppRunner.nextStarted() != null) {
			// drop what the sign-in started
		}
	}

	private Activity challengeMain() throws Exception {
		// Match 5001 is the one the invite tests share from.
		Activity c = AppRunner.start(new Intent(app, ChallengeMainActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5001));
		// The invite button only appears after the match loads, and it may not exist before then.
		AppRunner.waitFor(() -> c.findViewById(R.id.btnInviteFd) != null && c.findViewById(R.id.btnInviteFd).isShown(), 10);
		return c;
	}

	private static void invite(Activity c, int item) throws Exception {
		c.findViewById(R.id.btnInviteFd).performClick();
		// The chooser opens asynchronously, so the test waits for it before clicking an item by
		// its index.
		AppRunner.waitFor(() -> AppRunner.dialog() != null, 5);
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(item);
	}

	private void installWeChat() {
		PackageInfo info = new PackageInfo();
		// A package name alone is enough for the shadow package manager to report the package as
		// installed.
		info.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** WeChat opens an app message of this app: the next screen the app starts for it. */
	private Intent appMessage(String extInfo) throws Exception {
		// WXAPIFactory.EXTRA_APPMESSAGE_EXTINFO carries the JSON that WeChat would hand back; the
		// caller passes the raw string.
		AppRunner.start(new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_APPMESSAGE_EXTINFO, extInfo));
		Intent next = AppRunner.nextStarted();
		// Fails the calling test if WXEntryActivity started nothing.
		assertNotNull(next);
		return next;
	}

	private static void confirm(String message) throws Exception {
		// confirm fails unless a dialog showing the given message appears within 15 seconds.
		AppRunner.waitFor(() -> dialogTexts().contains(message), 15);
		assertTrue(dialogTexts().toString(), dialogTexts().contains(message));
		// Confirm is found by its text inside the dialog's own window, not the activity's.
		AppRunner.tap(AppRunner.dialog().getWindow().getDecorView(), "Confirm");
		// Waiting for the dialog to close keeps a later dialogTexts check from reading this dialog
		// again.
		AppRunner.waitFor(() -> AppRunner.dialog() == null, 5);
	}

	private static List<String> dialogTexts() {
		// Returns an empty list when no dialog is up, so waitFor predicates can call contains
		// without a null check.
		return AppRunner.dialog() == null ? java.util.Collections.<String> emptyList()
				: AppRunner.texts(AppRunner.dialog().getWindow().getDecorView());
	}

	private static String rows(Activity f) {
		// Joins every text in the list view into one string, for example "[1, name, 1 wins in 1
		// challenges, ...]", so both order and content are compared at once.
		return AppRunner.texts(f.findViewById(R.id.listView)).toString();
	}

	private static boolean logged(String tag, String text) {
		// Returns true when any message logged under the tag contains the text, and false if the
		// tag logged nothing.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}
}
