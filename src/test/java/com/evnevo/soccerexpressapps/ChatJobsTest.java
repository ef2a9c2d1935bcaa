/*
 * Robolectric tests that drive the app's chat rooms against the local server that AppRunner runs.
 * They log in by minting passport tokens in the server's store, post lines through the app's own
 * passport calls, start activities, and read texts back from views and list adapters. Helpers poll
 * with AppRunner.waitFor because server answers arrive on app threads rather than in the test's
 * own flow. Each test records its tokens in TOKENS, and reset revokes them before AppRunner.reset.
 * Tests also change shared server state, such as failure patterns in down, dataOverrides and the
 * settings map, and some clear it themselves.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PostResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat rooms: global, match, live, team, HKPL and the older match room. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Called once before the class's tests; the same AppRunner.server() call is used
		// throughout to reach the server's store and its failure rules.
		AppRunner.server();
	}

	@Before
	public void installed() {
		// Runs StartJobsTest.setUpDone before every test, so each room starts from the state that
		// helper sets up rather than from the previous test's screens.
		StartJobsTest.setUpDone();
	}

	/** The passport tokens this test's logins made. */
	private static final List<String> TOKENS = new ArrayList<String>();

	@After
	public void reset() throws Exception {
		// Ends this test's logins on the server too, so that app threads still running from it
		// (push registration, polls) act as no one in later tests, and friends' last logins
		// are as the data gives them.
		for (String t : TOKENS) {
			// Removing the token hands back the user id it mapped to, and that id keys the
			// lastLogins entry dropped next; the user is only known from this removal, so the two
			// steps must stay in this order.
			String user = AppRunner.server().store.passportTokens.remove(t);
			AppRunner.server().store.lastLogins.remove(user);
		}
		// TOKENS is static and outlives each test instance, so it is cleared here; otherwise the
		// next test's reset would try to revoke these tokens a second time.
		TOKENS.clear();
		// Runs after the server-side logins are ended, so app threads still running see no user
		// before the rest of the app state is reset.
		AppRunner.reset();
	}

	static ResourceTaker rat() {
		// The app's shared ResourceTaker; its passport holds the access token that every app call
		// sends to the server.
		return StartJobsTest.rat();
	}

	/** Logs in as the user, with the passport token the app keeps after a login. */
	static void login(String userId) throws Exception {
		// The server store mints a token bound to userId, and setAccessToken makes later app calls
		// act as that user; an earlier login's token stays valid on the server until reset, and
		// only the passport's current token changes.
		String token = AppRunner.server().store.newPassportToken(userId);
		TOKENS.add(token);
		rat().getPassport().setAccessToken(token);
	}

	static Intent room(Class<?> cls, String extra, Object id) {
		// Only a Long or an Integer id becomes an extra, with the boxed type kept, because rooms
		// read it back with matching getters: SubChatroomActivity gets 5005L and is checked with
		// getLongExtra, while MatchChatroomActivity gets 5001 as an int. Any other id, null
		// included, gives an intent with no extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (id instanceof Long) {
			i.putExtra(extra, (Long) id);
		} else if (id instanceof Integer) {
			i.putExtra(extra, (Integer) id);
		}
		return i;
	}

	static boolean shows(Activity a, String text) {
		return AppRunner.texts(StartJobsTest.root(a)).contains(text);
	}

	/** The texts of every row the chat list's adapter holds, shown or not, in list order. */
	static List<String> rows(View row) {
		List<String> out = new ArrayList<String>();
		// Collects the visible, non-blank texts of one view tree, parents before children, in
		// child order.
		collect(row, out);
		return out;
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Each position is built fresh with getView and a null convertView, so rows scrolled out
		// of sight are read too and no recycled view mixes in old text; a list with no adapter yet
		// gives an empty list.
		ListAdapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			collect(ad.getView(i, null, list), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible or gone view is skipped together with all of its children, so hidden parts
		// of a row never count.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is excluded so text being typed in a box is not read as a chat row, and texts
		// that are blank after trimming are dropped.
		if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().trim().length() > 0) {
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Posts lines through the app's own passport calls (room "global" or a match id). */
	static void post(String room, String prefix, int n) throws Exception {
		// Counts answers of either kind, so a failed post still lets the loop go on; a missing
		// line is caught by the test's later assertions rather than here.
		final AtomicInteger done = new AtomicInteger();
		BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>() {
			@Override
			public void recivedData(PostResponse r) {
				done.incrementAndGet();
			}

			@Override
			public void onFail(Exception ex) {
				done.incrementAndGet();
			}
		};
		for (int i = 1; i <= n; i++) {
			// The literal "global" picks the global room; any other string is passed on as a match
			// id.
			if ("global".equals(room)) {
				rat().getPassport().chatroomGlobalChat("", prefix + i, bc);
			} else {
				rat().getPassport().chatroomMatchChat(room, "", prefix + i, bc);
			}
			final int sent = i;
			// Waits for each answer before sending the next, so the server receives the lines
			// strictly in number order; sent is a final copy of i so the lambda can capture it.
			assertTrue(AppRunner.waitFor(() -> done.get() == sent, 10));
		}
	}

	/**
	 * Asks the server through the app's own passport call, a question at a time, until it answers
	 * that the logged-in user likes the team in the match (a like is sent on a thread of its own).
	 */
	static boolean liked(String matchId, int teamId) throws Exception {
		// answer keeps the latest reply, and asking is true while a query is in flight, so at most
		// one question is outstanding at a time.
		AtomicReference<MatchLikedListResponse> answer = new AtomicReference<MatchLikedListResponse>();
		AtomicBoolean asking = new AtomicBoolean();
		BasicCallBack<MatchLikedListResponse> bc = new BasicCallBack<MatchLikedListResponse>() {
			@Override
			public void recivedData(MatchLikedListResponse r) {
				answer.set(r);
				asking.set(false);
			}

			@Override
			public void onFail(Exception ex) {
				asking.set(false);
			}
		};
		return AppRunner.waitFor(() -> {
			// Only the first match entry of the reply is read, so the reply must list at least one
			// match; a null answer means no reply has come in yet.
			MatchLikedBean mine = answer.get() == null ? null : answer.get().matches.get(0);
			if (mine != null && mine.isLiked && mine.teamId.intValue() == teamId) {
				return true;
			}
			// A new query is sent only when the previous one has answered or failed, which sets
			// asking back to false; each poll of waitFor either sees the wanted like or starts the
			// next question.
			if (asking.compareAndSet(false, true)) {
				rat().getPassport().getYouLikeByMatchIDs(new String[] { matchId }, bc);
			}
			return false;
		}, 10);
	}

	/** Waits for the server to keep the value of a setting that the app posts (settings "chat:u3", ...). */
	static boolean kept(String owner, String key, String value) throws Exception {
		Map<String, Map<String, String>> settings = AppRunner.server().store.settings;
		// Reads the server's settings map directly as owner, then key, then value; an owner that
		// is missing counts as an empty map, so the wait goes on until the app's post arrives. For
		// example, owner "chat:u3" with key "push_Tag" passes once the stored value is "0".
		return AppRunner.waitFor(() -> value.equals(settings.getOrDefault(owner, Collections.emptyMap()).get(key)), 10);
	}

	static ListView list(Activity a) {
		// The sub rooms (match, team and HKPL) hold their lines in lvPullToRefresh, and the other
		// rooms in lvNews; both are pull-to-refresh wrappers, and getRefreshableView returns the
		// inner ListView that the helpers read.
		View v = a.findViewById(a instanceof SubChatroomActivity || a instanceof SubChatroomActivity_hkpl ? R.id.lvPullToRefresh : R.id.lvNews);
		return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
	}

	/** Types as a user does, a key at a time. */
	static void type(EditText edit, String text) {
		// Appends one character at a time so the box's text listeners fire once per key, as on a
		// keyboard; typing "@Be" makes three changes, and the mention suggestions react to those.
		for (char c : text.toCharArray()) {
			edit.append(String.valueOf(c));
		}
	}

	static void press(View v) {
		// Sends a real touch pair, a down and then an up 50 ms later at (1, 1), instead of
		// performClick, so the view's own touch handling runs and not only its click listener.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void globalChatShowsNewestLastAndSendsAReplyToATappedAuthor() throws Exception {
		// u2 writes the two lines and u1 then reads them, so the author tapped later is a
		// different user from the viewer.
		login("u2");
		post("global", "Watching tonight? ", 2);
		login("u1");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		assertTrue(AppRunner.waitFor(() -> shows(a, "Watching tonight? 2"), 10));
		List<String> texts = AppRunner.texts(StartJobsTest.root(a));
		// The older line must come before the newer one among the screen's texts, which is the
		// newest-last order the room keeps.
		assertTrue(texts.indexOf("Watching tonight? 1") < texts.indexOf("Watching tonight? 2"));

		// Tapping Bella's avatar opens her popup; Reply puts "@Bella Wong " in front of the text.
		ListView list = list(a);
		View row = null;
		// Scans only the rows currently on screen, and the last match wins; if no row holds the
		// line, row stays null and the test fails at the tap.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRunner.texts(list.getChildAt(i)).contains("Watching tonight? 2")) {
				row = list.getChildAt(i);
			}
		}
		row.findViewById(R.id.ivSource).performClick();
		// Tapping the author's picture starts the profile popup for that author, with the id
		// passed in USERID.
		Intent popup = AppRunner.nextStarted();
		assertEquals(ChatroomDialog.class.getName(), popup.getComponent().getClassName());
		assertEquals("u2", popup.getStringExtra("USERID"));
		// Challenge and Profile open her screens with her id.
		AppRunner.start(popup).findViewById(R.id.btnChallenge).performClick();
		Intent challenge = AppRunner.nextStarted();
		assertEquals(ProfileMatchActivity.class.getName(), challenge.getComponent().getClassName());
		assertEquals("u2", challenge.getStringExtra("USERID"));
		AppRunner.start(popup).findViewById(R.id.btnProfile).performClick();
		Intent profile = AppRunner.nextStarted();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("u2", profile.getStringExtra("USERID"));
		// Each start(popup) builds a new popup activity, so a fresh one is made for Reply after
		// the Challenge and Profile taps have used theirs.
		Activity d = AppRunner.start(popup);
		d.findViewById(R.id.btnReply).performClick();
		// Robolectric does not deliver results by itself; receiveResult hands the popup's result
		// code and intent to the room as its activity result.
		shadowOf(a).receiveResult(popup, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		EditText edit = (EditText) a.findViewById(R.id.edtComment);
		// The reply fills the box with "@", the author's display name and one trailing space,
		// ready for the text that follows.
		assertEquals("@Bella Wong ", edit.getText().toString());

		type(edit, "see you at the ground");
		a.findViewById(R.id.btnSend).performClick();
		// The line is sent as the mention prefix followed by the typed words, and the box is
		// emptied once the send succeeds.
		assertTrue(AppRunner.waitFor(() -> rows(list).contains("@Bella Wong see you at the ground"), 10));
		assertEquals("", edit.getText().toString());
	}

	/** Taps the header row on top of the list (scrolled out of sight below the newest line). */
	static void tapLoadPrevious(ListView list) {
		// The load-older header sits near the top of the adapter, so only the first three
		// positions are checked; the click goes to a freshly built row, which still reaches the
		// adapter's listener.
		for (int i = 0; i < 3; i++) {
			View header = list.getAdapter().getView(i, null, list).findViewById(R.id.btnLoadPrevious);
			if (header != null) {
				header.performClick();
			}
		}
	}

	@Test
	public void olderPageMergesAndAdRowsHideNoMessage() throws Exception {
		login("u2");
		post("global", "Older line ", 25);
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		ListView list = list(a);
		assertTrue(AppRunner.waitFor(() -> rows(list).contains("Older line 25"), 10));
		// The newest page: 20 lines, each once, with ads between them and a header for older ones.
		List<String> rows = rows(list);
		for (int i = 6; i <= 25; i++) {
			// A frequency of exactly one catches both a missing line and a line shown twice, while
			// ad rows between the lines may add other texts.
			assertEquals("Older line " + i, 1, Collections.frequency(rows, "Older line " + i));
		}
		assertFalse(rows.contains("Older line 5"));

		// A failed older page says so, and the header loads it on the next tap.
		AppRunner.server().down.add(".*/pp/chatroom/global/-?\\d+\\.json");
		tapLoadPrevious(list);
		AppRunner.dialogShowing(a.getString(R.string.error_unknown), 10);
		AppRunner.server().down.clear();
		tapLoadPrevious(list);
		assertTrue(AppRunner.waitFor(() -> rows(list).contains("Older line 5"), 10));
		rows = rows(list);
		// After the merge all 25 lines appear once each, so the older page neither overlaps the
		// newer one nor replaces it.
		for (int i = 1; i <= 25; i++) {
			assertEquals("Older line " + i, 1, Collections.frequency(rows, "Older line " + i));
		}
	}

	@Test
	public void aSentencePastedIntoEachRoomsEmptyBoxStays() throws Exception {
		login("u3");
		// One line is posted in match 5001 so the older match room has content to load.
		post("5001", "Old room line ", 1);
		// The four rooms are the global room, the match sub room for 5005 (a Long id), the HKPL
		// room and the older match room for 5001 (an Integer id).
		Intent[] rooms = { new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class),
				room(SubChatroomActivity.class, "EXTRA_MATCHID", 5005L),
				new Intent(RuntimeEnvironment.getApplication(), SubChatroomActivity_hkpl.class),
				room(MatchChatroomActivity.class, "EXTRA_MATCHID", 5001) };
		for (Intent room : rooms) {
			Activity a = AppRunner.start(room);
			// The adapter is set once the first load has built the list, so the text is set only
			// after the room has drawn its lines.
			assertTrue(AppRunner.waitFor(() -> list(a).getAdapter() != null, 10));
			EditText edit = (EditText) a.findViewById(R.id.edtComment);
			// setText puts the whole sentence in at once, as a paste does, unlike type's one key
			// at a time.
			edit.setText("See you at the ground");
			assertEquals("See you at the ground", edit.getText().toString());
		}
	}

	@Test
	public void sendingNeedsALoginAndAFailedSendKeepsTheText() throws Exception {
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		EditText edit = (EditText) a.findViewById(R.id.edtComment);
		type(edit, "hello");
		a.findViewById(R.id.btnSend).performClick();
		// With no login, sending opens the login screen instead of posting.
		assertEquals(FBUserLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

		login("u1");
		// Only the global chat post fails, so the room itself still loads while the send answers
		// with an error.
		AppRunner.server().down.add(".*/pp/chatroom/global/chat\\.json");
		a.findViewById(R.id.btnSend).performClick();
		AppRunner.dialogShowing(a.getString(R.string.error_unknown), 10);
		// The failed send leaves the typed text in place so it can be sent again.
		assertEquals("hello", edit.getText().toString());
	}

	@Test
	public void chatAndTagPushTogglesAreKeptByTheServer() throws Exception {
		login("u3");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		ToggleButton noti = (ToggleButton) a.findViewById(R.id.btnNoti);
		ToggleButton reply = (ToggleButton) a.findViewById(R.id.btnReply);
		// Both switches start on, as the server's settings give them to u3.
		assertTrue(AppRunner.waitFor(() -> noti.isChecked() && reply.isChecked(), 10));
		// Lets the room's loads settle before the tap, since a load that finishes later can set
		// the switches again and undo it.
		AppRunner.settle(1);
		reply.performClick();
		// The tag switch is stored under owner "chat:u3" and key "push_Tag", with "0" for off.
		assertTrue(kept("chat:u3", "push_Tag", "0"));
		a.finish();

		// A new room reads the switches back from the server: the notice switch is still on and
		// the tag switch stays off.
		Activity again = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		ToggleButton noti2 = (ToggleButton) again.findViewById(R.id.btnNoti);
		ToggleButton reply2 = (ToggleButton) again.findViewById(R.id.btnReply);
		assertTrue(AppRunner.waitFor(() -> noti2.isChecked(), 10));
		assertFalse(reply2.isChecked());
	}

	@Test
	public void matchRoomShowsTheGoalTakesCheersAndOpensTheMatch() throws Exception {
		login("u1");
		Activity a = AppRunner.start(room(SubChatroomActivity.class, "EXTRA_MATCHID", 5005L));
		assertTrue(AppRunner.waitFor(() -> shows(a, "What a goal!") && shows(a, "North City - Harbour Rovers"), 10));
		// The event list writes a minute mark such as "23' " in front of the event and its player.
		assertTrue(AppRunner.texts(StartJobsTest.root(a)).stream().anyMatch(t -> t.startsWith("23' ") && t.contains("J. Smith")));
		TextView bar = (TextView) a.findViewById(R.id.txtMatchChatEventBar_MatchTime);
		// The bar's text ends with the scorer and the event, after a minute mark that may change.
		assertTrue(AppRunner.waitFor(() -> bar.getText().toString().endsWith("' J. Smith scores"), 10));

		TextView home = (TextView) a.findViewById(R.id.txtHomeTeamSupportCount);
		View cheer = a.findViewById(R.id.btnBottomSupportBar_Home);
		assertTrue(AppRunner.waitFor(() -> home.getText().length() > 0, 10));
		// The home count is read once it has loaded, and three presses must raise it by exactly
		// three.
		int before = Integer.parseInt(home.getText().toString());
		for (int i = 0; i < 3; i++) {
			press(cheer);
		}
		assertTrue(AppRunner.waitFor(() -> home.getText().toString().equals(String.valueOf(before + 3)), 15));

		a.findViewById(R.id.llMatchChatEventBar).performClick();
		Intent detail = AppRunner.nextStarted();
		// A tap may start other screens first, so started intents are skipped until the match
		// detail one; nextStarted gives null when none is left, and assertNotNull then fails.
		while (detail != null && !MatchDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
			detail = AppRunner.nextStarted();
		}
		assertNotNull(detail);
		// The detail screen gets the match id as an int extra, while the room itself was opened
		// with a long one.
		assertEquals(5005, detail.getIntExtra("EXTRA_MATCHID", 0));
	}

	@Test
	public void liveChatOpensTheFirstLiveMatchOrSaysNoneIsLive() throws Exception {
		// With no match id, the room opens on its own choice of live match and shows that match's
		// line and the live chat label.
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SubChatroomActivity.class));
		assertTrue(AppRunner.waitFor(() -> shows(a, "Still goalless here."), 10));
		assertTrue(shows(a, a.getString(R.string.btnLiveChat)));

		// Every match over: no room to open.
		com.google.gson.JsonArray matches = AppRunner.server().data("matches.json").getAsJsonArray();
		for (com.google.gson.JsonElement m : matches) {
			if (m.getAsJsonObject().has("minutesAgo")) {
				m.getAsJsonObject().addProperty("minutesAgo", 300);
			}
		}
		AppRunner.server().dataOverrides.put("matches.json", matches);
		Activity none = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SubChatroomActivity.class));
		// With no match live, the room shows the no-live-match dialog, and confirming it finishes
		// the screen.
		View dialog = AppRunner.dialogShowing(none.getString(R.string.nolivematch), 10);
		AppRunner.tap(dialog, none.getString(R.string.btnConfirm));
		assertTrue(none.isFinishing());
	}

	@Test
	public void teamRoomShowsItsLinesAndJoinsTheTeamsLiveMatch() throws Exception {
		login("u1");
		// The team room is opened with EXTRA_TEAMID 101 as a long id.
		Activity a = AppRunner.start(room(SubChatroomActivity.class, "EXTRA_TEAMID", 101L));
		assertTrue(AppRunner.waitFor(() -> shows(a, "North City fans") && shows(a, "Proud of this squad.") && shows(a, "Join chat"), 10));
		AppRunner.tap(StartJobsTest.root(a), "Join chat");
		Intent join = AppRunner.nextStarted();
		assertEquals(SubChatroomActivity.class.getName(), join.getComponent().getClassName());
		// Joining the team's live match opens the match room with 5005 as a long extra.
		assertEquals(5005L, join.getLongExtra("EXTRA_MATCHID", 0));
	}

	@Test
	public void hkplRoomShowsAndTakesItsOwnLines() throws Exception {
		login("u4");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SubChatroomActivity_hkpl.class));
		assertTrue(AppRunner.waitFor(() -> shows(a, "Pearl FC will bounce back."), 10));
		type((EditText) a.findViewById(R.id.edtComment), "Derby day in Mong Kok");
		a.findViewById(R.id.btnSend).performClick();
		// The user's own line shows in the list once it is sent.
		assertTrue(AppRunner.waitFor(() -> rows(list(a)).contains("Derby day in Mong Kok"), 10));
		// A line someone else writes shows after Refresh.
		login("u2");
		AtomicBoolean posted = new AtomicBoolean();
		// onFail does nothing, so a failed post leaves posted false and the wait below fails the
		// test.
		rat().getPassport().chatroomHKPLChat("", "Pearl FC fans here too", new BasicCallBack<PostResponse>() {
			@Override
			public void recivedData(PostResponse r) {
				posted.set(true);
			}

			@Override
			public void onFail(Exception ex) {
			}
		});
		assertTrue(AppRunner.waitFor(posted::get, 10));
		// The new line is only looked for after Refresh is tapped; nothing here shows it arriving
		// by itself.
		AppRunner.tap(StartJobsTest.root(a), "Refresh");
		assertTrue(AppRunner.waitFor(() -> shows(a, "Pearl FC fans here too"), 10));
		// A picture goes up and the room tells what the server says of it.
		Intent picked = whatscap("http://soccerapi.example/img/item/2.png");
		photoMenu(a).findViewById(R.id.btnWhatscap).performClick();
		// The pick is handed to the activity that the picker button started for a result.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		AppRunner.dialogShowing("Photo posted.", 10);
	}

	@Test
	public void oldMatchRoomLoadsItsOwnOlderLines() throws Exception {
		login("u2");
		// 22 lines in the older match room, which shows only the newest ones at first.
		post("5001", "Match line ", 22);
		Activity a = AppRunner.start(room(MatchChatroomActivity.class, "EXTRA_MATCHID", 5001));
		ListView list = list(a);
		assertTrue(AppRunner.waitFor(() -> rows(list).contains("Match line 22"), 10));
		assertFalse(rows(list).contains("Match line 2"));
		for (int i = 0; i < 3; i++) {
			View header = list.getAdapter().getView(i, null, list).findViewById(R.id.btnLoadPrevious);
			if (header != null) {
				header.performClick();
			}
		}
		assertTrue(AppRunner.waitFor(() -> rows(list).contains("Match line 1"), 10));
		// A line from the global room must not appear among the match room's lines.
		assertFalse(rows(list).contains("Kick-off soon, see you in the match rooms."));

		// The like bar: a like for the home side counts at once and is kept by the server.
		TextView left = (TextView) a.findViewById(R.id.txtLeftLike);
		// The left like count is the home side, team 101 in match 5001, as the liked check below
		// confirms.
		int before = Integer.parseInt(left.getText().toString());
		a.findViewById(R.id.btnLeftLike).performClick();
		assertTrue(AppRunner.waitFor(() -> left.getText().toString().equals(String.valueOf(before + 1)), 10));
		// The count rising on screen is not enough: liked also waits for the server to report the
		// like.
		assertTrue(liked("5001", 101));
	}

	@Test
	public void globalRoomJoinsTheLiveMatchOpensKOAndSwitchesRooms() throws Exception {
		// No login: joining a match, opening the question and switching rooms all work without
		// one.
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		assertTrue(AppRunner.waitFor(() -> shows(a, "Join chat") && shows(a, "Who wins the North City derby?"), 10));
		AppRunner.tap(StartJobsTest.root(a), "Join chat");
		Intent join = AppRunner.nextStarted();
		assertEquals(SubChatroomActivity.class.getName(), join.getComponent().getClassName());
		assertEquals(5005L, join.getLongExtra("EXTRA_MATCHID", 0));

		AppRunner.tap(StartJobsTest.root(a), "Who wins the North City derby?");
		Intent ko = AppRunner.nextStarted();
		assertEquals(KOActivity.class.getName(), ko.getComponent().getClassName());
		// The question opens its own screen with a positive id.
		assertTrue(ko.getIntExtra("EXTRA_KOID", 0) > 0);

		AppRunner.tap(StartJobsTest.root(a), "HKPL");
		assertEquals(SubChatroomActivity_hkpl.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		AppRunner.tap(StartJobsTest.root(a), "Live match");
		Intent live = AppRunner.nextStarted();
		assertEquals(SubChatroomActivity.class.getName(), live.getComponent().getClassName());
		// The live match tab starts the match room without a match id, so the room picks the live
		// match itself, as the live chat test shows.
		assertFalse(live.hasExtra("EXTRA_MATCHID"));
	}

	@Test
	public void mentionSuggestsNamesAndFillsThePickedOne() throws Exception {
		login("u1");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		assertTrue(AppRunner.waitFor(() -> list(a).getAdapter() != null, 10));
		EditText edit = (EditText) a.findViewById(R.id.edtComment);
		// "@" followed by the start of a name opens the suggestion list lvFd.
		type(edit, "@Be");
		View names = a.findViewById(R.id.lvFd);
		assertTrue(AppRunner.waitFor(() -> names.isShown() && AppRunner.texts(names).contains("Bella Wong"), 10));
		AppRunner.tap(names, "Bella Wong");
		// Tapping a suggestion replaces the typed fragment with "@" and the full display name.
		assertTrue(edit.getText().toString().startsWith("@Bella Wong"));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void galleryPhotoIsPostedAndOpensFullSize() throws Exception {
		login("u2");
		// A 1280 by 960 PNG written to the app's cache stands in for the picked gallery file;
		// native graphics mode makes the bitmap really hold and encode pixels.
		java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pitch.png");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1280, 960, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff2e7d32);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		assertTrue(AppRunner.waitFor(() -> list(a).getAdapter() != null, 10));
		Intent picked = new Intent().setData(android.net.Uri.fromFile(photo));
		photoMenu(a).findViewById(R.id.btnPhoto).performClick();
		// The photo button starts a picker for a result; its intent is needed to deliver the pick
		// back.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked);
		AppRunner.dialogShowing("Photo posted.", 10);
		// The dialog comes with the room's reload, which brings the picture's row later.
		assertTrue(AppRunner.waitFor(() -> !images(a).isEmpty(), 10));
		ListView list = list(a);
		View image = null;
		// The first row in adapter order that has a picture is taken; if none has one, image stays
		// null and the click fails.
		for (int i = 0; i < list.getAdapter().getCount() && image == null; i++) {
			View row = list.getAdapter().getView(i, null, list);
			image = row.findViewById(R.id.imgChat);
		}
		image.performClick();
		Intent full = AppRunner.nextStarted();
		assertEquals(ChatroomLargeImageActivity.class.getName(), full.getComponent().getClassName());
		// The full-size screen gets the picture as a web address in CHATIMAGE.
		assertTrue(full.getStringExtra("CHATIMAGE").startsWith("http"));
		AppRunner.start(full);
	}

	@Test
	public void matchRoomKeepsTheChosenSideAndTakesNewLinesAndChatIcons() throws Exception {
		login("u3");
		Activity a = AppRunner.start(room(SubChatroomActivity.class, "EXTRA_MATCHID", 5006L));
		// The first visit asks which side the user supports, and keeps the answer.
		View sides = AppRunner.dialogShowing("Puerto Azul", 10);
		AppRunner.tap(sides, "Puerto Azul");
		// The chosen side is stored on the device as support 1 for match 5006.
		assertEquals(1, new com.evnevo.AndroidApp.DBHelper(a).readMatchPreference(5006).getSupport());
		assertTrue(AppRunner.waitFor(() -> shows(a, "Still goalless here."), 10));
		// u4 posts, and the test switches back to u3 so the viewer reads a line written by someone
		// else.
		login("u4");
		post("5006", "Chance for Puerto Azul ", 1);
		login("u3");
		// No refresh is tapped here, so the room must pick the new line up by itself, hence the
		// longer 30 limit.
		assertTrue(AppRunner.waitFor(() -> rows(list(a)).contains("Chance for Puerto Azul 1"), 30));

		a.findViewById(R.id.btnEmoji).performClick();
		// The emoji button opens a popup window, and the latest popup holds the icons.
		android.widget.PopupWindow icons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(AppRunner.waitFor(() -> !AppRunner.views(icons.getContentView(), com.evnevo.AndroidApp.Widget.ImageView.class).isEmpty(), 10));
		// Tapping the first icon swaps the icon fragment into fragment_place.
		AppRunner.views(icons.getContentView(), com.evnevo.AndroidApp.Widget.ImageView.class).get(0).performClick();
		android.support.v4.app.FragmentActivity f = (android.support.v4.app.FragmentActivity) a;
		assertTrue(AppRunner.waitFor(() -> f.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof SubChatroomEmojiFragment, 10));
	}

	@Test
	public void matchRoomChatPushIsKeptAndTheDropdownSwitchesLiveMatch() throws Exception {
		login("u4");
		Activity a = AppRunner.start(room(SubChatroomActivity.class, "EXTRA_MATCHID", 5005L));
		// Choosing North City answers the side dialog for 5005, so the room's controls can be
		// used.
		AppRunner.tap(AppRunner.dialogShowing("North City", 10), "North City");
		ToggleButton chat = (ToggleButton) a.findViewById(R.id.btnChatNoti);
		assertTrue(AppRunner.waitFor(() -> chat.isChecked(), 10));
		AppRunner.settle(1);
		chat.performClick();
		// The match's chat switch is stored per device and match, under owner "match:" plus the
		// device id plus ":5005".
		assertTrue(kept("match:" + rat().getDeviceId() + ":5005", "push_Chat", "0"));

		a.findViewById(R.id.btnTriangleL).performClick();
		assertTrue(a.findViewById(R.id.lvMatchList).isShown());
		ListView matches = (ListView) a.findViewById(R.id.lvMatchList);
		// The dropdown lists live matches by their title, "home - away".
		assertTrue(AppRunner.waitFor(() -> rows(matches).contains("Montaña FC - Puerto Azul"), 10));
		int row = 0;
		// Finds the adapter position of the wanted title; the wait above makes sure it is present
		// before the loop.
		while (!rows(matches.getAdapter().getView(row, null, matches)).contains("Montaña FC - Puerto Azul")) {
			row++;
		}
		// performItemClick is given the position as both position and id, with no view.
		matches.performItemClick(null, row, row);
		Intent other = AppRunner.nextStarted();
		while (other != null && !SubChatroomActivity.class.getName().equals(other.getComponent().getClassName())) {
			other = AppRunner.nextStarted();
		}
		// The other match's room is started with its id, 5006, as a long extra.
		assertEquals(5006L, other.getLongExtra("EXTRA_MATCHID", 0));
		a.finish();

		// Reopening 5005 reads the switches back: the goal switch stays on and the chat switch
		// stays off.
		Activity again = AppRunner.start(room(SubChatroomActivity.class, "EXTRA_MATCHID", 5005L));
		ToggleButton goal = (ToggleButton) again.findViewById(R.id.btnGoalNoti);
		ToggleButton chat2 = (ToggleButton) again.findViewById(R.id.btnChatNoti);
		assertTrue(AppRunner.waitFor(() -> goal.isChecked(), 10));
		assertFalse(chat2.isChecked());
	}

	@Test
	public void sharedNewsInTheOldMatchRoomOpensTheStory() throws Exception {
		login("u2");
		final boolean[] shared = { false };
		// News story 9001 is shared into match 5003 as u2, through the app's own call.
		rat().getPassport().chatroomMatchNews("5003", "9001", new BasicCallBack<PostResponse>() {
			@Override
			public void recivedData(PostResponse r) {
				shared[0] = true;
			}

			@Override
			public void onFail(Exception ex) {
			}
		});
		assertTrue(AppRunner.waitFor(() -> shared[0], 10));
		Activity a = AppRunner.start(room(MatchChatroomActivity.class, "EXTRA_MATCHID", 5003));
		assertTrue(AppRunner.waitFor(() -> shows(a, "North City top the table"), 10));
		AppRunner.tap(StartJobsTest.root(a), "North City top the table");
		Intent story = AppRunner.nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), story.getComponent().getClassName());
		// Tapping the shared story opens its detail screen with the news id as a long extra.
		assertEquals(9001L, story.getLongExtra("EXTRA_NEWSID", 0));
	}

	@Test
	public void iconBoardShowsTheIconsOthersSent() throws Exception {
		login("u4");
		final boolean[] sent = { false };
		// u4 sends icon 12 into match 5005 before u1 opens the room.
		rat().getPassport().chatroomMatchIconChat("5005", 12, new BasicCallBack<com.evnevo.soccerexpressapps.sepp.bean.ChatIconPostResponse>() {
			@Override
			public void recivedData(com.evnevo.soccerexpressapps.sepp.bean.ChatIconPostResponse r) {
				sent[0] = true;
			}

			@Override
			public void onFail(Exception ex) {
			}
		});
		assertTrue(AppRunner.waitFor(() -> sent[0], 10));
		login("u1");
		Activity a = AppRunner.start(room(SubChatroomActivity.class, "EXTRA_MATCHID", 5005L));
		AppRunner.tap(AppRunner.dialogShowing("North City", 10), "North City");
		a.findViewById(R.id.btnChatBoard).performClick();
		android.support.v4.app.FragmentActivity f = (android.support.v4.app.FragmentActivity) a;
		assertTrue(AppRunner.waitFor(() -> {
			android.support.v4.app.Fragment board = f.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
			// The board counts as showing once the icon fragment has a view and its first icon
			// slot is visible.
			return board instanceof SubChatroomEmojiFragment && board.getView() != null
					&& board.getView().findViewById(R.id.img1).getVisibility() == View.VISIBLE;
		}, 10));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void galleryPhotoInTheTeamRoomIsScaledAndTurnedUpright() throws Exception {
		login("u3");
		Activity a = AppRunner.start(room(SubChatroomActivity.class, "EXTRA_TEAMID", 101L));
		assertTrue(AppRunner.waitFor(() -> shows(a, "Proud of this squad."), 10));
		// The picture addresses known before the post, so newPicture can find the one that is new.
		List<String> before = images(a);
		photoMenu(a).findViewById(R.id.btnPhoto).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// A 1280 x 960 picture, taken with the phone turned (EXIF 90 degrees).
		java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1280, 960, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff1565c0);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
		// Writes EXIF orientation 90 after the JPEG is saved, so the file reads as taken with the
		// phone turned.
		exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));

		android.graphics.Bitmap posted = newPicture(a, before);
		// 1280 by 960 halved gives 640 by 480, and turning it upright swaps the sides to 480 by
		// 640; the camera test's 640 by 480 for the same size without EXIF fits this.
		assertEquals(480, posted.getWidth());
		assertEquals(640, posted.getHeight());
	}

	/** The addresses that the room's picture rows open in full size, oldest first. */
	static List<String> images(Activity a) {
		ListView list = list(a);
		List<String> out = new ArrayList<String>();
		// Each row is built fresh and its picture is clicked, and CHATIMAGE is read from the
		// started intent; nextStarted consumes each of those intents, so the started queue is left
		// as it was before.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View image = list.getAdapter().getView(i, null, list).findViewById(R.id.imgChat);
			if (image != null) {
				image.performClick();
				out.add(AppRunner.nextStarted().getStringExtra("CHATIMAGE"));
			}
		}
		return out;
	}

	/** The picture that the room shows after the test's post and did not show before. */
	static android.graphics.Bitmap newPicture(Activity a, List<String> before) throws Exception {
		final String[] url = { null };
		assertTrue(AppRunner.waitFor(() -> {
			// Each poll rescans every picture, and url keeps the last address not seen before, so
			// with several new pictures the last in list order wins.
			for (String u : images(a)) {
				url[0] = before.contains(u) ? url[0] : u;
			}
			return url[0] != null;
		}, 10));
		// Downloads the picture from its address and decodes it, so the sizes checked are those
		// the server stored.
		try (java.io.InputStream in = new java.net.URL(url[0]).openStream()) {
			return android.graphics.BitmapFactory.decodeStream(in);
		}
	}

	static View photoMenu(Activity a) {
		// The add button opens a popup window, and its content view holds the gallery, camera and
		// picker buttons.
		a.findViewById(R.id.btnAdd).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsReadFromTheCaptureFileAndPosted() throws Exception {
		login("u2");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		assertTrue(AppRunner.waitFor(() -> list(a).getAdapter() != null, 10));
		List<String> before = images(a);
		// Registers the test's content provider under the "media" authority, where the camera's
		// output address is expected to point.
		org.robolectric.Robolectric.buildContentProvider(GamesJobsTest.Gallery.class).create("media");
		photoMenu(a).findViewById(R.id.btnTaking).performClick();
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera writes its picture to the address it was given and hands back no data.
		android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1280, 960, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffc62828);
		try (java.io.OutputStream file = a.getContentResolver().openOutputStream(out)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The result carries no data intent, so the app must read the picture from the capture
		// file it named.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		AppRunner.dialogShowing("Photo posted.", 10);
		android.graphics.Bitmap posted = newPicture(a, before);
		assertEquals(640, posted.getWidth());
		assertEquals(480, posted.getHeight());
	}

	@Test
	public void whatscapPictureIsPostedByItsAddressOrTheStoreOffersTheApp() throws Exception {
		login("u2");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		assertTrue(AppRunner.waitFor(() -> list(a).getAdapter() != null, 10));
		// Not installed: the store page of the app.
		photoMenu(a).findViewById(R.id.btnWhatscap).performClick();
		Intent store = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// When the picker app is not installed, its button opens the app's store page instead.
		assertTrue(store.getDataString().endsWith("id=com.centuryrising.whatscap2"));

		// Installed: the app hands back a picture it keeps on the web.
		Intent picked = whatscap("http://soccerapi.example/img/item/1.png");
		photoMenu(a).findViewById(R.id.btnWhatscap).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// Once the app is installed, the button starts a chooser wrapping an intent aimed at that
		// app's package.
		assertEquals("com.centuryrising.whatscap2", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked);
		AppRunner.dialogShowing("Photo posted.", 10);
		// The exact web address the app handed back appears among the room's pictures, so the
		// address itself is posted.
		assertTrue(AppRunner.waitFor(() -> images(a).contains("http://soccerapi.example/img/item/1.png"), 10));
	}

	@Test
	public void failedTagPushSettingSetsTheSwitchBackAndShowsTheError() throws Exception {
		// u3's switches as the data gives them (chatAndTagPushTogglesAreKeptByTheServer turns one off).
		AppRunner.server().store.settings.remove("chat:u3");
		login("u3");
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class));
		ToggleButton reply = (ToggleButton) a.findViewById(R.id.btnReply);
		// The room's three loads answer on threads of their own, and each may build the page and set
		// the switches again (with their listeners on): the tap comes once those threads have ended.
		assertTrue(AppRunner.waitFor(() -> reply.isChecked() && Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(e -> e.getKey() != Thread.currentThread() && java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.evnevo."))), 10));
		// The setting button shows the switches, and the tap waits until the tag switch is shown
		// and laid out.
		a.findViewById(R.id.btnSetting).performClick();
		assertTrue(AppRunner.waitFor(() -> reply.isShown() && reply.getWidth() > 0, 10));
		// Only the settings post fails, so the room's loads are unaffected.
		AppRunner.server().down.add(".*/pp/chatroom/setting\\.json");
		// The answer comes once the display has laid out the tapped switch, as on a real network.
		java.net.ProxySelector system = java.net.ProxySelector.getDefault();
		java.util.concurrent.CountDownLatch laidOut = new java.util.concurrent.CountDownLatch(1);
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			@Override
			public List<java.net.Proxy> select(java.net.URI uri) {
				try {
					laidOut.await(10, java.util.concurrent.TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return system.select(uri);
			}

			@Override
			public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
				system.connectFailed(uri, sa, e);
			}
		});
		try {
			reply.performClick();
			// Releases the request only after the tapped switch has been laid out, so the error
			// answer comes while the switch shows its new state.
			assertTrue(AppRunner.waitFor(() -> !reply.isLayoutRequested(), 10));
			laidOut.countDown();
			AppRunner.dialogShowing(a.getString(R.string.error_unknown), 10);
		} finally {
			// The system selector is restored even if an assertion fails, so later tests connect
			// normally.
			java.net.ProxySelector.setDefault(system);
		}
		// The failed change sets the switch back on.
		assertTrue(reply.isChecked());

		// The switch still answers: the next tap is sent and kept.
		AppRunner.server().down.clear();
		// The error dialog is dismissed before the next tap, so the second change runs without the
		// first failure's dialog.
		AppRunner.dialog().dismiss();
		reply.performClick();
		// The same switch still sends its change, and the server keeps "0" for push_Tag.
		assertTrue(kept("chat:u3", "push_Tag", "0"));
		assertFalse(reply.isChecked());
	}

	/** Installs Whatscap, which hands back the picture at this address: the pick it returns. */
	static Intent whatscap(String url) throws Exception {
		// Registers the picker app's main activity with a launcher filter in the shadow package
		// manager, so the app sees it as installed.
		android.content.ComponentName app = new android.content.ComponentName("com.centuryrising.whatscap2", "com.centuryrising.whatscap2.Main");
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(app);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(app, launcher);
		// Sets the static path of the Gallery provider to this address, then registers that
		// provider under the picker's authority; the returned pick is item 7 under that authority.
		GamesJobsTest.Gallery.path = url;
		org.robolectric.Robolectric.buildContentProvider(GamesJobsTest.Gallery.class).create("com.centuryrising.whatscap2.pictures");
		return new Intent().setData(android.net.Uri.parse("content://com.centuryrising.whatscap2.pictures/7"));
	}
}
