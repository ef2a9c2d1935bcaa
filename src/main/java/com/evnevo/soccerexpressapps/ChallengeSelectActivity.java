/*
 * Lets the user pick a side and a handicap for a head-to-head match challenge, then hands the
 * choice to ChallengeBetItemActivity. onCreate reads the match id and both players' ids, names and
 * images from the intent, builds the views, and starts two loads: the match event list and the
 * user's like state for the match. Each load sets its isCalled flag and calls checkCompleted,
 * which acts only once both flags are set. It then sorts the list, fills mpMatchLikedBean and
 * calls showMatchInfo. Like taps update mpMatchLikedBean and rat at once, call likeMatch, and roll
 * back on a false result or a failure, redrawing through showMatchInfo each time.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchEventBean;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedListResponse;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 挑戰PK-選邊
 */
@SuppressLint("NewApi")
public class ChallengeSelectActivity extends _AbstractActivity implements View.OnClickListener{

	/**
	 * Taken from the "MATCHID" extra, or 0 when absent. As the string intMatchId+"", it is the key
	 * for every like-map lookup and the id sent in both like requests.
	 */
	private int intMatchId;
	/**
	 * All three arrays are indexed by the wheel's current item, which runs 0 to 6. Each resource
	 * array therefore needs at least seven entries, or the lookups throw.
	 */
	String[] handicap, arrHomeWin, arrAwayWin;
	/**
	 * Prefixes put in front of the handicap text in the result and choice labels.
	 */
	String homeWin, awayWin;
	
	// 進Activity時抓資料
	boolean[] isCalling = new boolean[] { false, false, false }, isCalled = new boolean[] { false, false, false };
	/**
	 * Assigned only by the successful match-load callback. checkCompleted skips showMatchInfo
	 * while it is still null.
	 */
	MatchEventList matchEventList; // 賽事資料
	/**
	 * Left null when the user is not logged in or the like request failed. checkCompleted then
	 * adds nothing from it to mpMatchLikedBean.
	 */
	MatchLikedListResponse matchLikedListResp; // 使用者是否有somehow like 該賽事
	
	// Views
	TextView txtTeamA, txtTeamB, txtLeftLike, txtRightLike, txtLeftLikeBar, txtRightLikeBar, txtUName, txtCName, txtMatchLeagueDate;
	/**
	 * The selected state of txtHomeChoice and txtAwayChoice is the only record of the chosen side.
	 * The wheel listener and the txtNext branch of onClick both read it.
	 */
	TextView txtHomeChoice, txtHandicap, txtAwayChoice, txtHandicapResult, txtNext;
	View txtLikeBar;
	/**
	 * Loaded in onCreate and replayed on whichever like button is tapped.
	 */
	Animation aniZoomInAndOut;
	ImageView btnLeftLike, btnRightLike, imgUName, imgCName;
	WheelView wheel;
	/**
	 * llBlock is the touch-swallowing overlay shown together with the llHandicap wheel panel.
	 */
	LinearLayout llTop, llBottom, llHandicap, llBlock;
	
	// vars for wheel
	String[][] vectorHandicap = {
			{"+3","-3"},{"+2","-2"},{"+1","-1"},{"0","0"},{"-1","+1"},{"-2","+2"},{"-3","+3"}};
	
	/**
	 * Keyed by match id as a string. It merges the server like response with rat's user-liked map,
	 * and it holds the optimistic updates made by the like buttons.
	 */
	Map<String, MatchLikedBean> mpMatchLikedBean = new HashMap<String, MatchLikedBean>();
	private LayoutInflater inflater;
	
	/**
	 * Filled from intent extras in onCreate before buildLayout, which puts the two names and
	 * images on screen.
	 */
	public String strUID, strUName, strUImg, strCID, strCName, strCImg;
	AQuery mAquery;
	
	// 用以更改背景的透明度
	int transparent = 255;
	/**
	 * Unselected backgrounds use Math.round(255 * 0.3). That is 76.5, which rounds to an alpha of
	 * 77.
	 */
	float opacity = 0.3f;
	
	boolean wheelHomeScrolled = false;
	boolean wheelAwayScrolled = false;
	/**
	 * Rebuilds the result label each time the wheel moves, using the side that is currently
	 * selected. If txtHomeChoice is not selected, the away prefix is used.
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {

		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Only the view with id R.id.wheel is handled; other ids fall through to the default
			// branch.
			switch (wheel.getId()) {
			case R.id.wheel:
				if (txtHomeChoice.isSelected())
					txtHandicapResult.setText(homeWin + handicap[wheel.getCurrentItem()]);
				else
					txtHandicapResult.setText(awayWin + handicap[wheel.getCurrentItem()]);
				break;

			default:
				break;
			}
		}
	};
	int homeHandicap = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. The extras, handicap arrays and prefixes must all be set before
		// buildLayout, because buildLayout reads the names and images and calls handicap[...] with
		// homeWin. initialData runs last so its callbacks find the views already bound.
		super.onCreate(savedInstanceState);
		
		// Kept for HandicapAdapter, which inflates its wheel rows with this inflater.
		inflater = this.getLayoutInflater();
		
		intMatchId = super.getIntent().getIntExtra("MATCHID", 0);
		aniZoomInAndOut = AnimationUtils.loadAnimation(_self, R.anim.zoomin_out);

		strUID = super.getIntent().getStringExtra("UID");
		strUName = super.getIntent().getStringExtra("UNAME");
		strUImg = super.getIntent().getStringExtra("UIMG");
		strCID = super.getIntent().getStringExtra("CID");
		strCName = super.getIntent().getStringExtra("CNAME");
		strCImg = super.getIntent().getStringExtra("CIMG");
		
		// Used in buildLayout to load the two player images from strUImg and strCImg.
		mAquery = new AQuery(this);
		
		handicap = getResources().getStringArray(R.array.handicap);
		homeWin = getString(R.string.challenge_home_win);
		awayWin = getString(R.string.challenge_away_win);
		arrHomeWin = getResources().getStringArray(R.array.handicap_home_win);
		arrAwayWin = getResources().getStringArray(R.array.handicap_away_win);
		buildLayout();
		initialData();
	}
	
	/**
	 * Inflates the layout, binds the views, plays the slide-in animations and shows both players.
	 * It sets up the wheel, dims the three choice backgrounds and wires the click listeners, then
	 * applies the preset side selection.
	 */
	public void buildLayout() {
		super.setContentView(R.layout.activity_challenge_select);

		txtTeamA = (TextView) findViewById(R.id.txtTeamA);
		txtTeamB = (TextView) findViewById(R.id.txtTeamB);
		txtLikeBar = findViewById(R.id.txtLikeBar);
		txtLeftLikeBar = (TextView) findViewById(R.id.txtLeftLikeBar);
		txtRightLikeBar = (TextView) findViewById(R.id.txtRightLikeBar);
		btnLeftLike = (ImageView) findViewById(R.id.btnLeftLike);
		txtLeftLike = (TextView) findViewById(R.id.txtLeftLike);
		btnRightLike = (ImageView) findViewById(R.id.btnRightLike);
		txtRightLike = (TextView) findViewById(R.id.txtRightLike);
		txtUName = (TextView) findViewById(R.id.txtUName);
		txtCName = (TextView) findViewById(R.id.txtCName);
		imgUName = (ImageView)findViewById(R.id.imgUImg);
		imgCName = (ImageView)findViewById(R.id.imgCImg);
		txtMatchLeagueDate = (TextView) findViewById(R.id.txtMatchLeagueDate);
		
		wheel = (WheelView)findViewById(R.id.wheel);
		llHandicap = (LinearLayout)findViewById(R.id.llHandicap);
		llBlock = (LinearLayout)findViewById(R.id.llBlock);
		
		txtHomeChoice = (TextView) findViewById(R.id.txtHomeChoice);
		txtHandicap = (TextView)findViewById(R.id.txtHandicap);
		txtAwayChoice = (TextView) findViewById(R.id.txtAwayChoice);
		txtHandicapResult = (TextView)findViewById(R.id.txtHandicapResult);
		txtNext = (TextView)findViewById(R.id.txtNext);
		llTop = (LinearLayout) findViewById(R.id.llTop);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		
		// 進場動畫
		llTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
		llBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
		
		// 設定組別
		txtUName.setText(strUName);
		txtCName.setText(strCName);
		((AQuery) mAquery.id(imgUName)).image(strUImg, true, true, 0, 0, null, 0, Float.MAX_VALUE);
		((AQuery) mAquery.id(imgCName)).image(strCImg, true, true, 0, 0, null, 0, Float.MAX_VALUE);
		
		// The adapter draws its rows from vectorHandicap, so the wheel has seven positions.
		wheel.setViewAdapter(new HandicapAdapter(_self));
		// Index 3 is the {"0","0"} row, the middle of the seven, so the user can move three steps
		// either way. At start the result shows homeWin + handicap[3].
		wheel.setCurrentItem(3);
		wheel.addChangingListener(changedListener);
		// Non-cyclic, so getCurrentItem stays within 0 to 6, matching the array lookups.
		wheel.setCyclic(false);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		wheel.setCenterDrawable(null);
		wheel.setBackgroundDrawable(null);
		wheel.setShadowColor(new int[]{0,0,0});
		
		// Alpha 77 of 255 dims all three boxes before a side is picked.
		txtHomeChoice.getBackground().setAlpha(Math.round(transparent*opacity));
		txtHandicap.getBackground().setAlpha(Math.round(transparent*opacity));
		txtAwayChoice.getBackground().setAlpha(Math.round(transparent*opacity));
		
		txtHomeChoice.setOnClickListener(this);
		txtHandicap.setOnClickListener(this);
		txtAwayChoice.setOnClickListener(this);
		
		findViewById(R.id.txtHandicapEnter).setOnClickListener(this);
		findViewById(R.id.txtPrevious).setOnClickListener(this);
		
		// Returning true consumes every touch on llBlock. While it is visible, taps cannot reach
		// the views beneath it.
		llBlock.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		

		// 選邊後的還原的顏色
		txtHomeChoice.setSelected(false);
		txtAwayChoice.setSelected(false);
		// mode is fixed at 0x10001, so the home branch runs. Home is selected, txtHandicap is
		// enabled, txtNext is wired, and the click listeners on txtHomeChoice and txtAwayChoice
		// are removed. After that, taps on those two views no longer reach onClick.
		int mode = 0x10001;
		switch (mode) {
			case 0x10000: // 選客隊	
				txtHomeChoice.getBackground().setAlpha(Math.round(transparent * opacity));
				txtHandicap.getBackground().setAlpha(transparent);
				txtHandicap.setEnabled(true);
				txtAwayChoice.getBackground().setAlpha(transparent);
				txtHandicapResult.setText(awayWin + handicap[wheel.getCurrentItem()]);
				txtHomeChoice.setSelected(false);
				txtAwayChoice.setSelected(true);
				txtHomeChoice.setOnClickListener(null);
				txtAwayChoice.setOnClickListener(null);
				txtNext.setBackgroundResource(R.drawable.btn_next_orange);
				txtNext.setOnClickListener(this);
				break;
			case 0x10001: // 選主隊
				txtHomeChoice.getBackground().setAlpha(transparent);
				txtHandicap.getBackground().setAlpha(transparent);
				txtHandicap.setEnabled(true);
				txtAwayChoice.getBackground().setAlpha(Math.round(transparent * opacity));
				txtHandicapResult.setText(homeWin + handicap[wheel.getCurrentItem()]);
				txtHomeChoice.setSelected(true);
				txtAwayChoice.setSelected(false);
				txtHomeChoice.setOnClickListener(null);
				txtAwayChoice.setOnClickListener(null);
				txtNext.setBackgroundResource(R.drawable.btn_next_orange);
				// txtNext gets its click listener only once a side is selected, here or in the
				// side branches of onClick.
				txtNext.setOnClickListener(this);
				break;
			default:
				break;
		}
	}
	
	
	
	/**
	 * Shows the loading dialog, starts the match-event request, then either requests the user's
	 * like state or marks it done at once. Every path that succeeds ends in checkCompleted.
	 */
	public void initialData() {
		
		super.showLoading(getResources().getString(R.string.loading_win_title), 
				getResources().getString(R.string.loading_msg_downloadserver), null);
		
		// 下載賽事資料
		isCalling[0] = this.rat.getMatchEventListTaker(intMatchId).getData(new BasicCallBack<MatchEventList>() {
			// Stores the list before setting isCalled[0], because checkCompleted reads both the
			// flag and the data.
			@Override
			public void recivedData(MatchEventList matchEvents) {
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "got MatchEventList");
				matchEventList = matchEvents;
				isCalling[0] = false;
				isCalled[0] = true;
				
				checkCompleted();
			}

			// Maps the exception type to a message and uses error_unknown for any other type.
			// isCalled[0] stays false, so checkCompleted never goes on. This handler closes the
			// loading dialog itself, and cancelling the error dialog finishes the activity.
			@Override
			public void onFail(Exception ex) {
				
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get match event list fail", ex);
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
				} else if (ex instanceof MPassportException) {
					// A passport error supplies its own message text.
					strMessage = ((MPassportException) ex).getErrorMessage();
				}
				
				dismissLoading();
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
		
		//若有登入通通服的話，再抓一次那使用是否有對這場賽事按過讚
		if (super.rat.getPassport().isMPassportLogin()) {
			// isCalling[1] is set by hand here, while isCalling[0] takes the value returned by
			// getData.
			isCalling[1] = true;
			// The request takes an array of ids as strings; here it holds this one match.
			String[] matchIds = { intMatchId+"" };
			super.rat.getPassport().getYouLikeByMatchIDs(matchIds, new BasicCallBack<MatchLikedListResponse>() {

				@Override
				public void recivedData(MatchLikedListResponse response) {
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "got MatchLikedListResponse");
					isCalling[1] = false;
					isCalled[1] = true;
					matchLikedListResp = response;
					
					checkCompleted();
				}

				// A failure counts as "no like data": the flag is still set so checkCompleted can
				// finish with matchLikedListResp null.
				@Override
				public void onFail(Exception ex) {
					isCalling[1] = false;
					isCalled[1] = true;
					matchLikedListResp = null;
					checkCompleted();
				}
			}); 
		} else {//使用者還沒登入通通服
			// Not logged in, so the like step is done at once. This checkCompleted proceeds only
			// if the match callback has already arrived; otherwise that callback triggers the
			// work.
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "got MatchLikedListResponse: not login");
			isCalling[1] = false;
			isCalled[1] = true;
			matchLikedListResp = null;
			checkCompleted();
		}
	}
	
	/**
	 * 檢查是否兩種資料都得到
	 */
	public void checkCompleted() {
		// Whichever callback arrives second passes this check and does the work. If the match load
		// failed, isCalled[0] never becomes true and this always returns.
		if (!isCalled[0] || !isCalled[1])
			return; // 如果還有沒得到的資料，先離開，等待下次再呼叫checkCompleted的資料

		// The sorting, merging and view updates are posted as a Runnable on _Handler rather than
		// run inside the callback.
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				// With no match data the info is not shown, but the loading dialog is still
				// dismissed.
				if (matchEventList != null) {
					// Sorts ascending by intSort via MatchEventComparator.
					Collections.sort(matchEventList, new MatchEventComparator()); // 賽事資料做sort
					
					// 把是否有按過讚的資料，轉存成Map
					if (matchLikedListResp != null && 
							matchLikedListResp.matches != null && matchLikedListResp.matches.size() >0) {
						// Keyed by matchId as a string, so a later bean for the same match
						// overwrites an earlier one.
						for (MatchLikedBean bean : matchLikedListResp.matches) {
							mpMatchLikedBean.put(bean.matchId+"", bean);
						}
					}
					
					showMatchInfo();
				}
				
				dismissLoading();
			}
		});
	}
	
	/**
	 * Redraws the match header, like counts, like buttons and like bar. Every like action calls it
	 * again, and each call sets fresh click listeners and adds one more layout listener. Counts
	 * start from the server totals and are adjusted from rat's user-liked map, then from
	 * mpMatchLikedBean.
	 */
	private void showMatchInfo() {
		Map<String, MatchLikedBean> mpMatchUserLiked = super.rat.getUserLikedMatchMap();
		int leftCount = matchEventList.intLikeTeamA;
		int rightCount = matchEventList.intLikeTeamB;
		final int intTeamAId = (int) matchEventList.intTeamAId;
		final int intTeamBId = (int) matchEventList.intTeamBId;
		final String strTeamAId = matchEventList.intTeamAId + "";
		final String strTeamBId = matchEventList.intTeamBId + "";

		// If rat's map marks this match as liked, the liked side gains one. For example, totals of
		// 5 and 3 with team A liked give 6 and 3. Any other team id counts as team B.
		if (mpMatchUserLiked.get(intMatchId + "") != null && mpMatchUserLiked.get(intMatchId + "").isLiked) {
			MatchLikedBean likebean = mpMatchUserLiked.get(intMatchId + "");
			if (strTeamAId.equals(likebean.teamId + "")) leftCount++;
			else rightCount++;
		}

		// 顯示賽事名稱/時間、隊伍名稱
		String strLeagueAndTime = matchEventList.strLeagueShortName
				+ " | " + matchEventList.strTiming;
		txtMatchLeagueDate.setText(strLeagueAndTime);
		txtTeamA.setText(matchEventList.strTeamA);
		txtTeamB.setText(matchEventList.strTeamB);

		// 顯示兩隊被讚的訊息
		btnLeftLike.setImageResource(R.drawable.like_button_off_left);
		btnRightLike.setImageResource(R.drawable.like_button_off_right);

		// Entries from rat's map overwrite response entries that share a match id.
		mpMatchLikedBean.putAll(mpMatchUserLiked);
		if (mpMatchLikedBean.get(intMatchId + "") != null) {
			MatchLikedBean likebean = mpMatchLikedBean.get(intMatchId + "");
			final String likedTeamID = likebean.teamId+"";
			if (likebean.isLiked) {
				if (likedTeamID.equals(strTeamAId)) {
					if (leftCount < 1) {
						leftCount++;
					}
					btnLeftLike.setImageResource(R.drawable.like_button_on_left);
				} else {
					if (rightCount < 1) {
						rightCount++;
					}
					btnRightLike.setImageResource(R.drawable.like_button_on_right);
				}
			}
		}

		// Team A like button. Logged-in users may like A unless the map already marks A as liked;
		// switching from a liked B is allowed. Users who are not logged in are sent to
		// FBUserLoginActivity.
		btnLeftLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (rat.getPassport().isMPassportLogin()) {
					
					
					boolean allowToLike = false;
					if (mpMatchLikedBean.get(intMatchId + "") != null) {
						MatchLikedBean likebean = mpMatchLikedBean.get(intMatchId + "");
						if (likebean.teamId == intTeamAId && likebean.isLiked)
							allowToLike = false;
						else
							allowToLike = true;
					} else {
						allowToLike = true;
					}

					if (allowToLike) {
						FlurryAgent.logEvent("Action-Support Team");
				
						// Captured before the optimistic update so a failed request can put it
						// back.
						final MatchLikedBean prevLikeBean = mpMatchLikedBean.get(intMatchId + "");
						// Optimistic update: A is marked liked in both maps, the button animates
						// and the screen redraws before the server answers.
						_Handler.post(new Runnable() {
							@Override
							public void run() {
								MatchLikedBean likebean = new MatchLikedBean();
								likebean.isLiked = true;
								likebean.matchId = intMatchId;
								likebean.teamId = intTeamAId;
								mpMatchLikedBean.put(intMatchId + "", likebean);
								rat.putUserLikedMatchBean(intMatchId + "", likebean);
								
								v.clearAnimation();
								if (aniZoomInAndOut != null)
									v.startAnimation(aniZoomInAndOut);
								
								showMatchInfo();
							}
						});
				
						rat.getPassport().likeMatch(intMatchId+"", strTeamAId, new BasicCallBack<Boolean>() {
				
							@Override
							public void recivedData(Boolean liked) {
								// A null or false result replaces the entry with an unliked bean
								// for A. Any earlier like, including one for B, is dropped.
								if (liked == null || !liked) {
									_Handler.post(new Runnable() {
									@Override
										public void run() {
											MatchLikedBean likebean = new MatchLikedBean();
											likebean.isLiked = false;
											likebean.matchId = intMatchId;
											likebean.teamId = intTeamAId;
											mpMatchLikedBean.put(intMatchId + "", likebean);
											rat.putUserLikedMatchBean(intMatchId + "", likebean);
											showMatchInfo();
										}
									});
								} else {
									// On success the optimistic state is already stored, so only a
									// redraw is needed.
									_Handler.post(new Runnable() {
										@Override
										public void run() {
											showMatchInfo();
										}
									});
								}
							}
						
							@Override
							public void onFail(Exception ex) {
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										// On failure an earlier liked bean is restored as it was.
										// Without one, an unliked bean for A is stored instead.
										if (prevLikeBean != null && prevLikeBean.isLiked) {
											mpMatchLikedBean.put(intMatchId + "", prevLikeBean);
											rat.putUserLikedMatchBean(intMatchId + "", prevLikeBean);
											showMatchInfo();
											return;
										}
										MatchLikedBean likebean = new MatchLikedBean();
										likebean.isLiked = false;
										likebean.matchId = intMatchId;
										likebean.teamId = intTeamAId;
										mpMatchLikedBean.put(intMatchId + "", likebean);
										rat.putUserLikedMatchBean(intMatchId + "", likebean);
										showMatchInfo();
									}
								});
							}
						});
				}
			} else {
				// 通通服註冊
				Intent i = new Intent(_self, FBUserLoginActivity.class);
				// Not logged in: no like is recorded; the login screen opens instead.
				startActivity(i);
			}
		}
	});
	
	// Same flow as the team A button, using intTeamBId and strTeamBId throughout.
	btnRightLike.setOnClickListener(new View.OnClickListener() {
				
		@Override
		public void onClick(final View v) {
			if (rat.getPassport().isMPassportLogin()) {
				boolean allowToLike = false;
				if (mpMatchLikedBean.get(intMatchId + "") != null) {
					MatchLikedBean likebean = mpMatchLikedBean.get(intMatchId + "");
					if (likebean.teamId == intTeamBId && likebean.isLiked)
					allowToLike = false;
					else
					allowToLike = true;
				} else {
					allowToLike = true;
				}
							
				if (allowToLike) {
					FlurryAgent.logEvent("Action-Support Team");
					final MatchLikedBean prevLikeBean = mpMatchLikedBean.get(intMatchId + "");
					_Handler.post(new Runnable() {
					
						@Override
						public void run() {
							MatchLikedBean likebean = new MatchLikedBean();
							likebean.isLiked = true;
							likebean.matchId = intMatchId;
							likebean.teamId = intTeamBId;
							mpMatchLikedBean.put(intMatchId + "", likebean);
							rat.putUserLikedMatchBean(intMatchId + "", likebean);
							
							v.clearAnimation();
							if (aniZoomInAndOut != null)
								v.startAnimation(aniZoomInAndOut);
								
							showMatchInfo();
							}
						});
								
						rat.getPassport().likeMatch(intMatchId+"", strTeamBId, new BasicCallBack<Boolean>() {
							
						@Override
						public void recivedData(Boolean liked) {
							if (liked == null || !liked) {
								_Handler.post(new Runnable() {

									@Override
									public void run() {
										MatchLikedBean likebean = new MatchLikedBean();
										likebean.isLiked = false;
										likebean.matchId = intMatchId;
										likebean.teamId = intTeamBId;
										mpMatchLikedBean.put(intMatchId + "", likebean);
										rat.putUserLikedMatchBean(intMatchId + "", likebean);
										
										showMatchInfo();
									}
								});
							} else {
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										showMatchInfo();
									}
								});
							}
						}
										
						@Override
						public void onFail(Exception ex) {
							_Handler.post(new Runnable() {
								@Override
								public void run() {
									if (prevLikeBean != null && prevLikeBean.isLiked) {
										mpMatchLikedBean.put(intMatchId + "", prevLikeBean);
										rat.putUserLikedMatchBean(intMatchId + "", prevLikeBean);
										showMatchInfo();
										return;
									}
									MatchLikedBean likebean = new MatchLikedBean();
									likebean.isLiked = false;
									likebean.matchId = intMatchId;
									likebean.teamId = intTeamBId;
									mpMatchLikedBean.put(intMatchId + "", likebean);
									rat.putUserLikedMatchBean(intMatchId + "", likebean);
									
									showMatchInfo();
								}
							});
						}
					});
				}
			} else {
				// 通通服註冊
				Intent i = new Intent(_self, FBUserLoginActivity.class);
				startActivity(i);
			}
		}
	});
	// Final copies so the anonymous layout listener below can capture them.
	final int finalLeftCount = leftCount;
	final int finalRightCount = rightCount;
	txtLeftLike.setText(finalLeftCount + "");
	txtRightLike.setText(finalRightCount + "");

	// 根據txtLikeBar的長度來設定使用者被讚的部分
	txtLikeBar.getViewTreeObserver().addOnGlobalLayoutListener(
		new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The bar's size is known only after layout, so it is read in the callback. The
				// listener then removes itself, so each showMatchInfo call sizes the bars at one
				// layout pass.
				int likeBarWidth = txtLikeBar.getWidth();
				int likeBarHeight = txtLikeBar.getHeight();
				updateLikeBar(likeBarWidth, likeBarHeight,
						finalLeftCount, finalRightCount,
						txtLeftLikeBar, txtRightLikeBar);
				// removeGlobalOnLayoutListener is the method name before API 16 (JELLY_BEAN);
				// later versions use removeOnGlobalLayoutListener.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					txtLikeBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					txtLikeBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}
	
	/**
	 * 根據按讚數來畫出按讚長度
	 */
	private void updateLikeBar(final int intTotalWidth, final int intHeight, final int leftCount, final int rightCount, final TextView left,
			final TextView right) {
		// Splits the total width by each side's share of the likes, with the division done in
		// float. With width 300 and counts 2 and 1, the widths are (int)(300*0.6666667)=200 and
		// (int)(300*0.33333334)=100. Truncation can leave a pixel over: width 100 with counts 1
		// and 2 gives 33 and 66.
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				// One LayoutParams instance, with the bar's measured height, is shared by both
				// views. setWidth then fixes each width in pixels.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, intHeight);
				int totalCount = leftCount + rightCount;
				float intBarLeftPct = 0.5f, intBarRightPct = 0.5f;
				// When both counts are zero the block is skipped and the 0.5 defaults go unused,
				// so both bars keep their current widths.
				if (leftCount > 0 || rightCount > 0) {
					if (totalCount > 0)
						intBarLeftPct = (float) leftCount * 1f / totalCount * 1f;
					if (totalCount > 0)
						intBarRightPct = (float) rightCount * 1f / totalCount * 1f;
					int intBarLeftWidth = (int)(intTotalWidth * intBarLeftPct);
					int intBarRightWidth = (int)(intTotalWidth * intBarRightPct); 
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(),
								"intBarLeftWidth: " + intBarLeftWidth + " /intBarRightWidth: " + intBarRightWidth);
					left.setLayoutParams(lp);
					right.setLayoutParams(lp);
					left.setWidth(intBarLeftWidth);
					right.setWidth(intBarRightWidth);
				}
			}
		});
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtPrevious:
				finish();
				break;
	
			// Acts only when a side is selected. It copies every incoming extra, then adds the
			// team names with the chosen side's team as HOSTTEAM, swapped SIDE1 and SIDE2 codes,
			// and the wheel index as HANDICAP.
			case R.id.txtNext:
				if (txtHomeChoice.isSelected() || txtAwayChoice.isSelected()) {
					Intent i = new Intent(_self, ChallengeBetItemActivity.class);
					i.putExtras(super.getIntent().getExtras());
					Map<String, String> params = new HashMap<String, String>();
	
					if (txtHomeChoice.isSelected()) {
						params.put("Side", "Home");
						i.putExtra("HOSTTEAM", matchEventList.strTeamA);
						i.putExtra("INVITEDTEAM", matchEventList.strTeamB);
						i.putExtra("SIDE1", "0");
						i.putExtra("SIDE2", "2");
					} else {
						params.put("Side", "Away");
						i.putExtra("HOSTTEAM", matchEventList.strTeamB);
						i.putExtra("INVITEDTEAM", matchEventList.strTeamA);
						i.putExtra("SIDE1", "2");
						i.putExtra("SIDE2", "0");
					}
					// Sends the wheel index (0 to 6), not the label text.
					i.putExtra("HANDICAP", wheel.getCurrentItem());
	
					// The analytics event logs the arrHomeWin label at the wheel index as HDC,
					// along with Side.
					params.put("HDC", arrHomeWin[wheel.getCurrentItem()]);
					FlurryAgent.logEvent("Action-Choose PK Side", params);
					startActivity(i);
				}
				break;
			// Same visual state as the home branch in buildLayout, but the click listeners are
			// left in place.
			case R.id.txtHomeChoice:
				txtHomeChoice.getBackground().setAlpha(transparent);
				txtHandicap.getBackground().setAlpha(transparent);
				txtHandicap.setEnabled(true);
				txtAwayChoice.getBackground().setAlpha(Math.round(transparent * opacity));
				txtHandicapResult.setText(homeWin + handicap[wheel.getCurrentItem()]);
				txtHomeChoice.setSelected(true);
				txtAwayChoice.setSelected(false);
				txtNext.setBackgroundResource(R.drawable.btn_next_orange);
				txtNext.setOnClickListener(this);
				break;
			case R.id.txtHandicap:
				// The wheel panel and its touch-blocking overlay open only when txtHandicap is
				// enabled, and choosing a side enables it.
				if (v.isEnabled()) {
					llHandicap.setVisibility(View.VISIBLE);
					llBlock.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.txtAwayChoice:
				txtHomeChoice.getBackground().setAlpha(Math.round(transparent * opacity));
				txtHandicap.getBackground().setAlpha(transparent);
				txtHandicap.setEnabled(true);
				txtAwayChoice.getBackground().setAlpha(transparent);
				txtHandicapResult.setText(awayWin + handicap[wheel.getCurrentItem()]);
				txtHomeChoice.setSelected(false);
				txtAwayChoice.setSelected(true);
				txtNext.setBackgroundResource(R.drawable.btn_next_orange);
				txtNext.setOnClickListener(this);
				break;
			// Hides the panel and overlay, then relabels both side boxes from the wheel index.
			// trim removes leading and trailing whitespace from the joined text.
			case R.id.txtHandicapEnter:
				llHandicap.setVisibility(View.INVISIBLE);
				llBlock.setVisibility(View.INVISIBLE);
				txtHomeChoice.setText((homeWin + arrHomeWin[wheel.getCurrentItem()]).trim());
				txtAwayChoice.setText((awayWin + arrAwayWin[wheel.getCurrentItem()]).trim());
				break;
		}
	}
	
	
	/**
	 * Handicap - adapt for WheelView
	 */
	private class HandicapAdapter extends AbstractWheelAdapter {
		/**
		 * Stored, but rows are inflated with the activity's inflater.
		 */
		Context context;

		public HandicapAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ViewHolder holder;
			if (cachedView == null) {
				cachedView = inflater.inflate(R.layout.wheelitem_handicap, null);
				holder = new ViewHolder();
				holder.txtHome = (TextView) cachedView.findViewById(R.id.txtHandicapHome);
				holder.txtAway = (TextView) cachedView.findViewById(R.id.txtHandicapAway);
				cachedView.setTag(holder);
			} else {
				holder = (ViewHolder) cachedView.getTag();
			}
			holder.txtHome.setText(vectorHandicap[index][0]);
			holder.txtAway.setText(vectorHandicap[index][1]);
			return cachedView;
		}

		@Override
		public int getItemsCount() {
			// Seven rows, the same count as the handicap positions indexed elsewhere.
			return vectorHandicap.length;
		}

		class ViewHolder {
			TextView txtHome;
			TextView txtAway;
		}
	}
	
	
	/**
     * The comparator to compare MatchEventBeans
     */
	private class MatchEventComparator implements Comparator<MatchEventBean>{
		/**
		 * Orders by intSort ascending. Integer.compareTo avoids the overflow that subtracting the
		 * two values could cause.
		 */
		public int compare(MatchEventBean first, MatchEventBean second) {
			return Integer.valueOf(first.intSort).compareTo(Integer.valueOf(second.intSort));
		}
    }
}
