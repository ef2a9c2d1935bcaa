/*
 * Opens the match detail screen with only an integer match id and checks what it draws from the
 * replacement server, which serves as the app's HTTP proxy during each test. open returns once
 * loading has ended either way: the team A header has text, or a dialog that is not a progress
 * dialog is showing. Tabs are switched by tapping their label text, and each tab's content is
 * compared as the "|"-joined texts of llContent. Support and bookmark state come back from the
 * server, so a second screen opened on the same match shows them.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The match detail screen on the replacement server, opened with the match id alone as a push or
 * a league list opens it: header, live events, statistics and line-ups (team ids from match.api),
 * the bookmark kept by the server, and the error dialog for a match the server does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		// Sends the app's HTTP traffic through the replacement server; tearDown clears the
		// http.proxyHost and http.proxyPort properties this depends on.
		AppRunner.server().useAsProxy();
		AppRunner.reset();
		// The asserted texts are English, so every test runs with StartJobsTest.english applied.
		StartJobsTest.english();
	}

	/** The proxy setting goes, so that tests with servers of their own reach them directly. */
	@After
	public void tearDown() throws Exception {
		AppRunner.reset();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Shared with other tests, so they can open a match exactly as a push or a league list does.
	 */
	static Activity open(int intMatchId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class);
		// The id is put as an int extra, and EXTRA_MATCHID is the only extra set.
		intent.putExtra("EXTRA_MATCHID", intMatchId);
		Activity act = AppRunner.start(intent);
		// Loaded: the header shows, or the error dialog does.
		AppRunner.waitFor(() -> ((TextView) act.findViewById(R.id.txtTeamA)).length() > 0
				|| AppRunner.dialog() != null && !(AppRunner.dialog() instanceof android.app.ProgressDialog), 10);
		return act;
	}

	/**
	 * Joins the texts under the view with "|"; for example, the texts "5", "Shots on goal" and "6"
	 * become "5|Shots on goal|6".
	 */
	static String shown(Activity act, int intId) {
		return String.join("|", AppRunner.texts(act.findViewById(intId)));
	}

	@Test
	public void showsTheMatchFromItsIdAlone() throws Exception {
		Activity act = open(5001);
		assertEquals("North City", ((TextView) act.findViewById(R.id.txtTeamA)).getText().toString());
		assertEquals("2 - 1", ((TextView) act.findViewById(R.id.txtScore)).getText().toString());
		String live = shown(act, R.id.llContent);
		// The live events tab is the one shown when the screen opens, so no tab tap comes before
		// this check.
		assertTrue(live, live.contains("Goal B. Quinn|57'  1 - 0"));

		// Each tab loads on demand, so every tap is followed by a wait for that tab's content.
		AppRunner.tap(act.getWindow().getDecorView(), act.getString(R.string.detail_tab_stat));
		AppRunner.waitFor(() -> shown(act, R.id.llContent).contains("5|Shots on goal|6"), 10);
		String stats = shown(act, R.id.llContent);
		assertTrue(stats, stats.contains("5|Shots on goal|6"));

		AppRunner.tap(act.getWindow().getDecorView(), act.getString(R.string.detail_tab_lineup));
		AppRunner.waitFor(() -> shown(act, R.id.llContent).contains("1 K. Evans GK|1 V. Ueda GK"), 10);
		String lineUps = shown(act, R.id.llContent);
		assertTrue(lineUps, lineUps.contains("1 K. Evans GK|1 V. Ueda GK"));
	}

	@Test
	public void bookmarkIsKeptByTheServer() throws Exception {
		Activity act = open(5002);
		ImageView btnAdd = (ImageView) act.findViewById(R.id.btnAdd);
		// btn_alert_normal means the match is not yet bookmarked.
		assertEquals(R.drawable.btn_alert_normal, shadowOf(btnAdd.getDrawable()).getCreatedFromResId());

		btnAdd.performClick();
		AppRunner.waitFor(() -> act.getString(R.string.added_selectmatch).equals(ShadowToast.getTextOfLatestToast()), 10);
		// The toast confirms that the bookmark was added.
		assertEquals(act.getString(R.string.added_selectmatch), ShadowToast.getTextOfLatestToast());

		// Without EXTRA_USERSELECTED a new screen reads the state from the server's list.
		Activity again = open(5002);
		ImageView btnAgain = (ImageView) again.findViewById(R.id.btnAdd);
		// btn_alert_pressed on the new screen shows that the bookmark came back from the server.
		assertEquals(R.drawable.btn_alert_pressed, shadowOf(btnAgain.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unknownMatchShowsTheErrorDialog() throws Exception {
		// 999999 is an id the server does not know, so open returns on the error dialog instead of
		// on the header.
		Activity act = open(999999);
		AlertDialog dialog = (AlertDialog) AppRunner.dialog();
		assertNotNull(dialog);
		// The error dialog's message must be the generic error_unknown string.
		assertEquals(act.getString(R.string.error_unknown), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void headToHeadOddsAndSupport() throws Exception {
		Activity act = open(5007);
		AppRunner.tap(act.getWindow().getDecorView(), act.getString(R.string.detail_tab_h2h));
		// The head-to-head tab starts with the league name, then the team's rank and its W/D/L
		// record with goals.
		AppRunner.waitFor(() -> shown(act, R.id.llContent).startsWith("Premier League|River United  Rank 2|W 1 D 1 L 2 (4:5)|"), 10);
		String h2h = shown(act, R.id.llContent);
		assertTrue(h2h, h2h.startsWith("Premier League|River United  Rank 2|W 1 D 1 L 2 (4:5)|"));
		AppRunner.tap(act.getWindow().getDecorView(), act.getString(R.string.detail_tab_odds));
		// Each bookmaker block starts with its market name, followed by its odds.
		AppRunner.waitFor(() -> shown(act, R.id.llContent).startsWith("Harbour Bet 1x2|1.35|3.49|31.45|Harbour Bet handicap -0.75|1.89|1.89|"), 10);
		String odds = shown(act, R.id.llContent);
		assertTrue(odds, odds.startsWith("Harbour Bet 1x2|1.35|3.49|31.45|Harbour Bet handicap -0.75|1.89|1.89|"));

		// Support needs a login; with one the side's count goes up.
		act.findViewById(R.id.btnRightLike).performClick();
		// Without a login, the support tap starts the login screen and does not count the like.
		assertEquals(FBUserLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		// Registers a token for u1 on the server and gives it to the passport, which skips the
		// login screens.
		MatchJobsTest.login();
		act.findViewById(R.id.btnRightLike).performClick();
		// The right side's count reaches 1 and its icon changes to the active right-like drawable.
		assertTrue(AppRunner.waitFor(() -> "1".equals(((TextView) act.findViewById(R.id.txtRightLike)).getText().toString()), 5));
		assertEquals(R.drawable.like_button_on_right, shadowOf(((ImageView) act.findViewById(R.id.btnRightLike)).getDrawable()).getCreatedFromResId());
	}
}
