/*
 * Shows the match home screen. onCreate builds the views, then initialData starts three loads: the
 * league list, the region league list and the match highlights. Each callback marks its slot in
 * isCalled and calls checkCompleted. Once all three slots are set, a posted runnable hides the
 * loading dialog, adds the league menu fragment to the drawer and shows the match list fragment. A
 * league picked in the menu comes back through loadImageList, which stores the selection, closes
 * the drawer and reloads the list. Callers slide the top menu in and out through hlAnimation and
 * highlightAnimation.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.beans.RegionLeagueList;
import com.evnevo.soccerexpressapps.sepp.bean.MatchHighlightListResponse;

/**
 * The Matches home: the day's matches (MatchListFragment, with the match highlights on top), the
 * league menu (MenuFragment) in a left drawer, the right menu, the top tabs (Matches, News, Rank)
 * and the bottom bar. The league chosen in the menu ("ALL", "STARRED" or a league id) is saved as
 * the user's selection and the list reloads with it.
 */
public class MainActivity extends _AbstractSlideFragmentActivity implements _InterfaceActivity, MenuFragment.MenuListener {

	/**
	 * Intent extra read into strFrom in onCreate; here it is only written to the debug log.
	 */
	public static final String EXTRA_FROM = "EXTRA_FROM";

	/**
	 * Set by the highlight cards and by the match list when their data has arrived;
	 * highlightAnimation acts once both are set.
	 */
	public boolean bnHighlightfinish = false;
	public boolean bnMatchListfinish = false;

	String strFrom;

	DrawerLayout mDrawerLayout;
	View vwTopMenu;
	/**
	 * Tracks whether the top menu is slid out, so hlAnimation skips a request that matches the
	 * current state.
	 */
	boolean bnTopMenuHidden = false;
	/**
	 * Set by setupMenu so the menu fragment is added at most once, even if checkCompleted fires
	 * again.
	 */
	boolean bnSetupedMenu = false;

	/**
	 * Used by the refresh button and loadImageList; it stays null until showMatchList runs, and
	 * both callers check for that.
	 */
	MatchListFragment matchListFragment;
	LeagueList leagueList;
	RegionLeagueList regionLeagueList;
	MatchHighlightListResponse highlightList;

	/**
	 * 0: league list, 1: region list, 2: match highlights (a failure still counts as answered).
	 */
	boolean[] isCalling = { false, false, false };
	boolean[] isCalled = { false, false, false };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strFrom = getIntent().getStringExtra(EXTRA_FROM);
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "from: " + strFrom);

		// buildLayout runs before initialData because the load callbacks end in setupMenu and
		// showMatchList, which need the drawer and the containers from the layout.
		buildLayout();
		initialData();
	}

	@Override
	public void buildLayout() {
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		vwTopMenu = findViewById(R.id.match_topmenu);
		RelativeLayout btnNews = (RelativeLayout) vwTopMenu.findViewById(R.id.btnNews);
		RelativeLayout btnRank = (RelativeLayout) vwTopMenu.findViewById(R.id.btnRank);
		// Only the Matches indicator is shown and only its label is tinted cyan, marking this
		// screen as the current top tab.
		vwTopMenu.findViewById(R.id.imageMatch).setVisibility(View.VISIBLE);
		vwTopMenu.findViewById(R.id.imageNews).setVisibility(View.INVISIBLE);
		vwTopMenu.findViewById(R.id.imageRank).setVisibility(View.INVISIBLE);
		((TextView) vwTopMenu.findViewById(R.id.txtMatch)).setTextColor(getResources().getColor(R.color.toolbar_cyan));
		((TextView) vwTopMenu.findViewById(R.id.txtNews)).setTextColor(getResources().getColor(R.color.toolbar_grey));
		((TextView) vwTopMenu.findViewById(R.id.txtRank)).setTextColor(getResources().getColor(R.color.toolbar_grey));

		btnNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(_self, NewsActivity2.class));
			}
		});
		btnRank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(_self, LeagueInfoActivity.class));
			}
		});
		vwTopMenu.findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the league menu drawer from the start edge; onBackPressed closes it again
				// before leaving the screen.
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
		});
		((ImageView) vwTopMenu.findViewById(R.id.imageRefresh)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (matchListFragment != null)
					matchListFragment.reload();
			}
		});

		// The bottom bar marks Matches as selected. Fans and Settings are started with
		// FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is brought forward and the
		// activities above it are finished.
		View vwBottomMenu = findViewById(R.id.bottom_menubar);
		LinearLayout btnMatches = (LinearLayout) vwBottomMenu.findViewById(R.id.btnMatches);
		btnMatches.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
		((ImageView) vwBottomMenu.findViewById(R.id.ivMatches)).setImageResource(R.drawable.toolbar_match_on);
		((TextView) vwBottomMenu.findViewById(R.id.txtMatches)).setTextColor(getResources().getColor(R.color.white));

		vwBottomMenu.findViewById(R.id.btnFans).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, FansPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		vwBottomMenu.findViewById(R.id.btnChat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(_self, ChatroomActivity.class));
				// Chat slides up from the bottom while this screen holds still.
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			}
		});
		vwBottomMenu.findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, SettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initialData() {
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);

		// Each league callback stores the data both here and in the static ResourceTaker field,
		// clears its isCalling slot and sets its isCalled slot before calling checkCompleted.
		// Whichever of the three answers arrives last is therefore the one that shows the screen.
		isCalling[0] = rat.getLeagueListTaker().getData(new BasicCallBack<LeagueList>() {
			@Override
			public void recivedData(LeagueList data) {
				leagueList = data;
				ResourceTaker.leagueList = data;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				// A failure here never sets isCalled, so checkCompleted never passes and the error
				// dialog is the only way out.
				onLoadFail(ex);
			}
		});
		isCalling[1] = rat.getRegionLeagueListTaker().getData(new BasicCallBack<RegionLeagueList>() {
			@Override
			public void recivedData(RegionLeagueList data) {
				regionLeagueList = data;
				ResourceTaker.regionLeagueList = data;
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				onLoadFail(ex);
			}
		});
		// The highlight call's return value is not used, so its isCalling slot is set by hand.
		isCalling[2] = true;
		rat.getPassport().getMatchHighLight(new BasicCallBack<MatchHighlightListResponse>() {
			@Override
			public void recivedData(MatchHighlightListResponse data) {
				highlightList = data;
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get match highlight fail", ex);
				// Highlights are optional: a failure is logged and counted as answered, so the
				// list still appears, with highlightList left null.
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}
		});
	}

	/**
	 * The menu needs both league lists: without them the screen shows the error and closes on
	 * cancel.
	 */
	private void onLoadFail(Exception ex) {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "get league list fail", ex);
		String strMessage = getResources().getString(R.string.error_unknown);
		if (ex instanceof java.net.SocketTimeoutException) {
			strMessage = getResources().getString(R.string.error_network_timeout);
		} else if (ex instanceof java.net.UnknownHostException) {
			strMessage = getResources().getString(R.string.error_no_network);
		} else if (ex instanceof java.net.SocketException) {
			strMessage = getResources().getString(R.string.error_network_timeout);
		} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
			strMessage = getResources().getString(R.string.error_server_maintain);
		}
		dismissLoading();
		// Cancelling the error closes the activity, since the home screen cannot work without the
		// menu data.
		showError("", strMessage, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	public void checkCompleted() {
		// Example: leagues and regions answered but highlights pending gives true, true, false,
		// and nothing happens; the highlight callback's own call to this method then passes.
		if (isCalled[0] && isCalled[1] && isCalled[2]) {
			// The view work is posted through _Handler rather than run inside the data callback.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					setupMenu();
					showMatchList();
				}
			});
		}
	}

	private void setupMenu() {
		// Also skips when the container already holds a fragment, such as one the fragment manager
		// restored, so menus are never stacked.
		if (bnSetupedMenu || getSupportFragmentManager().findFragmentById(R.id.fragment_menu_container) != null)
			return;
		bnSetupedMenu = true;
		MenuFragment f = new MenuFragment();
		Bundle args = new Bundle();
		args.putBoolean(MenuFragment.IS_PARENT, true);
		// Root menu arguments: the empty parent with TYPE_HOT opens the top level, and both
		// fetched league lists go along in the arguments.
		args.putString(MenuFragment.EXTRA_PARENT, "");
		args.putString(MenuFragment.EXTRA_TYPE, MenuFragment.TYPE_HOT);
		args.putSerializable(MenuFragment.EXTRA_DATA_LEAGUELIST, leagueList);
		args.putSerializable(MenuFragment.EXTRA_DATA_REGIONLIST, regionLeagueList);
		f.setArguments(args);
		// commitAllowingStateLoss lets the commit go ahead even if the posted runnable runs after
		// the activity's state has been saved.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_menu_container, f).commitAllowingStateLoss();
	}

	private void showMatchList() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.matchlist_container);
		// A MatchListFragment already in the container is reused, with only the reference
		// refreshed, so a restored screen keeps its list.
		if (f instanceof MatchListFragment) {
			matchListFragment = (MatchListFragment) f;
			return;
		}
		matchListFragment = new MatchListFragment();
		Bundle args = new Bundle();
		// The list starts with the user's saved league selection and the highlight reply, which is
		// null when that call failed.
		args.putString(MatchListFragment.EXTRA_LEAGUEIDS, rat.getUserSelectedLeagueIdsInString());
		args.putSerializable(MatchListFragment.EXTRA_HIGHLIGHTMATCH, highlightList);
		matchListFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.matchlist_container, matchListFragment).commitAllowingStateLoss();
	}

	/**
	 * Acts once the match list and the highlight cards have both arrived: the flags are reset and
	 * the top menu slides back in.
	 */
	public void highlightAnimation() {
		if (bnHighlightfinish && bnMatchListfinish) {
			bnHighlightfinish = false;
			bnMatchListfinish = false;
			hlAnimation(false);
		}
	}

	/**
	 * true slides the top menu out (the list scrolls down), false slides it back in.
	 */
	public void hlAnimation(boolean bnHide) {
		if (vwTopMenu == null || bnHide == bnTopMenuHidden)
			return;
		bnTopMenuHidden = bnHide;
		int intHeight = vwTopMenu.getHeight();
		// Example: a 120 px menu being hidden moves from y 0 to -120 over 300 ms, and showing it
		// runs from -120 back to 0. The visibility set right after the start leaves the view in
		// its final state.
		TranslateAnimation ani = bnHide ? new TranslateAnimation(0, 0, 0, -intHeight) : new TranslateAnimation(0, 0, -intHeight, 0);
		ani.setDuration(300);
		vwTopMenu.startAnimation(ani);
		vwTopMenu.setVisibility(bnHide ? View.GONE : View.VISIBLE);
	}

	// ==================== league menu ====================
	@Override
	public boolean isHomePageForFlurry() {
		return true;
	}

	@Override
	public void loadImageList(final String strId) {
		FlurryAgent.logEvent("Action-New League Selection");
		// The new selection is saved through rat before the UI work is posted.
		rat.setUserSelectedLeagueIds(strId);
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				// Pops one menu level added by changeMenu, then closes the drawer. The list gets
				// the new ids in its arguments before reload fetches again.
				getSupportFragmentManager().popBackStack();
				mDrawerLayout.closeDrawers();
				if (matchListFragment != null) {
					Bundle bundle = new Bundle();
					bundle.putString(MatchListFragment.EXTRA_LEAGUEIDS, strId);
					matchListFragment.updateMatchListData(bundle);
					matchListFragment.reload();
				}
			}
		});
	}

	@Override
	public void changeMenu(String strFrom, Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		fragmentTransaction.replace(R.id.fragment_menu_container, fragment);
		// The back stack entry lets popBackStack in menuBackStack or loadImageList return to the
		// previous menu, using the reverse slide animations.
		fragmentTransaction.addToBackStack(strFrom);
		fragmentTransaction.commit();
	}

	@Override
	public void menuBackStack(String name) {
		// The name is ignored; only the top entry is popped.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press; only when the drawer is closed does the activity
		// handle it.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}
}
