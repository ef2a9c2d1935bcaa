/*
 * Drives the league page and the league chooser under Robolectric against one shared test server.
 * Each test opens an activity, waits for content served by that server, taps views by their text,
 * and then checks the joined texts of the content view, the intents started, or the saved
 * preferences. The open and choose helpers do the common steps in order: StartJobsTest.setUpDone,
 * then the stored league or selection, then the start, then a wait. They reuse
 * LeagueInfoActivityTest's panel, button and content helpers. The screen is configured 400dp wide
 * and 1400dp tall.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import com.evnevo.soccerexpressapps.layout.panel.BasePanel;
import com.evnevo.soccerexpressapps.layout.panel.KnockoutPanel;
import com.evnevo.soccerexpressapps.layout.panel.WCPanel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The league page's drawer, tabs and lists, and the league choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class LeagueJobsTest {

	/**
	 * Runs once before any test; every test depends on the league, match and ranking data this
	 * server returns.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.server();
	}

	/**
	 * Runs after each test; the panel test also calls it between its three leagues so each open
	 * starts afresh.
	 */
	@After
	public void reset() throws Exception {
		AppRunner.reset();
	}

	/**
	 * Reads and writes preferences through the same helper StartJobsTest uses.
	 */
	static ResourceTaker rat() {
		return StartJobsTest.rat();
	}

	/**
	 * Unlike LeagueInfoActivityTest.open, this waits for non-empty content as well as a shown
	 * panel, and asserts that wait, so a test can read the first list straight away.
	 */
	static LeagueInfoActivity open(int intLeagueId) throws Exception {
		StartJobsTest.setUpDone();
		rat().setLeagueIdtoPreferences(intLeagueId);
		LeagueInfoActivity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LeagueInfoActivity.class));
		assertTrue(AppRunner.waitFor(() -> LeagueInfoActivityTest.panel(a) != null && !content(a).isEmpty(), 10));
		return a;
	}

	static String content(LeagueInfoActivity a) {
		return LeagueInfoActivityTest.content(a);
	}

	/**
	 * Returns the first TextView in the menu whose text matches exactly, or null, so waits can
	 * check a row appearing or disappearing.
	 */
	static View drawerRow(Activity a, String text) {
		for (android.widget.TextView t : AppRunner.views(a.findViewById(R.id.fragment_menu_container), android.widget.TextView.class)) {
			if (text.contentEquals(t.getText())) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Follows the path from the Matches home: its menu opens the league page, the filter button
	 * opens the drawer, Asia narrows the rows to ASL without EPL, and ASL switches the page and
	 * stores 800.
	 */
	@Test
	public void drawerPicksALeagueByRegion() throws Exception {
		StartJobsTest.setUpDone();
		rat().setLeagueIdtoPreferences(100);
		// From the right menu of the Matches home.
		MainActivity home = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		home.toggle();
		AppRunner.settle(1);
		home.findViewById(R.id.enterRankTable).performClick();
		// Takes the next activity the click starts, waiting up to the given limit.
		LeagueInfoActivity a = (LeagueInfoActivity) AppRunner.follow(5);
		assertTrue(AppRunner.waitFor(() -> content(a).contains("North City"), 10));
		a.findViewById(R.id.btnFilter).performClick();
		assertTrue(AppRunner.waitFor(() -> drawerRow(a, "Asia") != null, 5));
		AppRunner.tap(a.findViewById(R.id.fragment_menu_container), "Asia");
		assertTrue(AppRunner.waitFor(() -> drawerRow(a, "ASL") != null && drawerRow(a, "EPL") == null, 5));
		AppRunner.tap(a.findViewById(R.id.fragment_menu_container), "ASL");
		assertTrue(AppRunner.waitFor(() -> AppRunner.texts(LeagueInfoActivityTest.panel(a)).contains("Asia Super League") && content(a).contains("Lion City"), 10));
		assertEquals(800, rat().getLeagueIdFromPreferences());
	}

	@Test
	public void topTabsAndBottomBarOpenTheirScreens() throws Exception {
		LeagueInfoActivity a = open(100);
		// Each label is the message of its assert; taps[i] pairs with buttons[i], so both arrays
		// must keep the same order and length.
		String[][] taps = { { "Matches", MainActivity.class.getName() }, { "News", NewsActivity2.class.getName() },
				{ "Fans", FansPageActivity.class.getName() }, { "Chat", ChatroomActivity.class.getName() }, { "Me", SettingActivity.class.getName() } };
		int[] buttons = { R.id.btnMatch, R.id.btnNews, R.id.btnFans, R.id.btnChat, R.id.btnSetting };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(taps[i][0], taps[i][1], AppRunner.nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void leaderBoardsOfAssistsAndCards() throws Exception {
		LeagueInfoActivity a = open(100);
		LeagueInfoActivityTest.button(a, R.string.panel_topassist).performClick();
		// Rows read rank, player, team, count; equal counts share a rank and the next row skips
		// ahead, e.g. two assists of 2 at rank 1, then rank 3.
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("#|Player|Team|Assists|1|N. Costa|North City|2|1|T. Brandt|River United|2|3|"), 10));
		LeagueInfoActivityTest.button(a, R.string.panel_yellowcard).performClick();
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("#|Player|Team|Yellow|1|L. Silva|North City|3|2|T. Brandt|Harbour Rovers|2|"), 10));
		LeagueInfoActivityTest.button(a, R.string.panel_redcard).performClick();
		// equals, not startsWith: exactly these two players, both at rank 1 with one red card
		// each.
		assertTrue(AppRunner.waitFor(() -> content(a).equals("#|Player|Team|Red|1|U. Costa|Old Town|1|1|K. Evans|Old Town|1"), 10));
	}

	@Test
	public void matchesByDateStepAndOpenTheDetail() throws Exception {
		LeagueInfoActivity a = open(100);
		LeagueInfoActivityTest.button(a, R.string.panel_matches).performClick();
		// The page is expected to show dates as yyyy-MM-dd of the device calendar; c is moved in
		// place, so each date below is relative to the one before.
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		java.util.Calendar c = java.util.Calendar.getInstance();
		String today = day.format(c.getTime());
		assertTrue(AppRunner.waitFor(() -> content(a).contains(today) && content(a).contains("River United"), 10));
		AppRunner.tap(a.findViewById(R.id.contentView), ">");
		c.add(java.util.Calendar.DATE, 1);
		String tomorrow = day.format(c.getTime());
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("<|" + tomorrow), 10));
		assertTrue(content(a).contains("20:00|Old Town|-|-|-|North City"));
		AppRunner.tap(a.findViewById(R.id.contentView), "<");
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("<|" + today), 10));
		AppRunner.tap(a.findViewById(R.id.contentView), "River United");
		Intent detail = AppRunner.nextStarted();
		assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The River United row of today opens the detail of match 5007, passed as an int extra.
		assertEquals(5007, detail.getIntExtra("EXTRA_MATCHID", 0));
		// A day whose matches have gone shows its own date beside the no-data message.
		com.google.gson.JsonArray matches = AppRunner.server().data("matches.json").getAsJsonArray();
		// Drops league 100's matches of day -2 from the served data, and the override makes the
		// server answer with the edited array.
		matches.asList().removeIf(m -> m.getAsJsonObject().get("compid").getAsInt() == 100 && m.getAsJsonObject().get("day").getAsInt() == -2);
		AppRunner.server().dataOverrides.put("matches.json", matches);
		AppRunner.tap(a.findViewById(R.id.contentView), "<");
		// Tomorrow minus three days is two days before today, the day whose matches were just
		// removed.
		c.add(java.util.Calendar.DATE, -3);
		String empty = day.format(c.getTime());
		assertTrue(AppRunner.waitFor(() -> content(a).contains(a.getString(R.string.nodata)), 10));
		// Even with no matches, the header keeps both arrows and the day's date.
		assertTrue(content(a), content(a).startsWith("<|" + empty + "|>|"));
	}

	@Test
	public void knockOutRoundsStepThroughLegsAndStages() throws Exception {
		// League 700 is the cup used for knock-out rounds; its panel has a Knock-out button.
		LeagueInfoActivity a = open(700);
		AppRunner.tap(LeagueInfoActivityTest.panel(a), "Knock-out");
		// The coming stage opens first: the semi-finals' first leg.
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("<|Semi-finals(1st leg)|>|") && content(a).contains("North City|-|-|-|Real Sol"), 10));
		AppRunner.tap(a.findViewById(R.id.contentView), ">");
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("<|Semi-finals(2nd leg)|") && content(a).contains("Real Sol|-|-|-|North City"), 10));
		// The last leg of the last stage has no next.
		assertFalse(content(a).contains(">"));
		AppRunner.tap(a.findViewById(R.id.contentView), "<");
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("<|Semi-finals(1st leg)|>|"), 10));
		// Back from a first leg: the previous stage's second leg, played.
		AppRunner.tap(a.findViewById(R.id.contentView), "<");
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("<|Quarter-finals(2nd leg)|>|") && content(a).contains("Pearl FC|1|-|1|North City"), 10));
		AppRunner.tap(a.findViewById(R.id.contentView), "<");
		// The first leg of the first stage has no "<", so the content starts directly with the
		// round name.
		assertTrue(AppRunner.waitFor(() -> content(a).startsWith("Quarter-finals(1st leg)|>|") && content(a).contains("North City|1|-|0|Pearl FC"), 10));
	}

	@Test
	public void knockOutWorldCupAndBaseLeaguesShowTheirPanels() throws Exception {
		// out_system: the rounds, from the nearest stage on to a one-match final.
		LeagueInfoActivity ko = open(910);
		// The panel class follows the league's system: 910 gets KnockoutPanel, 920 WCPanel and 930
		// BasePanel.
		assertEquals(KnockoutPanel.class, LeagueInfoActivityTest.panel(ko).getClass());
		assertTrue(AppRunner.waitFor(() -> content(ko).startsWith("<|Semi-finals(2nd leg)|>|") && content(ko).contains("Pampas Club|1|-|1|Andes United"), 10));
		AppRunner.tap(ko.findViewById(R.id.contentView), ">");
		// A one-match final has no leg suffix and no next arrow.
		assertTrue(AppRunner.waitFor(() -> content(ko).startsWith("<|Final|") && content(ko).contains("Andes United|-|-|-|Gulf Stars"), 10));
		assertFalse(content(ko).contains(">"));
		AppRunner.reset();

		// wc_system: the whole table, a group's table and the knock-out stage.
		LeagueInfoActivity wc = open(920);
		assertEquals(WCPanel.class, LeagueInfoActivityTest.panel(wc).getClass());
		// Table rows read rank, team, played, won, drawn, lost, goals for:against and points,
		// after a header row.
		assertTrue(AppRunner.waitFor(() -> content(wc).startsWith("#|Team|P|W|D|L|Goals|Pts|1|Andes United|1|1|0|0|3:1|3|2|Prairie FC|"), 10));
		AppRunner.tap(LeagueInfoActivityTest.panel(wc), "Group B");
		assertTrue(AppRunner.waitFor(() -> content(wc).equals("#|Team|P|W|D|L|Goals|Pts|1|Prairie FC|1|1|0|0|2:1|3|2|Gulf Stars|1|0|0|1|1:2|0"), 10));
		AppRunner.tap(LeagueInfoActivityTest.panel(wc), "Finals");
		// The final stage shows no "<" before its name.
		assertTrue(AppRunner.waitFor(() -> content(wc).startsWith("Final|") && content(wc).contains("Pampas Club|-|-|-|Prairie FC"), 10));
		AppRunner.reset();

		// base_system: the matches by date, today has none.
		LeagueInfoActivity base = open(930);
		assertEquals(BasePanel.class, LeagueInfoActivityTest.panel(base).getClass());
		// Today has no matches for 930, so the next day, reached with ">", holds the first
		// fixture.
		assertTrue(AppRunner.waitFor(() -> content(base).contains(base.getString(R.string.nodata)), 10));
		AppRunner.tap(base.findViewById(R.id.contentView), ">");
		assertTrue(AppRunner.waitFor(() -> content(base).contains("Pampas Club|-|-|-|Gulf Stars"), 10));
	}

	/**
	 * Saves "100" as the only selection, then starts the chooser with the caller's extras and
	 * waits until the LIGA row shows.
	 */
	static SelectLeagueActivity choose(Intent i) throws Exception {
		StartJobsTest.setUpDone();
		rat().setUserSelectedLeagueIds("100");
		SelectLeagueActivity a = AppRunner.start(i.setClass(RuntimeEnvironment.getApplication(), SelectLeagueActivity.class));
		assertTrue(AppRunner.waitFor(() -> StartJobsTest.shows(a, "LIGA"), 10));
		return a;
	}

	/**
	 * Confirming after a tap on EPL brings up the pleaseselect_league dialog and the page stays
	 * open. LIGA and CC then save as 650 and 700, and the result carries the same saved string.
	 */
	@Test
	public void severalLeaguesAreSavedOnConfirmAndNoneIsRefused() throws Exception {
		SelectLeagueActivity a = choose(new Intent());
		AppRunner.tap(StartJobsTest.root(a), "EPL");
		AppRunner.tap(StartJobsTest.root(a), a.getString(R.string.btnConfirm));
		View dialog = AppRunner.dialogShowing(a.getString(R.string.pleaseselect_league), 5);
		AppRunner.tap(dialog, a.getString(R.string.btnConfirm));
		assertFalse(a.isFinishing());

		AppRunner.tap(StartJobsTest.root(a), "LIGA");
		AppRunner.tap(StartJobsTest.root(a), "CC");
		AppRunner.tap(StartJobsTest.root(a), a.getString(R.string.btnConfirm));
		assertTrue(a.isFinishing());
		// 2001 is the result code this mode returns on confirm.
		assertEquals(2001, org.robolectric.Shadows.shadowOf(a).getResultCode());
		assertEquals(java.util.Arrays.asList("650", "700"), rat().getUserSelectedLeagueIdsInList());
		assertEquals(rat().getUserSelectedLeagueIdsInString(), org.robolectric.Shadows.shadowOf(a).getResultIntent().getStringExtra("EXTRA_LEAGUEIDS"));
	}

	@Test
	public void oneLeagueIsReturnedAtOnceAndLeavesTheSavedOnes() throws Exception {
		// In single-choice mode a tap returns at once with code 2101 and the tapped id, and the
		// saved list stays "100".
		SelectLeagueActivity a = choose(new Intent().putExtra(SelectLeagueActivity.EXTRA_SINGLECHOICEMODE, true));
		AppRunner.tap(StartJobsTest.root(a), "CC");
		assertTrue(a.isFinishing());
		assertEquals(2101, org.robolectric.Shadows.shadowOf(a).getResultCode());
		assertEquals("700", org.robolectric.Shadows.shadowOf(a).getResultIntent().getStringExtra(SelectLeagueActivity.RETURNEXTRA_LEAGUEID));
		assertEquals(java.util.Arrays.asList("100"), rat().getUserSelectedLeagueIdsInList());
	}

	@Test
	public void fromLoadingTheChoiceIsSavedAndTheMatchesOpen() throws Exception {
		// Coming from loading, confirm opens the Matches home and sets the first-time flag. The
		// LIGA id 650 is added after the pre-saved 100.
		SelectLeagueActivity a = choose(new Intent().putExtra(SelectLeagueActivity.EXTRA_FROM, SelectLeagueActivity.EXTRADATA_FROM_LOADING));
		AppRunner.tap(StartJobsTest.root(a), "LIGA");
		AppRunner.tap(StartJobsTest.root(a), a.getString(R.string.btnConfirm));
		assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(rat().getIsShowFirstTimeSelectLeague());
		assertEquals(java.util.Arrays.asList("100", "650"), rat().getUserSelectedLeagueIdsInList());
	}
}
