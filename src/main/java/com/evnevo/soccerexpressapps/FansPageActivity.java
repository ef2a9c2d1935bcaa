/*
 * Shows the fan page for one football team: a highlight pager that advances on its own, next-match
 * and chatroom fragments, and a tab area that lists news (with ad banners mixed in), upcoming
 * matches, past results or the squad. onCreate picks the team from the launching intent or the
 * stored favourite-team preferences. buildLayout then wires the views, and initialData starts
 * three requests whose callbacks each call checkCompleted; only when the league list, highlight
 * and team-setting slots are all marked done does it fill the screen and open the news tab. All
 * four tabs share one container, llContentList, which each show method empties and refills on the
 * UI handler. Three toggles in a slide-down panel send push-notification choices to the server and
 * flip back when an update fails.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amaze.ad.ABNPView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.Widget.AmazingAdapter;
import com.evnevo.AndroidApp.Widget.AmazingListView;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.FavLeagueListResponse;
import com.evnevo.soccerexpressapps.beans.FavTeamBean;
import com.evnevo.soccerexpressapps.beans.FavTeamListBean;
import com.evnevo.soccerexpressapps.beans.HistoryMatchDetailBean;
import com.evnevo.soccerexpressapps.beans.HistoryMatchDetailListResponse;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.beans.NextMatchBasicBean;
import com.evnevo.soccerexpressapps.beans.NextMatchBasicListResponse;
import com.evnevo.soccerexpressapps.beans.TeamHighlightListResponse;
import com.evnevo.soccerexpressapps.beans.TeamPlayerBean;
import com.evnevo.soccerexpressapps.beans.TeamPlayerListResponse;
import com.evnevo.soccerexpressapps.beans.TeamSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.NewsBean;
import com.evnevo.soccerexpressapps.sepp.bean.NewsListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateTeamSettingResponse;
import com.evnevo.soccerexpressapps.widget.FanPageScrollView;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

@SuppressLint("NewApi")
public class FansPageActivity extends _AbstractFragmentActivity {
	
	/**
	 * Bottom menu ids passed to bottomMenuButton to choose which entry is drawn as selected.
	 */
	public static final int MENU_MATCHES = 1;
	public static final int MENU_FANS = 2;
	public static final int MENU_CHAT = 3;
	public static final int MENU_SETTING = 4;
	
	/**
	 * Intent extra keys read in onCreate. EXTRA_TO carries one of the EXTRADATA_TO_TEAM values to
	 * pick a favourite slot, and a non-zero EXTRA_TEAMID switches the page to single-team mode
	 * with EXTRA_TEAMNAME as its label.
	 */
	public static final String EXTRA_TEAMID = "EXTRA_TEAMID";
	public static final String EXTRA_TEAMNAME = "EXTRA_TEAMNAME";
	public static final String EXTRA_TO = "EXTRA_TO";
	public static final String EXTRADATA_TO_TEAMA = "EXTRADATA_TO_TEAMA";
	public static final String EXTRADATA_TO_TEAMB = "EXTRADATA_TO_TEAMB";
	public static final String EXTRADATA_TO_TEAMC = "EXTRADATA_TO_TEAMC";
	
	/* go to select league module */
	public static final int REQUESTCODE_SELECTLEAGES = 2000;
	/* updated selected leagues */
	public static final int RESULTCODE_UPDATELEAGUES = 2001;
	public LeagueList leagueList;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	FavLeagueListResponse favLeagueListResponse;
	TeamHighlightListResponse teamHighlightListResponse;
	NextMatchBasicListResponse nextMatchBasicListResponse;
	HistoryMatchDetailListResponse historyMatchDetailListResponse;
	TeamPlayerListResponse teamPlayerListResponse;
	TeamSettingResponse teamSettingResponse;
	UpdateTeamSettingResponse updateTeamSettingResponse;
	NewsListResponse teamNewsList;
	/**
	 * Number of news rows between ad banners in NewsAdapter; with 4, ads take list positions 4, 9,
	 * 14 and so on.
	 */
	int intAdPerItems = 4;
	/**
	 * Per-request flags indexed by slot: 0 favourite league list, 1 highlights, 2 news, 3 team
	 * setting, 4 schedule, 5 history, 6 players. isCalling holds the value returned by the taker's
	 * getData and is cleared in the callback; isCalled marks that a callback ran. checkCompleted
	 * reads only slots 0, 1 and 3.
	 */
	boolean[] isCalling = new boolean[] { false, false, false, false, false, false, false};
	boolean[] isCalled = new boolean[] { false, false, false, false, false, false, false};
	/**
	 * Refreshed from the user's league selection when the league picker returns
	 * RESULTCODE_UPDATELEAGUES.
	 */
	String strCurrentLeagueIds = null;
	
	private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    
    RelativeLayout btnTeamA, btnTeamB, btnTeamC, btnLeftTop;
    ImageView ivTeamA, ivTeamB, ivTeamC, ivLeftTopButton;
    TextView txtTeamA, txtTeamB, txtTeamC;
    CheckedTextView btnNews, btnSchedule, btnHistory, btnPlayer;
    
    LinearLayout llAlertBg, llAlertContent;
    ToggleButton btnTeamNoti, btnNewsNoti, btnChatNoti;
    boolean isClosingAlert = false;
    /**
     * The header tab that is currently checked; headerButtonOCL compares the tapped view against
     * it so that tapping the active tab does not reload it.
     */
    CheckedTextView lastHeaderButton = null;
    
    LinearLayout btnMatches, btnFans, btnChat, btnSetting;
    TextView txtMatches, txtFans, txtChat, txtSetting;
    
    ImageView ivMatches, ivFans, ivChat, ivSetting;
    
    LinearLayout btnBackToTop;
    ScrollView mainScrollView, nScrollView;
    LinearLayout llContentList;
    RelativeLayout rlParent;
    View dumTop, llNoData;
    TextView txtNoData;
    LinearLayout llListMenu;
    
    AmazingListView lvPlayer;
    ListView lvNews;
    NewsAdapter mNewsAdapter;
    PlayerAdapter mPlayerAdapter;
    
    RelativeLayout btnAlert;
    ImageView ivAlert;
    
    FragmentManager fragmentManager;
    LayoutInflater inflater;
    FragmentTransaction transaction;
    /**
     * Highlight page index handed to mPager.setCurrentItem when checkCompleted installs the
     * adapter; ViewPagerTeamHighlightAdapter.onPageScrolled writes it.
     */
    int intPosition = 0;
    
    /**
     * Team id as a decimal string mapped to team name, filled from every favourite league's team
     * list in checkCompleted and used to label the three team buttons.
     */
    Map<String, String> mpTeamBean = new HashMap<String, String>();
	/**
	 * Ids of the three favourite-team slots, 0 when a slot is empty, and the team the page shows;
	 * intCurrentTeamId is the id sent with every per-team request.
	 */
	long intTeamIDA = 0, intTeamIDB = 0, intTeamIDC = 0, intCurrentTeamId = 0;
	String strTeamNameA = "", strTeamNameB = "", strTeamNameC = "", strSingleTeamName = "";
	/**
	 * bnTeamA to bnTeamC record which slot the intent asked for. bnSingleTeam means a specific
	 * team id was passed in, and bnIsFavTeam means that team is also one of the three favourites,
	 * which decides whether the chatroom fragment is added.
	 */
	boolean bnTeamA = false, bnTeamB = false, bnTeamC = false, bnSingleTeam = false, bnIsFavTeam = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the league picker's update result is handled; any other request or result code is
		// ignored.
		if (requestCode == REQUESTCODE_SELECTLEAGES && resultCode == RESULTCODE_UPDATELEAGUES) {
			if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "updated selected leagues");
			strCurrentLeagueIds = rat.getUserSelectedLeagueIdsInString();
		}
	}

	/**
	 * AQuery bound to this activity, used for the promotional background and the news thumbnails
	 * and icons.
	 */
	ImageView ivFanPagePromotionBg;
	AQuery mAq;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = getLayoutInflater();
		
		// EXTRA_TO may name a slot, while EXTRA_TEAMID overrides it. getLong returns 0 when the
		// key is absent, so 0 means no single team was requested.
		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			String to = extras.getString(EXTRA_TO);
			if (EXTRADATA_TO_TEAMA.equals(to)) bnTeamA = true;
			if (EXTRADATA_TO_TEAMB.equals(to)) bnTeamB = true;
			if (EXTRADATA_TO_TEAMC.equals(to)) bnTeamC = true;
			
			long intSingleTeam = extras.getLong(EXTRA_TEAMID);
			if (intSingleTeam == 0L) {
				bnSingleTeam = false;
			} else {
				bnSingleTeam = true;
				intCurrentTeamId = intSingleTeam;
				strSingleTeamName = extras.getString(EXTRA_TEAMNAME);
			}
		}
		
		// Each non-empty favourite slot is loaded from preferences. In normal mode the slot named
		// by EXTRA_TO becomes the current team; in single-team mode a match with the passed id
		// marks the team as a favourite. Example: slots A=10, B=20, C=0 with EXTRA_TO=TEAMB gives
		// intCurrentTeamId 20, while EXTRA_TEAMID=10 instead gives current team 10 with
		// bnIsFavTeam true.
		if (rat.getFavTeamAPreferences() != 0) {
			intTeamIDA = rat.getFavTeamAPreferences();
			if (bnTeamA && !bnSingleTeam) {
				intCurrentTeamId = intTeamIDA;
			}
			if (bnSingleTeam && intCurrentTeamId == intTeamIDA) {
				bnIsFavTeam = true;
			}
		}
		
		if (rat.getFavTeamBPreferences() != 0) {
			intTeamIDB = rat.getFavTeamBPreferences();
			if (bnTeamB && !bnSingleTeam) {
				intCurrentTeamId = intTeamIDB;
			}
			if (bnSingleTeam && intCurrentTeamId == intTeamIDB) {
				bnIsFavTeam = true;
			}
		}
		
		if (rat.getFavTeamCPreferences() != 0) {
			intTeamIDC = rat.getFavTeamCPreferences();
			if (bnTeamC && !bnSingleTeam) {
				intCurrentTeamId = intTeamIDC;
			}
			if (bnSingleTeam && intCurrentTeamId == intTeamIDC) {
				bnIsFavTeam = true;
			}
		}
		// When no slot was named and no single team was passed, the page falls back to slot A,
		// which may itself be 0.
		if (intCurrentTeamId == 0L) intCurrentTeamId = intTeamIDA;
		
		// Without a first favourite the user is sent to pick one. finish() only schedules the
		// close, so the rest of onCreate still runs for this instance.
		if (intTeamIDA == 0L || rat.getFavTeamAPreferences() == 0) {
			Intent intent = new Intent(_self, SelectCustomMainTeamActivity.class);
			intent.putExtra("EXTRA_FROM", "EXTRADATA_FROM_TEAM");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		
		fragmentManager = getSupportFragmentManager();
		// The Flurry event records whether the opened team is a favourite, as the string "True" or
		// "False".
		String strIsFav = "False";
		if (bnIsFavTeam) strIsFav = "True";
		Map<String, String> mpFlurryParameter = new HashMap<String, String>();
		mpFlurryParameter.put("isFav", strIsFav);
		FlurryAgent.logEvent("Fan Page", mpFlurryParameter);
		// buildLayout must run first, because the callbacks started by initialData and the render
		// in checkCompleted write into the views it looks up.
		buildLayout();
		initialData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Stops the highlight auto-advance loop while the page is hidden; onResume posts it again,
		// so only one chain of the runnable is pending at a time.
		if (h != null) h.removeCallbacks(animateViewPager);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each return to the page scrolls back to the top, and the back-to-top button is hidden to
		// match.
		mainScrollView.fullScroll(ScrollView.FOCUS_UP);
		btnBackToTop.setVisibility(LinearLayout.INVISIBLE);
		h.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		
		// Reads the user's current push settings for the team. The response is stored in a field
		// so checkCompleted can also apply it if it arrives first. Inside the posted runnable,
		// setChecked runs before the listeners are attached, so while no listener is attached yet
		// the restored state is not sent back as a user change.
		rat.getPassport().teamSetting(new BasicCallBack<UpdateTeamSettingResponse>() {

			@Override
			public void recivedData(UpdateTeamSettingResponse response) {
				 updateTeamSettingResponse = response;
				 _Handler.post(new Runnable() {

					@Override
					public void run() {
						 btnTeamNoti.setChecked(updateTeamSettingResponse.push_Match != null && updateTeamSettingResponse.push_Match == 1);
						 btnNewsNoti.setChecked(updateTeamSettingResponse.push_News != null && updateTeamSettingResponse.push_News == 1);
						 btnChatNoti.setChecked(updateTeamSettingResponse.push_Chat != null && updateTeamSettingResponse.push_Chat == 1);
						 btnTeamNoti.setOnCheckedChangeListener(onTeamNoti);
						 btnNewsNoti.setOnCheckedChangeListener(onNewsNoti);
						 btnChatNoti.setOnCheckedChangeListener(onChatNoti);
						}
					 
				 });
			}

			@Override
			public void onFail(Exception ex) {
				// On failure the first matching exception type picks the message, falling back to
				// the unknown-error text; cancelling the dialog closes the page.
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom content", ex);
				
				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);			
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof ConnectTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				
				dismissLoading();
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
			});
	}
	
	@SuppressWarnings("deprecation")
	public void buildLayout() {
		super.setContentView(R.layout.activity_fanpage);
		
		mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
		mPager = (ViewPager) findViewById(R.id.highLightPager);
		mAq = new AQuery(this);
		
		View vwTopMenu = findViewById(R.id.team_topmenu);
		btnTeamA = (RelativeLayout) vwTopMenu.findViewById(R.id.btnTeamA);
		btnTeamB = (RelativeLayout) vwTopMenu.findViewById(R.id.btnTeamB);
		btnTeamC = (RelativeLayout) vwTopMenu.findViewById(R.id.btnTeamC);
		txtTeamA = (TextView) vwTopMenu.findViewById(R.id.txtTeamA);
		txtTeamB = (TextView) vwTopMenu.findViewById(R.id.txtTeamB);
		txtTeamC = (TextView) vwTopMenu.findViewById(R.id.txtTeamC);
		ivTeamA = (ImageView) vwTopMenu.findViewById(R.id.ivTeamA);
		ivTeamB = (ImageView) vwTopMenu.findViewById(R.id.ivTeamB);
		ivTeamC = (ImageView) vwTopMenu.findViewById(R.id.ivTeamC);
		ivLeftTopButton = (ImageView) vwTopMenu.findViewById(R.id.ivLeftTopButton);
		btnLeftTop = (RelativeLayout) vwTopMenu.findViewById(R.id.btnLeftTop);
		ivAlert = (ImageView) vwTopMenu.findViewById(R.id.ivAlert);
		
		View vwBottomMenu = findViewById(R.id.bottom_menubar);
		btnMatches = (LinearLayout) vwBottomMenu.findViewById(R.id.btnMatches);
		btnFans = (LinearLayout) vwBottomMenu.findViewById(R.id.btnFans);
		btnChat = (LinearLayout) vwBottomMenu.findViewById(R.id.btnChat);
		btnSetting = (LinearLayout) vwBottomMenu.findViewById(R.id.btnSetting);
		txtMatches = (TextView) vwBottomMenu.findViewById(R.id.txtMatches);
		txtFans = (TextView) vwBottomMenu.findViewById(R.id.txtFans);
		txtChat = (TextView) vwBottomMenu.findViewById(R.id.txtChat);
		txtSetting = (TextView) vwBottomMenu.findViewById(R.id.txtSetting);
		
		ivMatches = (ImageView) vwBottomMenu.findViewById(R.id.ivMatches);
		ivFans = (ImageView) vwBottomMenu.findViewById(R.id.ivFans);
		ivChat = (ImageView) vwBottomMenu.findViewById(R.id.ivChat);
		ivSetting = (ImageView) vwBottomMenu.findViewById(R.id.ivSetting);
		
		btnBackToTop = (LinearLayout) findViewById(R.id.btnBackToTop);
		
		nScrollView = (ScrollView) findViewById(R.id.nScrollView);
		llContentList = (LinearLayout) findViewById(R.id.llContentList);
		llNoData = (View) findViewById(R.id.llNoData);
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		dumTop = (View) findViewById(R.id.dumTop);
		
		llAlertBg = (LinearLayout) findViewById(R.id.llAlertBg);
		llAlertContent = (LinearLayout) findViewById(R.id.llAlertContent);
		btnTeamNoti = (ToggleButton) findViewById(R.id.btnTeamNoti);
		btnNewsNoti = (ToggleButton) findViewById(R.id.btnNewsNoti);
		btnChatNoti = (ToggleButton) findViewById(R.id.btnChatNoti);
		
		llListMenu = (LinearLayout) findViewById(R.id.llListMenu);
		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		ivFanPagePromotionBg = (ImageView) findViewById(R.id.ivFanPagePromotionBg);
		
		((FanPageScrollView)mainScrollView).setOnBottomReachListener(new FanPageScrollView.OnBottomReachListener() {
			
			@Override
			public void onBottomReach(View v) {
				btnBackToTop.setVisibility(LinearLayout.VISIBLE);
			}
		});

		((FanPageScrollView)mainScrollView).setOnNotBottomReachListener(new FanPageScrollView.OnNotBottomReachListener() {
			
			@Override
			public void onNotBottomReach(View v) {
				btnBackToTop.setVisibility(LinearLayout.INVISIBLE);
			}
		});
		
		btnBackToTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainScrollView.scrollTo(0, 0);
				btnBackToTop.setVisibility(LinearLayout.INVISIBLE);
			}
		});

		// Matches and Settings bring their activity forward with FLAG_ACTIVITY_CLEAR_TOP. Chat
		// opens on top of this page with a slide-in from the bottom.
		btnMatches.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		btnChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, ChatroomActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			}
		});
		
		btnSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, SettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		if (!bnSingleTeam) {
			vwBottomMenu.setVisibility(LinearLayout.VISIBLE);
			
			// Switching team restarts this activity with the chosen slot in EXTRA_TO and finishes
			// the current one, so onCreate recomputes the team and all data is loaded again. The
			// loop pops one back-stack entry for each entry counted.
			btnTeamA.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    FragmentManager fm = getSupportFragmentManager();
					for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
				         fm.popBackStack();
				    }
					
					Intent intent = new Intent(_self, FansPageActivity.class);
					intent.putExtra(EXTRA_TO, EXTRADATA_TO_TEAMA);
					startActivity(intent);
					
					finish();
				}
			});
			
			btnTeamB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentManager fm = getSupportFragmentManager();
					for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
				         fm.popBackStack();
				    }
					
					Intent intent = new Intent(_self, FansPageActivity.class);
					intent.putExtra(EXTRA_TO, EXTRADATA_TO_TEAMB);
					startActivity(intent);
					
					finish();
				}
			});
			
			btnTeamC.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentManager fm = getSupportFragmentManager();
					for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
				         fm.popBackStack();
				    }
					
					Intent intent = new Intent(_self, FansPageActivity.class);
					intent.putExtra(EXTRA_TO, EXTRADATA_TO_TEAMC);
					startActivity(intent);
					
					finish();
				}
			});
			
			// Opens the favourite-team picker with a right-to-left slide, keeping this page
			// underneath.
			btnLeftTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_self, SelectCustomMainTeamActivity.class);
					intent.putExtra("EXTRA_FROM", "EXTRADATA_FROM_TEAM");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			});
			
			btnAlert = (RelativeLayout) vwTopMenu.findViewById(R.id.btnAlert);
			// Toggles the notification panel. Opening clears isClosingAlert so that a later close
			// can animate; the panel content slides in from the top while the dimmed background
			// fades in.
			btnAlert.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isClosingAlert = false;
					if (llAlertBg.getVisibility() == LinearLayout.GONE) {
						llAlertBg.setVisibility(LinearLayout.VISIBLE);
						
						Animation anim = AnimationUtils.loadAnimation(_self, R.anim.slide_in_top);
						anim.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
							}
						});
						llAlertContent.startAnimation(anim);
						llAlertBg.startAnimation(AnimationUtils.loadAnimation(_self, R.anim.slide_in_top_alpha));
					} else {
						closeAlertPanel();
					}
				}
			});
			
			// The highlighted top button follows the slot requested by EXTRA_TO, and falls back to
			// slot A when none was given.
			if (bnTeamA) {
				highlightTopButton(VIEWTYPE_TEAMA);
			} else if (bnTeamB) {
				highlightTopButton(VIEWTYPE_TEAMB);
			} else if (bnTeamC) {
				highlightTopButton(VIEWTYPE_TEAMC);
			} else {
				highlightTopButton(VIEWTYPE_TEAMA);
			}
			
			ivLeftTopButton.setImageResource(R.drawable.toolbar_switch);
			bottomMenuButton(MENU_FANS);
		} else {
			// Single-team mode: all three team buttons are inert and only button A's label shows,
			// holding the name from the intent. checkCompleted skips the label update in this
			// mode, so that name stays.
			vwBottomMenu.setVisibility(LinearLayout.GONE);
			
			ivLeftTopButton.setImageResource(R.drawable.toolbar_back);
			btnLeftTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			ivAlert.setVisibility(LinearLayout.INVISIBLE);
			btnTeamB.setClickable(false);
			btnTeamC.setClickable(false);
			txtTeamB.setVisibility(LinearLayout.INVISIBLE);
			txtTeamC.setVisibility(LinearLayout.INVISIBLE);
			btnTeamA.setClickable(false);
			txtTeamA.setText(strSingleTeamName);
			txtTeamA.setTextColor(getResources().getColor(R.color.toolbar_grey));
			ivTeamA.setVisibility(LinearLayout.INVISIBLE);
			ivTeamB.setVisibility(LinearLayout.INVISIBLE);
			ivTeamC.setVisibility(LinearLayout.INVISIBLE);
		}
		
		btnNews = (CheckedTextView) findViewById(R.id.btnNews);
		btnSchedule = (CheckedTextView) findViewById(R.id.btnSchedule);
		btnHistory = (CheckedTextView) findViewById(R.id.btnHistory);
		btnPlayer = (CheckedTextView) findViewById(R.id.btnPlayer);
		
		// Shared handler for the four header tabs. With nothing selected, the tapped tab is
		// checked; with another tab selected, that one is unchecked and the tapped one checked;
		// tapping the selected tab changes nothing. Only a change starts the matching request.
		// Example: with News selected, tapping Schedule unchecks News, checks Schedule and calls
		// getTeamSchdedule.
		headerButtonOCL = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int viewID = v.getId();
				boolean bnGotoShow = false;
				if ((viewID == R.id.btnNews || viewID == R.id.btnSchedule || viewID == R.id.btnHistory || viewID == R.id.btnPlayer) == true) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "checked: " + ((CheckedTextView) v).isChecked());
					if (lastHeaderButton == null) {
						((CheckedTextView) v).toggle();
						lastHeaderButton = (CheckedTextView) v;
						bnGotoShow = true;
					} 
					else if (lastHeaderButton.getId() != viewID) {
						lastHeaderButton.toggle();
						((CheckedTextView) v).toggle();
						lastHeaderButton = (CheckedTextView) v;
						bnGotoShow = true;
					}
					
					if (bnGotoShow) {
						if (viewID == R.id.btnNews) {
							getNews();
						} else if (viewID == R.id.btnSchedule) {
							getTeamSchdedule();
						} else if (viewID == R.id.btnHistory) {
							getTeamHistory();
						} else if (viewID == R.id.btnPlayer) {
							getTeamPlayer();
						}
					}
				}
			}
		};
		
		btnNews.setOnClickListener(headerButtonOCL);
		btnSchedule.setOnClickListener(headerButtonOCL);
		btnHistory.setOnClickListener(headerButtonOCL);
		btnPlayer.setOnClickListener(headerButtonOCL);
		
		// Touches inside the panel content are consumed so they do not fall through to the
		// background, where any touch closes the panel.
		llAlertContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		llAlertBg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeAlertPanel();
				return true;
			}
		});
	}
	
	/**
	 * Resets all three team buttons to grey with their indicator hidden, then marks the chosen one
	 * in cyan with its indicator. The constant values do not follow slot order (A is 2, B is 1, C
	 * is 3), so callers pass the named VIEWTYPE constants; any other value leaves all three grey.
	 */
	private void highlightTopButton(int viewtype) {
		ivTeamA.setVisibility(LinearLayout.INVISIBLE);
		ivTeamB.setVisibility(LinearLayout.INVISIBLE);
		ivTeamC.setVisibility(LinearLayout.INVISIBLE);
		txtTeamA.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtTeamB.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtTeamC.setTextColor(getResources().getColor(R.color.toolbar_grey));
		
		if (viewtype == VIEWTYPE_TEAMA) {
			ivTeamA.setVisibility(LinearLayout.VISIBLE);
			txtTeamA.setTextColor(getResources().getColor(R.color.toolbar_cyan));
		} else if (viewtype == VIEWTYPE_TEAMB) {
			ivTeamB.setVisibility(LinearLayout.VISIBLE);
			txtTeamB.setTextColor(getResources().getColor(R.color.toolbar_cyan));
		} else if (viewtype == VIEWTYPE_TEAMC) {
			ivTeamC.setVisibility(LinearLayout.VISIBLE);
			txtTeamC.setTextColor(getResources().getColor(R.color.toolbar_cyan));
		}
	}
	
	/**
	 * Same reset-then-select pattern for the four bottom-menu entries, using the MENU_ ids; an
	 * unknown id leaves all four drawn as unselected.
	 */
	private void bottomMenuButton(int viewtype) {
		btnMatches.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
		btnFans.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
		btnChat.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
		btnSetting.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
		ivMatches.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_match_off));
		ivFans.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_fans_off));
		ivChat.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_chatroom_off));
		ivSetting.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_personal_off));
		txtMatches.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtFans.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtChat.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtSetting.setTextColor(getResources().getColor(R.color.toolbar_grey));
		
		if (viewtype == MENU_MATCHES) {
			btnMatches.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
			ivMatches.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_match_on));
			txtMatches.setTextColor(getResources().getColor(R.color.white));
		} else if (viewtype == MENU_FANS) {
			btnFans.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
			ivFans.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_fans_on));
			txtFans.setTextColor(getResources().getColor(R.color.white));
		} else if (viewtype == MENU_CHAT) {
			btnChat.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
			ivChat.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_chatroom_on));
			txtChat.setTextColor(getResources().getColor(R.color.white));
		} else if (viewtype == MENU_SETTING) {
			btnSetting.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
			ivSetting.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_personal_on));
			txtSetting.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Shows the loading dialog and starts the three requests the first render needs. Each success
	 * stores its response and marks its slot done. A failing league list shows an error whose
	 * cancel closes the page and never marks slot 0, so checkCompleted cannot render; failing
	 * highlights or team setting store null and still mark their slot, so the page renders without
	 * them.
	 */
	public void initialData() {
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		
		isCalling[0] = rat.getFavLeagueListTaker().getData(new BasicCallBack<FavLeagueListResponse>() {

			@Override
			public void recivedData(FavLeagueListResponse response) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "favLeagueListResponse got");
				favLeagueListResponse = response;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get league list fail", ex);
				
				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);			
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof ConnectTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				
				dismissLoading();
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
			});
		
		isCalling[1] = rat.getTeamHighlightListResponseTaker().getData(intCurrentTeamId, new BasicCallBack<TeamHighlightListResponse>() {

			@Override
			public void recivedData(TeamHighlightListResponse response) {
				teamHighlightListResponse = response;
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get TeamHighLight list fail", ex);

				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);			
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof ConnectTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				
				// A null response makes the highlight adapter report zero pages and makes the
				// auto-advance loop skip moving.
				teamHighlightListResponse = null;
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
			});
		
		isCalling[3] = rat.getTeamSettingResponseTaker().getData(intCurrentTeamId, new BasicCallBack<TeamSettingResponse>() {

			@Override
			public void recivedData(TeamSettingResponse response) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get next match detail success");
				teamSettingResponse = response;
				isCalling[3] = false;
				isCalled[3] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get team setting fail", ex);

				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);			
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof ConnectTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);			
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				
				// A null setting leaves the promotional background hidden in checkCompleted.
				teamSettingResponse = null;
				isCalling[3] = false;
				isCalled[3] = true;
				checkCompleted();
			}
			});
	}
	
	/**
	 * Called from each of the three initial callbacks. Until slots 0, 1 and 3 are all done it does
	 * nothing; after that it posts the first render to the UI handler, because the callbacks may
	 * not run on the UI thread.
	 */
	public void checkCompleted() {
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "checkCompleted: " + isCalled[0]);
		
		if (isCalled[0] && isCalled[1] && isCalled[3]) {
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "slog: checkCompleted: ");
					dismissLoading();
					// Builds the id-to-name map from every team in every favourite league; if the
					// same id appears twice, the later name overwrites the earlier one.
					for (FavTeamListBean favlist: favLeagueListResponse.favleaguelist) {
						for (FavTeamBean team: favlist.favteamlist) {
							mpTeamBean.put("" + team.teamid, team.teamname);
						}
					}
					
					// The team buttons are cleared and disabled first, then each slot holding an
					// id is enabled and labelled. An id missing from the map gives an empty label
					// on a clickable button.
					if (!bnSingleTeam) {
						btnTeamA.setClickable(false);
						txtTeamA.setText("");
						btnTeamB.setClickable(false);
						txtTeamB.setText("");
						btnTeamC.setClickable(false);
						txtTeamC.setText("");
						
						if (intTeamIDA != 0) {
							String strTeamName = "";
							if (mpTeamBean.get("" + intTeamIDA) != null) strTeamName = mpTeamBean.get("" + intTeamIDA);
							strTeamNameA = strTeamName;
							btnTeamA.setClickable(true);
							txtTeamA.setText(strTeamNameA);
						}
						if (intTeamIDB != 0) {
							String strTeamName = "";
							if (mpTeamBean.get("" + intTeamIDB) != null) strTeamName = mpTeamBean.get("" + intTeamIDB);
							strTeamNameB = strTeamName;
							btnTeamB.setClickable(true);
							txtTeamB.setText(strTeamNameB);
						}
						if (intTeamIDC != 0) {
							String strTeamName = "";
							if (mpTeamBean.get("" + intTeamIDC) != null) strTeamName = mpTeamBean.get("" + intTeamIDC);
							strTeamNameC = strTeamName;
							btnTeamC.setClickable(true);
							txtTeamC.setText(strTeamNameC);
						}
					}
					
					// A new adapter is built here because teamHighlightListResponse is settled for
					// this load; its count decides how many pages the pager has.
					mPagerAdapter = new ViewPagerTeamHighlightAdapter(getSupportFragmentManager());
		            mPager.setAdapter(mPagerAdapter);
		            mPager.setCurrentItem(intPosition);
		            
		            FragmentManager manager = getSupportFragmentManager();
		            // Fragments are replaced with commitAllowingStateLoss because this runs from a
		            // posted callback that may land after the activity state has been saved.
		            TeamNextMatchFragment teamNextMatchFragment = TeamNextMatchFragment.newInstance(intCurrentTeamId);
		    		transaction = manager.beginTransaction();
		    		transaction.replace(R.id.teamnextmatch_fragment, teamNextMatchFragment);
		    		transaction.commitAllowingStateLoss();
		    		
		    		// The chatroom fragment is added on the normal fan page and for a single team
		    		// that is also a favourite; any other single team gets none.
		    		if (!bnSingleTeam  || (bnSingleTeam && bnIsFavTeam)) {
			    		TeamChatroomFragment teamChatroomFragment = TeamChatroomFragment.newInstance(intCurrentTeamId);
			    		transaction = manager.beginTransaction();
			    		transaction.replace(R.id.teamchatroom_fragment, teamChatroomFragment);
			    		transaction.commitAllowingStateLoss();
		    		}
		    		
		            // The tab scroll area is sized to the parent height minus the tab bar, using
		            // measured heights from the last layout pass. Example: a parent of 1200 px and
		            // a tab bar of 100 px give 1100 px.
		            int height = rlParent.getMeasuredHeight() - llListMenu.getMeasuredHeight();
		            ViewGroup.LayoutParams layoutParams = nScrollView.getLayoutParams();  
		            layoutParams.height = height;
		            nScrollView.setLayoutParams(layoutParams);
		            // News is the default tab. Setting lastHeaderButton here keeps a tap on News
		            // from loading it a second time.
		            btnNews.setChecked(true);
		            lastHeaderButton = btnNews;
		            getNews();
		            // Applies the push settings if onResume's request already returned, otherwise
		            // shows all three off until it does. The listeners are attached after the
		            // states are set.
		            if (updateTeamSettingResponse != null) {
		            	btnTeamNoti.setChecked(updateTeamSettingResponse.push_Match != null && updateTeamSettingResponse.push_Match == 1);
		            	btnNewsNoti.setChecked(updateTeamSettingResponse.push_News != null && updateTeamSettingResponse.push_News == 1);
		            	btnChatNoti.setChecked(updateTeamSettingResponse.push_Chat != null && updateTeamSettingResponse.push_Chat == 1);
		            } else {
		            	btnTeamNoti.setChecked(false);
		            	btnNewsNoti.setChecked(false);
		            	btnChatNoti.setChecked(false);
		            }
		            btnTeamNoti.setOnCheckedChangeListener(onTeamNoti);
		            btnNewsNoti.setOnCheckedChangeListener(onNewsNoti);
		            btnChatNoti.setOnCheckedChangeListener(onChatNoti);
		            
		            // The background image is shown only when the setting enables it and gives a
		            // non-empty URL, which is trimmed before loading; AQuery loads it with memory
		            // and file caching on.
		            if (teamSettingResponse!=null && teamSettingResponse.showTeamDetailBG && teamSettingResponse.teamDetailBGImage!=null && teamSettingResponse.teamDetailBGImage.length()>0) {
		            	String strFanPageBg = teamSettingResponse.teamDetailBGImage.trim();
		            	mAq.id(ivFanPagePromotionBg).image(strFanPageBg,true,true);
		            	ivFanPagePromotionBg.setVisibility(ImageView.VISIBLE);
		            }

				}
			});
		}
	}
	
	/**
	 * Fetches the team's news. A failure is replaced by an empty NewsListResponse, so showNews
	 * still renders and hides the loading dialog.
	 */
	private void getNews() {
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		rat.getPassport().getMatchNews(intCurrentTeamId, new BasicCallBack<NewsListResponse>() {

			@Override
			public void recivedData(NewsListResponse response) {
				if (ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "log: Team News success");
				teamNewsList = (NewsListResponse) response;
				isCalling[2] = false;
				isCalled[2] = true;
				if (isCalled[2]) showNews();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "log: Team News fail");
				teamNewsList = new NewsListResponse();
				isCalling[2] = false;
				isCalled[2] = true;
				if (isCalled[2]) showNews();
			}
		});
	}
	
	/**
	 * Rebuilds the tab content as one ListView of news with ads mixed in. Children are removed
	 * from the last index down, so the indexes still to remove stay valid.
	 */
	public void showNews() {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				for (int i=llContentList.getChildCount()-1; i>=0; i--) {
					llContentList.removeViewAt(i);
				}
				
				NewsListResponse targetNewsList = teamNewsList;
				txtNoData.setText(R.string.detail_nodata_teamnews);
				// The no-data note shows only for a non-null list whose count is zero or less; a
				// null list hides it.
				if (targetNewsList != null && targetNewsList.count <= 0) {
					llNoData.setVisibility(LinearLayout.VISIBLE);
				} else {
					llNoData.setVisibility(LinearLayout.GONE);
				}
				
				llContentList.setVisibility(LinearLayout.VISIBLE);
				lvNews = new ListView(_self);
				llContentList.addView(lvNews);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lvNews.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.FILL_PARENT;
				// The list gets a fixed height equal to the tab scroll area, minus dumTop while
				// that view is visible, because it sits inside a ScrollView and cannot take its
				// height from its content.
				lp.height = nScrollView.getMeasuredHeight() - (dumTop.getVisibility() == LinearLayout.VISIBLE ? dumTop.getMeasuredHeight() : 0);
				lvNews.setLayoutParams(lp);
				lvNews.setCacheColorHint(getResources().getColor(android.R.color.transparent));
				lvNews.setDivider(null);
				lvNews.setDividerHeight(0);
				
				// The adapter is kept across tab switches and refreshed through setData, while
				// each visit to the tab creates a new ListView.
				if (mNewsAdapter == null) {
					mNewsAdapter = new NewsAdapter(targetNewsList);
				} else {
					mNewsAdapter.setData(targetNewsList);
				}
				lvNews.setAdapter(mNewsAdapter);
				lvNews.setOnItemClickListener(mNewsAdapter);
				// Tracks the first visible row only to log the scroll direction; it changes no
				// state.
				lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
					private int mLastFirstVisibleItem;
					
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						if (mLastFirstVisibleItem < firstVisibleItem) {
							Log.i("SCROLLING DOWN", "TRUE");
							
							if (view.getChildAt(0).getTop() == 0)
							    Log.i("SCROLLING UP", "TOP");
						}
						if (mLastFirstVisibleItem > firstVisibleItem){
							Log.i("SCROLLING UP", "TRUE");
						}
						mLastFirstVisibleItem = firstVisibleItem;
					}
				}); 
				dismissLoading();
			}
			
		});
	}

	/**
	 * Turns a past time into a short label. Under one hour it gives whole minutes, under ten hours
	 * whole hours, and otherwise today or yesterday plus HH:mm by comparing with local midnight,
	 * else dd/mm/yy. Example: 25 minutes ago is 1,500,000 ms, and 1,500,000 / 60,000 = 25 followed
	 * by the minute text; 9 h 59 m ago gives 9 followed by the hour text. Any exception, such as a
	 * null time, yields an empty string.
	 */
	private String getPassTimeString(Date time) {
		String s = "";
		try {

			Calendar calendar = Calendar.getInstance();
			long passTime = calendar.getTimeInMillis() - time.getTime();

			if (passTime < ONE_HOUR_INMILLIS) {
				s = passTime / (1000 * 60) + getString(R.string.minute);
			} else if (passTime < TEN_HOUR_INMILLIS) {

				s = passTime / (60 * 60 * 1000) + getString(R.string.hour);
			} else {
				// Truncates now to today's local midnight; a time at or after that instant counts
				// as today.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				if (calendar.getTimeInMillis() <= time.getTime()) {
					s = getString(R.string.today) + String.format("%tR", time);
				} else {
					// Steps back to yesterday's midnight: a time before it shows the full date,
					// otherwise the label is yesterday plus HH:mm.
					calendar.add(Calendar.DATE, -1);
					if (calendar.getTimeInMillis() > time.getTime())
						s = String.format("%td/%tm/%ty", time, time, time);
					else
						
						s = getString(R.string.yesterday) + String.format("%tR", time);
				}
			}

		} catch (Exception e) {
		}
		return s;
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the notification panel first when it is open, and only then leaves the page.
		if (llAlertBg.getVisibility() == LinearLayout.VISIBLE) {
			closeAlertPanel();
		} else {
			super.onBackPressed();	
		}
	}
	
	/**
	 * Slides the panel content up and fades the background out; the background becomes GONE only
	 * when its fade finishes. isClosingAlert keeps a second close from restarting the animations
	 * while one runs, and the open handler resets it.
	 */
	public void closeAlertPanel() {
		if (!isClosingAlert) {
			isClosingAlert = true;
			Animation anim = AnimationUtils.loadAnimation(_self, R.anim.slide_out_top);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			llAlertContent.startAnimation(anim);
			Animation anim2 = AnimationUtils.loadAnimation(_self, R.anim.slide_out_top_alpha);
			anim2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					llAlertBg.setVisibility(LinearLayout.GONE);
				}
			});
			llAlertBg.startAnimation(anim2);
		}
	}
	
	/**
	 * Loads upcoming matches for the current team and renders them through showSchedule. On
	 * failure an empty response is substituted, which shows the no-data note.
	 */
	private void getTeamSchdedule() {
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		isCalled[4] = true;
		isCalling[4] = rat.getTeamNextMatchListResponseTaker().getData(intCurrentTeamId, new BasicCallBack<NextMatchBasicListResponse>() {
			
			@Override
			public void recivedData(NextMatchBasicListResponse response) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get team schedule success");
				nextMatchBasicListResponse = response;
				isCalling[4] = false;
				isCalled[4] = true;
				if (isCalled[4]) showSchedule();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "log: team schedule fail");
				nextMatchBasicListResponse = new NextMatchBasicListResponse();
				isCalling[4] = false;
				isCalled[4] = true;
				if (isCalled[4]) showSchedule();
			}
			});
	}
	
	/**
	 * Replaces the tab content with one row per upcoming match, each preceded by a spacer of
	 * grid_padding height. A null response and an empty match list both show the no-data note
	 * instead.
	 */
	private void showSchedule() {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				for (int i=llContentList.getChildCount()-1; i>=0; i--) {
					llContentList.removeViewAt(i);
				}
				
				if (nextMatchBasicListResponse==null || (nextMatchBasicListResponse!=null && nextMatchBasicListResponse.matchlist.size()<=0)) {
					llContentList.setVisibility(LinearLayout.GONE);
					txtNoData.setText(R.string.nodataprovide);
					llNoData.setVisibility(LinearLayout.VISIBLE);
				} else {
					llContentList.setVisibility(LinearLayout.VISIBLE);
					llNoData.setVisibility(LinearLayout.GONE);
					
					showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_process), null);
					int dummyHeight = getResources().getDimensionPixelSize(R.dimen.grid_padding);
					// One LayoutParams instance is shared by every spacer view in the loop.
					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dummyHeight);
					
					for (NextMatchBasicBean matchBasicBean: nextMatchBasicListResponse.matchlist) {
						
						View v = new View(_self);
						v.setLayoutParams(llParams);
						llContentList.addView(v);
						
						View rowSpan = inflater.inflate(R.layout.listitem_team_match, null);

						LinearLayout llMatchList = (LinearLayout) rowSpan.findViewById(R.id.llMatchList);
						
						TextView txtTeamA = (TextView) rowSpan.findViewById(R.id.txtTeamA);
						TextView txtTeamB = (TextView) rowSpan.findViewById(R.id.txtTeamB);
						TextView txtMatchLeagueDate = (TextView) rowSpan.findViewById(R.id.txtMatchLeagueDate);
						ImageView btnAdd_V3 = (ImageView) rowSpan.findViewById(R.id.btnAdd_V3);
						ImageView btnChallenge_V3 = (ImageView) rowSpan.findViewById(R.id.btnChallenge_V3);
						LinearLayout llChallenge_V3 = (LinearLayout) rowSpan.findViewById(R.id.llChallenge_V3);
						llChallenge_V3.setVisibility(LinearLayout.VISIBLE);
						
						// Match dates are parsed as "yyyy-MM-dd HH:mm:ss". On a parse failure the
						// date stays at the current time, so the row shows the moment it was
						// built. The label reads competition title, then yyyy-MM-dd, then HH:mm,
						// separated by " | ".
						Date date = new Date();
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			            try {
							date = (Date) formatter.parse(matchBasicBean.date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
			            SimpleDateFormat timedf = new SimpleDateFormat("HH:mm");
			            String strMatchTime = timedf.format(date);
			            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			            String strMatchDate = dateformat.format(date);
						String strLeagueAndTime = matchBasicBean.comptitle.trim() + " | " + strMatchDate + " | " + strMatchTime;
						txtMatchLeagueDate.setText(strLeagueAndTime);
						txtTeamA.setText(matchBasicBean.teama.trim());
						txtTeamB.setText(matchBasicBean.teamb.trim());
						// The current team's name is coloured when it plays as team A; in every
						// other case, including when neither id matches, team B is coloured.
						if (matchBasicBean.teamaid == intCurrentTeamId) {
							txtTeamA.setTextColor(getResources().getColor(R.color.fanpage_mainteam));
						} else {
							txtTeamB.setTextColor(getResources().getColor(R.color.fanpage_mainteam));
						}
						btnAdd_V3.setImageResource(R.drawable.btn_alert_pressed);
						
						// The match id is captured as final for the click listeners and narrowed
						// to int for the intent extras.
						final long intMatchId = matchBasicBean.matchid;
						boolean allowchallenge = matchBasicBean.allowchallenge;
						allowchallenge = true;
						// The flag travels as the button's tag, so the click listener reads it
						// back from the clicked view rather than from the loop variable.
						btnChallenge_V3.setTag(allowchallenge);
						if (allowchallenge) {
							btnChallenge_V3.setImageResource(R.drawable.btn_challenge_normal);
						} else {
							btnChallenge_V3.setImageResource(R.drawable.btn_challenge_disabled);
						}
						btnChallenge_V3.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								boolean allowchallenge = (Boolean) v.getTag();
								if (allowchallenge) {
									Map<String, String> mpFlurryParameter = new HashMap<String, String>();
									Intent i = new Intent(_self, ChallengeMainActivity.class);
									i.putExtra("MATCHID", (int) intMatchId);
									startActivity(i);
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(_self);
									builder.setMessage(R.string.match_no_challenge);
									builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.show();
								}
							}
						});
						
						// Tapping the row body opens the match detail screen for this match id.
						llMatchList.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(_self, MatchDetailActivity.class);
								intent.putExtra("EXTRA_MATCHID", (int) intMatchId);
								startActivity(intent);
							}
						});
						
						llContentList.addView(rowSpan);
						
					}
				}
				dismissLoading();
				// Scrolling to the top is posted so that it runs after the new rows have been laid
				// out.
				nScrollView.post(new Runnable() {			        
					@Override			        
					public void run() {				
						nScrollView.fullScroll(ScrollView.FOCUS_UP);			        
					}			    
				});	
			}
			
		});
	}
	
	/**
	 * Works like getTeamSchdedule for past results, using slot 5, an empty response on failure,
	 * and showHistory.
	 */
	private void getTeamHistory() {
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		isCalled[5] = true;
		isCalling[5] = rat.getHistoryMatchDetailListResponseTaker().getData(intCurrentTeamId, new BasicCallBack<HistoryMatchDetailListResponse>() {
			
			@Override
			public void recivedData(HistoryMatchDetailListResponse response) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get team history success");
				historyMatchDetailListResponse = response;
				isCalling[5] = false;
				isCalled[5] = true;
				if (isCalled[5]) showHistory();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "log: team history fail");
				historyMatchDetailListResponse = new HistoryMatchDetailListResponse();
				isCalling[5] = false;
				isCalled[5] = true;
				if (isCalled[5]) showHistory();
			}
			});
	}
	
	/**
	 * Builds rows the same way as showSchedule, but uses the history date string as given
	 * (trimmed) and shows the score block; the current team's name and score are coloured
	 * together.
	 */
	private void showHistory() {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				for (int i=llContentList.getChildCount()-1; i>=0; i--) {
					llContentList.removeViewAt(i);
				}
				
				if (historyMatchDetailListResponse==null || (historyMatchDetailListResponse!=null && historyMatchDetailListResponse.matchlist.size()<=0)) {
					llContentList.setVisibility(LinearLayout.GONE);
					txtNoData.setText(R.string.nodataprovide);
					llNoData.setVisibility(LinearLayout.VISIBLE);
				} else {
					llContentList.setVisibility(LinearLayout.VISIBLE);
					llNoData.setVisibility(LinearLayout.GONE);
					
					showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_process), null);
					int dummyHeight = getResources().getDimensionPixelSize(R.dimen.grid_padding);
					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dummyHeight);
					
					for (HistoryMatchDetailBean historyMatchDetailBean: historyMatchDetailListResponse.matchlist) {
						
						View v = new View(_self);
						v.setLayoutParams(llParams);
						llContentList.addView(v);
						
						View rowSpan = inflater.inflate(R.layout.listitem_team_match, null);

						LinearLayout llMatchList = (LinearLayout) rowSpan.findViewById(R.id.llMatchList);
						
						TextView txtTeamA = (TextView) rowSpan.findViewById(R.id.txtTeamA);
						TextView txtTeamB = (TextView) rowSpan.findViewById(R.id.txtTeamB);
						TextView txtMatchLeagueDate = (TextView) rowSpan.findViewById(R.id.txtMatchLeagueDate);
						TextView txtTeamAScore = (TextView) rowSpan.findViewById(R.id.txtTeamAScore);
						TextView txtTeamBScore = (TextView) rowSpan.findViewById(R.id.txtTeamBScore);
						LinearLayout llScore = (LinearLayout) rowSpan.findViewById(R.id.llScore);
						
						llScore.setVisibility(LinearLayout.VISIBLE);
						String strLeagueAndTime = historyMatchDetailBean.comptitle.trim() + " | " + historyMatchDetailBean.date.trim();
						txtMatchLeagueDate.setText(strLeagueAndTime);
						txtTeamA.setText(historyMatchDetailBean.teama.trim());
						txtTeamB.setText(historyMatchDetailBean.teamb.trim());
						// Scores are turned into text by string concatenation so that setText does
						// not treat the number as a resource id.
						txtTeamAScore.setText(historyMatchDetailBean.scorea + "");
						txtTeamBScore.setText(historyMatchDetailBean.scoreb + "");
						if (historyMatchDetailBean.teamaid == intCurrentTeamId) {
							txtTeamA.setTextColor(getResources().getColor(R.color.fanpage_mainteam));
							txtTeamAScore.setTextColor(getResources().getColor(R.color.fanpage_mainteam));
						} else {
							txtTeamB.setTextColor(getResources().getColor(R.color.fanpage_mainteam));
							txtTeamBScore.setTextColor(getResources().getColor(R.color.fanpage_mainteam));
						}
						
						final long intMatchId = historyMatchDetailBean.matchid;
						llMatchList.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(_self, MatchDetailActivity.class);
								intent.putExtra("EXTRA_MATCHID", (int) intMatchId);
								startActivity(intent);
							}
						});
						
						llContentList.addView(rowSpan);
						
					}
				}
				dismissLoading();
				nScrollView.post(new Runnable() {			        
					@Override			        
					public void run() {				
						nScrollView.fullScroll(ScrollView.FOCUS_UP);			        
					}			    
				});	
			}
			
		});
	}
	
	/**
	 * Loads the squad using slot 6; on failure an empty response is substituted before showPlayer.
	 */
	private void getTeamPlayer() {
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		isCalled[6] = true;
		isCalling[6] = rat.getTeamPlayerListResponseTaker().getData(intCurrentTeamId, new BasicCallBack<TeamPlayerListResponse>() {
			
			@Override
			public void recivedData(TeamPlayerListResponse response) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get team player success");
				teamPlayerListResponse = response;
				isCalling[6] = false;
				isCalled[6] = true;
				if (isCalled[6]) showPlayer();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "log: team player fail");
				teamPlayerListResponse = new TeamPlayerListResponse();
				isCalling[6] = false;
				isCalled[6] = true;
				if (isCalled[6]) showPlayer();
			}
			});
	}
	
	/**
	 * Rebuilds the tab content as an AmazingListView with a pinned section header, sized like the
	 * news list; its no-data rule matches showNews.
	 */
	public void showPlayer() {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				for (int i=llContentList.getChildCount()-1; i>=0; i--) {
					llContentList.removeViewAt(i);
				}
				
				TeamPlayerListResponse targetTeamPlayerList = teamPlayerListResponse;
				txtNoData.setText(R.string.detail_nodata_teamplayer);
				if (targetTeamPlayerList != null && targetTeamPlayerList.count <= 0) {
					llNoData.setVisibility(LinearLayout.VISIBLE);	
				} else {
					llNoData.setVisibility(LinearLayout.GONE);
				}
				
				llContentList.setVisibility(LinearLayout.VISIBLE);
				lvPlayer = new AmazingListView(_self);
				llContentList.addView(lvPlayer);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lvPlayer.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.FILL_PARENT;
				lp.height = nScrollView.getMeasuredHeight() - (dumTop.getVisibility() == LinearLayout.VISIBLE ? dumTop.getMeasuredHeight() : 0);
				lvPlayer.setLayoutParams(lp);
				lvPlayer.setCacheColorHint(getResources().getColor(android.R.color.transparent));
				lvPlayer.setDivider(null);
				lvPlayer.setDividerHeight(0);
				
				if (mPlayerAdapter == null) {
					mPlayerAdapter = new PlayerAdapter(targetTeamPlayerList);
				} else {
					mPlayerAdapter.setData(targetTeamPlayerList);
				}
				// The pinned header is inflated with the list as parent for its layout params but
				// not attached to it.
				lvPlayer.setPinnedHeaderView(LayoutInflater.from(_self).inflate(R.layout.listitem_team_player_header, lvPlayer, false));
				lvPlayer.setAdapter(mPlayerAdapter);
				dismissLoading();
			}
			
		});
	}
	
	/**
	 * Serves one TeamHighlightPageFragment per highlight, passing each page the whole response and
	 * its own index.
	 */
	public class ViewPagerTeamHighlightAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	    public ViewPagerTeamHighlightAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    /**
	     * The field is read each time a page is created, so the adapter always serves whatever
	     * response is stored then.
	     */
	    @Override
	    public Fragment getItem(int position) {
	    	TeamHighlightListResponse obj = teamHighlightListResponse;
	        return TeamHighlightPageFragment.create(obj, position);
	    }

	    @Override
	    public int getCount() {
	        // no highlights when the highlight request failed
	        return teamHighlightListResponse == null ? 0 : teamHighlightListResponse.count;
	    }

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Stores the page being scrolled so that an adapter rebuilt in checkCompleted starts at
		 * that page.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "onPageScrolled: position: " + position);
			intPosition = position;
		}

		@Override
		public void onPageSelected(int position) {
			
		}
	}
    
    /**
     * Sectioned squad list: rows are players, sections are four fixed positions, and
     * AmazingListView draws a header above the first player of each section.
     */
    class PlayerAdapter extends AmazingAdapter {
    	LayoutInflater inflater = getLayoutInflater();
    	TeamPlayerListResponse teamPlayerListResponse;
    	
		public PlayerAdapter(TeamPlayerListResponse targetPlayerList) {
			teamPlayerListResponse = targetPlayerList;
		}
    	
		/**
		 * Swaps in a new response and notifies the list so the rows are rebuilt.
		 */
		public void setData(TeamPlayerListResponse targetPlayerList) {
			teamPlayerListResponse = targetPlayerList;
			notifyDataSetChanged();
		}
		
		/**
		 * The row count comes from the response's count field, and getItem indexes teamplayerlist
		 * with it, so the two must agree.
		 */
		public int getCount() {
			int size = teamPlayerListResponse.count;
			return size;
		}

		@Override
		public TeamPlayerBean getItem(int position) {
			return teamPlayerListResponse.teamplayerlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		/**
		 * A row shows its section header only when AmazingListView asks for one, labelled with the
		 * localised name of the player's section.
		 */
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.llTeamPlayerHeader).setVisibility(View.VISIBLE);
				TextView txtPlayerPosition = (TextView) view.findViewById(R.id.txtPlayerPosition);
				String strPlayerPosition = (getSections())[getSectionForPosition(position)];
				txtPlayerPosition.setText(strPlayerPosition);
			} else {
				view.findViewById(R.id.llTeamPlayerHeader).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled row view is reused as is; a new one is inflated only when none is
				// supplied.
				view = getLayoutInflater().inflate(R.layout.listitem_team_player, null);
			}
			
			TextView txtPlayerName = (TextView) view.findViewById(R.id.txtPlayerName);
			TextView txtScore = (TextView) view.findViewById(R.id.txtScore);
			TextView txtAssist = (TextView) view.findViewById(R.id.txtAssist);
			TextView txtYellowCard = (TextView) view.findViewById(R.id.txtYellowCard);
			TextView txtRedCard = (TextView) view.findViewById(R.id.txtRedCard);
			
			TeamPlayerBean teamPlayerBean = getItem(position);
			// Shown as shirt number, a dot, then the trimmed name, for example 7 and Smith give
			// 7.Smith.
			String strFullName = teamPlayerBean.shirtnumber + "." + teamPlayerBean.name.trim();
			
			txtPlayerName.setText(strFullName);
			txtScore.setText("" + teamPlayerBean.score);
			txtAssist.setText("" + teamPlayerBean.assist);
			txtYellowCard.setText("" + teamPlayerBean.yellow);
			txtRedCard.setText("" + teamPlayerBean.red);
			
			return view;
		}

		/**
		 * Keeps the pinned header's label in step with the section of the top visible row.
		 */
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView txtPlayerPosition = (TextView) header.findViewById(R.id.txtPlayerPosition);
			txtPlayerPosition.setText((getSections())[getSectionForPosition(position)]);
		}
		
		/**
		 * Clamps section to 0 to 3 and returns the number of players in all earlier positions,
		 * counted over the whole list. Example: 2 goalkeepers and 7 defenders give 9 for section
		 * 2. That is the first row of the section only when the list is ordered goalkeeper,
		 * defender, midfielder, striker.
		 */
		@Override
		public int getPositionForSection(int section) {
			String[] strPlayerPosition = {"GoalKeeper", "Defender", "Midfielder", "Striker"};
			if (section < 0) section = 0;
			if (section >= 4) section = 3;
			int c = 0;
			for (int i=0; i<4; i++) {
				if (section == i) return c;
				
				for (TeamPlayerBean teamPlayerBean: teamPlayerListResponse.teamplayerlist) {
					if (teamPlayerBean.position.equals(strPlayerPosition[i])) {
						c++;
					}
				}
			}
			return 0;
		}

		/**
		 * Maps a row to the index of its position string in the same fixed order; it returns -1
		 * when the string matches none of the four.
		 */
		@Override
		public int getSectionForPosition(int position) {
			String[] strPlayerPosition = {"GoalKeeper", "Defender", "Midfielder", "Striker"};
			for (int i=0; i<4; i++) {
				if (teamPlayerListResponse.teamplayerlist.get(position).position.equals(strPlayerPosition[i])) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Labels follow the same order as the position strings, each built as the player text, " -
		 * ", and the position name from resources on every call.
		 */
		@Override
		public String[] getSections() {
			String[] res = { getResources().getString(R.string.player) + " - " + getResources().getString(R.string.goalkeeper),
							 getResources().getString(R.string.player) + " - " + getResources().getString(R.string.defender),
							 getResources().getString(R.string.player) + " - " + getResources().getString(R.string.midfielder),
							 getResources().getString(R.string.player) + " - " + getResources().getString(R.string.striker) };
			return res;
		}
    }
    
    /**
     * News list that mixes in ad banners: every fifth row is an ad, and a list of one to four
     * items gets one extra trailing row that becomes an ad. Position arithmetic converts list rows
     * to news indexes, and banners are cached by row position.
     */
    class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
			ABNPView.OnBannerSizeChangeListener {

		/**
		 * Banner views keyed by list position, so a banner scrolled back into view is refreshed
		 * instead of inflated again.
		 */
		private SparseArray<View> bannerLists = new SparseArray<View>();
		LayoutInflater inflater = getLayoutInflater();
		NewsListResponse newsList;
		/**
		 * Holds the row's views so a recycled news row skips the findViewById lookups.
		 */
		class Holder {
			ImageView ivNewsPhoto, ivSource, ivLogo, ivShare;
			TextView tvSourceTitle, tvPassTime, tvNewsTitle;
		}
		
		public NewsAdapter(NewsListResponse targetNewsList) {
			newsList = targetNewsList;
		}
		
		public void setData(NewsListResponse targetNewsList) {
			newsList = targetNewsList;
			notifyDataSetChanged();
		}
		
		public int getCount() {
			int size = getRealCount();
			return size;
		}
		
		/**
		 * Rows are news items plus ads. With 1 to 4 items there is one extra row; otherwise one ad
		 * is added per full block of five. Example: 3 items give 4 rows, 10 items give 10 / 5 = 2
		 * ads and so 12 rows, and 0 items give 0 rows.
		 */
		private int getRealCount() {
			int listCount = newsList.newslist.size();
			return listCount <= intAdPerItems && listCount > 0 ? listCount + 1 : (int) Math.floor(listCount / (intAdPerItems + 1)) + listCount;
		}
		
		/**
		 * Type 1 marks ad rows so the ListView recycles them separately from news rows; row 0 is
		 * returned as a news row by the explicit check.
		 */
		@Override
		public int getItemViewType(int position) {
			int i = 0;
			if (!(position == 0) && isADView(position)) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "position: " + position + " is ADView");
				i = 1;
			}
			return i;
		}
		
		/**
		 * Maps a row to its news index by subtracting the ads above it. Example: row 7 has one ad
		 * above it (row 4), so it shows news index 6; ad rows give -1.
		 */
		private int getRealPosition(int position) {
			return isADView(position) ? -1 : (int) (position - Math.floor(position / (intAdPerItems+1)));
		}
		
		/**
		 * True for row 4 and every fifth row after it, that is 4, 9, 14 and so on with
		 * intAdPerItems at 4.
		 */
		private boolean isADView(int position) {
			return position == intAdPerItems || (position > intAdPerItems && (position - intAdPerItems) % (intAdPerItems + 1) == 0);
		}
		
		/**
		 * When a banner changes size, its row takes the new height and the list is asked to lay
		 * out again.
		 */
		@Override
		public void onSizeChange(int height, ABNPView abnpView) {
			abnpView.getLayoutParams().height = height;
			notifyDataSetChanged();
		}
		
		/**
		 * Returns null for ad rows and for rows past the end of the list. Example: with 3 items
		 * there are 4 rows, and row 3 maps to index 3, which is past the end, so getView draws an
		 * ad there.
		 */
		@Override
		public NewsBean getItem(int position) {
			int intRealPos = getRealPosition(position);
			
			return (intRealPos > -1 && intRealPos < newsList.newslist.size()) ? newsList.newslist.get(intRealPos) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types match the values returned by getItemViewType: 0 for news and 1 for
			// ads.
			return 2;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Ad rows return before any tag is set, so a recycled ad view arrives with no tag and
			// is never mistaken for a news row holder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new Holder();
				
				if (getItemViewType(position) != 0) {
					return getAdItem(position);
				}
				
				convertView = inflater.inflate(R.layout.listitem_team_news_small, null);
				holder.ivNewsPhoto = (ImageView) convertView.findViewById(R.id.ivNewsPhoto);
				holder.ivSource = (ImageView) convertView.findViewById(R.id.ivSource);
				holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
				holder.ivShare = (ImageView) convertView.findViewById(R.id.ivShare);
				holder.tvSourceTitle = (TextView) convertView.findViewById(R.id.tvSourceTitle);
				holder.tvPassTime = (TextView) convertView.findViewById(R.id.tvPassTime);
				holder.tvNewsTitle = (TextView) convertView.findViewById(R.id.tvNewsTitle);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			if (getItemViewType(position) == 0)
			{
				// A type-0 row with no news item is the trailing ad row of a short list.
				if (getItem(position) == null) {
					return getAdItem(position);
				}
				
				holder.ivShare.setVisibility(ImageView.INVISIBLE);
				// The thumbnail and source icon load through AQuery with memory and file caching;
				// the callback sets whatever bitmap is returned on the row's view.
				mAq.id(holder.ivNewsPhoto).image(getItem(position).newsImagethumbnail,true,true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
						iv.setImageBitmap(bm);
					}
				});
				mAq.id(holder.ivSource).image(getItem(position).newsSourceIcon,true,true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
						iv.setImageBitmap(bm);
					}
				});
				
				// The logo is shown only for items flagged unique; it is hidden otherwise so a
				// recycled row does not keep it.
				if (getItem(position).unique) {
					holder.ivLogo.setVisibility(ImageView.VISIBLE);
				} else {
					holder.ivLogo.setVisibility(ImageView.INVISIBLE);
				}
				holder.tvSourceTitle.setText(getItem(position).newsSource);
				holder.tvPassTime.setText(getPassTimeString(getItem(position).getDtAddDate()));
				holder.tvNewsTitle.setText(getItem(position).newsTitle);
				
				// Tapping the photo logs a Flurry event with the team id and opens the detail
				// screen with the item and its index in the full news list; the list itself is
				// handed over through the static ResourceTaker.ltNewsBean. The detail area below
				// opens the same screen without logging the event.
				convertView.findViewById(R.id.rlNewsPhoto).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, String> mpFlurryParameter = new HashMap<String, String>();
						mpFlurryParameter.put("Team", "" + intCurrentTeamId);
						FlurryAgent.logEvent("Action-Team Detail-TeamNews", mpFlurryParameter);
						Intent intent = new Intent(_self, NewsAllDetailActivity.class);							
						intent.putExtra("newskey", getItem(position));
						intent.putExtra(NewsAllDetailActivity.EXTRA_POS, newsList.newslist.indexOf(getItem(position)));
						ResourceTaker.ltNewsBean = newsList.newslist;
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
						Log.i(getClass().getSimpleName(), "slog: " + getItem(position).newsId);
					}
				});
				
				convertView.findViewById(R.id.llDetail).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(_self, NewsAllDetailActivity.class);							
						intent.putExtra("newskey", getItem(position));
						intent.putExtra(NewsAllDetailActivity.EXTRA_POS, newsList.newslist.indexOf(getItem(position)));
						ResourceTaker.ltNewsBean = newsList.newslist;
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
						Log.i(getClass().getSimpleName(), "slog: " + getItem(position).newsId);
					}
				});
			}
			
			return convertView;
		}
		
		/**
		 * Row clicks are handled by the photo and detail views inside each row, so this listener
		 * does nothing.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

		/**
		 * Returns the cached banner for this row after refreshing its ad, or inflates a new one.
		 * The ad source is read from the ADSourceTaker's current data under ADSOURCE, ADPARAM and
		 * ADSETTING, and a null map falls back to a fixed source and parameter. switchADSource is
		 * posted to the UI handler, and the new banner is cached under its row position.
		 */
		@SuppressWarnings("unchecked")
		public View getAdItem(int position) {
			View adBanner = bannerLists.get(position);
			if (adBanner == null) {
				ADSourceTaker adsTaker = rat.getADSourceTaker();
				final Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();
				adBanner = inflater.inflate(R.layout.listitem_adbanner, null);
				final ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				
				if (ResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "initalAD: " + mpADS.get("ADSOURCE") + ": " + mpADS.get("ADPARAM"));
				}
				
				_Handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mpADS != null) {
							adView.switchADSource(_self, mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"), mpADS.get("ADSETTING"));
						} else {
							adView.switchADSource(_self, "MTELAD", "APP-XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX", null);
						}
					}
				});
				
				bannerLists.put(position, adBanner);
			} else {
				ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				adView.refresh();
			}
			return adBanner;
		}
	}
    
    /**
     * Handler and runnable that move the highlight pager on every ANIM_VIEWPAGER_DELAY ms, which
     * is 5000 ms, wrapping from the last page to the first. Example: with 3 highlights, page 2
     * plus 1 equals 3, so the pager goes to page 0. The runnable reposts itself while pagerMoved
     * is false.
     */
    private Handler h = new Handler();
	private boolean pagerMoved = false;
	private static final long ANIM_VIEWPAGER_DELAY = 5000;
    private Runnable animateViewPager = new Runnable() {
		public void run() {
			if (!pagerMoved) {
				// highlights may not be loaded yet or may have failed to load
				if (teamHighlightListResponse != null) {
					if (mPager.getCurrentItem() + 1 == teamHighlightListResponse.count) {
						mPager.setCurrentItem(0, true);
					} else {
						mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);

					}
				}
				h.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
			}
		}
	};
	
	/**
	 * Sends only the match-push choice as "TRUE" or "FALSE", with "NULL" for the news and chat
	 * arguments. On failure the toggle is flipped back with its listener detached, so the revert
	 * does not send another request, and the error is shown; an MPassportException's own message
	 * takes priority over the network mapping. Cancelling the dialog only dismisses it, unlike the
	 * load failures that close the page.
	 */
	CompoundButton.OnCheckedChangeListener onTeamNoti = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			FlurryAgent.logEvent("Action-Team Setting-MatchPush");
			rat.getPassport().teamSetting(Boolean.toString(isChecked).toUpperCase(), "NULL", "NULL", new BasicCallBack<UpdateTeamSettingResponse>() {

				@Override
				public void recivedData(UpdateTeamSettingResponse response) {
				}

				@Override
				public void onFail(Exception ex) {
					_Handler.post(new Runnable() {public void run() {
					btnTeamNoti.setOnCheckedChangeListener(null);
					btnTeamNoti.setChecked(!isChecked);
					btnTeamNoti.setOnCheckedChangeListener(onTeamNoti);
					}});
					
					String strMessage = getResources().getString(R.string.error_unknown);
					if (ex instanceof MPassportException) {
						MPassportException e = (MPassportException) ex;
						strMessage = e.getErrorMessage();
					} else if (ex instanceof SocketTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof UnknownHostException) {
						strMessage = getResources().getString(R.string.error_no_network);			
					} else if (ex instanceof SocketException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof ConnectTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof HttpHostConnectException) {
						strMessage = getResources().getString(R.string.error_server_maintain);
					}
					
					dismissLoading();
					showError("", strMessage, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
						
					});
				}
				});
		}
	};
	
	/**
	 * Same as onTeamNoti, but the choice goes in the second argument, news push.
	 */
	CompoundButton.OnCheckedChangeListener onNewsNoti = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			FlurryAgent.logEvent("Action-Team Setting-NewsPush");
			rat.getPassport().teamSetting("NULL", Boolean.toString(isChecked).toUpperCase(), "NULL", new BasicCallBack<UpdateTeamSettingResponse>() {

				@Override
				public void recivedData(UpdateTeamSettingResponse response) {
				}

				@Override
				public void onFail(Exception ex) {
					_Handler.post(new Runnable() {public void run() {
					btnNewsNoti.setOnCheckedChangeListener(null);
					btnNewsNoti.setChecked(!isChecked);
					btnNewsNoti.setOnCheckedChangeListener(onNewsNoti);
					}});
					String strMessage = getResources().getString(R.string.error_unknown);
					if (ex instanceof MPassportException) {
						MPassportException e = (MPassportException) ex;
						strMessage = e.getErrorMessage();
					} else if (ex instanceof SocketTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof UnknownHostException) {
						strMessage = getResources().getString(R.string.error_no_network);			
					} else if (ex instanceof SocketException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof ConnectTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof HttpHostConnectException) {
						strMessage = getResources().getString(R.string.error_server_maintain);
					}
					
					dismissLoading();
					showError("", strMessage, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
						
					});
				}
				});
		}
	};
	
	/**
	 * Same as onTeamNoti, but the choice goes in the third argument, chat push.
	 */
	CompoundButton.OnCheckedChangeListener onChatNoti = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			FlurryAgent.logEvent("Action-Team Setting-ChatPush");
			rat.getPassport().teamSetting("NULL", "NULL", Boolean.toString(isChecked).toUpperCase(), new BasicCallBack<UpdateTeamSettingResponse>() {

				@Override
				public void recivedData(UpdateTeamSettingResponse response) {
				}

				@Override
				public void onFail(Exception ex) {
					_Handler.post(new Runnable() {public void run() {
					btnChatNoti.setOnCheckedChangeListener(null);
					btnChatNoti.setChecked(!isChecked);
					btnChatNoti.setOnCheckedChangeListener(onChatNoti);
					}});
					
					String strMessage = getResources().getString(R.string.error_unknown);
					if (ex instanceof MPassportException) {
						MPassportException e = (MPassportException) ex;
						strMessage = e.getErrorMessage();
					} else if (ex instanceof SocketTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof UnknownHostException) {
						strMessage = getResources().getString(R.string.error_no_network);			
					} else if (ex instanceof SocketException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof ConnectTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);			
					} else if (ex instanceof HttpHostConnectException) {
						strMessage = getResources().getString(R.string.error_server_maintain);
					}
					
					dismissLoading();
					showError("", strMessage, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
						
					});
				}
				});
		}
	};
	
	/**
	 * Top-button ids for highlightTopButton; their values do not follow slot order.
	 */
	public static final int VIEWTYPE_TEAMB = 1;
	public static final int VIEWTYPE_TEAMA = 2;
	public static final int VIEWTYPE_TEAMC = 3;
	/**
	 * headerButtonOCL is assigned in buildLayout and shared by the four header tabs.
	 */
	View.OnClickListener headerButtonOCL, gotoChallenge;
	
	/**
	 * Thresholds for getPassTimeString: ten hours is 36,000,000 ms and one hour is 3,600,000 ms.
	 */
	static final long TEN_HOUR_INMILLIS = 60 * 60 * 10 * 1000;
	static final long ONE_HOUR_INMILLIS = 60 * 60 * 1000;
}
