/*
 * Robolectric tests of the push path from start to finish. The app's start registers a GCM id with
 * the stub server, a RECEIVE broadcast becomes a notification and a badge broadcast, and a tap
 * routes through GCMDialog or LoadingActivity to a target screen. A single StubServer is started
 * once per class and used as the HTTP proxy. It records registrations in its store, keyed by
 * device or user, and the tests read and clear that store to watch for the next send. The tests
 * observe posted notifications, broadcasts and started activities through the shadows of the
 * notification manager and the application.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.gcm.GCMRegister;
import com.evnevo.soccerexpressapps.utils.BadgeUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import stubserver.StubServer;

/**
 * Push: registration with the passport server, a GCM message turned into a
 * notification and badge, and the notification opened through GCMDialog and LoadingActivity to
 * its target.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Shared by every test of the class. Because useAsProxy routes the app's HTTP calls to it, its
	 * store sees each registration the app sends.
	 */
	private static StubServer server;
	private Application app;
	/**
	 * The ResourceTaker of the current Application, fetched again before each test because
	 * newProcess may rebuild the app.
	 */
	private ResourceTaker rat;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppRunner.server();
		server.useAsProxy();
	}

	/** Each test is a new process: a class before this one may have left the app's singletons. */
	@Before
	public void newProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A running instance bound to another Application was left by something else. In that case
		// the state is reset and onCreate runs again, so the app begins as a new process would.
		_AbstractResourceTaker running = _AbstractResourceTaker.getRunningInstance();
		if (running == null || running.getContext() != app) {
			AppRunner.reset();
			app.onCreate();
		}
		rat = ResourceTaker.getInstance(app);
		StartJobsTest.english();
	}

	@After
	public void reset() throws Exception {
		AppRunner.reset();
	}

	private Map<String, String> registration() {
		// Null until the app has sent a registration for this device. Device registrations are
		// keyed "device:" plus the device id, and a logged-in user's registration is kept under
		// the user id (u1 in loginRegistersThePushIdForTheUser).
		return server.store.pushIds.get("device:" + rat.getDeviceId());
	}

	private SharedPreferences gcmPrefs() {
		// Mode 0 is MODE_PRIVATE. This file holds the registration id, its expiry and the app
		// version that the tests check.
		return app.getSharedPreferences("PREFS_GCMSETTING_NAME", 0);
	}

	/** Waits for the registration that the app's start sends (the app version is kept last), and gives its id. */
	private String registeredAtStart() throws Exception {
		// Both conditions are needed because the server entry can appear before the prefs are
		// fully written. Waiting on the entry alone could read the id too early. The wait lasts up
		// to 10 seconds.
		assertTrue(AppRunner.waitFor(() -> registration() != null && !gcmPrefs().getString("PREF_GCM_APPVERSION", "").isEmpty(), 10));
		return gcmPrefs().getString("PREF_GCM_REGISTERID", "");
	}

	/** Delivers a GCM message as the GCM service does (a RECEIVE broadcast) and lets its service handle it. */
	private void deliver(Bundle message) throws Exception {
		// The message bundle's pairs become extras of the broadcast, next to "from" set to the
		// app's sender id.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("from", ResourceTaker.GCM_SENDER_ID).putExtras(message));
		// A one-element array lets the lambda store the intent it finds, since a lambda can only
		// capture effectively final locals.
		final Intent[] service = new Intent[1];
		// The receiver hands the message on to a service. Robolectric records that start but does
		// not run the service, so the test builds and starts it by hand.
		assertTrue(AppRunner.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null, 5));
		assertEquals(GcmIntentService.class.getName(), service[0].getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(GcmIntentService.class, service[0]).create().startCommand(0, 1);
		// The service releases the receiver's wake lock when it is done with the message.
		assertTrue(AppRunner.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 5));
	}

	/**
	 * Arguments alternate key, value, key, value, so message("ttl", "Goal!") gives a bundle with
	 * ttl = Goal!. An odd count throws ArrayIndexOutOfBoundsException when it reaches the last
	 * key.
	 */
	private static Bundle message(String... pairs) {
		Bundle b = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			b.putString(pairs[i], pairs[i + 1]);
		}
		return b;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification latestNotification() {
		// The last notification in the list is taken as the newest. The test fails if none has
		// been posted.
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		assertFalse(all.isEmpty());
		return all.get(all.size() - 1);
	}

	private static Intent opens(Notification n) {
		// The content intent's saved Intent is what a tap on the notification would launch.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** The badge counts the app has broadcast, in order. */
	private List<Integer> badges() {
		// Only badge-update broadcasts are counted, and a missing count reads as -1. Recorded
		// broadcasts are never cleared within a test, so the list grows with each delivery.
		List<Integer> out = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (BadgeUtils.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction())) {
				out.add(i.getIntExtra("badge_count", -1));
			}
		}
		return out;
	}

	/** The started activities until one of the class shows (the ones before it: the parent stack). */
	private static List<Intent> startedUntil(Class<?> target, int seconds) throws Exception {
		List<Intent> out = new ArrayList<Intent>();
		// Each poll drains AppRunner's started queue into out and stops once any drained intent
		// names the target. The waitFor result is ignored: on timeout the list is returned without
		// the target, and find reports the failure.
		AppRunner.waitFor(() -> {
			Intent i;
			while ((i = AppRunner.nextStarted()) != null) {
				out.add(i);
			}
			for (Intent o : out) {
				if (o.getComponent() != null && o.getComponent().getClassName().equals(target.getName())) {
					return true;
				}
			}
			return false;
		}, seconds);
		return out;
	}

	/**
	 * Returns the first intent naming the class. If none does, it throws with the whole list, so a
	 * failing test shows what was started.
	 */
	private static Intent find(List<Intent> started, Class<?> target) {
		for (Intent o : started) {
			if (o.getComponent() != null && o.getComponent().getClassName().equals(target.getName())) {
				return o;
			}
		}
		throw new AssertionError(target.getSimpleName() + " not started: " + started);
	}

	// ---- registration

	@Test
	public void appStartRegistersTheGcmIdWithTheServer() throws Exception {
		String regId = registeredAtStart();
		// Takes the id kept in the GCM prefs and checks its prefix before matching it with the
		// server's copy.
		assertTrue(regId.startsWith("standin-"));
		assertEquals(regId, registration().get("pushtoken"));
		assertEquals(rat.getCurrentLang(), registration().get("lang"));
		// Kept for three days.
		long expiry = gcmPrefs().getLong("PREF_GCM_REGISTRATION_EXPIRY_TIME", 0);
		// Three days is 3 * 24 * 3600 * 1000 = 259,200,000 ms. The one-minute tolerance covers the
		// time between the app writing the expiry and this check.
		assertTrue(Math.abs(expiry - System.currentTimeMillis() - 3 * 24 * 3600 * 1000L) < 60000);
	}

	@Test
	public void languageChangeSendsTheRegistrationInTheNewLanguage() throws Exception {
		String regId = registeredAtStart();
		// The language is changed and saved before SettingActivity starts, so English is not the
		// ticked row and the click below takes effect.
		rat.setCurrentLang("zh_TW");
		rat.saveCurrentLanguageAsDefault();
		Activity setting = AppRunner.start(new Intent(app, SettingActivity.class));
		// The entry is removed only after the screen has started, so the wait below sees just the
		// registration that the click sends.
		server.store.pushIds.remove("device:" + rat.getDeviceId());
		setting.findViewById(R.id.txtEng).performClick();
		assertTrue(AppRunner.waitFor(() -> registration() != null, 10));
		assertEquals("en_US", registration().get("lang"));
		// The token is the same as at start: a language change sends the kept id again instead of
		// getting a new one.
		assertEquals(regId, registration().get("pushtoken"));
	}

	@Test
	public void loginRegistersThePushIdForTheUser() throws Exception {
		String regId = registeredAtStart();
		// Cleared first so that an entry left by an earlier test cannot satisfy the wait.
		server.store.pushIds.remove("u1");
		Activity login = AppRunner.start(new Intent(app, FBUserLoginActivity.class));
		login.findViewById(R.id.btnFBLogin).performClick();
		// app.json "signin" is u1.
		assertTrue(AppRunner.waitFor(() -> server.store.pushIds.containsKey("u1"), 20));
		assertEquals(regId, server.store.pushIds.get("u1").get("pushtoken"));
	}

	@Test
	public void aKeptIdIsSentAgainAndRenewedOnlyWhenExpiredOrTheAppIsNewer() throws Exception {
		registeredAtStart();
		GCMRegister register = rat.getGCMRegister();
		// Within the three days: the kept id is sent again and its expiry stays.
		long expiry = gcmPrefs().getLong("PREF_GCM_REGISTRATION_EXPIRY_TIME", 0);
		server.store.pushIds.remove("device:" + rat.getDeviceId());
		// With an unexpired kept id, checkGCMRegId sends it again. Clearing the device entry
		// beforehand lets the wait see that send.
		register.checkGCMRegId();
		assertTrue(AppRunner.waitFor(() -> registration() != null, 10));
		assertEquals(expiry, gcmPrefs().getLong("PREF_GCM_REGISTRATION_EXPIRY_TIME", 0));
		// Expired: registered anew, kept three more days.
		gcmPrefs().edit().putLong("PREF_GCM_REGISTRATION_EXPIRY_TIME", System.currentTimeMillis() - 1000).commit();
		// Once the expiry has passed, getGCMRegisterId reads as empty, before any renewal happens.
		assertEquals("", register.getGCMRegisterId());
		register.checkGCMRegId();
		// The expiry moves into the future only after the new registration has been stored.
		assertTrue(AppRunner.waitFor(() -> gcmPrefs().getLong("PREF_GCM_REGISTRATION_EXPIRY_TIME", 0) > System.currentTimeMillis(), 10));
		// The registering task writes the app version just after the expiry: a task queued after it runs once it is done.
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so done turns true only after the
		// registering task ends. Without this, its app-version write could land after the edit
		// below and undo it.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		assertTrue(AppRunner.waitFor(done::get, 10));
		// Registered by an older version of the app: registered anew.
		gcmPrefs().edit().putString("PREF_GCM_APPVERSION", String.valueOf(rat.getAppVersion() - 1)).commit();
		assertEquals("", register.getGCMRegisterId());
		register.checkGCMRegId();
		assertTrue(AppRunner.waitFor(() -> String.valueOf(rat.getAppVersion()).equals(gcmPrefs().getString("PREF_GCM_APPVERSION", "")), 10));
	}

	@Test
	public void aFailedRegistrationForgetsTheId() throws Exception {
		String regId = registeredAtStart();
		// The push path answered with an error (the server has no such path).
		GCMRegister register = new GCMRegister(app, rat, ResourceTaker.GCM_SENDER_ID,
				ResourceTaker.HTTPAPI_DEFAULTDOMAIN + "/java/SoccerExpressAPI/apis/pp/user/nopush.json");
		// The prefs are read straight after the call with no wait, so the error answer is handled
		// within callRegisterPush itself.
		register.callRegisterPush(regId, false);
		// The default of null tells a missing key apart from the empty string that the failure
		// writes.
		assertEquals("", gcmPrefs().getString("PREF_GCM_REGISTERID", null));
	}

	// ---- receiving

	@Test
	public void aPushShowsANotificationAndSetsTheBadge() throws Exception {
		deliver(message("ttl", "Goal!", "msg", "North City 2 - 1 River United", "act", "matchdetail", "id", "5001"));
		Notification n = latestNotification();
		assertEquals("Goal!", shadowOf(n).getContentTitle());
		assertEquals("North City 2 - 1 River United", shadowOf(n).getContentText());
		Intent open = opens(n);
		assertEquals(GCMDialog.class.getName(), open.getComponent().getClassName());
		int id = open.getIntExtra("NOTFID", -1);
		// Notification ids fall in the range 3000 to 3999. The same id travels as the NOTFID
		// extra, so the dialog can cancel the notification it was opened from.
		assertTrue(id >= 3000 && id < 4000);
		assertSame(n, shadowOf(notifications()).getNotification(id));
		assertEquals("Goal!", open.getStringExtra("TITLE"));
		assertEquals("North City 2 - 1 River United", open.getStringExtra("DESCRIPTION"));
		assertEquals("matchdetail", open.getStringExtra("act"));
		assertEquals("5001", open.getStringExtra("id"));
		// Exactly one badge broadcast, with count 1, follows the single push.
		assertEquals(Arrays.asList(1), badges());
	}

	@Test
	public void eachPushGetsItsOwnNotificationAndAnUntitledOneShowsTheAppName() throws Exception {
		deliver(message("ttl", "Goal!", "msg", "1 - 0", "act", "matchdetail", "id", "5001"));
		int first = opens(latestNotification()).getIntExtra("NOTFID", -1);
		deliver(message("msg", "Kick-off", "act", "matchdetail", "id", "5002"));
		Notification n = latestNotification();
		// Ids grow by one per push, so the second push posts beside the first instead of replacing
		// it. A size of 2 confirms that both remain.
		assertEquals(first + 1, opens(n).getIntExtra("NOTFID", -1));
		assertEquals(2, shadowOf(notifications()).size());
		// With no ttl, the title falls back to the app_name string.
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
	}

	@Test
	public void aChatroomPushOpensTheAppDirectly() throws Exception {
		deliver(message("ttl", "Chat", "msg", "New messages", "act", "chatroom"));
		Intent open = opens(latestNotification());
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
		// A chatroom push skips GCMDialog, so no TITLE extra is set.
		assertNull(open.getStringExtra("TITLE"));
		// Tapped: the app starts and opens the chatroom, and the notification goes.
		StartJobsTest.setUpDone();
		AppRunner.start(open);
		Intent chat = find(startedUntil(ChatroomActivity.class, 15), ChatroomActivity.class);
		assertNotNull(chat);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void aPushThatNamesItsTargetUnderActionIsRoutedLikeAct() throws Exception {
		deliver(message("ttl", "Chat", "msg", "New messages", "action", "chatroom"));
		assertEquals(LoadingActivity.class.getName(), opens(latestNotification()).getComponent().getClassName());
		deliver(message("ttl", "News", "msg", "North City top the table", "action", "news", "id", "9001"));
		// Passes getTargetActivity the same extras that a tap would carry, with false as its third
		// argument.
		Intent target = GCMTargetAction.getTargetActivity(app, opens(latestNotification()).getExtras(), false);
		assertEquals(NewsDetailActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void deletedMessagesPostNothing() throws Exception {
		// A deleted-messages notice must leave both the notifications and the badges untouched.
		deliver(message("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "total_deleted", "3"));
		assertEquals(0, shadowOf(notifications()).size());
		assertTrue(badges().isEmpty());
	}

	// ---- opening

	@Test
	public void aTappedPushShowsItsMessageAndOpensItsMatch() throws Exception {
		deliver(message("ttl", "Goal!", "msg", "North City 2 - 1 River United", "act", "matchdetail", "id", "5001"));
		StartJobsTest.setUpDone();
		Activity dialog = AppRunner.start(opens(latestNotification()));
		View root = dialog.getWindow().getDecorView();
		assertTrue(AppRunner.texts(root).containsAll(Arrays.asList("Goal!", "North City 2 - 1 River United")));
		// Confirm cancels the notification by its NOTFID and starts LoadingActivity, marked as
		// coming from push.
		AppRunner.tap(root, app.getString(R.string.btnConfirm));
		assertEquals(0, shadowOf(notifications()).size());
		Intent loading = AppRunner.nextStarted();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertEquals("push", loading.getStringExtra(LoadingActivity.EXTRA_FROM));
		AppRunner.start(loading);
		// The newest badge broadcast is 0, so opening the app from a push clears the count.
		assertEquals(Integer.valueOf(0), badges().get(badges().size() - 1));
		// The match opens over its parent, the Matches home.
		List<Intent> started = startedUntil(MatchDetailActivity.class, 15);
		// find throws if MainActivity was not started before the match, because it is the match's
		// parent.
		find(started, MainActivity.class);
		Intent match = find(started, MatchDetailActivity.class);
		// The id travels as the string "5001" in the push and arrives at the detail screen as an
		// int extra.
		assertEquals(5001, match.getIntExtra("EXTRA_MATCHID", -1));
		Activity detail = AppRunner.start(match);
		// The result is not checked here. If the wait times out, the assertion below reports what
		// the screen shows instead.
		AppRunner.waitFor(() -> AppRunner.texts(detail.getWindow().getDecorView()).contains("River United"), 10);
		assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("North City", "River United", "2 - 1")));
	}

	@Test
	public void cancellingTheDialogRemovesTheNotificationAndOpensNothing() throws Exception {
		deliver(message("ttl", "Goal!", "msg", "1 - 0", "act", "matchdetail", "id", "5001"));
		Activity dialog = AppRunner.start(opens(latestNotification()));
		AppRunner.tap(dialog.getWindow().getDecorView(), app.getString(R.string.btnCancel));
		assertTrue(dialog.isFinishing());
		assertEquals(0, shadowOf(notifications()).size());
		assertNull(AppRunner.nextStarted());
	}

	@Test
	public void eachActionNamesItsScreenAndAnUnknownOneNone() throws Exception {
		// assertEquals compares the extra's type as well as its value: 5001, 5001L and "9001" are
		// not equal to one another. So these lines also fix each target's id type: int for match
		// and KO, long for news and team, string for pk.
		assertTarget(MatchDetailActivity.class, "EXTRA_MATCHID", 5001, "act", "matchdetail", "id", "5001");
		assertTarget(CustomWebActivity.class, "EXTRA_URL", "http://game.example/promo", "act", "web", "id", "http://game.example/promo");
		// With bwr set to T, a web target opens as an ACTION_VIEW intent on the id URL instead of
		// in CustomWebActivity.
		Intent browser = GCMTargetAction.getTargetActivity(app, message("act", "web", "id", "http://game.example/promo", "bwr", "T"), false);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://game.example/promo", browser.getDataString());
		assertTarget(ChallengeBetDetailActivity2.class, "EXTRA_KOID", "9001", "act", "pk", "id", "9001");
		assertTarget(KOActivity.class, "EXTRA_KOID", 701, "act", "ko", "id", "701");
		assertTarget(NewsDetailActivity.class, "EXTRA_NEWSID", 9001L, "act", "news", "id", "9001");
		assertTarget(ChatroomActivity.class, null, null, "act", "chatroom");
		assertTarget(MatchChatroomActivity.class, "EXTRA_MATCHID", 5001, "act", "matchchat", "id", "5001");
		assertTarget(SubChatroomActivity.class, "EXTRA_TEAMID", 101L, "act", "teamchat", "id", "101");
		// A target that needs an id and has none, an unknown action: nothing, so the app opens its home.
		assertNull(GCMTargetAction.getTargetActivity(app, message("act", "news"), false));
		assertNull(GCMTargetAction.getTargetActivity(app, message("act", "user", "id", "u2"), false));
		// With true as the third argument, even a known action with its id gives null.
		assertNull(GCMTargetAction.getTargetActivity(app, message("act", "matchdetail", "id", "5001"), true));
	}

	private void assertTarget(Class<?> cls, String extra, Object value, String... pairs) {
		Intent i = GCMTargetAction.getTargetActivity(app, message(pairs), false);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Passing a null extra name makes the check cover only the screen class.
		if (extra != null) {
			assertEquals(value, i.getExtras().get(extra));
		}
	}
}
