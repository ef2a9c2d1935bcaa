/*
 * Drives the challenge screens, the item and detail screens, the KO quiz and the profile match
 * list under Robolectric, against the server that AppRunner.server() provides. Tests sign in in
 * one of two ways: through the Facebook login screen (facebookSignIn), or by putting a server-made
 * passport token and user id straight into the app (loggedIn). They then start activities, tap
 * views by their text, and check either the next started intent or the server's own record. That
 * record is read through call, which turns the app's BasicCallBack API into a blocking return.
 * This lets setup such as bellaChallengesAlex create a challenge as one user and read it back as
 * another. Every test ends with AppRunner.reset() and a cleared Facebook token.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeDetailResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchChallengeListResponse;
import com.google.gson.JsonObject;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Challenges between users and the KO quiz. Screens are drawn as on a device, for their PNGs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesJobsTest {

	/**
	 * Runs once for the class, before any test; the tests call AppRunner.server() again later to
	 * reach its store, data and dataOverrides.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.server();
	}

	/**
	 * Runs before every test, so each one starts from the state StartJobsTest.setUpDone() leaves;
	 * this class does no reset before a test, only in the After method.
	 */
	@Before
	public void installed() {
		StartJobsTest.setUpDone();
	}

	/**
	 * Runs after every test, passed or failed, so a test that stops midway still gets the reset
	 * and the token clear below.
	 */
	@After
	public void reset() throws Exception {
		AppRunner.reset();
		// The Facebook session lives in the SDK's static state, as on a device across app starts.
		com.facebook.AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * The app's ResourceTaker for the Robolectric application; its passport holds the login that
	 * loggedIn writes and that the challenge calls below send with.
	 */
	static ResourceTaker rat() {
		return ResourceTaker.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The activity window's decor view, the root that AppRunner.texts and AppRunner.tap search; a
	 * dialog has its own window and is not under it, so dialogTexts reads that separately.
	 */
	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static List<String> texts(Activity a) {
		return AppRunner.texts(root(a));
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/**
	 * Resolves a resource string against the application, so checks against button and message
	 * text follow whatever strings the app itself shows.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Signs in through the app's Facebook login, as the first challenge tap sends a user there. */
	static void facebookSignIn() throws Exception {
		// Shares the sign-in path with the app: the login screen is started directly, not reached
		// through a challenge tap.
		Activity a = AppRunner.start(intent(FBUserLoginActivity.class));
		a.findViewById(R.id.btnFBLogin).performClick();
		// The Confirm label both finds the success dialog, waiting up to 15 seconds, and is the
		// button tapped to close it.
		AppRunner.tap(AppRunner.dialogShowing(str(R.string.btnConfirm), 15), str(R.string.btnConfirm));
		// u1 is the user this login signs in, the same id that loggedIn("u1") sets elsewhere, so
		// both ways of signing in give the same user.
		assertEquals("u1", rat().getPassport().getUID());
	}

	/** The passport token and user id as the app keeps them after a login of the user. */
	static void loggedIn(String userId) throws Exception {
		// Skips the login screen: the token is made by the server's store for that user, so the
		// server takes later calls as that user; the UID is set alongside so the passport holds a
		// matching pair.
		rat().getPassport().setAccessToken(AppRunner.server().store.newPassportToken(userId));
		rat().getPassport().setUID(userId);
	}

	/** Waits for the app's callback. */
	static <T> T call(java.util.function.Consumer<BasicCallBack<T>> request) throws Exception {
		// The callback may run on another thread, so the AtomicReference carries its result back;
		// the one slot holds either the data or the exception.
		AtomicReference<Object> out = new AtomicReference<Object>();
		request.accept(new BasicCallBack<T>() {
			@Override
			public void recivedData(T data) {
				out.set(data);
			}

			@Override
			public void onFail(Exception ex) {
				out.set(ex);
			}
		});
		// If no answer comes within 10 seconds, the wait's result is ignored and out stays null,
		// so the method returns null rather than failing here; data that is itself null looks the
		// same and also costs the full wait.
		AppRunner.waitFor(() -> out.get() != null, 10);
		// A failure is rethrown so the test stops on the app's own exception instead of going on
		// with a null result.
		if (out.get() instanceof Exception) {
			throw (Exception) out.get();
		}
		// The cast holds because only recivedData stores something that is not an exception, and
		// it is handed a T.
		@SuppressWarnings("unchecked")
		T t = (T) out.get();
		return t;
	}

	/** The newest challenge of a user that another user sent, as the server lists it. */
	static ChallengeBean challengeOf(String userId, String fromName) throws Exception {
		// Reads the user's challenges from the server, not from a screen, so the check sees what
		// was stored.
		MatchChallengeListResponse r = call(cb -> rat().getPassport().challengeListByUser(userId, "-1", cb));
		for (ChallengeBean c : r.challenges) {
			// Matches on the sender's display name and returns the first one in the server's
			// order; null comes back when none matches, and callers that read a field of it then
			// fail with a NullPointerException.
			if (c.user1Info.strName.equals(fromName)) {
				return c;
			}
		}
		return null;
	}

	/** Bella (u2) challenges Alex (u1) on a coming match with a cup of coffee; then Alex is logged in. */
	static String bellaChallengesAlex(String msg) throws Exception {
		// The challenge is created as u2 so that u1 is the invitee; the login is then switched so
		// the detail screen opens as the user who answers.
		loggedIn("u2");
		// The lambda's parameter type is written out because the result is discarded: with no
		// assignment to infer T from, the explicit BasicCallBack type fixes it.
		call((BasicCallBack<ChallengeResponse> cb) -> rat().getPassport().challengeCreate("FIXED", "5013", "HANDICAP", "u1", "2", "0", "0", "1", msg, cb));
		loggedIn("u1");
		ChallengeBean c = challengeOf("u1", "Bella Wong");
		// Checking the message ties the found challenge to this call and not to another challenge
		// already held from the same sender.
		assertEquals(msg, c.user1Message);
		return c.challengeId;
	}

	/**
	 * Reads one challenge by id from the server, to check what a screen's accept or reject left
	 * behind.
	 */
	static ChallengeBean detail(String id) throws Exception {
		ChallengeDetailResponse r = call(cb -> rat().getPassport().getChallengeDetail(id, cb));
		return r.detail;
	}

	/**
	 * Empty when no dialog is up, so a contains check fails by assertion instead of throwing.
	 */
	static List<String> dialogTexts() {
		return AppRunner.dialog() == null ? java.util.Collections.<String> emptyList()
				: AppRunner.texts(AppRunner.dialog().getWindow().getDecorView());
	}

	// ---- J3 the challenge screen of a match

	@Test
	public void challengeScreenShowsTheMatchAndItsFriendsAndFans() throws Exception {
		// The challenge screen sends a logged-out user away (see the next test), so the Facebook
		// login runs first.
		facebookSignIn();
		Activity c = AppRunner.start(intent(ChallengeMainActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5010));
		// Bella Wong appears once the friends list has loaded; the rest of the screen is checked
		// only after that.
		assertTrue(AppRunner.waitFor(() -> texts(c).contains("Bella Wong"), 10));
		List<String> t = texts(c);
		assertTrue(t.toString(), t.contains("Old Town") && t.contains("North City") && t.contains("Chris Lee"));
		// The home side gets the user's like: its count goes up on the screen.
		String before = ((android.widget.TextView) c.findViewById(R.id.txtLeftLike)).getText().toString();
		// Tapped only after the starting count is read; the wait compares the text, then the parse
		// checks it rose by exactly one, for example from 7 to 8.
		c.findViewById(R.id.btnLeftLike).performClick();
		assertTrue(AppRunner.waitFor(() -> !before.equals(((android.widget.TextView) c.findViewById(R.id.txtLeftLike)).getText().toString()), 10));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(((android.widget.TextView) c.findViewById(R.id.txtLeftLike)).getText().toString()));
		// Saves the screen's picture under this name; the class draws natively so the PNG looks as
		// it would on a device.
		AppRunner.show("challenge_main", c);
		// The count is drawn before the like is sent: the server has it before the screen opens again.
		assertTrue(ChatJobsTest.liked("5010", 104));

		// The user is now a home fan of the match; the away side has none.
		Activity again = AppRunner.start(intent(ChallengeMainActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5010));
		AppRunner.waitFor(() -> texts(again).contains("Bella Wong"), 10);
		// Tabs are found by their label text, as a user would pick them.
		AppRunner.tap(root(again), "Home fans");
		AppRunner.settle(1);
		AppRunner.show("challenge_main_home", again);
		assertTrue(texts(again).toString(), texts(again).contains("Alex Chan"));
		// Bella's absence shows that the list now holds the home fans in place of the friends
		// list.
		assertFalse(texts(again).contains("Bella Wong"));
		AppRunner.tap(root(again), "Away fans");
		AppRunner.show("challenge_main_away", again);
		assertFalse(texts(again).contains("Alex Chan"));
	}

	@Test
	public void challengeScreenSendsALoggedOutUserToTheLogin() throws Exception {
		// With no login, the screen starts the login instead of loading and finishes itself, so
		// the first started intent is the login.
		Activity c = AppRunner.start(intent(ChallengeMainActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5010));
		Intent next = AppRunner.nextStarted();
		assertEquals(FBUserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(c.isFinishing());
	}

	// ---- J4 invite friends

	@Test
	public void inviteFriendsByWhatsAppSendsTheInviteOrOffersTheInstall() throws Exception {
		facebookSignIn();
		Activity c = AppRunner.start(intent(ChallengeMainActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5010));
		AppRunner.waitFor(() -> texts(c).contains("Bella Wong"), 10);
		AppRunner.tap(root(c), "Invite friends");
		// Item 1 of the invite chooser is WhatsApp, as the package check further down shows; while
		// WhatsApp is not installed, the app answers with a dialog offering the install.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(1);
		AppRunner.settle(1);
		// The message's ==APPNAME== placeholder is filled with the WhatsApp label, the same way
		// the app fills it.
		assertTrue(dialogTexts().toString(), dialogTexts().contains(str(R.string.invite_notinstalled).replace("==APPNAME==", str(R.string.invite_by_whatsapp))));

		PackageInfo wa = new PackageInfo();
		wa.packageName = "com.whatsapp";
		// Registering the package with the shadow package manager makes the app find WhatsApp on
		// the second try.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wa);
		AppRunner.tap(root(c), "Invite friends");
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(1);
		Intent sent = AppRunner.nextStarted();
		// Intents started earlier are skipped until the ACTION_SEND one; a null ends the loop and
		// fails the assertion that follows.
		while (sent != null && !Intent.ACTION_SEND.equals(sent.getAction())) {
			sent = AppRunner.nextStarted();
		}
		assertNotNull(sent);
		assertEquals("com.whatsapp", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
	}

	@Test
	public void inviteFriendsOnFacebookAndWeChat() throws Exception {
		facebookSignIn();
		Activity c = AppRunner.start(intent(ChallengeMainActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5010));
		AppRunner.waitFor(() -> texts(c).contains("Bella Wong"), 10);
		AppRunner.tap(root(c), "Invite friends");
		// Item 0 is Facebook, which answers with its share message in a dialog.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(0);
		AppRunner.dialogShowing(str(R.string.share_challenge_msg_facebook), 10);
		AppRunner.dialog().dismiss();
		AppRunner.tap(root(c), "Invite friends");
		// Item 2 is WeChat, refused at first because its package is not installed.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(2);
		AppRunner.dialogShowing(str(R.string.error_no_wechatinstalled), 5);
		AppRunner.dialog().dismiss();
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		// Drains the queue of started intents so the wait below sees only what the WeChat invite
		// starts.
		while (AppRunner.nextStarted() != null) {
		}
		AppRunner.tap(root(c), "Invite friends");
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(2);
		// WeChat takes the invite and comes back to the app's WeChat entry.
		Intent[] back = new Intent[1];
		// The array lets the lambda keep the intent it took, since each nextStarted call hands out
		// the next one only once.
		AppRunner.waitFor(() -> (back[0] = AppRunner.nextStarted()) != null, 10);
		assertEquals(com.evnevo.soccerexpressapps.wxapi.WXEntryActivity.class.getName(), back[0].getComponent().getClassName());
	}

	// ---- J5, J6 pick the side and handicap, then the item, and send the challenge

	@Test
	public void challengingAFriendSendsTheChallengeWithSideHandicapAndItem() throws Exception {
		facebookSignIn();
		Activity c = AppRunner.start(intent(ChallengeMainActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5010));
		AppRunner.waitFor(() -> texts(c).contains("Bella Wong"), 10);
		// Tapping a friend opens the side and handicap screen, which follow picks up.
		AppRunner.tap(root(c), "Bella Wong");
		Activity s = AppRunner.follow(5);
		AppRunner.waitFor(() -> texts(s).contains("Old Town"), 10);
		assertTrue(texts(s).contains("Alex Chan") && texts(s).contains("Bella Wong"));
		// The handicap text opens the wheel picker that the next lines turn and confirm.
		s.findViewById(R.id.txtHandicap).performClick();
		// The user turns the wheel one row up: the home side takes a goal's start.
		((WheelView) s.findViewById(R.id.wheel)).setCurrentItem(2);
		AppRunner.tap(root(s), str(R.string.btnConfirm));
		// Row 2 with the home side reads "Home win +1"; the challenge read back later stores 1 as
		// its handicap.
		assertTrue(texts(s).toString(), texts(s).contains("Home win +1"));
		AppRunner.tap(root(s), "Next");
		Activity b = AppRunner.follow(5);
		AppRunner.waitFor(() -> texts(b).contains("A cup of coffee"), 10);
		assertTrue(texts(b).toString(), texts(b).contains("Alex Chan bets on Old Town +1"));
		AppRunner.tap(root(b), "A cup of coffee");
		((EditText) b.findViewById(R.id.edtChallengeComment)).setText("Coffee on it");
		b.findViewById(R.id.txtSubmitChallenge).performClick();
		AppRunner.tap(AppRunner.dialogShowing("Challenge sent.", 10), str(R.string.btnConfirm));
		// Confirming the sent dialog starts the main screen.
		assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

		// Read back as the invitee u2: the server's record must carry the message, handicap 1,
		// sides 0 and 2, the chosen item, and no confirmation yet.
		ChallengeBean sent = challengeOf("u2", "Alex Chan");
		assertEquals("Coffee on it", sent.user1Message);
		assertEquals(1, sent.handicap);
		assertEquals("0", String.valueOf(sent.user1Side));
		assertEquals("2", String.valueOf(sent.user2Side));
		assertEquals("A cup of coffee", sent.challengeItem.name);
		assertFalse(sent.confirmed);
	}

	@Test
	public void theItemScreenAsksForAnItemAndForThePhotoOfAnOwnItem() throws Exception {
		loggedIn("u1");
		// Starts directly on the item screen, with the extras it reads given by hand.
		Activity b = AppRunner.start(intent(ChallengeBetItemActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5010)
				.putExtra("CID", "u2").putExtra("UNAME", "Alex Chan").putExtra("CNAME", "Bella Wong").putExtra("SIDE1", "0")
				.putExtra("SIDE2", "2").putExtra("HOSTTEAM", "Old Town").putExtra("HANDICAP", 3));
		AppRunner.waitFor(() -> texts(b).contains("A cup of coffee"), 10);
		// Submitting with no item chosen is refused with a prompt.
		b.findViewById(R.id.txtSubmitChallenge).performClick();
		AppRunner.dialogShowing(str(R.string.challenge_choose_item), 5);
		AppRunner.dialog().dismiss();
		// The user scrolls to the last row.
		((android.widget.ListView) b.findViewById(R.id.listItems)).setSelection(3);
		AppRunner.waitFor(() -> texts(b).contains(str(R.string.challenge_user_item)), 5);
		AppRunner.tap(root(b), str(R.string.challenge_user_item));
		((EditText) b.findViewById(R.id.edtItemName)).setText("My scarf");
		// An own item with a name but no photo is refused as well.
		b.findViewById(R.id.txtSubmitChallenge).performClick();
		AppRunner.dialogShowing(str(R.string.challenge_user_item_required), 5);
	}

	/** A small picture as a camera or the gallery gives it. */
	static byte[] photo(android.graphics.Bitmap.CompressFormat format) {
		// A 40 by 30 pixel image filled with one colour; compress uses the quality of 90 for JPEG,
		// while PNG is lossless and ignores it.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(format, 90, out);
		return out.toByteArray();
	}

	@Test
	public void aChallengeOnTheUsersOwnItemSendsItsPhoto() throws Exception {
		loggedIn("u1");
		Activity b = AppRunner.start(intent(ChallengeBetItemActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5014)
				.putExtra("CID", "u3").putExtra("UNAME", "Alex Chan").putExtra("CNAME", "Chris Lee").putExtra("SIDE1", "2")
				.putExtra("SIDE2", "0").putExtra("HOSTTEAM", "Harbour Rovers").putExtra("HANDICAP", 3));
		AppRunner.waitFor(() -> texts(b).contains("A cup of coffee"), 10);
		((android.widget.ListView) b.findViewById(R.id.listItems)).setSelection(3);
		AppRunner.waitFor(() -> texts(b).contains(str(R.string.challenge_user_item)), 5);
		AppRunner.tap(root(b), str(R.string.challenge_user_item));
		// Item 1 of the photo dialog starts a gallery pick as an ACTION_GET_CONTENT intent.
		b.findViewById(R.id.btnPhoto).performClick();
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(1);
		Intent pick = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves the PNG bytes for this uri, so the app reads a real
		// image for the picked picture.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new java.io.ByteArrayInputStream(photo(android.graphics.Bitmap.CompressFormat.PNG)));
		// Hands the uri back as the pick's result, for the very intent the screen started.
		shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		((EditText) b.findViewById(R.id.edtItemName)).setText("Signed shirt");
		b.findViewById(R.id.txtSubmitChallenge).performClick();
		AppRunner.tap(AppRunner.dialogShowing("Challenge sent.", 10), str(R.string.btnConfirm));

		ChallengeBean sent = challengeOf("u3", "Alex Chan");
		assertEquals("USER", sent.challengeItem.type);
		assertEquals("Signed shirt", sent.challengeItem.name);
		// The own-item challenge reaches the server with the item type, name and photo, and u1 on
		// side 2.
		assertNotNull(sent.challengeItem.user1Image);
		assertEquals("2", String.valueOf(sent.user1Side));
	}

	@Test
	public void aMatchThatHasStartedTakesNoChallenge() throws Exception {
		loggedIn("u1");
		// Match 5005 is refused by the server at send time, so the screen shows the server's
		// message after the item is chosen.
		Activity b = AppRunner.start(intent(ChallengeBetItemActivity.class).putExtra(ChallengeMainActivity.MATCH_ID, 5005)
				.putExtra("CID", "u2").putExtra("SIDE1", "0").putExtra("SIDE2", "2").putExtra("HANDICAP", 3));
		AppRunner.waitFor(() -> texts(b).contains("A cup of coffee"), 10);
		AppRunner.tap(root(b), "A cup of coffee");
		b.findViewById(R.id.txtSubmitChallenge).performClick();
		AppRunner.dialogShowing("This match takes no challenges now.", 10);
	}

	// ---- J7 the invitee accepts or rejects

	@Test
	public void theInviteeAcceptsWithACommentAndTheChallengeIsOn() throws Exception {
		String id = bellaChallengesAlex("Harbour Rovers away, coffee?");
		Activity d = AppRunner.start(intent(ChallengeBetDetailActivity2.class).putExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID, id));
		AppRunner.waitFor(() -> texts(d).contains(str(R.string.challenge_accept)), 10);
		assertTrue(texts(d).toString(), texts(d).contains("Harbour Rovers away, coffee?"));
		AppRunner.show("challenge_detail", d);
		// The comment is typed into a dialog before accepting; Confirm2 closes the dialog and
		// keeps the text for the accept call.
		d.findViewById(R.id.txtRightComment).performClick();
		View comment = AppRunner.dialogShowing(str(R.string.challenge_bet_detail_enter_commnet), 5);
		((EditText) comment.findViewById(R.id.edtChallengeComment)).setText("You are on");
		AppRunner.tap(comment, str(R.string.btnConfirm2));
		AppRunner.tap(root(d), str(R.string.challenge_accept));
		AppRunner.tap(AppRunner.dialogShowing("Challenge accepted.", 10), str(R.string.btnConfirm));
		assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

		// The server's record shows the challenge confirmed, with u1's comment and u1 as the
		// second user.
		ChallengeBean c = detail(id);
		assertTrue(c.confirmed);
		assertEquals("You are on", c.user2Message);
		assertEquals("u1", c.user2Info.strUserId);
	}

	/**
	 * The device's media store: the file path of a picked picture; a scanned file (the camera's
	 * output file of an app below SDK 30) becomes that picture, to be read and written by address.
	 */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Static, so the test can set it before the provider exists, and call, openFile and query
		 * all read the same value; it holds one path at a time.
		 */
		static String path;

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Whatever arg the caller passes becomes the path, and the answer carries one fixed
			// media uri as EXTRA_STREAM, which openFile and query then serve.
			path = arg;
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/12"));
			return out;
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			// Every uri opens the one file at path in the mode asked for, so a write through any
			// uri lands in that file.
			return android.os.ParcelFileDescriptor.open(new java.io.File(path), android.os.ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with the DATA column set to path, returned for any uri; the projection,
			// selection and order are ignored.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			// Every uri reports JPEG, matching the file the accept test writes.
			return "image/jpeg";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theInviteeOfAnOwnItemChallengeAcceptsWithAPhoto() throws Exception {
		loggedIn("u2");
		byte[] shirt = photo(android.graphics.Bitmap.CompressFormat.PNG);
		// u2 creates an own-item challenge with the shirt photo, then u1, the invitee, opens it.
		call((BasicCallBack<ChallengeResponse> cb) -> rat().getPassport().challengeCreateUsingUser("5013", "HANDICAP", "u1", "0", "2", "0", "Shirts?", "Old shirt", shirt, cb));
		loggedIn("u1");
		String id = challengeOf("u1", "Bella Wong").challengeId;
		Activity d = AppRunner.start(intent(ChallengeBetDetailActivity2.class).putExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID, id));
		AppRunner.waitFor(() -> texts(d).contains(str(R.string.challenge_accept)), 10);
		AppRunner.tap(root(d), str(R.string.challenge_accept));
		// Item 1 of the accept dialog starts a chooser that wraps an ACTION_PICK intent, read from
		// its EXTRA_INTENT.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(1);
		Intent chooser = AppRunner.nextStarted();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery hands back a picture of its own.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		java.nio.file.Files.write(file.toPath(), photo(android.graphics.Bitmap.CompressFormat.JPEG));
		Gallery.path = file.getAbsolutePath();
		org.robolectric.Robolectric.buildContentProvider(Gallery.class).create("media");
		// The result goes to the chooser intent, since that is the one the activity started.
		shadowOf(d).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/12")));
		AppRunner.tap(AppRunner.dialogShowing("Challenge accepted.", 10), str(R.string.btnConfirm));

		ChallengeBean c = detail(id);
		assertTrue(c.confirmed);
		// The accepted challenge carries a second picture, the invitee's, as well as the sender's.
		assertNotNull(c.challengeItem.user2Image);
	}

	@Test
	public void theInviteeRejectsAndTheChallengeIsGone() throws Exception {
		String id = bellaChallengesAlex("Rovers by two?");
		Activity d = AppRunner.start(intent(ChallengeBetDetailActivity2.class).putExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID, id));
		AppRunner.waitFor(() -> texts(d).contains(str(R.string.challenge_reject)), 10);
		AppRunner.tap(root(d), str(R.string.challenge_reject));
		// Two dialogs follow: the confirm question, then the result; both close with Confirm2,
		// after which the screen finishes.
		AppRunner.tap(AppRunner.dialogShowing(str(R.string.challenge_confirm_reject), 5), str(R.string.btnConfirm2));
		AppRunner.tap(AppRunner.dialogShowing("Challenge declined.", 10), str(R.string.btnConfirm2));
		assertTrue(d.isFinishing());
		// The rejected id must be absent from u1's list on the server.
		MatchChallengeListResponse r = call(cb -> rat().getPassport().challengeListByUser("u1", "-1", cb));
		for (ChallengeBean c : r.challenges) {
			assertFalse(c.challengeId.equals(id));
		}
	}

	@Test
	public void othersSeeTheChallengeWithoutAnswersAndAPhotoOpensTheProfile() throws Exception {
		// u4 opens a challenge as an onlooker: no accept button, and a profile photo opens that
		// user's profile.
		loggedIn("u4");
		Activity d = AppRunner.start(intent(ChallengeBetDetailActivity2.class).putExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID, "9004"));
		AppRunner.waitFor(() -> texts(d).contains("Montaña away win."), 10);
		assertFalse(texts(d).contains(str(R.string.challenge_accept)));
		d.findViewById(R.id.imgProfileLeft).performClick();
		Intent p = AppRunner.nextStarted();
		assertEquals(ProfileActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("u2", p.getStringExtra("USERID"));
	}

	// ---- J8 share a confirmed challenge

	@Test
	public void aConfirmedChallengeIsSharedAsAPictureToWhatsApp() throws Exception {
		loggedIn("u1");
		PackageInfo wa = new PackageInfo();
		wa.packageName = "com.whatsapp";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wa);
		Activity d = AppRunner.start(intent(ChallengeBetDetailActivity2.class).putExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID, "9001"));
		AppRunner.waitFor(() -> texts(d).contains(str(R.string.btnShare)), 10);
		AppRunner.tap(root(d), str(R.string.btnShare));
		// Item 1 of the share dialog is WhatsApp; the started intent names the package and carries
		// the picture as EXTRA_STREAM.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(1);
		Intent sent = AppRunner.nextStarted();
		assertNotNull(sent);
		assertEquals("com.whatsapp", sent.getPackage());
		assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aConfirmedChallengeIsSharedToFacebookAndWeChat() throws Exception {
		facebookSignIn();
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		Activity d = AppRunner.start(intent(ChallengeBetDetailActivity2.class).putExtra(ChallengeBetDetailActivity2.EXTRA_CHALLENGEID, "9001"));
		AppRunner.waitFor(() -> texts(d).contains(str(R.string.btnShare)), 10);
		AppRunner.tap(root(d), str(R.string.btnShare));
		// Item 0 shares to Facebook; the check reads Robolectric's captured log for the
		// ShareDialog tag and waits up to 10 seconds for the line naming one photo with a bitmap.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(0);
		// The Facebook share dialog gets the picture of the challenge card.
		assertTrue(AppRunner.waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("ShareDialog").stream()
				.anyMatch(l -> l.msg.equals("shared from ChallengeBetDetailFragment: 1 photo(s), 1 with a bitmap")), 10));
		AppRunner.tap(root(d), str(R.string.btnShare));
		// Item 2 shares to WeChat, installed above, which starts the app's WeChat entry again.
		shadowOf((AlertDialog) AppRunner.dialog()).clickOnItem(2);
		Intent[] back = new Intent[1];
		AppRunner.waitFor(() -> (back[0] = AppRunner.nextStarted()) != null, 10);
		assertEquals(com.evnevo.soccerexpressapps.wxapi.WXEntryActivity.class.getName(), back[0].getComponent().getClassName());
	}

	// ---- J9 KO games

	@Test
	public void aTokenBetOnAKOGameIsTaken() throws Exception {
		loggedIn("u1");
		Activity k = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 701));
		AppRunner.waitFor(() -> texts(k).contains("Who wins the North City derby?"), 10);
		assertTrue(texts(k).toString(), texts(k).contains("Your friends Bella Wong, Ch... and 3 people joined this game"));
		k.findViewById(R.id.btnYes).performClick();
		// Yes starts the submit screen with side 1.
		Intent ti = AppRunner.nextStarted();
		assertEquals(1, ti.getIntExtra(KOSubmitActivity.EXTRA_KOSIDE, 0));
		Activity t = AppRunner.start(ti);
		// Submit stays off until a token amount is picked.
		assertFalse(t.findViewById(R.id.btnSubmit).isEnabled());
		t.findViewById(R.id.btnToken100).performClick();
		t.findViewById(R.id.btnToken50).performClick();
		// Taps add up: 100 and then 50 make 150.
		assertTrue(texts(t).contains("Your bet: 150 tokens"));
		t.findViewById(R.id.btnSubmit).performClick();
		assertTrue(AppRunner.waitFor(() -> t.isFinishing(), 10));
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		// Robolectric does not pass the result back by itself, so it is delivered by hand for the
		// intent the game screen started.
		shadowOf(k).receiveResult(ti, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertFalse(k.findViewById(R.id.btnYes).isEnabled());

		// The server holds the bet: the game opened again shows it, locked.
		Activity again = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 701));
		AppRunner.waitFor(() -> texts(again).contains("Who wins the North City derby?"), 10);
		// The reopened game shows the stored bet: Yes is selected and locked, and the joined count
		// comes from the server.
		assertTrue(again.findViewById(R.id.btnYes).isSelected());
		assertFalse(again.findViewById(R.id.btnYes).isEnabled());
		assertEquals("3", ((android.widget.TextView) again.findViewById(R.id.tvOption1Joined)).getText().toString());
	}

	@Test
	public void aTrophyGameThatAsksTakesTheBetWithTheAnswer() throws Exception {
		loggedIn("u2");
		Activity k = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 704));
		AppRunner.waitFor(() -> texts(k).contains("Will the cup final go to penalties?"), 10);
		assertTrue(texts(k).contains("Your tokens: 1000") && texts(k).contains("Final ticket"));
		// OK stays off until an option is picked.
		assertFalse(k.findViewById(R.id.btnOK).isEnabled());
		k.findViewById(R.id.btnOption1).performClick();
		k.findViewById(R.id.btnOK).performClick();
		Intent[] si = new Intent[1];
		AppRunner.waitFor(() -> (si[0] = AppRunner.nextStarted()) != null, 10);
		assertEquals(KOSubmitActivity.class.getName(), si[0].getComponent().getClassName());
		// A trophy game starts the submit screen with EXTRA_KOBET set to -1 rather than a token
		// amount.
		assertEquals(-1, si[0].getIntExtra(KOSubmitActivity.EXTRA_KOBET, 0));
		Activity sub = AppRunner.start(si[0]);
		assertTrue(texts(sub).contains("Your phone number, for the prize?"));
		sub.findViewById(R.id.btnSubmit).performClick();
		// An empty answer is refused before anything is sent.
		AppRunner.dialogShowing(str(R.string.ko_answer_required), 5);
		AppRunner.dialog().dismiss();
		((EditText) sub.findViewById(R.id.edtAnswer)).setText("555 1234");
		sub.findViewById(R.id.btnSubmit).performClick();
		assertTrue(AppRunner.waitFor(() -> sub.isFinishing(), 10));
		shadowOf(k).receiveResult(si[0], shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		// After the result comes back, the tokens drop from 1000 to 950, a cost of 50.
		assertTrue(texts(k).contains("Your tokens: 950"));
		assertFalse(k.findViewById(R.id.btnOK).isEnabled());

		Activity again = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 704));
		AppRunner.waitFor(() -> texts(again).contains("Will the cup final go to penalties?"), 10);
		assertFalse(again.findViewById(R.id.btnOption1).isEnabled());
	}

	@Test
	public void aKOBetNeedsALoginAndEnoughTokens() throws Exception {
		Activity k = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 703));
		AppRunner.waitFor(() -> texts(k).contains("Will the Asian league leaders keep a clean sheet?"), 10);
		k.findViewById(R.id.btnYes).performClick();
		// With no login, Yes starts the login instead of betting.
		assertEquals(FBUserLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

		loggedIn("u4");
		// The server's app.json is edited so its setting point is 10 and then put in as an
		// override, so the next game shows 10 tokens.
		JsonObject app = AppRunner.server().data("app.json").getAsJsonObject();
		app.getAsJsonObject("setting").addProperty("point", 10);
		AppRunner.server().dataOverrides.put("app.json", app);
		Activity t = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 704));
		AppRunner.waitFor(() -> texts(t).contains("Your tokens: 10"), 10);
		t.findViewById(R.id.btnOption2).performClick();
		t.findViewById(R.id.btnOK).performClick();
		// With 10 tokens the bet is refused with the not-enough-tokens message.
		AppRunner.dialogShowing(str(R.string.error_token_less), 5);
	}

	@Test
	public void anEndedGameShowsTheWinnerWonAndTheOthersLost() throws Exception {
		loggedIn("u1");
		// The same ended game is opened as u1, u2 and u4 in turn, and each sees the message for
		// their own outcome.
		Activity won = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 702));
		AppRunner.waitFor(() -> texts(won).contains("Trophy game"), 10);
		AppRunner.show("ko_won", won);
		// The server's result message and the prize.
		assertTrue(texts(won).toString(), texts(won).stream().anyMatch(x -> x.startsWith("You won!")) && texts(won).contains("Signed ball"));
		loggedIn("u2");
		Activity lost = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 702));
		AppRunner.waitFor(() -> texts(lost).contains("Trophy game"), 10);
		AppRunner.show("ko_lost", lost);
		assertTrue(texts(lost).toString(), texts(lost).contains(str(R.string.ko_user_loss)));
		loggedIn("u4");
		Activity none = AppRunner.start(intent(KOActivity.class).putExtra(KOActivity.EXTRA_KOID, 702));
		AppRunner.waitFor(() -> texts(none).contains("Trophy game"), 10);
		AppRunner.show("ko_none", none);
		assertTrue(texts(none).toString(), texts(none).contains(str(R.string.ko_ended)));
	}

	@Test
	public void theKOListOpensAGame() throws Exception {
		// The full list needs no login and opens a game by its question text.
		Activity l = AppRunner.start(intent(KOFullListActivity.class));
		AppRunner.waitFor(() -> texts(l).contains("Will the cup final go to penalties?"), 10);
		assertTrue(texts(l).contains("Who wins the North City derby?"));
		AppRunner.tap(root(l), "Who wins the North City derby?");
		Intent k = AppRunner.nextStarted();
		assertEquals(KOActivity.class.getName(), k.getComponent().getClassName());
		assertEquals(701, k.getIntExtra(KOActivity.EXTRA_KOID, 0));
	}

	// ---- match.md J17 challenge a user from the chat

	@Test
	public void aUsersProfileListsComingMatchesToChallengeOn() throws Exception {
		loggedIn("u1");
		Activity p = AppRunner.start(intent(ProfileMatchActivity.class).putExtra("USERID", "u2"));
		AppRunner.waitFor(() -> texts(p).contains("Bella Wong") && texts(p).contains("Select"), 10);
		List<String> t = texts(p);
		assertTrue(t.toString(), t.contains("Alex Chan") && t.contains("River United"));
		AppRunner.tap(root(p), "Select");
		// Select starts ChallengeSelectActivity with the profile's user as CID, the logged-in user
		// as UID, and a match id.
		Intent s = AppRunner.nextStarted();
		assertEquals(ChallengeSelectActivity.class.getName(), s.getComponent().getClassName());
		assertEquals("u2", s.getStringExtra("CID"));
		assertEquals("u1", s.getStringExtra("UID"));
		assertTrue(s.getIntExtra("MATCHID", 0) > 0);
	}

	@Test
	public void theLeaguePickerChangesTheMatchesOnOffer() throws Exception {
		loggedIn("u1");
		Activity p = AppRunner.start(intent(ProfileMatchActivity.class).putExtra("USERID", "u2"));
		AppRunner.waitFor(() -> texts(p).contains("Select"), 10);
		p.findViewById(R.id.btnSelectLeagues).performClick();
		Intent pick = AppRunner.nextStarted();
		// The league picker is opened in single-choice mode, so one tap returns the league and
		// closes it.
		assertTrue(pick.getBooleanExtra("EXTRA_SINGLECHOICEMODE", false));
		Activity l = AppRunner.start(pick);
		AppRunner.waitFor(() -> texts(l).contains("LIGA"), 10);
		AppRunner.tap(root(l), "LIGA");
		AppRunner.waitFor(() -> l.isFinishing(), 5);
		// The result is handed back by hand, as in the KO tests.
		shadowOf(p).receiveResult(pick, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		// Waits until the River United match is gone, the sign that the list has reloaded for
		// LIGA.
		AppRunner.waitFor(() -> texts(p).contains("Select") && !texts(p).contains("River United"), 10);
		AppRunner.show("profile_match", p);
		List<String> t = texts(p);
		assertTrue(t.toString(), t.contains("LIGA | 21:00 kick-off") && t.contains("Montaña FC"));
		assertFalse(t.toString(), t.contains("River United") || t.contains("日"));
	}

	@Test
	public void oneCannotChallengeOneself() throws Exception {
		loggedIn("u1");
		AppRunner.start(intent(ProfileMatchActivity.class).putExtra("USERID", "u1"));
		// Opening one's own profile match list is refused with the cannot-challenge-yourself
		// message.
		AppRunner.dialogShowing(str(R.string.challenge_yourself), 10);
	}
}
