/*
 * Robolectric tests of SettingActivity and the screens it opens: language choice, Facebook login,
 * the info and link rows, the Three login with its SMS team lists, and
 * NotificationSettingActivity. Each test opens the settings screen through setting(), drives views
 * by id, and reads what AppRunner records: started intents, the showing dialog and view texts.
 * After each test, AppRunner is reset and GCMRegister's static _self is cleared, so no register
 * from one test carries into the next. The helpers at the end wrap the repeated steps: a Three
 * login whose result is handed back, opening a league list, ticking rows and reading a dialog's
 * message.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.gcm.GCMRegister;

/**
 * The settings screen, the notification settings and the operator's (Three) services,
 * run against the replacement server as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// The server is started for the whole class. Its reference is not kept here, so tests that
		// need its store fetch it again through AppRunner.server().
		AppRunner.server();
	}

	/** Each test is a new process: the app's process-wide singletons start empty. */
	@Before
	public void newProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		_AbstractResourceTaker running = _AbstractResourceTaker.getRunningInstance();
		// Only an instance left over from another Application triggers the clearing and onCreate.
		// When no instance is running, nothing is rebuilt here.
		if (running != null && running.getContext() != app) {
			clearSingletons();
			app.onCreate();
		}
		StartJobsTest.english();
	}

	@After
	public void clearSingletons() throws Exception {
		AppRunner.reset();
		// Reflection sets the private static _self to null, so no register created in an earlier
		// test remains in it.
		Field f = GCMRegister.class.getDeclaredField("_self");
		f.setAccessible(true);
		f.set(null, null);
	}

	// ---- SettingActivity

	@Test
	public void settingScreenShowsVersionLanguageAndLoginRows() throws Exception {
		Activity a = setting();
		List<String> t = texts(a);
		// The list is the failure message, so a missing row shows every text that was found.
		assertTrue(t.toString(), t.contains("Version 1.0"));
		assertTrue(t.contains("Log in with Facebook"));
		assertTrue(t.contains("Three user"));
		assertEquals("Log in", text(a, R.id.txtThreeLogin));
		// the ticked language is the current one
		String lang = ResourceTaker.getInstance(a).getCurrentLang();
		// Maps the current language to its row: en_US to txtEng, zh_CN to txtChs, and anything
		// else to txtCht.
		int id = "en_US".equals(lang) ? R.id.txtEng : "zh_CN".equals(lang) ? R.id.txtChs : R.id.txtCht;
		assertTrue(((CheckedTextView) a.findViewById(id)).isChecked());
	}

	@Test
	public void choosingALanguageSavesItAndRestartsTheMatches() throws Exception {
		Activity a = setting();
		ResourceTaker rat = ResourceTaker.getInstance(a);
		String before = rat.getCurrentLang();
		// the ticked language again: nothing happens
		a.findViewById("en_US".equals(before) ? R.id.txtEng : "zh_CN".equals(before) ? R.id.txtChs : R.id.txtCht).performClick();
		// Clicking the already ticked row starts nothing and leaves the screen open.
		assertNull(AppRunner.nextStarted());
		assertFalse(a.isFinishing());

		String device = "device:" + rat.getDeviceId();
		Map<String, ?> pushIds = AppRunner.server().store.pushIds;
		// First waits for the registration sent at start, so that removing the entry now lets the
		// later wait see only the send caused by the language change.
		AppRunner.waitFor(() -> pushIds.containsKey(device), 5);
		pushIds.remove(device);
		// Always picks a language other than the current one. zh_CN leads to English, and every
		// other language (en_US or zh_TW) leads to zh_CN.
		int other = "zh_CN".equals(before) ? R.id.txtEng : R.id.txtChs;
		a.findViewById(other).performClick();
		String lang = other == R.id.txtEng ? "en_US" : "zh_CN";
		assertEquals(lang, rat.getCurrentLang());
		Intent main = AppRunner.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// MainActivity is restarted with CLEAR_TOP in the new language, and the settings screen
		// finishes.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
		// the push registration is sent again, and the next start keeps the language
		assertTrue(AppRunner.waitFor(() -> pushIds.containsKey(device), 10));
		AppRunner.reset();
		// After reset, a newly fetched ResourceTaker still reads the saved language, so the choice
		// outlasts a restart.
		assertEquals(lang, ResourceTaker.getInstance(RuntimeEnvironment.getApplication()).getCurrentLang());
	}

	@Test
	public void facebookLoginShowsTheProfile() throws Exception {
		Activity a = setting();
		a.findViewById(R.id.llFacebookLogin).performClick();
		// Login success is detected as a dialog showing success_login, within 15 seconds.
		assertTrue(AppRunner.waitFor(() -> AppRunner.dialog() != null && texts(AppRunner.dialog().getWindow().getDecorView())
				.contains(a.getString(R.string.success_login)), 15));
		confirm();
		// Runs the work the confirm posted before the rows are checked.
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llLogined).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llFacebookLogin).getVisibility());
		assertFalse(text(a, R.id.txtUsername).isEmpty());
		// the screen opened again: the profile, the pending notices, and the notices row
		Activity b = setting();
		// The notices row appears once the pending count has loaded, and that count must be
		// positive.
		assertTrue(AppRunner.waitFor(() -> b.findViewById(R.id.llNotice).isShown(), 10));
		assertTrue(Integer.parseInt(text(b, R.id.txtNotice)) > 0);
		assertEquals(text(a, R.id.txtUsername), text(b, R.id.txtUsername));
		assertOpens(b, R.id.llNotify, UserEventListActivity.class);
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		Activity a = setting();
		assertOpens(a, R.id.llNotificationSetting, NotificationSettingActivity.class);
		assertOpens(a, R.id.llCustomTeamSetting, SelectCustomMainTeamActivity.class);
		assertOpens(a, R.id.llFriend, FriendListActivity.class);
		assertOpens(a, R.id.txtProfile, ProfileActivity.class);
		// the notices ask a user who is not logged in to log in first
		assertFalse(ResourceTaker.getInstance(a).getPassport().isMPassportLogin());
		assertOpens(a, R.id.llNotify, FBUserLoginActivity.class);
		// the bottom bar
		assertOpens(a, R.id.btnMatches, MainActivity.class);
		assertOpens(a, R.id.btnFans, FansPageActivity.class);
		assertOpens(a, R.id.btnChat, ChatroomActivity.class);
	}

	@Test
	public void textAndLinkRows() throws Exception {
		Activity a = setting();
		a.findViewById(R.id.llPrivacy).performClick();
		Intent privacy = AppRunner.nextStarted();
		// The privacy row passes its title as an extra, and the started text screen shows that
		// title with the privacy text.
		assertEquals(a.getString(R.string.setting_privacy), privacy.getStringExtra("EXTRA_TITLE"));
		Activity text = AppRunner.start(privacy);
		assertTrue(texts(text).contains(a.getString(R.string.setting_privacy)));
		assertEquals(a.getString(R.string.setting_text_privacy), text(text, R.id.txtDetail));

		a.findViewById(R.id.llAboutUs).performClick();
		assertEquals(a.getString(R.string.setting_text_aboutus), AppRunner.nextStarted().getStringExtra("EXTRA_DETAIL"));
		a.findViewById(R.id.llTNC).performClick();
		Intent tnc = AppRunner.nextStarted();
		String url = tnc.getStringExtra("EXTRA_URL");
		assertTrue(url.startsWith("http://game.app-portal.example/fb/soccerexpress/tnc.go?"));
		Activity terms = AppRunner.start(tnc);
		assertEquals(url, shadowOf((WebView) terms.findViewById(R.id.wvTextInfo)).getLastLoadedUrl());
		// Fetches the terms URL through the test server to check that it serves the terms page.
		// readAllBytes needs Java 9 or later.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Terms of use"));
		}
		a.findViewById(R.id.llFacebook).performClick();
		Intent page = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().contains("redirectfbpage.go?UDID="));
		a.findViewById(R.id.llContactUs).performClick();
		Intent mail = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		// Contact opens a chooser that wraps the send intent, so the address and subject are read
		// from the inner EXTRA_INTENT.
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("app.support@app-portal.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(a.getString(R.string.setting_contactus), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void infoDialogsAndNoCreditRowOutsideDebug() throws Exception {
		Activity a = setting();
		// Each pair is a clickable view and the string its dialog must show.
		int[][] rows = { { R.id.txtAboutThree, R.string.setting_threeinfo }, { R.id.txtAboutThreeGoalSMS, R.string.goalsms_info },
				{ R.id.txtAboutThreeOddsSMS, R.string.oddssms_info } };
		for (int[] r : rows) {
			a.findViewById(r[0]).performClick();
			assertTrue(texts(AppRunner.dialog().getWindow().getDecorView()).contains(a.getString(r[1])));
			// Dismissed so that the next click's dialog is the one AppRunner.dialog() returns.
			AppRunner.dialog().dismiss();
		}
		assertFalse(ResourceTaker.ISDEBUG);
		// With ISDEBUG false, the version row has no click listener.
		assertFalse(a.findViewById(R.id.txtCurrentVersion).hasOnClickListeners());
	}

	// ---- Three

	@Test
	public void threeLoginShowsTheUserAndLogoutClearsTheToken() throws Exception {
		Activity a = setting();
		ResourceTaker rat = ResourceTaker.getInstance(a);
		// 91234567 with 1234 logs in successfully. By the time threeLogin returns, it has already
		// handed the result back to the settings screen.
		Activity login = threeLogin(a, "91234567", "1234");
		assertTrue(login.isFinishing());
		assertEquals(ResourceTaker.RESULTCODE_THREELOGIN_SUCCESS, shadowOf(login).getResultCode());
		assertNotNull(rat.getTokenFromPreferences());
		assertEquals("Three user - 91234567", text(a, R.id.txtThreeUserTitle));
		assertEquals("Log out", text(a, R.id.txtThreeLogin));
		// the SMS rows now open the league lists
		assertOpens(a, R.id.llThreeGoalSMSSetting, GoalSmsLeagueListActivity.class);
		// the screen opened again logs in with the saved token
		Activity b = setting();
		assertEquals("Three user - 91234567", text(b, R.id.txtThreeUserTitle));
		assertOpens(b, R.id.llThreeOddsSMSSetting, OddsSmsLeagueListActivity.class);

		// With a token saved, the same row logs out and shows three_logged_out.
		a.findViewById(R.id.txtThreeLogin).performClick();
		assertTrue(texts(AppRunner.dialog().getWindow().getDecorView()).contains(a.getString(R.string.three_logged_out)));
		confirm();
		assertNull(rat.getTokenFromPreferences());
		assertEquals("Log in", text(a, R.id.txtThreeLogin));
		a.findViewById(R.id.llThreeGoalSMSSetting).performClick();
		// Without a token, the SMS rows send the user to ThreeLoginActivity instead of the league
		// lists.
		assertEquals(ThreeLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	@Test
	public void threeLoginErrors() throws Exception {
		Activity a = setting();
		// Each case is a phone number, a password and the name of the expected error string. In
		// every case the login screen stays open, shows that string and saves no token.
		String[][] cases = { { "9123", "1234", "three_error_phone" }, { "91234567", "", "three_error_input" },
				{ "91234567", "9999", "three_error_1002" }, { "92345678", "5678", "three_error_monthly_false" },
				{ "93456789", "0000", "three_error_1003" }, { "98765432", "1234", "three_error_1001" } };
		for (String[] c : cases) {
			Activity login = threeLogin(a, c[0], c[1]);
			assertFalse(c[0], login.isFinishing());
			// getIdentifier turns the string's name into its resource id, so the expected text
			// follows the current language.
			int id = a.getResources().getIdentifier(c[2], "string", a.getPackageName());
			assertEquals(c[2], a.getString(id), dialogText());
			assertNull(ResourceTaker.getInstance(a).getTokenFromPreferences());
		}
	}

	@Test
	public void forgotPasswordSendsTheSms() throws Exception {
		setting();
		// both password screens ask the server off the main thread, where a device refuses network
		for (Class<?> screen : new Class<?>[] { ThreeFirstOrForgetActivity.class, ThreeChangePasswordActivity.class }) {
			Activity f = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), screen));
			((EditText) f.findViewById(R.id.textPhone)).setText("91234567");
			// Any connection the click makes on the main thread throws
			// NetworkOnMainThreadException from the proxy selector. Passing therefore proves the
			// request runs on another thread.
			noNetworkOnMainThread(() -> {
				f.findViewById(R.id.btn_Confirm).performClick();
				assertTrue(screen.getSimpleName(), AppRunner.waitFor(() -> f.getString(R.string.receive_sms).equals(dialogText()), 10));
			});
			confirm();
			assertTrue(f.isFinishing());
		}
	}

	@Test
	public void passwordScreensRefuseNonSubscribersAndBadNumbers() throws Exception {
		setting();
		Activity c = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ThreeChangePasswordActivity.class));
		((EditText) c.findViewById(R.id.textPhone)).setText("92345678");
		// 92345678 is answered as not subscribed and gets three_error_notsub.
		c.findViewById(R.id.btn_Confirm).performClick();
		assertTrue(AppRunner.waitFor(() -> c.getString(R.string.three_error_notsub).equals(dialogText()), 10));
		AppRunner.dialog().dismiss();
		((EditText) c.findViewById(R.id.textPhone)).setText("9234");
		// A four-digit number is refused with three_error_phone, and the screen stays open.
		c.findViewById(R.id.btn_Confirm).performClick();
		assertTrue(AppRunner.waitFor(() -> c.getString(R.string.three_error_phone).equals(dialogText()), 5));
		assertFalse(c.isFinishing());
	}

	@Test
	public void goalSmsAddsAndDeletesChosenTeams() throws Exception {
		smsAddAndDelete(R.id.llThreeGoalSMSSetting);
	}

	@Test
	public void oddsSmsAddsAndDeletesChosenTeams() throws Exception {
		smsAddAndDelete(R.id.llThreeOddsSMSSetting);
	}

	@Test
	public void untickingADeletedRowKeepsTheOtherPairs() throws Exception {
		Activity a = setting();
		threeLogin(a, "94567890", "2468");
		a.findViewById(R.id.llThreeGoalSMSSetting).performClick();
		// AppRunner.follow(5) gives the activity that the click led to, and loaded waits until its
		// list or empty view shows.
		Activity leagues = loaded(AppRunner.follow(5));
		// two teams of the first league, one of the second
		Activity add = openLeague(leagues, 0);
		tick(add, 0);
		tick(add, 1);
		add.findViewById(R.id.confirmButton).performClick();
		// A sent team's checkbox stops being clickable. This wait's result is not asserted, unlike
		// the one in smsAddAndDelete.
		AppRunner.waitFor(() -> !rows(add).get(1).findViewById(R.id.checkBox).isClickable(), 10);
		Activity add2 = openLeague(leagues, 1);
		tick(add2, 0);
		add2.findViewById(R.id.confirmButton).performClick();
		AppRunner.waitFor(() -> !rows(add2).get(0).findViewById(R.id.checkBox).isClickable(), 10);
		add2.findViewById(R.id.selectedTeamTextView).performClick();
		Activity del = loaded(AppRunner.follow(5));
		// Three chosen teams appear: two from the first league and one from the second, in an
		// order the delete list decides.
		assertEquals(3, rows(del).size());
		List<String> names = teamNames(del);
		// As in smsAddAndDelete, one confirm is pressed before any row is ticked and a second
		// after, which removes the ticked rows.
		del.findViewById(R.id.confirmButton).performClick();
		// tick the rows in the order league 1, league 2, league 1 and untick the last one
		int second = leagueNames(del).get(0).equals(leagueNames(del).get(1)) ? 2 : 1;
		int last = second == 2 ? 1 : 2;
		tick(del, 0);
		tick(del, second);
		tick(del, last);
		// Ticking last a second time unticks it. So rows 0 and second are deleted, and the team in
		// row last is the only one left.
		tick(del, last);
		del.findViewById(R.id.confirmButton).performClick();
		assertTrue(AppRunner.waitFor(() -> teamNames(del).size() == 1, 10));
		assertEquals(names.get(last), teamNames(del).get(0));
	}

	// ---- NotificationSettingActivity

	@Test
	public void notificationSettingsAreLoadedAndSavedTogether() throws Exception {
		setting();
		Activity n = notifications();
		int[] ids = toggles();
		boolean[] was = new boolean[ids.length];
		// Records each toggle's state, then clicks its parent row, which flips the toggle.
		for (int i = 0; i < ids.length; i++) {
			was[i] = ((ToggleButton) n.findViewById(ids[i])).isChecked();
			// the rows flip their toggles
			((View) n.findViewById(ids[i]).getParent()).performClick();
		}
		n.findViewById(R.id.btnConfirm).performClick();
		// Saving finishes the screen once it succeeds, within up to 10 seconds.
		assertTrue(AppRunner.waitFor(n::isFinishing, 10));
		Activity again = notifications();
		for (int i = 0; i < ids.length; i++) {
			// When reopened, every toggle reads the opposite of its first state, so all seven were
			// saved and loaded back.
			assertEquals("toggle " + i, !was[i], ((ToggleButton) again.findViewById(ids[i])).isChecked());
		}
	}

	@Test
	public void aFailedSaveShowsTheErrorAndKeepsTheScreen() throws Exception {
		setting();
		Activity n = notifications();
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the proxied connection fail. The earlier port is put back in finally, so
		// later tests reach the server again.
		System.setProperty("http.proxyPort", "1");
		try {
			n.findViewById(R.id.btnConfirm).performClick();
			assertTrue(AppRunner.waitFor(() -> n.getString(R.string.error_network_timeout).equals(dialogText()), 15));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Runs the pending work after the port is restored; the same error must still be showing.
		idle();
		// a refused connection is a SocketException: the code shows it as a timeout
		assertEquals(n.getString(R.string.error_network_timeout), dialogText());
		assertFalse(n.isFinishing());
	}

	// ---- helpers

	private static Activity setting() throws Exception {
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		// Waits until one of the three language rows is ticked and then runs pending work, so
		// callers see a set-up screen.
		AppRunner.waitFor(() -> ((CheckedTextView) a.findViewById(R.id.txtEng)).isChecked()
				|| ((CheckedTextView) a.findViewById(R.id.txtCht)).isChecked() || ((CheckedTextView) a.findViewById(R.id.txtChs)).isChecked(), 10);
		idle();
		return a;
	}

	/** Logs in from the settings screen's Three row and hands the result back to it. */
	private static Activity threeLogin(Activity setting, String phone, String password) throws Exception {
		setting.findViewById(R.id.txtThreeLogin).performClick();
		// The login screen is started by hand from the intent the row recorded.
		Intent req = AppRunner.nextStarted();
		Activity l = AppRunner.start(req);
		((EditText) l.findViewById(R.id.textUsername)).setText(phone);
		((EditText) l.findViewById(R.id.textPassword)).setText(password);
		// A dialog already showing when the login screen opens is dismissed, so that dialogText()
		// below reads the answer to this login.
		if (AppRunner.dialog() != null) {
			AppRunner.dialog().dismiss();
		}
		l.findViewById(R.id.btn_Login).performClick();
		// Stops when the screen finishes, or when a dialog other than the loading_msg_process
		// message shows, which is how an error appears.
		AppRunner.waitFor(() -> l.isFinishing() || dialogText() != null && !dialogText().equals(l.getString(R.string.loading_msg_process)), 10);
		if (l.isFinishing()) {
			// Robolectric does not deliver results between activities here, so the login's result
			// code is handed to the settings screen by hand.
			shadowOf(setting).receiveResult(req, shadowOf(l).getResultCode(), null);
		}
		return l;
	}

	private static void smsAddAndDelete(int row) throws Exception {
		Activity a = setting();
		threeLogin(a, "91234567", "1234");
		a.findViewById(row).performClick();
		Activity leagues = loaded(AppRunner.follow(5));
		assertTrue(texts(leagues).contains("EPL"));
		Activity add = openLeague(leagues, 0);
		// More than one team is needed because row 1 is the one ticked.
		assertTrue(rows(add).size() > 1);
		String team = teamNames(add).get(1);
		tick(add, 1);
		add.findViewById(R.id.confirmButton).performClick();
		assertTrue(AppRunner.waitFor(() -> !rows(add).get(1).findViewById(R.id.checkBox).isClickable(), 10));
		// the league's screen again: the chosen team is ticked and locked
		Activity again = openLeague(leagues, 0);
		CheckBox chosen = rows(again).get(1).findViewById(R.id.checkBox);
		assertTrue(chosen.isChecked());
		assertFalse(chosen.isClickable());
		again.findViewById(R.id.selectedTeamTextView).performClick();
		Activity del = loaded(AppRunner.follow(5));
		// Only the one team that was sent appears in the delete list.
		assertEquals(java.util.Collections.singletonList(team), teamNames(del));
		del.findViewById(R.id.confirmButton).performClick();
		tick(del, 0);
		del.findViewById(R.id.confirmButton).performClick();
		// Deleting the only team shows the noselectedteam text and leaves the list empty.
		assertTrue(AppRunner.waitFor(() -> texts(del).contains(a.getString(R.string.noselectedteam)), 10));
		assertTrue(teamNames(del).isEmpty());
	}

	private static Activity openLeague(Activity leagues, int position) throws Exception {
		ListView lv = leagues.findViewById(R.id.listView);
		// Passes the row view, its position and the position as id, as a tap on that row would.
		lv.performItemClick(lv.getChildAt(position), position, position);
		return loaded(AppRunner.follow(5));
	}

	private static Activity loaded(Activity a) throws Exception {
		// Ready when the list has rows or the empty view shows. The null check covers layouts
		// without noDataView.
		AppRunner.waitFor(() -> ((ListView) a.findViewById(R.id.listView)).getChildCount() > 0
				|| a.findViewById(R.id.noDataView) != null && a.findViewById(R.id.noDataView).isShown(), 10);
		idle();
		return a;
	}

	private static List<View> rows(Activity a) {
		ListView lv = a.findViewById(R.id.listView);
		List<View> out = new ArrayList<View>();
		// Reads only the rows the ListView holds as children, so a long list gives just those
		// rows.
		for (int i = 0; i < lv.getChildCount(); i++) {
			out.add(lv.getChildAt(i));
		}
		return out;
	}

	private static List<String> teamNames(Activity a) {
		List<String> out = new ArrayList<String>();
		for (View r : rows(a)) {
			out.add(((TextView) r.findViewById(R.id.txtTeamName)).getText().toString());
		}
		return out;
	}

	private static List<String> leagueNames(Activity a) {
		List<String> out = new ArrayList<String>();
		for (View r : rows(a)) {
			out.add(((TextView) r.findViewById(R.id.txtLeagueName)).getText().toString());
		}
		return out;
	}

	private static void tick(Activity a, int row) {
		rows(a).get(row).findViewById(R.id.checkBox).performClick();
	}

	private static Activity notifications() throws Exception {
		Activity n = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NotificationSettingActivity.class));
		// Waits for any showing dialog to close before the toggles are read.
		AppRunner.waitFor(() -> AppRunner.dialog() == null, 10);
		idle();
		return n;
	}

	private static int[] toggles() {
		// The seven toggles of the notification settings screen, in the order the tests index
		// them.
		return new int[] { R.id.btnPushFriendActSetting, R.id.btnPushChallengeSetting, R.id.btnPushLSMatchSetting, R.id.btnGlobalChatSetting,
				R.id.btnPushTeamMatchSetting, R.id.btnPushTeamNewsSetting, R.id.btnPushTeamChatSetting };
	}

	private static void assertOpens(Activity a, int id, Class<?> target) {
		a.findViewById(id).performClick();
		Intent i = AppRunner.nextStarted();
		// Fails clearly when nothing was started, before getComponent would throw.
		assertNotNull(i);
		assertEquals(target.getName(), i.getComponent().getClassName());
	}

	/** Runs the steps with connections refused on the main thread, as Android refuses them there on a device. */
	private static void noNetworkOnMainThread(Steps steps) throws Exception {
		ProxySelector was = ProxySelector.getDefault();
		// Replaces the JVM-wide default selector, which URL connections consult before connecting.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only calls made on the main looper's thread throw. Calls from other threads go
				// to the previous selector.
				if (Looper.getMainLooper().isCurrentThread()) {
					throw new NetworkOnMainThreadException();
				}
				return was.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				was.connectFailed(uri, sa, e);
			}
		});
		try {
			steps.run();
		} finally {
			// Restored even when the steps fail, so later tests connect normally.
			ProxySelector.setDefault(was);
		}
	}

	/**
	 * Like a Runnable but allowed to throw checked exceptions, so the steps can call waitFor.
	 */
	private interface Steps {
		void run() throws Exception;
	}

	/** Runs what the main looper holds now. */
	private static void idle() throws Exception {
		// A condition that is true at once makes waitFor return after one pass.
		AppRunner.waitFor(() -> true, 1);
	}

	/** Taps the showing dialog's positive button. */
	private static void confirm() throws Exception {
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 2 seconds for the dialog to close.
		AppRunner.waitFor(() -> AppRunner.dialog() == null, 2);
	}

	/** The message of the showing dialog, or null. */
	private static String dialogText() {
		if (AppRunner.dialog() == null) {
			return null;
		}
		View m = AppRunner.dialog().findViewById(android.R.id.message);
		// A dialog whose message view is not a TextView gives null.
		return m instanceof TextView ? ((TextView) m).getText().toString() : null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> texts(Activity a) {
		return AppRunner.texts(a.getWindow().getDecorView());
	}

	private static List<String> texts(View v) {
		return AppRunner.texts(v);
	}
}
