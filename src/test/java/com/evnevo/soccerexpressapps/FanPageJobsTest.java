package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The fan page and the user's events: the team's fan page with its highlight pager,
 * next match, team chat teaser, tabs and push switches, and the user's event list, each run
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class FanPageJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.server();
	}

	/** A new app process for each test: the app's one ResourceTaker is made anew for it. */
	@Before
	public void newProcess() throws Exception {
		AppRunner.reset();
		((MainApplication) app()).onCreate();
		StartJobsTest.english();
	}

	@org.junit.After
	public void endProcess() throws Exception {
		AppRunner.reset();
	}

	// ---- J10 the fan page

	@Test
	public void fanPageWithoutTeamSendsToTeamPickThenShowsThePickedTeams() throws Exception {
		// Matches → Fans with no favourite team yet: the page sends the user to pick one.
		start(new Intent(app(), FansPageActivity.class));
		Activity pick = AppRunner.follow(10);
		assertTrue(pick instanceof SelectCustomMainTeamActivity);
		AppRunner.waitFor(() -> AppRunner.texts(root(pick)).contains("North City"), 10);
		AppRunner.views(pick.findViewById(R.id.llTeamList), CheckBox.class).get(0).performClick();
		AppRunner.tap(root(pick), "Next");
		Activity more = AppRunner.follow(10);
		AppRunner.waitFor(() -> AppRunner.texts(root(more)).contains("River United"), 10);
		List<CheckBox> boxes = AppRunner.views(root(more), CheckBox.class);
		boxes.get(1).performClick();
		boxes.get(2).performClick();
		AppRunner.tap(root(more), "Finish");
		Activity fan = AppRunner.follow(10);
		loaded(fan);
		List<String> t = AppRunner.texts(root(fan));
		// The team tabs, the team card, the live match, the chat teaser and the team news.
		assertEquals("North City", t.get(0));
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("River United", "Real Sol", "Recent results:WWWDW",
				"B. Quinn", "(3)", "Live now", "(1 - 0)", "Harbour Rovers", "2 unread messages", "Proud of this squad.",
				"North City extend unbeaten run")));
		// Tapping the second team opens its page in place of this one.
		fan.findViewById(R.id.btnTeamB).performClick();
		assertTrue(fan.isFinishing());
		Activity second = AppRunner.follow(10);
		loaded(second);
		t = AppRunner.texts(root(second));
		assertTrue(t.toString(), t.contains("River United injury update"));
		assertFalse(t.contains("North City extend unbeaten run"));
		// The switch button goes back to the team pick.
		second.findViewById(R.id.btnLeftTop).performClick();
		assertEquals(SelectCustomMainTeamActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	@Test
	public void tabsShowScheduleHistoryAndPlayers() throws Exception {
		Activity fan = favouritePage(101);
		View content = fan.findViewById(R.id.llContentList);
		// News, the first tab: a row opens the article.
		AppRunner.nextStarted();
		AppRunner.tap(content, "Smith signs new deal");
		Activity article = start(AppRunner.nextStarted());
		assertTrue(AppRunner.waitFor(() -> texts(root(article)).contains("The striker stays until 2030."), 10));
		article.finish();
		AppRunner.tap(root(fan), "Schedule");
		AppRunner.waitFor(() -> AppRunner.texts(content).contains("Old Town"), 10);
		List<String> t = AppRunner.texts(content);
		assertTrue(t.toString(), t.get(0).startsWith("EPL | "));
		assertEquals("North City", t.get(3));
		AppRunner.tap(root(fan), "History");
		AppRunner.waitFor(() -> AppRunner.texts(content).contains("River United"), 10);
		t = AppRunner.texts(content);
		assertEquals(java.util.Arrays.asList("North City", "2", ":", "1", "River United"), t.subList(1, 6));
		AppRunner.tap(root(fan), "Players");
		// The server works each player's numbers out of every match: on a busy machine its answer takes longest.
		AppRunner.waitFor(() -> AppRunner.texts(content).contains("1.K. Evans"), 30);
		t = AppRunner.texts(content);
		// Grouped by position under its header, goalkeepers first.
		assertEquals("Player - Goalkeeper", t.get(0));
		assertTrue(t.toString(), t.contains("Player - Defender"));
		// A row opens the match: the schedule's first match.
		AppRunner.tap(root(fan), "Schedule");
		AppRunner.waitFor(() -> AppRunner.texts(content).contains("Old Town"), 10);
		AppRunner.nextStarted();
		content.findViewById(R.id.llMatchList).performClick();
		Intent detail = AppRunner.nextStarted();
		assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getIntExtra("EXTRA_MATCHID", 0) > 0);
	}

	@Test
	public void pushSwitchIsSavedAndShownOnTheNextVisit() throws Exception {
		Activity fan = favouritePage(101);
		ToggleButton news = (ToggleButton) fan.findViewById(R.id.btnNewsNoti);
		fan.findViewById(R.id.btnAlert).performClick();
		assertTrue(fan.findViewById(R.id.llAlertBg).isShown());
		// The switches show the server's settings once its answer (a call of their own) is in.
		assertTrue(AppRunner.waitFor(news::isChecked, 10));
		news.performClick();
		assertTrue(ChatJobsTest.kept("team:" + ResourceTaker.getInstance(app()).getDeviceId(), "push_News", "0"));
		// Back closes the panel, not the page.
		fan.onBackPressed();
		assertTrue(AppRunner.waitFor(() -> !fan.findViewById(R.id.llAlertBg).isShown(), 5));
		assertFalse(fan.isFinishing());
		fan.finish();
		Activity again = favouritePage(101);
		ToggleButton news2 = (ToggleButton) again.findViewById(R.id.btnNewsNoti);
		AppRunner.waitFor(() -> !news2.isChecked() && ((ToggleButton) again.findViewById(R.id.btnTeamNoti)).isChecked(), 10);
		assertFalse(news2.isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.btnTeamNoti)).isChecked());
	}

	@Test
	public void singleTeamPageFromAMatchShowsThatTeamWithoutChatOrTeamTabs() throws Exception {
		ResourceTaker.getInstance(app()).setFavTeamAPreferences(101);
		Intent i = new Intent(app(), FansPageActivity.class);
		i.putExtra(FansPageActivity.EXTRA_TEAMID, 105L);
		i.putExtra(FansPageActivity.EXTRA_TEAMNAME, "Real Sol");
		Activity fan = start(i);
		loaded(fan);
		List<String> t = AppRunner.texts(root(fan));
		assertEquals("Real Sol", t.get(0));
		assertTrue(t.toString(), t.contains("Real Sol win the derby"));
		assertFalse(fan.findViewById(R.id.bottom_menubar).isShown());
		// Not a favourite: no team chat teaser.
		assertEquals(0, ((ViewGroup) fan.findViewById(R.id.teamchatroom_fragment)).getChildCount());
		// A team without promotions has its team card alone.
		assertEquals(1, ((ViewPager) fan.findViewById(R.id.highLightPager)).getAdapter().getCount());
	}

	@Test
	public void teamTheServerDoesNotKnowStillOpensWithEmptyParts() throws Exception {
		// Its highlight, setting, news, players and next match calls all fail or come back empty.
		ResourceTaker.getInstance(app()).setFavTeamAPreferences(101);
		Intent i = new Intent(app(), FansPageActivity.class);
		i.putExtra(FansPageActivity.EXTRA_TEAMID, 999L);
		i.putExtra(FansPageActivity.EXTRA_TEAMNAME, "Nowhere FC");
		Activity fan = start(i);
		loaded(fan);
		assertEquals(0, ((ViewPager) fan.findViewById(R.id.highLightPager)).getAdapter().getCount());
		assertFalse(fan.findViewById(R.id.ivFanPagePromotionBg).isShown());
		assertEquals(java.util.Arrays.asList(app().getString(R.string.team_nextmatch_none)), texts(fan.findViewById(R.id.teamnextmatch_fragment)));
		assertFalse(fan.findViewById(R.id.btnSupport).isShown());
		View noData = fan.findViewById(R.id.llNoData);
		assertEquals(app().getString(R.string.detail_nodata_teamnews), first(noData));
		AppRunner.tap(root(fan), "Schedule");
		assertTrue(AppRunner.waitFor(() -> app().getString(R.string.nodataprovide).equals(first(noData)), 10));
		AppRunner.tap(root(fan), "Players");
		assertTrue(AppRunner.waitFor(() -> app().getString(R.string.detail_nodata_teamplayer).equals(first(noData)), 10));
		assertFalse(fan.isFinishing());
	}

	@Test
	public void failedLeagueListOrPushSettingsShowAnErrorThatClosesThePage() throws Exception {
		for (String path : new String[] { ".*/pp/team/mainfavteam\\.json", ".*/pp/team/setting\\.json" }) {
			AppRunner.server().down.add(path);
			ResourceTaker.getInstance(app()).setFavTeamAPreferences(101);
			Activity fan = start(new Intent(app(), FansPageActivity.class));
			assertTrue(path, AppRunner.waitFor(() -> AppRunner.dialog() != null
					&& texts(AppRunner.dialog().getWindow().getDecorView()).contains(app().getString(R.string.error_unknown)), 10));
			AppRunner.dialog().cancel();
			AppRunner.settle(1);
			assertTrue(path, fan.isFinishing());
			AppRunner.server().down.clear();
		}
	}

	// ---- J19 the highlight pager

	@Test
	public void highlightPagerShowsTeamCardAndOpensEachPromotionTarget() throws Exception {
		FragmentActivity fan = (FragmentActivity) favouritePage(101);
		ViewPager pager = (ViewPager) fan.findViewById(R.id.highLightPager);
		assertEquals(4, pager.getAdapter().getCount());
		List<String> card = texts(page(fan, pager, 0));
		assertTrue(card.toString(), card.containsAll(java.util.Arrays.asList("Rank", "1", "Recent results:WWWDW", "B. Quinn", "(3)")));
		AppRunner.nextStarted();
		page(fan, pager, 1).performClick();
		Intent web = AppRunner.nextStarted();
		assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://game.example/fb/soccerexpress/tnc.go", web.getStringExtra("EXTRA_URL"));
		page(fan, pager, 2).performClick();
		Intent match = AppRunner.nextStarted();
		assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
		assertEquals(5010, match.getIntExtra("EXTRA_MATCHID", 0));
		page(fan, pager, 3).performClick();
		Intent ko = AppRunner.nextStarted();
		assertEquals(KOActivity.class.getName(), ko.getComponent().getClassName());
		assertEquals(701, ko.getIntExtra("EXTRA_KOID", 0));
		// The team card is no link.
		page(fan, pager, 0).performClick();
		assertNull(AppRunner.nextStarted());
	}

	// ---- J18 the next match

	@Test
	public void nextMatchOpensTheMatchAndItsChatWithTheTeam() throws Exception {
		Activity fan = favouritePage(101);
		AppRunner.nextStarted();
		fan.findViewById(R.id.llTeamNextMatch).performClick();
		Intent detail = AppRunner.nextStarted();
		assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
		int matchId = detail.getIntExtra("EXTRA_MATCHID", 0);
		assertTrue(matchId > 0);
		fan.findViewById(R.id.btnSupport).performClick();
		Intent chat = AppRunner.nextStarted();
		assertEquals(SubChatroomActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(matchId, chat.getLongExtra("EXTRA_MATCHID", 0));
		assertEquals(101L, chat.getLongExtra("EXTRA_TEAMID", 0));
		// The match's chat room opens on that match.
		Activity room = start(chat);
		assertTrue(AppRunner.waitFor(() -> texts(root(room)).contains("North City - Harbour Rovers"), 10));
	}

	@Test
	public void nextMatchShowsTheUpcomingMatch() throws Exception {
		Activity fan = favouritePage(102);
		View next = fan.findViewById(R.id.teamnextmatch_fragment);
		List<String> t = texts(next);
		assertEquals(t.toString(), app().getString(R.string.team_nextmatch), t.get(0));
		assertTrue(t.toString(), t.contains(app().getString(R.string.team_nextmatch_home))
				|| t.contains(app().getString(R.string.team_nextmatch_away)));
		assertTrue(fan.findViewById(R.id.btnSupport).isShown());
	}

	// ---- chat 26 the team chat teaser

	@Test
	public void teamChatTeaserCountsUnreadUntilReadAndOpensTheTeamChat() throws Exception {
		Activity fan = favouritePage(101);
		View teaser = fan.findViewById(R.id.teamchatroom_fragment);
		assertTrue(texts(teaser).toString(), texts(teaser).contains("2 " + app().getString(R.string.team_chat_unread)));
		AppRunner.nextStarted();
		fan.findViewById(R.id.btnTeamChat).performClick();
		Intent chat = AppRunner.nextStarted();
		assertEquals(SubChatroomActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(101L, chat.getLongExtra("EXTRA_TEAMID", 0));
		assertFalse(chat.hasExtra("EXTRA_MATCHID"));
		// The team's chat room, under the team's header.
		Activity room = start(chat);
		// The room's lines are drawn before the app keeps the time it read them (on the answer's thread).
		assertTrue(AppRunner.waitFor(() -> texts(root(room)).containsAll(java.util.Arrays.asList("North City fans", "Proud of this squad."))
				&& !ResourceTaker.getInstance(app()).getTeamMsgLastTime("101").isEmpty(), 10));
		room.finish();
		// The teaser has read the room: the next visit counts no unread lines.
		fan.finish();
		Activity again = favouritePage(101);
		View teaser2 = again.findViewById(R.id.teamchatroom_fragment);
		assertTrue(texts(teaser2).toString(), texts(teaser2).contains("0 " + app().getString(R.string.team_chat_unread)));
	}

	@Test
	public void teamChatTeaserTellsAFailedLoadButNotAnEmptyRoom() throws Exception {
		// River United's room has no lines yet: the teaser says so, with no error.
		Activity empty = favouritePage(102);
		assertTrue(empty.findViewById(R.id.llNoNewMessage).isShown());
		assertNull(AppRunner.dialog());
		empty.finish();
		// A room the server cannot give is told.
		AppRunner.server().down.add(".*/pp/chatroom/team/101/.*");
		ResourceTaker.getInstance(app()).setFavTeamAPreferences(101);
		start(new Intent(app(), FansPageActivity.class));
		AppRunner.dialogShowing(app().getString(R.string.error_unknown), 15);
	}

	@Test
	public void teamChatTeaserRestoredAfterTurningOpensItsTeam() throws Exception {
		// Turned, the page is made anew from its saved state: the teaser the system puts back,
		// shown until the page's own loads have put in a new one, opens the same team's chat.
		ResourceTaker.getInstance(app()).setFavTeamAPreferences(101);
		ActivityController<FansPageActivity> first = Robolectric.buildActivity(FansPageActivity.class).setup();
		loaded(first.get());
		Bundle saved = new Bundle();
		first.pause().stop().saveInstanceState(saved).destroy();
		ActivityController<FansPageActivity> again = Robolectric.buildActivity(FansPageActivity.class).create(saved).start();
		AppRunner.nextStarted();
		again.get().findViewById(R.id.btnTeamChat).performClick();
		Intent chat = AppRunner.nextStarted();
		again.close();
		assertEquals(101L, chat.getLongExtra("EXTRA_TEAMID", 0));
	}

	@Test
	public void pageClosedWhileNextMatchAndTeaserLoadTakesTheirAnswersQuietly() throws Exception {
		// Closed as soon as the next match and the chat teaser have asked the server: their
		// answers, which come after, leave the closed page alone. The page is started by hand, with
		// no frame drawn, so that the main thread runs only the tasks stepped through here.
		ResourceTaker.getInstance(app()).setFavTeamAPreferences(101);
		ActivityController<FansPageActivity> c = Robolectric.buildActivity(FansPageActivity.class).create().start().resume();
		FragmentManager fm = c.get().getSupportFragmentManager();
		stepUntil(() -> fm.findFragmentById(R.id.teamnextmatch_fragment) != null && fm.findFragmentById(R.id.teamchatroom_fragment) != null, 15);
		TeamNextMatchFragment next = (TeamNextMatchFragment) fm.findFragmentById(R.id.teamnextmatch_fragment);
		TeamChatroomFragment chat = (TeamChatroomFragment) fm.findFragmentById(R.id.teamchatroom_fragment);
		c.get().finish();
		c.pause().stop().destroy();
		assertTrue(AppRunner.waitFor(() -> next.nextMatchDetailListResponse != null && chat.isCalled[0] && chat.isCalled[1], 10));
	}

	// ---- J11 the user's events

	@Test
	public void eventListPagesOnAndOpensTheTappedEvent() throws Exception {
		signIn();
		Activity a = start(new Intent(app(), UserEventListActivity.class));
		ListView list = (ListView) a.findViewById(R.id.listView);
		AppRunner.waitFor(() -> list.getAdapter() != null, 10);
		// The first page and a loading row; scrolling down to it asks for the next page.
		UserEventListActivity events = (UserEventListActivity) a;
		assertEquals(5, events.eventList.size());
		assertEquals(6, list.getAdapter().getCount());
		List<String> t = AppRunner.texts(list);
		list.setSelection(5);
		assertTrue(AppRunner.waitFor(() -> events.eventList.size() == 6, 10));
		assertEquals(6, list.getAdapter().getCount());
		list.setSelection(0);
		AppRunner.settle(1);
		assertTrue(t.toString(), t.get(0).endsWith("(" + app().getString(R.string.today) + ")"));
		assertTrue(t.toString(), t.contains("Chris Lee challenges you"));
		AppRunner.nextStarted();
		list.performItemClick(null, 0, 0);
		Intent target = AppRunner.nextStarted();
		assertEquals(ChallengeBetDetailActivity2.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void settingsBadgeCountsEventsUntilTheListIsRead() throws Exception {
		signIn();
		Activity settings = start(new Intent(app(), SettingActivity.class));
		TextView notice = (TextView) settings.findViewById(R.id.txtNotice);
		assertTrue(AppRunner.waitFor(() -> "6".equals(notice.getText().toString()), 10));
		assertTrue(notice.isShown());
		// Notices → the event list, which marks the events as read.
		AppRunner.nextStarted();
		settings.findViewById(R.id.llNotify).performClick();
		Activity events = AppRunner.follow(5);
		assertTrue(events instanceof UserEventListActivity);
		AppRunner.waitFor(() -> ((ListView) events.findViewById(R.id.listView)).getAdapter() != null, 10);
		events.finish();
		Activity again = start(new Intent(app(), SettingActivity.class));
		TextView notice2 = (TextView) again.findViewById(R.id.txtNotice);
		assertTrue(AppRunner.waitFor(() -> !notice2.isShown(), 10));
	}

	@Test
	public void eventListWithoutSignInAsksToSignInAndCloses() throws Exception {
		Activity a = start(new Intent(app(), UserEventListActivity.class));
		AppRunner.waitFor(() -> AppRunner.dialog() != null, 5);
		assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains(app().getString(R.string.error_login_first)));
		AppRunner.dialog().cancel();
		AppRunner.settle(1);
		assertTrue(a.isFinishing());
	}

	// ---- helpers

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static List<String> texts(View v) {
		return AppRunner.texts(v);
	}

	private static String first(View v) {
		List<String> t = texts(v);
		return t.isEmpty() ? null : t.get(0);
	}

	private static Activity start(Intent i) throws Exception {
		return AppRunner.start(i);
	}

	/** The fan page of a favourite team, as the Fans button opens it. */
	private static Activity favouritePage(int teamId) throws Exception {
		ResourceTaker.getInstance(app()).setFavTeamAPreferences(teamId);
		Intent i = new Intent(app(), FansPageActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity a = start(i);
		loaded(a);
		return a;
	}

	/** Waits until the page has its next match, its team chat teaser (if any) and its first tab. */
	private static void loaded(Activity fan) throws Exception {
		assertNotNull(fan);
		ViewGroup content = (ViewGroup) fan.findViewById(R.id.llContentList);
		ViewGroup next = (ViewGroup) fan.findViewById(R.id.teamnextmatch_fragment);
		ViewGroup chat = (ViewGroup) fan.findViewById(R.id.teamchatroom_fragment);
		assertTrue(AppRunner.waitFor(() -> (content.getChildCount() > 0 || fan.findViewById(R.id.llNoData).isShown())
				&& next.getChildCount() > 0 && (next.findViewById(R.id.llNoTeamNextMatchInfo).isShown()
						|| ((TextView) next.findViewById(R.id.txtMatchTitle)).length() > 0)
				&& (chat.getChildCount() == 0 || ((TextView) chat.findViewById(R.id.txtUnread)).length() > 0)
				&& AppRunner.dialog() == null, 15));
	}

	/** The view of one page of the highlight pager. */
	private static View page(FragmentActivity fan, ViewPager pager, int position) throws Exception {
		pager.setCurrentItem(position, false);
		String tag = "android:switcher:" + R.id.highLightPager + ":" + position;
		AppRunner.waitFor(() -> {
			Fragment f = fan.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null && f.getView().isShown();
		}, 5);
		return fan.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/**
	 * Runs the main thread's tasks one at a time until the condition holds, so that nothing
	 * posted after that task has run yet.
	 */
	private static void stepUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			if (main.isIdle()) {
				Thread.sleep(20);
			} else {
				main.runOneTask();
			}
		}
	}

	/** Signs in through the app's sign-in screen (the Facebook stand-in signs in the server's user). */
	private static void signIn() throws Exception {
		Activity login = start(new Intent(app(), FBUserLoginActivity.class));
		login.findViewById(R.id.btnFBLogin).performClick();
		assertTrue(AppRunner.waitFor(() -> ResourceTaker.getInstance(login).getPassport().isMPassportLogin(), 10));
		// Confirm closes the sign-in screen.
		View done = AppRunner.dialogShowing(app().getString(R.string.success_login), 10);
		AppRunner.tap(done, app().getString(R.string.btnConfirm));
		assertTrue(login.isFinishing());
	}
}
