/*
 * Robolectric tests drive the app's news screens end to end: the feed, its pages and refresh, the
 * kind filter, likes, the detail pager, links, comments and the temp news list. Each test starts
 * activities through AppRunner, acts on real views or adapter rows, then waits for the
 * asynchronous result with AppRunner.waitFor. Where the app's view is not enough, a test also
 * checks server state directly through likes(). The static helpers find rows by their visible
 * text, and several tests log in first because likes and comments need a signed-in passport.
 * AppRunner.reset runs before and after every test, so no test relies on the order tests run in.
 */
package com.evnevo.soccerexpressapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.NewsListResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The news jobs against the replacement server: the feed and its pages, the filter,
 * likes, the detail screens, links in news text, comments and the temp news screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NewsJobsTest {

	/**
	 * Runs once, before any test in the class, so every test talks to the same running server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.server();
	}

	/** The app as a new install finds it (the app's settings and login outlive a test otherwise). */
	@Before
	public void newInstall() throws Exception {
		// Reset comes first so that the setup step borrowed from StartJobsTest applies to the
		// fresh state rather than being wiped.
		AppRunner.reset();
		StartJobsTest.english();
	}

	@org.junit.After
	public void endProcess() throws Exception {
		// Resetting again after each test keeps this class's login and settings from leaking into
		// whatever runs next.
		AppRunner.reset();
	}

	// ---- J1 to J3: the feed

	@Test
	public void feedMergesNewsColumnsAndFriendsChallengesNewestFirst() throws Exception {
		login();
		NewsActivity2 feed = feed();
		List<String> rows = rows(feed);
		// newest first: a challenge of 45 min, news of 1 h, a challenge of 90 min, then an ad row, a column of 2 h
		assertTrue(rows.get(0), rows.get(0).contains("Bella Wong challenges Chris Lee"));
		assertTrue(rows.get(1), rows.get(1).contains("Live: North City v Harbour Rovers"));
		assertTrue(rows.get(2), rows.get(2).contains("Chris Lee challenges you"));
		assertEquals("", rows.get(3));
		assertTrue(rows.get(4), rows.get(4).contains("Derby day diary|Notes from the stands"));
		// Still true after the first load, so the adapter holds a trailing loading row, which
		// rows() leaves out.
		assertTrue(feed.hasMoreData);
	}

	@Test
	public void scrollingDownAppendsLowerPagesUntilTheLastAndRefreshStartsOver() throws Exception {
		login();
		NewsActivity2 feed = feed();
		// Asking the adapter for its last row, the loading row, is how this test pulls in the next
		// page; the cap of 10 makes a server that never runs out fail the assertion below instead
		// of looping forever.
		for (int i = 0; i < 10 && feed.hasMoreData; i++) {
			feed.mAdapter.getView(feed.mAdapter.getCount() - 1, null, list(feed));
			assertTrue(AppRunner.waitFor(() -> !feed.mAdapter.callingMore, 10));
		}
		assertFalse(feed.hasMoreData);
		String all = rows(feed).toString();
		// Each page is appended below the last, so items from lower pages come after the first
		// page's column.
		assertTrue(all, all.indexOf("Derby day diary") < all.indexOf("Real Sol and Costa Verde meet again"));
		assertTrue(all, all.indexOf("Real Sol") < all.indexOf("North City top the table"));
		assertTrue(all, all.contains("Alex Chan wins the challenge"));
		feed.findViewById(R.id.btnRefreshList).performClick();
		assertTrue(AppRunner.waitFor(() -> feed.mAdapter != null && feed.hasMoreData && !feed.mAdapter.callingMore, 10));
		// North City top the table arrived only with a lower page, so its absence proves the
		// refresh went back to the first page alone.
		assertFalse(rows(feed).toString().contains("North City top the table"));
	}

	// ---- J4: the filter

	@Test
	public void filterKeepsOnlyTheTickedKindsAndRefreshesTheFeed() throws Exception {
		login();
		NewsActivity2 feed = feed();
		feed.findViewById(R.id.btnFilter).performClick();
		// Robolectric only records the started intent, so the test starts the filter screen itself
		// with that same intent.
		Intent asked = shadowOf(feed).getNextStartedActivityForResult().intent;
		Activity select = AppRunner.start(asked);
		((CheckBox) select.findViewById(R.id.btnSelectArticle)).setChecked(false);
		((CheckBox) select.findViewById(R.id.btnSelectFriend)).setChecked(false);
		select.findViewById(R.id.btnConfirm).performClick();
		assertTrue(select.isFinishing());
		// The feed is sent result code 2301; the same code is handed back below with
		// receiveResult.
		assertEquals(2301, shadowOf(select).getResultCode());
		// The filter choice is already saved in ResourceTaker before the feed sees the result.
		assertFalse(ResourceTaker.getInstance(feed).isArticleEnable());
		shadowOf(feed).receiveResult(asked, 2301, shadowOf(select).getResultIntent());
		// Waiting for callingMore alone could pass before the reload starts, so the wait also
		// needs the news row to show.
		assertTrue(AppRunner.waitFor(() -> feed.mAdapter != null && !feed.mAdapter.callingMore
				&& rows(feed).toString().contains("Live: North City v Harbour Rovers"), 10));
		String all = rows(feed).toString();
		assertFalse(all, all.contains("Derby day diary"));
		assertTrue(all, all.contains("Live: North City v Harbour Rovers"));
		// No row containing challenges remains, because the friend kind was unticked.
		assertFalse(all, all.contains("challenges"));
	}

	@Test
	public void filterWantsAtLeastOneKind() throws Exception {
		// No login is needed here; the screen is opened directly instead of from the feed.
		Activity select = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SelectNewsActivity.class));
		for (int id : new int[] { R.id.btnSelectNews, R.id.btnSelectArticle, R.id.btnSelectFriend }) {
			((CheckBox) select.findViewById(id)).setChecked(false);
		}
		select.findViewById(R.id.btnConfirm).performClick();
		assertTrue(AppRunner.waitFor(() -> AppRunner.dialog() != null && AppRunner.texts(AppRunner.dialog().getWindow().getDecorView())
				.contains(select.getString(R.string.atleastselectonenews)), 5));
		// The dialog holds the screen open; confirming with no kind ticked must not finish it.
		assertFalse(select.isFinishing());
	}

	// ---- J5 to J7: likes

	@Test
	public void likingANewsItemCountsItAndTheServerKeepsIt() throws Exception {
		login();
		NewsActivity2 feed = feed();
		View row = shown(feed, "Live: North City v Harbour Rovers");
		row.findViewById(R.id.ivLike).performClick();
		assertTrue(AppRunner.waitFor(() -> "1".equals(likeCount(feed, "Live: North City v Harbour Rovers")), 5));
		// The server's own total is read outside the app, so this proves the like was sent and not
		// only drawn.
		assertTrue(AppRunner.waitFor(() -> likes("news", "9009").contains("\"totalLikes\":1"), 5));
	}

	@Test
	public void likingAChallengeCountsItAndTheServerKeepsIt() throws Exception {
		login();
		NewsActivity2 feed = feed();
		View row = shown(feed, "Bella Wong challenges Chris Lee");
		row.findViewById(R.id.ivLike).performClick();
		assertTrue(AppRunner.waitFor(() -> "1".equals(likeCount(feed, "Bella Wong challenges Chris Lee")), 5));
		// The message argument carries the server's reply, so a failure shows what the server
		// returned.
		assertTrue(likes("challenge", "9004"), AppRunner.waitFor(() -> likes("challenge", "9004").contains("\"totalLikes\":1"), 5));
	}

	@Test
	public void theFeedShowsTheLikeTotalsOfTheItemsOnScreen() throws Exception {
		login();
		NewsActivity2 feed = feed();
		// Row texts are joined with '|', so this checks the shortened teaser together with the
		// totals that follow it.
		assertTrue(AppRunner.waitFor(() -> rows(feed).toString().contains("Derby day diary|Notes from the stands of the c...|3|1|"), 5));
	}

	@Test
	public void aUserNotLoggedInGoesToTheLoginScreenToLike() throws Exception {
		logout();
		NewsActivity2 feed = feed();
		shown(feed, "Derby day diary").findViewById(R.id.ivLike).performClick();
		// The like is not sent while logged out, so the server total is still the 3 it held
		// before.
		Intent next = AppRunner.nextStarted();
		assertEquals(FBUserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(likes("news", "9010").contains("\"totalLikes\":3"));
	}

	@Test
	public void aFailedLikeGoesBack() throws Exception {
		login();
		NewsActivity2 feed = feed();
		View row = shown(feed, "Derby day diary");
		assertTrue(AppRunner.waitFor(() -> "3".equals(likeCount(feed, "Derby day diary")), 5));
		String port = System.getProperty("http.proxyPort");
		// the server cannot be reached while the like is sent
		System.setProperty("http.proxyPort", "1");
		try {
			row.findViewById(R.id.ivLike).performClick();
			// A failed like leaves an entry for 9010 in the liked map with isLiked false, which is
			// the sign the app rolled it back.
			assertTrue(AppRunner.waitFor(() -> ResourceTaker.getInstance(feed).getUserLikedInfoMap().get("9010") != null
					&& !ResourceTaker.getInstance(feed).getUserLikedInfoMap().get("9010").isLiked, 10));
		} finally {
			// The finally block restores the port so later tests and the likes() calls reach the
			// server again.
			System.setProperty("http.proxyPort", port);
		}
		// Runs the queued main-thread work so the row redraws with the rolled-back count before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", likeCount(feed, "Derby day diary"));
	}

	// ---- J8 to J10: detail screens and links

	@Test
	public void tappingAnItemOpensTheDetailPagerAtIt() throws Exception {
		login();
		NewsActivity2 feed = feed();
		shown(feed, "Derby day diary").findViewById(R.id.tvNewsTitle).performClick();
		Activity all = AppRunner.follow(5);
		// The feed listed this column at row 4, after the ad row; the pager holds it as page 3.
		assertTrue(AppRunner.waitFor(() -> hasPage(all, 3), 5));
		assertEquals("Columns", ((TextView) all.findViewById(R.id.tvNewsTitleBar)).getText().toString());
		// Page 3 is read only after hasPage has seen its view created, since page() alone does not
		// check the view.
		assertTrue(AppRunner.texts(page(all, 3).getView()).contains("Derby day diary"));
	}

	@Test
	public void newsDetailByIdShowsTheItem() throws Exception {
		Activity d = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra(NewsDetailActivity.EXTRA_NEWSID, 9001L));
		// Opening by id needs no feed and no login; 9001 is an id the server knows.
		assertTrue(AppRunner.waitFor(() -> AppRunner.texts(d.getWindow().getDecorView()).contains("North City top the table"), 10));
		List<String> texts = AppRunner.texts(d.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Soccer Wire") && texts.contains("12") && texts.contains("3"));
	}

	@Test
	public void newsDetailWithoutDataSaysSoAndCloses() throws Exception {
		Activity d = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra(NewsDetailActivity.EXTRA_NEWSID, 1234L));
		assertTrue(AppRunner.waitFor(() -> AppRunner.dialog() != null
				&& AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains(d.getString(R.string.nodata_news)), 10));
		AlertDialog dialog = (AlertDialog) AppRunner.dialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming that dialog closes the detail screen.
		assertTrue(AppRunner.waitFor(() -> d.isFinishing(), 5));
	}

	@Test
	public void aLinkInTheNewsTextOpensTheWebScreen() throws Exception {
		Activity d = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra(NewsDetailActivity.EXTRA_NEWSID, 9001L));
		TextView content = (TextView) d.findViewById(R.id.tvNewsContent);
		// Waits for the loaded text to include a link, because the spans exist only after the
		// content arrives.
		assertTrue(AppRunner.waitFor(() -> content.getText().toString().contains("http://"), 10));
		Spanned text = (Spanned) content.getText();
		// Clicks the first clickable span just as a tap on the link would.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
		Activity web = AppRunner.follow(5);
		assertEquals("http://soccerapi.example/video/9001", web.getIntent().getStringExtra(CustomWebActivity.EXTRA_URL));
		// The URL passed in the extra is the one the web view then loads.
		assertEquals("http://soccerapi.example/video/9001", shadowOf(AppRunner.views(web.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
	}

	// ---- J11: comments

	@Test
	public void aCommentWrittenOnTheDetailIsPostedAndShownInItsRows() throws Exception {
		login();
		// Login first: writing a comment is only offered to a signed-in user.
		NewsDetailFragment page = openDetail("Derby day diary", 3);
		page.getView().findViewById(R.id.btnWriteComment).performClick();
		assertTrue(AppRunner.waitFor(() -> commentDialogShows(), 5));
		AlertDialog dialog = (AlertDialog) AppRunner.dialog();
		AppRunner.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("What a derby!");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page.getView()).contains("What a derby!"), 10));
		// The author shown beside the comment is the name of the user that login() signed in.
		assertTrue(AppRunner.texts(page.getView()).contains("Alex Chan"));
	}

	@Test
	public void aTeamNewsPageOfTheFanPageTakesCommentsToo() throws Exception {
		login();
		// the fan page's team news, as FansPageActivity hands them to the pager
		final NewsListResponse[] news = new NewsListResponse[1];
		// The callback runs later, so its result is caught in a one-slot array that the lambdas
		// below can read.
		ResourceTaker.getInstance(RuntimeEnvironment.getApplication()).getPassport().getMatchNews(101, new BasicCallBack<NewsListResponse>() {
			public void recivedData(NewsListResponse data) {
				news[0] = data;
			}

			public void onFail(Exception ex) {
			}
		});
		assertTrue(AppRunner.waitFor(() -> news[0] != null, 10));
		// The list is set before the pager activity starts, because the pager reads it from
		// ResourceTaker.
		ResourceTaker.ltNewsBean = news[0].newslist;
		Activity all = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NewsAllDetailActivity.class)
				.putExtra("newskey", news[0].newslist.get(1)).putExtra(NewsAllDetailActivity.EXTRA_POS, 1));
		final MatchNewsDetailFragment[] page = new MatchNewsDetailFragment[1];
		// Page 1 counts only once its view exists, since the button is looked up inside that view.
		assertTrue(AppRunner.waitFor(() -> {
			for (Fragment f : ((FragmentActivity) all).getSupportFragmentManager().getFragments()) {
				if (f instanceof MatchNewsDetailFragment && ((MatchNewsDetailFragment) f).getPageNumber() == 1 && f.getView() != null) {
					page[0] = (MatchNewsDetailFragment) f;
				}
			}
			return page[0] != null;
		}, 5));
		assertTrue(AppRunner.texts(page[0].getView()).contains("Smith signs new deal"));
		page[0].getView().findViewById(R.id.btnWriteComment).performClick();
		assertTrue(AppRunner.waitFor(() -> commentDialogShows(), 5));
		AlertDialog dialog = (AlertDialog) AppRunner.dialog();
		AppRunner.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Good news for the club");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page[0].getView()).contains("Good news for the club"), 10));
	}

	@Test
	public void anEmptyCommentIsRefusedAndNothingIsAdded() throws Exception {
		login();
		NewsDetailFragment page = openDetail("Derby day diary", 3);
		// Row count before, to show that a refused comment adds nothing.
		int rows = page.listController.getAdapter().getCount();
		// The comment counter opens the same dialog as the write button.
		page.getView().findViewById(R.id.tvCommentCounter).performClick();
		assertTrue(AppRunner.waitFor(() -> commentDialogShows(), 5));
		((AlertDialog) AppRunner.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10));
		assertEquals("Please write a comment.", ShadowToast.getTextOfLatestToast());
		assertEquals(rows, page.listController.getAdapter().getCount());
	}

	@Test
	public void writingACommentWithoutLoginOpensTheLoginScreen() throws Exception {
		// Login is needed to reach the detail page; logging out afterwards tests the check made at
		// click time.
		login();
		NewsDetailFragment page = openDetail("Derby day diary", 3);
		logout();
		page.getView().findViewById(R.id.btnWriteComment).performClick();
		assertEquals(FBUserLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		// No dialog is added under the tag comment dialog once the click has gone to the login
		// screen.
		assertNull(((FragmentActivity) page.getActivity()).getSupportFragmentManager().findFragmentByTag("comment dialog"));
	}

	// ---- J13: temp news

	@Test
	public void tempNewsListOpensItsItemsDetail() throws Exception {
		Activity list = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), TempNewsListActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.lvNews);
		assertTrue(AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0, 10));
		// Clicking the first visible child at position 0 opens that item's detail.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity detail = AppRunner.follow(5);
		List<String> texts = AppRunner.texts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Live: North City v Harbour Rovers"));
	}

	// ---- helpers

	/** Signs in as a user does: the login screen's Facebook button. */
	static void login() throws Exception {
		Activity a = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FBUserLoginActivity.class));
		// An already signed-in passport skips the button, so the helper can be called twice in one
		// test.
		if (!ResourceTaker.getInstance(a).getPassport().isMPassportLogin()) {
			a.findViewById(R.id.btnFBLogin).performClick();
			assertTrue(AppRunner.waitFor(() -> ResourceTaker.getInstance(a).getPassport().isMPassportLogin(), 10));
		}
		// The login screen is closed so the screens that follow start from the application.
		a.finish();
		// Drains every start recorded so far, so a later nextStarted sees only what the test
		// itself caused.
		while (AppRunner.nextStarted() != null) {
		}
	}

	/** Signs out (the passport's logout). */
	static void logout() throws Exception {
		ResourceTaker.getInstance(RuntimeEnvironment.getApplication()).getPassport().mpassportLogout();
		assertTrue(AppRunner.waitFor(() -> !ResourceTaker.getInstance(RuntimeEnvironment.getApplication()).getPassport().isMPassportLogin(), 10));
	}

	/** Whether the comment dialog (a dialog with a text field) shows. */
	static boolean commentDialogShows() {
		return AppRunner.dialog() != null && !AppRunner.views(AppRunner.dialog().getWindow().getDecorView(), EditText.class).isEmpty();
	}

	static NewsActivity2 feed() throws Exception {
		NewsActivity2 feed = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NewsActivity2.class));
		// Returns only after the first page has loaded and no page request is pending.
		assertTrue(AppRunner.waitFor(() -> feed.mAdapter != null && !feed.mAdapter.callingMore, 10));
		return feed;
	}

	/** The feed's item tapped by title, and the page of the detail pager for it. */
	static NewsDetailFragment openDetail(String title, int pos) throws Exception {
		NewsActivity2 feed = feed();
		shown(feed, title).findViewById(R.id.tvNewsTitle).performClick();
		Activity all = AppRunner.follow(5);
		assertTrue(AppRunner.waitFor(() -> hasPage(all, pos), 5));
		return (NewsDetailFragment) page(all, pos);
	}

	static boolean hasPage(Activity all, int pos) {
		for (Fragment f : ((FragmentActivity) all).getSupportFragmentManager().getFragments()) {
			// Needs the view created as well, because callers search inside it next.
			if (f instanceof NewsDetailFragment && ((NewsDetailFragment) f).getPageNumber() == pos && f.getView() != null) {
				return true;
			}
		}
		return false;
	}

	static Fragment page(Activity all, int pos) {
		for (Fragment f : ((FragmentActivity) all).getSupportFragmentManager().getFragments()) {
			if (f instanceof NewsDetailFragment && ((NewsDetailFragment) f).getPageNumber() == pos) {
				return f;
			}
		}
		// Fails the test outright rather than returning null to the caller.
		throw new AssertionError("no page " + pos);
	}

	static ListView list(Activity a) {
		// The pull-to-refresh widget wraps a plain ListView; its header rows shift positions,
		// which shown() allows for.
		return ((PullToRefreshListView) a.findViewById(R.id.lvNews)).getRefreshableView();
	}

	/** The row that shows the text, scrolled onto the screen as a user does. */
	static View shown(NewsActivity2 a, String text) throws Exception {
		ListView lv = list(a);
		// The loading row is skipped while more pages exist, since the scrolling test uses a
		// getView on that row to fetch the next page.
		for (int pos = 0; pos < a.mAdapter.getCount() - (a.hasMoreData ? 1 : 0); pos++) {
			// A detached view is built only to find the row's position; the row that is returned
			// is the one on screen.
			if (text(a.mAdapter.getView(pos, null, lv)).contains(text)) {
				// Header rows count in ListView positions, so the adapter position is offset by
				// them.
				lv.setSelection(pos + lv.getHeaderViewsCount());
				// Idling the main looper lays out the list at the new selection before its
				// children are searched.
				shadowOf(Looper.getMainLooper()).idle();
				for (int i = 0; i < lv.getChildCount(); i++) {
					if (text(lv.getChildAt(i)).contains(text)) {
						return lv.getChildAt(i);
					}
				}
			}
		}
		// Reached when no row has the text, or the row did not appear among the children after
		// scrolling.
		throw new AssertionError("no row shows " + text);
	}

	/** The like count that the row on screen showing the text shows. */
	static String likeCount(NewsActivity2 a, String text) {
		ListView lv = list(a);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (text(lv.getChildAt(i)).contains(text)) {
				TextView count = (TextView) lv.getChildAt(i).findViewById(R.id.tvLikeCounter);
				// A hidden counter reads as the empty string; a row not on screen gives null,
				// which the callers' "1".equals(...) checks treat as no match.
				return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
			}
		}
		return null;
	}

	/** The texts of each row of the feed (an empty string for ad rows), without the loading row. */
	static List<String> rows(NewsActivity2 a) {
		ListAdapter ad = a.mAdapter;
		List<String> out = new ArrayList<String>();
		// A null adapter gives an empty list; the loading row is left out in the same way as in
		// shown().
		for (int i = 0; ad != null && i < ad.getCount() - (a.hasMoreData ? 1 : 0); i++) {
			out.add(text(ad.getView(i, null, list(a))));
		}
		return out;
	}

	static String text(View v) {
		// A hidden view yields nothing for its whole subtree, so an ad row whose text views are
		// all hidden reads as the empty string.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Every TextView adds its text and a '|', so a row with title A and count 3 reads as
			// A|3|.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		// Children are joined in layout order; views that are neither a TextView nor a ViewGroup
		// add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** The server's like totals of a news item or challenge, as any user reads them. */
	static String likes(String kind, String id) {
		// The you path segment and the newsids query ask the server for the totals of one item,
		// independent of the app's state.
		try (InputStream in = new URL("http://soccerapi.example/java/SoccerExpressAPI/apis/pp/like/" + kind
				+ "/you/byids.json?newsids=" + id).openStream()) {
			// The \A delimiter makes next() return the whole body; an empty body throws instead,
			// and that ends up as the AssertionError below.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception ex) {
			// Any network or read error fails the calling test at once.
			throw new AssertionError(ex);
		}
	}
}
