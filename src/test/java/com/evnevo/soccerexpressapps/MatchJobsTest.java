/*
 * Drives the Matches home list, its highlight card, My matches and its edit list, the live chat
 * list and the ad rows by starting real activities and clicking their views. Before the clicks,
 * the test writes the replacement server's store directly: passport tokens, bookmarked matches and
 * favourite teams keyed by device id. After the clicks, the test checks the same store, the
 * started intents and the drawable resource ids. The static helpers login, home, row, card, text,
 * icon and bookmarks are also used by other test classes. Tests that put bookmarks into the shared
 * store clear them again before they end.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The match list's actions, the highlight cards, My matches and its edit list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MatchJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class; AppRunner.reset runs after each test.
		AppRunner.server();
	}

	@After
	public void reset() throws Exception {
		AppRunner.reset();
	}

	static ResourceTaker rat() {
		return StartJobsTest.rat();
	}

	static void login() throws Exception {
		// tok-u1 maps to u1 on the server, so the passport counts as logged in without going
		// through the Facebook screens.
		AppRunner.server().store.passportTokens.put("tok-u1", "u1");
		rat().getPassport().setAccessToken("tok-u1");
	}

	static MainActivity home() throws Exception {
		// StartJobsTest.setUpDone runs before MainActivity starts, as it does in every test here
		// that opens a screen.
		StartJobsTest.setUpDone();
		MainActivity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The home counts as loaded once the River United row exists; home fails the test if that
		// row does not appear within 10 seconds.
		assertTrue(AppRunner.waitFor(() -> row(a, "River United") != null, 10));
		return a;
	}

	/** The match row (not a highlight card) whose team A is the given one. */
	static View row(Activity a, String strTeamA) {
		// lvMatches may not exist yet while the screen loads; getRefreshableView returns the plain
		// ListView inside the pull-to-refresh wrapper.
		ListView lv = a.findViewById(R.id.lvMatches) == null ? null
				: ((PullToRefreshListView) a.findViewById(R.id.lvMatches)).getRefreshableView();
		// Only the child views currently laid out are scanned, so a row that has scrolled off
		// screen is not found.
		for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			TextView t = (TextView) r.findViewById(R.id.txtTeamA);
			// Highlight cards also have txtTeamA but carry btnHighlightChat, so they are skipped;
			// contentEquals compares the CharSequence text without building a String.
			if (t != null && r.findViewById(R.id.btnHighlightChat) == null && strTeamA.contentEquals(t.getText())) {
				return r;
			}
		}
		return null;
	}

	/** The highlight card in view. */
	static View card(Activity a) {
		// Finds the first txtPeopleChat in the window and climbs its parents to the
		// rlhighlightmatch card that contains it.
		for (TextView t : AppRunner.views(StartJobsTest.root(a), TextView.class)) {
			if (t.getId() == R.id.txtPeopleChat) {
				View v = t;
				while (v.getId() != R.id.rlhighlightmatch) {
					v = (View) v.getParent();
				}
				return v;
			}
		}
		return null;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int icon(View v, int id) {
		// Returns the resource id that the drawable was created from, so icon state can be
		// compared with R.drawable constants.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowBookmarksAndOpensChallengeTeamAndDetail() throws Exception {
		MainActivity a = home();
		// River United v Old Town (5007) starts tonight and takes bets: the short buttons show.
		View r = row(a, "River United");
		// Match 5007 starts tonight and takes bets, so the short action buttons are shown on its
		// row.
		assertTrue(r.findViewById(R.id.btnBetHKJC_V3_short).isShown());
		assertEquals(R.drawable.btn_alert_normal, icon(r, R.id.btnAdd_V3_short));
		r.findViewById(R.id.btnAdd_V3_short).performClick();
		// The row is looked up again on each poll, because the list can rebind its views after the
		// bookmark call.
		assertTrue(AppRunner.waitFor(() -> icon(row(a, "River United"), R.id.btnAdd_V3_short) == R.drawable.btn_alert_pressed, 5));
		assertEquals(a.getString(R.string.added_selectmatch), ShadowToast.getTextOfLatestToast());
		// Bookmarks are kept per device id on the server, and 5007 has to be in this device's set.
		assertTrue(AppRunner.server().store.selectedMatches.get(rat().getDeviceId()).contains("5007"));
		// A second click on the same button removes the bookmark again, both in the icon and on
		// the server.
		row(a, "River United").findViewById(R.id.btnAdd_V3_short).performClick();
		assertTrue(AppRunner.waitFor(() -> icon(row(a, "River United"), R.id.btnAdd_V3_short) == R.drawable.btn_alert_normal, 5));
		assertFalse(AppRunner.server().store.selectedMatches.get(rat().getDeviceId()).contains("5007"));

		r = row(a, "River United");
		// Tapping team B opens its fans page with team id 104 and the name shown in the row.
		r.findViewById(R.id.txtTeamB).performClick();
		Intent fans = AppRunner.nextStarted();
		assertEquals(FansPageActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals(104L, fans.getLongExtra("EXTRA_TEAMID", 0));
		assertEquals(text(r, R.id.txtTeamB), fans.getStringExtra("EXTRA_TEAMNAME"));

		r.findViewById(R.id.btnChallenge_V3_short).performClick();
		Intent challenge = AppRunner.nextStarted();
		assertEquals(ChallengeMainActivity.class.getName(), challenge.getComponent().getClassName());
		// Here the match id travels as an int extra named MATCHID, not as EXTRA_MATCHID.
		assertEquals(5007, challenge.getIntExtra("MATCHID", 0));

		r.findViewById(R.id.btnBetHKJC_V3_short).performClick();
		Intent bet = AppRunner.nextStarted();
		// The bet button opens a plain VIEW intent for the betting URL instead of an activity of
		// the app.
		assertEquals(Intent.ACTION_VIEW, bet.getAction());
		assertEquals("http://android.hkjc.com", bet.getDataString());

		// Tapping the league and date text opens the detail screen with the match id and team A's
		// id, 102.
		AppRunner.tap(r, text(r, R.id.txtMatchLeagueDate));
		Intent detail = AppRunner.nextStarted();
		assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5007, detail.getIntExtra("EXTRA_MATCHID", 0));
		assertEquals(102L, detail.getLongExtra("EXTRA_TEAMAID", 0));
	}

	@Test
	public void supportNeedsALoginThenCountsTheLike() throws Exception {
		MainActivity a = home();
		row(a, "River United").findViewById(R.id.btnLeftLike).performClick();
		assertEquals(FBUserLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		// Resets between the signed-out and signed-in phases, so the next home starts fresh.
		AppRunner.reset();

		login();
		MainActivity b = home();
		// The count is read before the click; for example, 3 before the click is expected to
		// become 4.
		int before = Integer.parseInt(text(row(b, "River United"), R.id.txtLeftLike));
		row(b, "River United").findViewById(R.id.btnLeftLike).performClick();
		assertTrue(AppRunner.waitFor(() -> text(row(b, "River United"), R.id.txtLeftLike).equals("" + (before + 1)), 5));
		assertEquals(R.drawable.like_button_on_left, icon(row(b, "River United"), R.id.btnLeftLike));
		// The server holds the like (drawn before it is sent): after a new start the side shows as the user's.
		assertTrue(ChatJobsTest.liked("5007", 102));
		AppRunner.reset();
		login();
		// A fresh start with the same login reads the liked side back from the server.
		MainActivity c = home();
		assertTrue(AppRunner.waitFor(() -> icon(row(c, "River United"), R.id.btnLeftLike) == R.drawable.like_button_on_left, 5));
	}

	@Test
	public void aLongerListAfterAnotherLeagueShowsTheLikeOfItsLastMatch() throws Exception {
		// Twenty-one cup matches tonight, opened after the home's league: the liked state, asked for
		// ten matches at a time, reaches the last one (Prairie FC, which the user likes).
		com.google.gson.JsonArray matches = AppRunner.server().data("matches.json").getAsJsonArray();
		// Adds 21 matches with ids 5921 to 5941 in competition 920, today; i=0 kicks off at 12:00,
		// i=1 at 12:30, and i=20 at 22:00.
		for (int i = 0; i < 21; i++) {
			com.google.gson.JsonObject m = new com.google.gson.JsonObject();
			m.addProperty("id", 5921 + i);
			m.addProperty("compid", 920);
			m.addProperty("day", 0);
			m.addProperty("time", String.format("%02d:%02d", 12 + i / 2, i % 2 * 30));
			// Only the last match (i=20, id 5941) gets team A 116, so the like below lands on the
			// left side of the last row.
			m.addProperty("teamaid", i == 20 ? 116 : 105 + i % 10);
			m.addProperty("teambid", i == 20 ? 115 : 101 + i % 4);
			matches.add(m);
		}
		// The extended array replaces matches.json for this server.
		AppRunner.server().dataOverrides.put("matches.json", matches);
		login();
		java.util.concurrent.atomic.AtomicBoolean sent = new java.util.concurrent.atomic.AtomicBoolean();
		// The like for 5941 is sent through the passport before the home opens, so the server
		// already holds it when the list asks.
		rat().getPassport().likeMatch("5941", "116", new com.evnevo.AndroidApp.BasicCallBack<Boolean>() {
			@Override
			public void recivedData(Boolean ok) {
				sent.set(true);
			}

			@Override
			public void onFail(Exception ex) {
			}
		});
		// onFail does nothing, so a failed like shows up here only as a timeout.
		assertTrue(AppRunner.waitFor(sent::get, 10));

		MainActivity a = home();
		// Switches the home to competition 920, the cup filled in above.
		a.loadImageList("920");
		assertTrue(AppRunner.waitFor(() -> row(a, "Real Sol") != null, 10));
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvMatches)).getRefreshableView();
		// Scrolls to the last item, because row only finds rows that are laid out.
		lv.setSelection(lv.getCount() - 1);
		assertTrue(AppRunner.waitFor(() -> row(a, "Prairie FC") != null, 10));
		assertTrue(AppRunner.waitFor(() -> icon(row(a, "Prairie FC"), R.id.btnLeftLike) == R.drawable.like_button_on_left, 10));
	}

	@Test
	public void notStartedMatchThatTakesNoChallengesShowsTheDialog() throws Exception {
		MainActivity a = home();
		// Andes United v Pampas Club (5009) starts tonight, but the server takes no challenges on it.
		a.loadImageList("900");
		assertTrue(AppRunner.waitFor(() -> row(a, "Andes United") != null, 10));
		row(a, "Andes United").findViewById(R.id.btnChallenge_V3_short).performClick();
		AppRunner.dialogShowing(a.getString(R.string.match_no_challenge), 5);
		// The refused challenge only shows the dialog; no screen is started.
		assertEquals(null, AppRunner.nextStarted());
	}

	@Test
	public void failedDayShowsRetryAndAnEmptyDayStopsTheSpinner() throws Exception {
		// The day list call fails from the first load, so the home shows its retry button.
		AppRunner.server().down.add(".*/matchfull\\.api");
		StartJobsTest.setUpDone();
		MainActivity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertTrue(AppRunner.waitFor(() -> a.findViewById(R.id.btnErrorRetry) != null && a.findViewById(R.id.btnErrorRetry).isShown(), 10));
		// The call is allowed again before the retry, so the retry must load the list.
		AppRunner.server().down.clear();
		AppRunner.tap(StartJobsTest.root(a), a.getString(R.string.btnRetry));
		assertTrue(AppRunner.waitFor(() -> row(a, "River United") != null, 10));

		// The cup plays no match today: a pull on its empty day ends.
		a.loadImageList("700");
		// Lets the switch to competition 700 finish before the pull begins.
		AppRunner.settle(1);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.lvMatches);
		// On a day with no matches the refresh must still end, or the spinner would keep turning.
		pull.setRefreshing();
		assertTrue(AppRunner.waitFor(() -> !pull.isRefreshing(), 10));
	}

	@Test
	public void highlightCardShowsFriendsChatAndTheBookmarkAndOpensChatAndDetail() throws Exception {
		// A friend (u2) supports North City on the derby's card (5005).
		AppRunner.server().store.passportTokens.put("tok-u2", "u2");
		rat().getPassport().setAccessToken("tok-u2");
		MainActivity a = home();
		assertTrue(AppRunner.waitFor(() -> card(a) != null, 5));
		card(a).findViewById(R.id.btnLeftLike).performClick();
		assertTrue(AppRunner.waitFor(() -> icon(card(a), R.id.btnLeftLike) == R.drawable.like_button_on_left, 5));
		// Drawn before it is sent: the server has the like before a friend looks.
		assertTrue(ChatJobsTest.liked("5005", 101));
		AppRunner.reset();

		// Match 5005 is bookmarked for this device before u1 signs in, so the card's bookmark icon
		// starts out pressed.
		AppRunner.server().store.selectedMatches.put(rat().getDeviceId(), new java.util.HashSet<String>(java.util.Arrays.asList("5005")));
		login();
		MainActivity b = home();
		// The card shows one friend, u2 from the first phase, along with the chat count.
		assertTrue(AppRunner.waitFor(() -> card(b) != null && AppRunner.texts(card(b)).contains("1 friends joined the game"), 10));
		assertTrue(AppRunner.texts(card(b)).toString(), AppRunner.texts(card(b)).contains("2 people chatting"));
		// The bookmark comes with an answer of its own.
		assertTrue(AppRunner.waitFor(() -> icon(card(b), R.id.btnAdd_V3) == R.drawable.btn_highlight_alert_pressed, 10));

		card(b).findViewById(R.id.btnHighlightChat).performClick();
		Intent chat = AppRunner.nextStarted();
		assertEquals(SubChatroomActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen gets the match id as a long extra.
		assertEquals(5005L, chat.getLongExtra("EXTRA_MATCHID", 0));
		// The derby is under way: no challenge on it any more.
		card(b).findViewById(R.id.btnChallenge_V3).performClick();
		// The confirm text is tapped inside the dialog returned by dialogShowing, which closes it
		// before the card tap.
		AppRunner.tap(AppRunner.dialogShowing(b.getString(R.string.match_no_challenge), 5), b.getString(R.string.btnConfirm));
		card(b).performClick();
		Intent detail = AppRunner.nextStarted();
		assertEquals(5005, detail.getIntExtra("EXTRA_MATCHID", 0));
		// EXTRA_USERSELECTED is true because 5005 is bookmarked for this device.
		assertTrue(detail.getBooleanExtra("EXTRA_USERSELECTED", false));
		AppRunner.server().store.selectedMatches.clear();
	}

	/** The device's bookmarked matches on the server, and no favourite teams (My matches shows both). */
	static void bookmarks(String... ids) throws Exception {
		// Removes the favourite teams so that My matches lists only the given bookmarks; with no
		// ids, the device's set is empty.
		AppRunner.server().store.selectedTeams.remove(rat().getDeviceId());
		AppRunner.server().store.selectedMatches.put(rat().getDeviceId(), new java.util.HashSet<String>(java.util.Arrays.asList(ids)));
	}

	static java.util.Set<String> bookmarked() throws Exception {
		// Returns null if no set was ever put for this device.
		return AppRunner.server().store.selectedMatches.get(rat().getDeviceId());
	}

	@Test
	public void myMatchesPagesTheBookmarkedDaysAndTheCalendarJumps() throws Exception {
		StartJobsTest.setUpDone();
		// The month label is compared with the default locale's short month name, so the app's
		// language is set to en_US.
		rat().setCurrentLang("en_US");
		bookmarks("5003", "5007", "5010");
		// From the right menu of the Matches home.
		MainActivity home = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// toggle opens the home's right menu; the settle lets it open before enterCustom is
		// clicked.
		home.toggle();
		AppRunner.settle(1);
		home.findViewById(R.id.enterCustom).performClick();
		// AppRunner.follow returns the activity that the click started.
		CustomMatchListActivity a = (CustomMatchListActivity) AppRunner.follow(5);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.pager);
		// Three bookmarked matches fill three pages, and today's page is at index 1, between the
		// other two.
		assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3, 10));
		java.util.Calendar today = java.util.Calendar.getInstance();
		assertEquals(new java.text.SimpleDateFormat("MMM").format(today.getTime()), text(StartJobsTest.root(a), R.id.txtMonth));
		// Today's page is in view, with today's bookmarked match.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, "River United"), 10));

		// The calendar jumps to tomorrow's page.
		a.findViewById(R.id.vwMonth).performClick();
		AppRunner.settle(1);
		// vwMonth opens the calendar as a fragment with the tag CALFRAGMENT.
		com.roomorama.caldroid.CaldroidFragment cal = (com.roomorama.caldroid.CaldroidFragment) a.getSupportFragmentManager().findFragmentByTag("CALFRAGMENT");
		assertNotNull(cal);
		today.add(java.util.Calendar.DATE, 1);
		// Calls the listener directly with tomorrow's date, the same way a tap on that day would.
		cal.getCaldroidListener().onSelectDate(today.getTime(), null);
		// Tomorrow's page is index 2, one page after today's.
		assertTrue(AppRunner.waitFor(() -> pager.getCurrentItem() == 2, 5));

		// A match bookmarked elsewhere today comes in with the refresh button.
		assertFalse(StartJobsTest.shows(a, "Lion City"));
		// 5008 is bookmarked on the server after the screen has loaded, so it can only appear
		// through the refresh button.
		bookmarks("5003", "5007", "5008", "5010");
		a.findViewById(R.id.imgRefresh).performClick();
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, "Lion City"), 10));
		AppRunner.server().store.selectedMatches.clear();
	}

	@Test
	public void editListDeletesOneOrAllAndOpensTheDetail() throws Exception {
		StartJobsTest.setUpDone();
		bookmarks("5003", "5007", "5010");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), EditCustomMatchListActivity.class));
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, "Real Sol"), 10));

		// Tapping the row opens the detail for 5003 and marks it as user-selected.
		AppRunner.tap(StartJobsTest.root(a), "Real Sol");
		Intent detail = AppRunner.nextStarted();
		assertEquals(5003, detail.getIntExtra("EXTRA_MATCHID", 0));
		assertTrue(detail.getBooleanExtra("EXTRA_USERSELECTED", false));

		// The star toggles the bookmark on the server and flips.
		assertEquals(R.drawable.selected_icon, icon(StartJobsTest.root(a), R.id.btnAdd));
		a.findViewById(R.id.btnAdd).performClick();
		// add_bookmark_icon means unbookmarked; the server set changes along with the icon.
		assertTrue(AppRunner.waitFor(() -> icon(StartJobsTest.root(a), R.id.btnAdd) == R.drawable.add_bookmark_icon, 5));
		assertFalse(bookmarked().contains("5003"));
		a.findViewById(R.id.btnAdd).performClick();
		assertTrue(AppRunner.waitFor(() -> icon(StartJobsTest.root(a), R.id.btnAdd) == R.drawable.selected_icon, 5));
		assertTrue(bookmarked().contains("5003"));

		// Climbs from the first delete icon up to its row, to show that it belongs to the team A
		// row of 5003.
		View row = (View) a.findViewById(R.id.imgDelete).getParent();
		while (row.findViewById(R.id.txtTeamA) == null) {
			row = (View) row.getParent();
		}
		assertEquals("Real Sol", text(row, R.id.txtTeamA));
		a.findViewById(R.id.imgDelete).performClick();
		// Deleting a row first asks for confirmation, then reports the deletion in a second
		// dialog.
		View confirm = AppRunner.dialogShowing(a.getString(R.string.custom_match_confirm_del), 5);
		AppRunner.tap(confirm, a.getString(R.string.btnConfirm2));
		View done = AppRunner.dialogShowing(a.getString(R.string.deleted_selectmatch), 5);
		// Only 5003 has left the server set; 5007 and 5010 stay.
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("5007", "5010")), bookmarked());
		AppRunner.tap(done, a.getString(R.string.btnConfirm));
		assertFalse(StartJobsTest.shows(a, "Real Sol"));

		// Delete all follows the same confirm and report steps, and it empties the server set.
		AppRunner.tap(StartJobsTest.root(a), a.getString(R.string.btnDeleteAll));
		confirm = AppRunner.dialogShowing(a.getString(R.string.custom_match_confirm_delall), 5);
		AppRunner.tap(confirm, a.getString(R.string.btnConfirm2));
		AppRunner.dialogShowing(a.getString(R.string.deleted_selectmatch), 5);
		assertTrue(bookmarked().isEmpty());
	}

	@Test
	public void liveChatListsTheLiveMatchesAndOpensTheChosenOne() throws Exception {
		StartJobsTest.setUpDone();
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SubChatroomActivity.class));
		ListView list = (ListView) a.findViewById(R.id.lvMatchList);
		assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null, 10));
		// Two matches are live, so the adapter holds two rows.
		assertEquals(2, list.getAdapter().getCount());
		// Earliest kick-off first: the Liga match (70 minutes in), then the derby.
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Montaña FC - Puerto Azul", text(first, R.id.MatchTitle));
		assertEquals("North City - Harbour Rovers", text(second, R.id.MatchTitle));
		// The derby's row shows its minute, 35'.
		assertEquals("35'", text(second, R.id.tbMatchTime));
		// The derby's room has three lines: it is hot; the other is not.
		assertEquals(View.VISIBLE, second.findViewById(R.id.hotFlag).getVisibility());
		assertFalse(first.findViewById(R.id.hotFlag).getVisibility() == View.VISIBLE);

		// The click can start more than one intent, so the loop skips ahead to the chat screen's
		// intent.
		list.performItemClick(first, 0, 0);
		Intent next = AppRunner.nextStarted();
		while (next != null && !SubChatroomActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = AppRunner.nextStarted();
		}
		// Position 0, the Liga match, is match 5006.
		assertEquals(5006L, next.getLongExtra("EXTRA_MATCHID", 0));
	}

	@Test
	public void adRowsFollowEveryFourMatchesAndNoMatchIsDropped() throws Exception {
		StartJobsTest.setUpDone();
		// The eight matches of nine days ago, all bookmarked: one page of My matches.
		String[] ids = { "5101", "5102", "5201", "5202", "5401", "5402", "5501", "5502" };
		bookmarks(ids);
		CustomMatchListActivity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), CustomMatchListActivity.class));
		// A count above 2 shows that the matches have loaded into the list.
		assertTrue(AppRunner.waitFor(() -> {
			ListView lv = a.findViewById(R.id.lvMatches) == null ? null : ((PullToRefreshListView) a.findViewById(R.id.lvMatches)).getRefreshableView();
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 2;
		}, 10));
		// Unwraps the header adapter, so positions count only the rows the match adapter builds.
		android.widget.BaseAdapter rows = (android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter)
				((PullToRefreshListView) a.findViewById(R.id.lvMatches)).getRefreshableView().getAdapter()).getWrappedAdapter();
		java.util.List<String> shown = new java.util.ArrayList<String>();
		java.util.List<Integer> ads = new java.util.ArrayList<Integer>();
		for (int p = 0; p < rows.getCount(); p++) {
			// View type 2 marks an ad row; every other row is a MatchBean.
			if (rows.getItemViewType(p) == 2) {
				ads.add(p);
			} else {
				shown.add("" + ((com.evnevo.soccerexpressapps.beans.MatchBean) rows.getItem(p)).intMatchId);
			}
		}
		// Eight matches with an ad after every four give ten rows: matches at 0 to 3, an ad at 4,
		// matches at 5 to 8, and an ad at 9.
		assertEquals(java.util.Arrays.asList(4, 9), ads);
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(ids)), new java.util.HashSet<String>(shown));
		// The set check alone would miss a duplicate, so the count is checked as well.
		assertEquals(8, shown.size());
		AppRunner.server().store.selectedMatches.clear();
	}

	@Test
	public void editListThatFailsOffersRetry() throws Exception {
		StartJobsTest.setUpDone();
		bookmarks("5007");
		// The edit list's load call fails, so the screen shows its retry text inline instead of a
		// dialog.
		AppRunner.server().down.add(".*/selectmatchlist2\\.api");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), EditCustomMatchListActivity.class));
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, a.getString(R.string.btnRetry)), 10));
		assertTrue(AppRunner.dialog() == null);
		AppRunner.server().down.clear();
		AppRunner.tap(StartJobsTest.root(a), a.getString(R.string.btnRetry));
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, "River United"), 10));
		AppRunner.server().store.selectedMatches.clear();
	}

	@Test
	public void myMatchesWithoutBookmarksSayNoMatchesAndShowThePagerOnceOneIsAdded() throws Exception {
		StartJobsTest.setUpDone();
		// With no ids, the device's bookmark set is empty.
		bookmarks();
		CustomMatchListActivity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), CustomMatchListActivity.class));
		// Loaded: the screen says so and holds the (empty) date list.
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, a.getString(R.string.nomatch))
				&& a.matchDateList != null && a.isCalled[0] && a.isCalled[1], 10));

		// A bookmark made elsewhere (the edit list, the home): back on this screen it reloads.
		bookmarks("5007");
		// A pause and resume bring the screen back to the front, which reloads it from the server.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, "River United"), 10));
		assertFalse(StartJobsTest.shows(a, a.getString(R.string.nomatch)));

		// The bookmark gone again: a tap on the month label, still in view, leaves the screen as it is.
		AppRunner.server().store.selectedMatches.clear();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, a.getString(R.string.nomatch)), 10));
		// A month tap with nothing to show must leave the no-match text in place.
		a.findViewById(R.id.vwMonth).performClick();
		assertTrue(StartJobsTest.shows(a, a.getString(R.string.nomatch)));
	}
}
