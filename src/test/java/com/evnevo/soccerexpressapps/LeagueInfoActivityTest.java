package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The league page on the replacement server: the panel of the stored league's system loads a
 * list by itself and its buttons switch lists; home and away tables follow the league's flag; a
 * league of another system keeps the list in view only when its panel has it, and its group
 * buttons show a group's table.
 */
@RunWith(RobolectricTestRunner.class)
public class LeagueInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.server().useAsProxy();
		AppRunner.reset();
		StartJobsTest.english();
	}

	/** The proxy setting goes, so that tests with servers of their own reach them directly. */
	@After
	public void tearDown() throws Exception {
		AppRunner.reset();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static LeagueInfoActivity open(int intLeagueId) throws Exception {
		ResourceTaker.getInstance(RuntimeEnvironment.getApplication()).setLeagueIdtoPreferences(intLeagueId);
		LeagueInfoActivity act = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LeagueInfoActivity.class));
		// The panel comes with the league list, its lists a load each later.
		AppRunner.waitFor(() -> panel(act) != null, 10);
		return act;
	}

	/** The panel in view: the page keeps one panel a league system and hides the others. */
	static View panel(LeagueInfoActivity act) {
		LinearLayout panels = (LinearLayout) act.findViewById(R.id.panelView);
		for (int i = 0; i < panels.getChildCount(); i++) {
			if (panels.getChildAt(i).isShown()) {
				return panels.getChildAt(i);
			}
		}
		return null;
	}

	static CheckedTextView button(LeagueInfoActivity act, int intLabel) {
		for (CheckedTextView b : AppRunner.views(panel(act), CheckedTextView.class)) {
			if (act.getString(intLabel).contentEquals(b.getText())) {
				return b;
			}
		}
		return null;
	}

	static String content(LeagueInfoActivity act) {
		return String.join("|", AppRunner.texts(act.findViewById(R.id.contentView)));
	}

	@Test
	public void storedLeagueShowsItsTableAndBoards() throws Exception {
		LeagueInfoActivity act = open(100);
		AppRunner.waitFor(() -> content(act).contains("|1|North City|"), 10);
		assertTrue(content(act), content(act).contains("|1|North City|"));
		assertTrue(button(act, R.string.panel_home) != null && button(act, R.string.panel_away) != null);

		button(act, R.string.panel_topscorer).performClick();
		AppRunner.waitFor(() -> content(act).contains("|1|B. Quinn|North City|3"), 10);
		assertTrue(content(act), content(act).contains("|1|B. Quinn|North City|3"));
	}

	@Test
	public void leagueWithoutHomeAwayRankingHasNoSuchTables() throws Exception {
		LeagueInfoActivity act = open(800);
		assertTrue(button(act, R.string.panel_table) != null);
		assertFalse(button(act, R.string.panel_home) != null || button(act, R.string.panel_away) != null);
	}

	@Test
	public void mixLeagueKeepsOnlyListsItHasAndShowsAGroupTable() throws Exception {
		LeagueInfoActivity act = open(100);
		button(act, R.string.panel_matches).performClick();
		AppRunner.settle(1);

		// The cup has no match list by date, so its first list, the group table, comes in.
		act.loadImageList("700");
		// A table shows its header at once and its rows (rank 1 first) with the answer.
		AppRunner.waitFor(() -> button(act, R.string.panel_matches) == null && content(act).contains("|Pts|1|"), 10);
		assertNull(button(act, R.string.panel_matches));
		CheckedTextView first = AppRunner.views(panel(act), CheckedTextView.class).get(0);
		assertTrue(first.isChecked());
		String whole = content(act);
		assertTrue(whole, whole.contains("|Pts|"));

		LinearLayout groups = (LinearLayout) panel(act).findViewById(R.id.llSubLeagues);
		CheckedTextView groupA = (CheckedTextView) groups.getChildAt(0);
		groupA.performClick();
		AppRunner.waitFor(() -> content(act).contains("|Pts|1|") && !content(act).equals(whole), 10);
		assertTrue(groupA.isChecked());
		String group = content(act);
		assertTrue(group, group.contains("|Pts|") && !group.equals(whole));
	}
}
