/*
 * Shows one match's two teams and their like tallies, lets a logged-in user back one side, and
 * lists friends or either side's fans so the user can pick someone to challenge. onCreate sends
 * users without a passport login to the login screen. Otherwise it builds the layout, and
 * initialData starts six lookups; each lookup's callback fills one slot of isCalled and calls
 * checkCompleted. Once all six slots are set, checkCompleted posts a task that sorts the events,
 * merges the like data, draws the match header through showMatchInfo and binds FriendsAdapter to
 * the grid. The tab buttons switch the shared mode field, which the adapter reads for its count,
 * items and click logging.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.Weibo.Bean.WBMyInfoBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchEventBean;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.sepp.bean.FriendListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.GuestUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchUserListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.TeamUserList;
import com.evnevo.soccerexpressapps.share.FacebookShare;
import com.evnevo.soccerexpressapps.share.WeChatShare;
import com.evnevo.soccerexpressapps.share.WeiboShare;
import com.evnevo.soccerexpressapps.utils.ShareUtil;
import com.evnevo.soccerexpressapps.widget.ResizeTextView;
import com.munix.gridviewheader.GridViewHeader;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Activity for one match, whose id comes in the MATCH_ID extra. Views found in buildLayout are
 * used later by callbacks, so buildLayout must run before initialData.
 */
@SuppressLint("NewApi")
public class ChallengeMainActivity 
extends _AbstractActivity
implements View.OnClickListener
{
	public static final String
	CHALLENGE_TYPE_FIXED = "FIXED",
	CHALLENGE_TYPE_USER = "USER",
	CHALLENGE_TYPE_ORGAN = "ORGAN",
	CHALLENGE_TYPE_PROMOTION = "PROMOTION";
	/**
	 * Intent extra keys. This class reads MATCH_ID from its own intent and writes MATCH_ID,
	 * USER_ID, USER_NAME, USER_IMG, CHALLENGE_ID, CHALLENGE_NAME, CHALLENGE_IMG and
	 * CHALLENGER_TYPE when it opens ChallengeSelectActivity.
	 */
	public static final String
	USER_ID = "UID",
	USER_NAME = "UNAME",
	USER_IMG = "UIMG",
	CHALLENGE_ID = "CID",
	CHALLENGE_NAME = "CNAME",
	CHALLENGE_IMG = "CIMG",
	CHALLENGE_ITEM_TYPE = "ITEMTYPE",
	CHALLENGE_ITEM_POINT = "ITEMPOINT",
	MATCH_ID = "MATCHID",
	HANDICAP = "HANDICAP",
	SIDE_1 = "SIDE1",
	SIDE_2 = "SIDE2",
	CHALLENGE_DETAIL_ID = "DETAILID",
	CHALLENGE_DETAIL_NAME = "DETAILNAME",
	CHALLENGE_DETAIL_IMG = "DETAILIMG",
	HOSTTEAM_NAME = "HOSTTEAM",
	INVITEDTEAM_NAME = "INVITEDTEAM",
	CHALLENGER_TYPE = "CHALLENGERTYPE";
	/**
	 * Values of the mode field, one per tab. The chosen value is also passed on as the
	 * CHALLENGER_TYPE extra when a grid cell is tapped.
	 */
	public static final int 
	MODE_HOME = 0x10000,
	MODE_FD = 0x10001,
	MODE_AWAY = 0x10002;
		
	/**
	 * Grid of users, topped by a header row that holds the invite button.
	 */
	GridViewHeader gridView;
	/**
	 * Server likes for this match; stays null when that lookup fails or the user is not logged in.
	 */
	MatchLikedListResponse matchLikedListResp;
	MatchEventList matchEventList;
	FriendListResponse friendListResponse;
	/**
	 * Users grouped by team for this match; the home and away tabs read it, and they count zero
	 * while it is null.
	 */
	MatchUserListResponse matchUserListResponse;
	private Button btnHomeFans,btnFd,btnAwayFans;
	TextView 
		txtTeamA,
		txtTeamB,
		txtMatchLeague,
		txtMatchLeagueDate,
		txtLeftLikeBar,
		txtRightLikeBar,
		txtLeftLike,
		txtRightLike,
		txtEmptyFdView,
		txtEmptyFansView;
	ImageView
		btnLeftLike,
		btnRightLike;
	View txtLikeBar;
	private LayoutInflater inflater;
	/**
	 * Match id from the launching intent, or 0 when the extra is absent. Its decimal string form
	 * is the key for every like lookup.
	 */
	private int intMatchId;
	AQuery mAquery;
	/**
	 * Slot meanings: 0 match event list, 1 liked list, 2 friend list, 3 users by match, 4 Facebook
	 * profile, 5 Weibo profile. Only isCalled decides when the screen is complete.
	 */
	boolean[] isCalling = {false,false,false,false,false,false};
	boolean[] isCalled = {false,false,false,false,false,false};
	/**
	 * Like state keyed by match id as a string. It is filled from the server list and from rat's
	 * user-liked map, and each like tap overwrites the entry for this match.
	 */
	Map<String, MatchLikedBean> mpMatchLikedBean = new HashMap<String, MatchLikedBean>();
	Animation aniZoomInAndOut;
	/**
	 * Starts on the friends tab, which matches btnFd being preselected in buildLayout.
	 */
	private int mode = MODE_FD;
	/**
	 * Single adapter instance; tab switches only change mode and call notifyDataSetChanged on it.
	 */
	private FriendsAdapter fa = new FriendsAdapter();
	/**
	 * Current user's profiles; onItemClick takes the user's id, name and image from the Facebook
	 * one first and from the Weibo one when there is no Facebook profile.
	 */
	MyInfoBean myInfo = null;
	WBMyInfoBean wbMyInfo = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a passport login, the activity opens the login screen, finishes and returns, so
		// no layout is built and no lookup starts.
		if(!this.rat.getPassport().isMPassportLogin()){
			Intent i = new Intent(this, FBUserLoginActivity.class);
			startActivity(i);
			finish();
			// Called after finish so the closing transition uses the slide-in animation.
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			return;
		}
		inflater = getLayoutInflater();
		intMatchId = getIntent().getIntExtra(MATCH_ID, 0);
		// Loaded once and replayed on a like button each time its like is accepted locally.
		aniZoomInAndOut = AnimationUtils.loadAnimation(_self, R.anim.zoomin_out);
		mAquery = new AQuery(this);
		// Order matters: initialData's callbacks touch gridView and the loading dialog, so the
		// views must exist first.
		buildLayout();
		initialData();
	}

	public void buildLayout()
	{
		// Inflates the screen and caches every view the callbacks and the like logic use.
		super.setContentView(R.layout.activity_challenge_main);
		gridView = (GridViewHeader) findViewById(R.id.gridView);
		
		btnHomeFans = (Button) findViewById(R.id.btnHomeFans);
		btnFd = (Button) findViewById(R.id.btnFd);
		btnAwayFans = (Button) findViewById(R.id.btnAwayFans);
		txtTeamA = (TextView) findViewById(R.id.txtTeamA);
		txtTeamB = (TextView) findViewById(R.id.txtTeamB);
		txtLikeBar = (View) findViewById(R.id.txtLikeBar);
		txtLeftLikeBar = (TextView) findViewById(R.id.txtLeftLikeBar);
		txtRightLikeBar = (TextView) findViewById(R.id.txtRightLikeBar);
		btnLeftLike = (ImageView) findViewById(R.id.btnLeftLike);
		txtLeftLike = (TextView) findViewById(R.id.txtLeftLike);
		btnRightLike = (ImageView) findViewById(R.id.btnRightLike);
		txtRightLike = (TextView) findViewById(R.id.txtRightLike);
		txtMatchLeague = (TextView) findViewById(R.id.txtMatchLeague);
		txtMatchLeagueDate = (TextView) findViewById(R.id.txtMatchLeagueDate);
		txtEmptyFdView = (TextView) findViewById(R.id.txtEmptyFdView);
		txtEmptyFansView = (TextView) findViewById(R.id.txtEmptyFansView);
		// The header is inflated with no parent and added to the grid; its button is routed to
		// this class's onClick under btnInviteFd.
		View header = View.inflate(this, R.layout.header_challenge_invitefd, null);
		header.findViewById(R.id.btnInviteFd).setOnClickListener(this);
		gridView.addHeaderView(header);
		
		btnHomeFans.setOnClickListener(this);
		btnFd.setOnClickListener(this);
		btnAwayFans.setOnClickListener(this);
		// Keeps the tab highlight in step with the default mode of MODE_FD.
		btnFd.setSelected(true);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	public void initialData()
	{
		// The loading dialog stays up until checkCompleted's posted task or a failure path
		// dismisses it.
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver),
				null);
		// Slot 0. getData's return value is stored as the in-flight flag, and the callback clears
		// it and marks the slot done.
		isCalling[0] = this.rat.getMatchEventListTaker(intMatchId).getData(new BasicCallBack<MatchEventList>() {
			@Override
			public void recivedData(MatchEventList result)
			{
				if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "got MatchEventList");
				matchEventList = result;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex)
			{
				// The instanceof checks run top to bottom and the first match picks the message;
				// any other exception keeps the unknown-error text, and an MPassportException
				// supplies its own text.
				if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get match event list fail",ex);
				String strMessage = getResources().getString(R.string.error_unknown);
				if(ex instanceof SocketTimeoutException)
		        {
					strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof UnknownHostException)
		        {
		            strMessage = getResources().getString(R.string.error_no_network);
		        }
		        else if(ex instanceof SocketException)
		        {
		            strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof ConnectTimeoutException)
		        {
		            strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof HttpHostConnectException)
		        {
		            strMessage = getResources().getString(R.string.error_server_maintain);
		        }
		        else if(ex instanceof MPassportException)
		        {
		            strMessage = ((MPassportException)ex).getErrorMessage();
		        }
		        // This failure never sets isCalled[0], so the screen can't complete; cancelling
		        // the error dialog finishes the activity instead.
		        dismissLoading();
				showError("",
						strMessage,
						new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
			}
		});
		if(this.rat.getPassport().isMPassportLogin())
		{
			// Slot 1: likes for a one-element array holding this match id as a string.
			isCalling[1] = true;
			String[] matchIds = new String[1];
			matchIds[0] = "" + intMatchId;
			this.rat.getPassport().getYouLikeByMatchIDs(matchIds, new BasicCallBack<MatchLikedListResponse>(){

				@Override
				public void recivedData(MatchLikedListResponse result) {
					if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "got MatchLikedListResponse");
					matchLikedListResp = result;
					isCalling[1] = false;
					isCalled[1] = true;
					matchLikedListResp = result;
					checkCompleted();
				}

				@Override
				public void onFail(Exception ex) {
					// A failed like lookup is treated as "no likes": the slot is marked done with
					// a null response, so the screen still loads.
					isCalling[1] = false;
					isCalled[1] = true;
					matchLikedListResp = null;
					checkCompleted();
				}});
		}
		else
		{
			// The slot is marked done at once. The checkCompleted call below can't pass yet,
			// because slots 2 to 5 are only set later in this method or by callbacks started after
			// this point.
			if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "got MatchLikedListResponse: not login");
			isCalling[1] = false;
			isCalled[1] = true;
			matchLikedListResp = null;
			checkCompleted();
		}
		// Slot 2: the friend list that the friends tab shows. As with slot 0, a failure shows an
		// error and leaves the slot unset, so cancelling the dialog closes the screen.
		this.rat.getPassport().getFriendList(new BasicCallBack<FriendListResponse>() {
			@Override
			public void recivedData(FriendListResponse result) {
				friendListResponse = result;
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				String strMessage = getResources().getString(R.string.error_unknown);
				if(ex instanceof SocketTimeoutException)
		        {
					strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof UnknownHostException)
		        {
		            strMessage = getResources().getString(R.string.error_no_network);
		        }
		        else if(ex instanceof SocketException)
		        {
		            strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof ConnectTimeoutException)
		        {
		            strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof HttpHostConnectException)
		        {
		            strMessage = getResources().getString(R.string.error_server_maintain);
		        }
		        else if(ex instanceof MPassportException)
		        {
		            strMessage = ((MPassportException)ex).getErrorMessage();
		        }
		        dismissLoading();
				showError("",
						strMessage,
						new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
			}
		});
		// Slot 3: users grouped by team for this match.
		this.rat.getPassport().getUserByMatchID(intMatchId + "", new BasicCallBack<MatchUserListResponse>() {

			@Override
			public void recivedData(MatchUserListResponse result) {
				matchUserListResponse = result;
				isCalling[3] = false;
				isCalled[3] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				ex.printStackTrace();
				String strMessage = getResources().getString(R.string.error_unknown);
				if(ex instanceof SocketTimeoutException)
		        {
					strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof UnknownHostException)
		        {
		            strMessage = getResources().getString(R.string.error_no_network);
		        }
		        else if(ex instanceof SocketException)
		        {
		            strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof ConnectTimeoutException)
		        {
		            strMessage = getResources().getString(R.string.error_network_timeout);
		        }
		        else if(ex instanceof HttpHostConnectException)
		        {
		            strMessage = getResources().getString(R.string.error_server_maintain);
		        }
		        else if(ex instanceof MPassportException)
		        {
		            strMessage = ((MPassportException)ex).getErrorMessage();
		        }
		        // Unlike slots 0 and 2, a failure here still marks the slot done, so the screen
		        // loads and the fan tabs stay empty.
		        dismissLoading();
		        isCalling[3] = false;
		        isCalled[3] = true;
		        checkCompleted();
			}
		});
		// Slots 4 and 5 each call a profile fetch only when that platform's session is valid;
		// otherwise they are set to null and marked done straight away. Fetch failures also mark
		// the slot done, so a missing profile never blocks the screen.
		if(this.rat.getPassport().isMPassportLogin()){//Fb and Weibo
			if(this.rat.getFacebookPlug().isSessionValid()){
				isCalling[4] = true;
				this.rat.facebookGetMyInfo(new BasicCallBack<MyInfoBean>() {
					@Override
					public void recivedData(MyInfoBean result) {
						myInfo = result;
						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "got my info: " + (myInfo!=null?"not null":"null"));
						isCalling[4] = false;
						isCalled[4] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "fail got my info");
						myInfo = null;
						isCalling[4] = false;
						isCalled[4] = true;
						checkCompleted();
					}
				});
			}else{
				myInfo = null;
				isCalling[4] = false;
				isCalled[4] = true;
				checkCompleted();
			}
			if(this.rat.getWeiboPlug().isSessionValid()){
				isCalling[5] = true;
				this.rat.weiboGetMyInfo(new BasicCallBack<WBMyInfoBean>() {
					@Override
					public void recivedData(WBMyInfoBean result) {
						wbMyInfo = result;
						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "got my info: " + (wbMyInfo!=null?"not null":"null"));
						isCalling[5] = false;
						isCalled[5] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "fail got my info");
						wbMyInfo = null;
						isCalling[5] = false;
						isCalled[5] = true;
						checkCompleted();
					}
				});
			}else{
				wbMyInfo = null;
				isCalling[5] = false;
				isCalled[5] = true;
				checkCompleted();
			}
		}else{
			myInfo = null;
			wbMyInfo = null;
			isCalling[4] = false;
			isCalled[4] = true;
			isCalling[5] = false;
			isCalled[5] = true;
			checkCompleted();
		}
	}
	
	/**
	 * Called from every callback and synchronous branch of initialData. It does nothing until all
	 * six isCalled slots are true, then posts the UI work to _Handler instead of running it in the
	 * caller's thread.
	 */
	public void checkCompleted(){
		if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "checkCompleted: " + (isCalled[0] && isCalled[1])); 
		if(isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]
			&& isCalled[4] && isCalled[5]
		)
		{
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					// Records in rat that this screen has been shown, setting the flag only when
					// it is not already set.
					if(!rat.getShownChallengeMain()){
						rat.setShownChallengeMain(true);
					}
					if(matchEventList!=null){
						// Sorts the event list in place by intSort in ascending order; see
						// MatchEventComparator.
						Collections.sort(matchEventList, new MatchEventComparator());
						// Copies the server likes into mpMatchLikedBean keyed by the matchId
						// string; showMatchInfo later overlays rat's map on top of them.
						if(matchLikedListResp!=null &&
								matchLikedListResp.matches!=null &&
								matchLikedListResp.matches.size()>0){
							for(MatchLikedBean bean : matchLikedListResp.matches){
								mpMatchLikedBean.put("" + bean.matchId, bean);
							}
						}
						// The match header is drawn only when the event list arrived, but the grid
						// is bound either way.
						showMatchInfo();
					}
					gridView.setAdapter(fa);
					gridView.setOnItemClickListener(fa);
					dismissLoading();
				}});
		}
	}
	
	/**
	 * Draws team names, like counts, button states and the like bar from matchEventList and the
	 * two like maps. It runs again after every like change, and each run re-registers both click
	 * listeners and one layout listener.
	 */
	private void showMatchInfo()
	{
		// rat's shared map of this user's likes, keyed by match id string; the like handlers write
		// into it as well.
		Map<String, MatchLikedBean> mpMatchUserLiked = rat.getUserLikedMatchMap();
		int leftCount = matchEventList.intLikeTeamA;
		int rightCount = matchEventList.intLikeTeamB;
		// Int ids are compared with bean.teamId; the string forms are compared with equals and
		// sent to likeMatch.
		final int intTeamAId =
			(int) matchEventList.intTeamAId;
		final int intTeamBId =
			(int) matchEventList.intTeamBId;
		final String strTeamAId =
			"" + matchEventList.intTeamAId;
		final String strTeamBId =
			"" + matchEventList.intTeamBId;
		// A liked entry for this match in the user-liked map adds one to a side: team A when its teamId
		// matches strTeamAId, otherwise team B. Example: server counts 4 and 2 with a stored like
		// for team A show 5 and 2.
		if(mpMatchUserLiked.get("" + intMatchId)!=null && mpMatchUserLiked.get("" + intMatchId).isLiked)
		{
			MatchLikedBean likebean = mpMatchUserLiked.get("" + intMatchId);
			if(strTeamAId.equals("" + likebean.teamId))
				leftCount = leftCount + 1;
			else
				rightCount = rightCount + 1;
		}
		String s = matchEventList.strLeagueShortName + " | " + matchEventList.strTiming;
		txtMatchLeague.setText(matchEventList.strLeagueShortName);
		txtMatchLeagueDate.setText(matchEventList.strTiming);
		txtTeamA.setText(matchEventList.strTeamA);
		txtTeamB.setText(matchEventList.strTeamB);
		// Both buttons are reset to "off" on every call, so only the side liked in the current
		// entry ends up "on".
		btnLeftLike.setImageResource(R.drawable.like_button_off_left);
		btnRightLike.setImageResource(R.drawable.like_button_off_right);
		
		// Entries from rat's map replace server entries that have the same key, so a local like
		// wins over the server list.
		mpMatchLikedBean.putAll(mpMatchUserLiked);
		// Second adjustment: a liked side whose count is still below 1 is raised to 1. Example: no
		// entry in rat's map, the server marks team B liked, counts 3 and 0 become 3 and 1 and the
		// right button shows "on".
		if(mpMatchLikedBean.get("" + intMatchId)!=null)
		{
			MatchLikedBean likebean = mpMatchLikedBean.get("" + intMatchId);
			String likedTeamID =
				"" + likebean.teamId;
			if(likebean.isLiked){
				if(likedTeamID.equals(strTeamAId)){
					if (leftCount<1) {
						leftCount = leftCount+1;
					}
					btnLeftLike.setImageResource(R.drawable.like_button_on_left);
				}else{
					if (rightCount<1) {
						rightCount = rightCount+1;
					}
					btnRightLike.setImageResource(R.drawable.like_button_on_right);
				}
			}
		}
		
		// Left button. A logged-in user may like team A unless the current entry already likes
		// team A, so switching from team B is allowed. Users without a login get the login screen,
		// and this activity stays open.
		btnLeftLike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin())
				{
					boolean allowToLike = true;
					if(mpMatchLikedBean.get("" + intMatchId)!=null)
					{
						MatchLikedBean likebean = mpMatchLikedBean.get("" + intMatchId);
						if(likebean.teamId==intTeamAId && likebean.isLiked)
						{
							allowToLike = false;
						}
					}
					if(allowToLike)
					{
						FlurryAgent.logEvent("Action-Support Team");
						// Read before the optimistic write replaces the entry, so onFail can
						// restore a like held before the tap.
						final MatchLikedBean prevLikeBean = mpMatchLikedBean.get("" + intMatchId);
						// Optimistic update: the like is stored in both maps, the button pulses
						// and the header is redrawn before the server answers.
						_Handler.post(new Runnable() {
							@Override
							public void run()
							{
								MatchLikedBean likebean = new MatchLikedBean();
								likebean.isLiked = true;
								likebean.matchId = intMatchId;
								likebean.teamId = intTeamAId;
								mpMatchLikedBean.put("" + intMatchId, likebean);
								rat.putUserLikedMatchBean("" + intMatchId, likebean);
								v.clearAnimation();
								if(aniZoomInAndOut!=null)
									v.startAnimation(aniZoomInAndOut);
								showMatchInfo();
							}
						});
						// Sends the match id and team A id as strings; the answer decides whether
						// the optimistic like stays.
						rat.getPassport().likeMatch("" + intMatchId, strTeamAId, new BasicCallBack<Boolean>() {

							@Override
							public void recivedData(Boolean result) {
								// A null or false answer stores a not-liked entry for team A, so
								// neither side is highlighted. Unlike onFail, a like held before
								// the tap is not put back.
								if(result==null || !result)
								{
									_Handler.post(new Runnable() {
										
										@Override
										public void run() {
											MatchLikedBean likebean = new MatchLikedBean();
											likebean.isLiked = false;
											likebean.matchId = intMatchId;
											likebean.teamId = intTeamAId;
											mpMatchLikedBean.put("" + intMatchId, likebean);
											rat.putUserLikedMatchBean("" + intMatchId, likebean);
											showMatchInfo();
										}
									});
								}
								else
								{
									// On success the optimistic entry stays and the header is only
									// redrawn.
									_Handler.post(new Runnable() {
										
										@Override
										public void run() {
											showMatchInfo();
										}
									});
								}
							}

							// A network failure undoes the optimistic like the same way a false
							// answer does, unless a like was held before the tap: that one is put
							// back.
							@Override
							public void onFail(Exception ex) {
								_Handler.post(new Runnable() {
									
									@Override
									public void run() {
										if(prevLikeBean!=null && prevLikeBean.isLiked)
										{
											mpMatchLikedBean.put("" + intMatchId, prevLikeBean);
											rat.putUserLikedMatchBean("" + intMatchId, prevLikeBean);
											showMatchInfo();
											return;
										}
										MatchLikedBean likebean = new MatchLikedBean();
										likebean.isLiked = false;
										likebean.matchId = intMatchId;
										likebean.teamId = intTeamAId;
										mpMatchLikedBean.put("" + intMatchId, likebean);
										rat.putUserLikedMatchBean("" + intMatchId, likebean);
										showMatchInfo();
									}
								});
							}
						});
					}
				}
				else
				{
					Intent i = new Intent(_self, FBUserLoginActivity.class);
					startActivity(i);
				}
			}
		});
		// Right button: the same flow as the left one, with team B's ids.
		btnRightLike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin())
				{
					boolean allowToLike = true;
					if(mpMatchLikedBean.get("" + intMatchId)!=null)
					{
						MatchLikedBean likebean = mpMatchLikedBean.get("" + intMatchId);
						if(likebean.teamId==intTeamBId && likebean.isLiked)
						{
							allowToLike = false;
						}
					}
					if(allowToLike)
					{
						FlurryAgent.logEvent("Action-Support Team");
						final MatchLikedBean prevLikeBean = mpMatchLikedBean.get("" + intMatchId);
						_Handler.post(new Runnable() {
							@Override
							public void run()
							{
								MatchLikedBean likebean = new MatchLikedBean();
								likebean.isLiked = true;
								likebean.matchId = intMatchId;
								likebean.teamId = intTeamBId;
								mpMatchLikedBean.put("" + intMatchId, likebean);
								rat.putUserLikedMatchBean("" + intMatchId, likebean);
								v.clearAnimation();
								if(aniZoomInAndOut!=null)
									v.startAnimation(aniZoomInAndOut);
								showMatchInfo();
							}
						});
						rat.getPassport().likeMatch("" + intMatchId, strTeamBId, new BasicCallBack<Boolean>() {

							@Override
							public void recivedData(Boolean result) {
								if(result==null || !result)
								{
									_Handler.post(new Runnable() {
										
										@Override
										public void run() {
											MatchLikedBean likebean = new MatchLikedBean();
											likebean.isLiked = false;
											likebean.matchId = intMatchId;
											likebean.teamId = intTeamBId;
											mpMatchLikedBean.put("" + intMatchId, likebean);
											rat.putUserLikedMatchBean("" + intMatchId, likebean);
											showMatchInfo();
										}
									});
								}
								else
								{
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
										if(prevLikeBean!=null && prevLikeBean.isLiked)
										{
											mpMatchLikedBean.put("" + intMatchId, prevLikeBean);
											rat.putUserLikedMatchBean("" + intMatchId, prevLikeBean);
											showMatchInfo();
											return;
										}
										MatchLikedBean likebean = new MatchLikedBean();
										likebean.isLiked = false;
										likebean.matchId = intMatchId;
										likebean.teamId = intTeamBId;
										mpMatchLikedBean.put("" + intMatchId, likebean);
										rat.putUserLikedMatchBean("" + intMatchId, likebean);
										showMatchInfo();
									}
								});
							}
						});
					}
				}
				else
				{
					Intent i = new Intent(_self, FBUserLoginActivity.class);
					startActivity(i);
				}
			}
		});
		// Copies the counts into final locals so the layout listener below can read them.
		final int finalLeftCount = leftCount;
		final int finalRightCount = rightCount;
		txtLeftLike.setText(finalLeftCount + "");
		txtRightLike.setText(finalRightCount + "");
		// The bar's size is only known after layout. The listener sizes both halves at the next
		// global layout and then removes itself, so it fires once per showMatchInfo call.
		txtLikeBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				int likeBarWidth = txtLikeBar.getWidth();
				int likeBarHeight = txtLikeBar.getHeight();
				updateLikeBar(likeBarWidth, likeBarHeight, finalLeftCount, finalRightCount, txtLeftLikeBar, txtRightLikeBar);
				// API levels below 16 only have the older removeGlobalOnLayoutListener name.
				if(Build.VERSION.SDK_INT<16)
					txtLikeBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					txtLikeBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Splits the bar width between the two sides in proportion to their counts, both at the given
	 * height. Example: width 300 and counts 5 and 2 give 300*5/7 = 214.28 and 300*2/7 = 85.71,
	 * which are truncated to 214 and 85. When both counts are zero, the widths are left as they
	 * were.
	 */
	private void updateLikeBar(final int intTotalWidth,
			final int intHeight,
			final int leftCount,
			final int rightCount,
			final TextView left,
			final TextView right)
	{
		_Handler.post(new Runnable() {
			@Override
			public void run()
			{
				// The same params object is given to both halves; only the widths set afterwards
				// differ.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, intHeight);
				int totalCount = leftCount+rightCount;
				float intBarLeftPct = ((float)0.5);
				float intBarRightPct = ((float)0.5);
				if(totalCount>0)
				{
					intBarLeftPct = (((float)(leftCount*1.0f))/(totalCount*1.0f))*1.0f;
				}
				if(totalCount>0)
				{
					intBarRightPct = (((float)(rightCount*1.0f))/(totalCount*1.0f))*1.0f;
				}
				if(leftCount>0
						|| rightCount>0)
				{
					int intBarLeftWidth = (int)(intTotalWidth*intBarLeftPct);
					int intBarRightWidth = (int)(intTotalWidth*intBarRightPct);
					if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "intBarLeftWidth: " + intBarLeftWidth + " /intBarRightWidth: " + intBarRightWidth);
					left.setLayoutParams(lp);
					right.setLayoutParams(lp);
					left.setWidth(intBarLeftWidth);
					right.setWidth(intBarRightWidth);
				}
			}
		});
	}
	
	/**
	 * Fills the app name into the ==APPNAME== placeholder of the not-installed message and shows
	 * it with a single confirm button.
	 */
	private void showNotInstallAlert(String strAppName)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(_self);
		String strmsg = getResources().getString(R.string.invite_notinstalled).replace("==APPNAME==", strAppName);
		adb.setMessage(strmsg);
		adb.setPositiveButton(R.string.btnConfirm,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		adb.create().show();
	}

	@Override
	public void onClick(View v) {
		// The three tab cases select one button, set mode and tell the adapter to refresh.
		// getCount then recounts for the new tab and switches the empty-state labels.
		switch(v.getId())
		{
		case R.id.btnBack://finish view
			finish();
			break;
		case R.id.btnHomeFans:
			FlurryAgent.logEvent("Action-Click Home Fans Tab");
			btnHomeFans.setSelected(true);
			btnFd.setSelected(false);
			btnAwayFans.setSelected(false);
			mode = MODE_HOME;
			fa.notifyDataSetChanged();
			break;
		case R.id.btnFd:
			FlurryAgent.logEvent("Action-Click Friends Tab");
			btnHomeFans.setSelected(false);
			btnFd.setSelected(true);
			btnAwayFans.setSelected(false);
			mode = MODE_FD;
			fa.notifyDataSetChanged();
			break;
		case R.id.btnAwayFans:
			FlurryAgent.logEvent("Action-Click Away Fans Tab");
			btnHomeFans.setSelected(false);
			btnFd.setSelected(false);
			btnAwayFans.setSelected(true);
			mode = MODE_AWAY;
			fa.notifyDataSetChanged();
			break;
		// Invite chooser. Positions come from R.array.challenge_share: 0 goes to Facebook when
		// rat.isHKVersion is set and to Weibo otherwise, 1 to WhatsApp and 2 to WeChat.
		case R.id.btnInviteFd:
			AlertDialog.Builder adb2 = new AlertDialog.Builder(_self);
	        adb2.setItems(R.array.challenge_share, new DialogInterface.OnClickListener() 
	        {
	        	public void onClick(DialogInterface dialog, int position)
	        	{
	        		final ShareUtil shareUtil = new ShareUtil(_self);
	        		final Map<String, String> params = new HashMap<String, String>();
	        		switch (position) {
					case 0:
						if(rat.isHKVersion){
							params.put("Target", "Facebook");
							// Without a valid session the login screen opens instead of a share;
							// the Target parameter is still logged below.
							if(!rat.getFacebookPlug().isSessionValid()){
								Intent in = new Intent(_self, FBUserLoginActivity.class);
								_self.startActivity(in);
							}else{
								FacebookShare facebookShare = new FacebookShare(_self, rat.getFacebookPlug(), rat.getPassport());
								showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);
								// The invite text is an HTML string resource turned into plain
								// text.
								facebookShare.inviteFd(Html.fromHtml(getString(R.string.share_challenge_invite_fd)).toString(), 
										new BasicCallBack<Boolean>() {

									@Override
									public void recivedData(Boolean result) {
										// Any answer, true or false, dismisses the loading dialog
										// and posts a confirmation dialog.
										dismissLoading();
										AlertDialog.Builder alertBldr=new AlertDialog.Builder(getParentActivity());
										alertBldr.setTitle(R.string.btnShare);
										alertBldr.setMessage(R.string.share_challenge_msg_facebook);
										alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										_Handler.post(new Runnable() {
											
											@Override
											public void run() {
												alertBldr.show();
											}
										});
									}

									@Override
									public void onFail(Exception ex) {
										// Stores the error in rat before choosing the message with
										// the same first-match instanceof chain.
										rat.setLastError(ex);
										String strMessage = getResources().getString(R.string.error_unknown);
										if(ex instanceof SocketTimeoutException)
								        {
											strMessage = getResources().getString(R.string.error_network_timeout);
								        }
								        else if(ex instanceof UnknownHostException)
								        {
								            strMessage = getResources().getString(R.string.error_no_network);
								        }
								        else if(ex instanceof SocketException)
								        {
								            strMessage = getResources().getString(R.string.error_network_timeout);
								        }
								        else if(ex instanceof HttpHostConnectException)
								        {
								            strMessage = getResources().getString(R.string.error_server_maintain);
								        }
								        else if(ex instanceof MPassportException)
								        {
								            strMessage = ((MPassportException)ex).getErrorMessage();
								        }
										showError("", strMessage);
										dismissLoading();
									}

								});
							}
						}else{
							params.put("Target", "Weibo");
							if(!rat.getWeiboPlug().isSessionValid()){
								Intent in = new Intent(_self, FBUserLoginActivity.class);
								_self.startActivity(in);
							}else{
								WeiboShare weiboShare = new WeiboShare(_self, rat.getWeiboPlug());
								showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);
								weiboShare.inviteFd(new BasicCallBack<Boolean>() {

									@Override
									public void recivedData(Boolean result) {
										dismissLoading();
										AlertDialog.Builder alertBldr=new AlertDialog.Builder(getParentActivity());
										alertBldr.setTitle(R.string.btnShare);
										alertBldr.setMessage(R.string.share_challenge_msg_weibo);
										alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										_Handler.post(new Runnable() {
											
											@Override
											public void run() {
												alertBldr.show();
											}
										});
									}

									@Override
									public void onFail(Exception ex) {
										String strMessage = getResources().getString(R.string.error_unknown);
										if(ex instanceof SocketTimeoutException)
								        {
											strMessage = getResources().getString(R.string.error_network_timeout);
								        }
								        else if(ex instanceof UnknownHostException)
								        {
								            strMessage = getResources().getString(R.string.error_no_network);
								        }
								        else if(ex instanceof SocketException)
								        {
								            strMessage = getResources().getString(R.string.error_network_timeout);
								        }
								        else if(ex instanceof HttpHostConnectException)
								        {
								            strMessage = getResources().getString(R.string.error_server_maintain);
								        }
								        else if(ex instanceof MPassportException)
								        {
								            strMessage = ((MPassportException)ex).getErrorMessage();
								        }
										showError("", strMessage);
										dismissLoading();
									}

								});
							}
						}
						break;
					case 1:
	        			params.put("Target", "Whatsapp");
		        		// The text is handed to ShareUtil only when the WhatsApp package is
		        		// installed; otherwise the not-installed alert names the app.
		        		if(ShareUtil.isPackageExist(_self, "com.whatsapp"))
		        			shareUtil.shareMessage("com.whatsapp", Html.fromHtml(getString(R.string.share_challenge_invite_fd)).toString());
		        		else
		        			showNotInstallAlert(getResources().getString(R.string.invite_by_whatsapp));
						break;
					case 2:
						params.put("Target", "Wechat");
						// Sends a title, a message and the invite URL, formatted with the WeChat
						// parameter string; success only dismisses the loading dialog.
						if(rat.getWeChat().isWeChatInstalled()) {
                            WeChatShare wechatShare = new WeChatShare(_self, rat.getWeChat());
                            showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);
                            wechatShare.inviteFd(
                                    getString(R.string.share_challenge_letter_title).toString(),
                                    getString(R.string.share_invite_msg).toString(),
                                    String.format(getString(R.string.share_challenge_invite_fd_url),
                                            getString(R.string.share_parameter_wechat)).toString(),
                                    new BasicCallBack<Boolean>() {

                                        @Override
                                        public void recivedData(Boolean result) {
                                            dismissLoading();
                                            _Handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(Exception ex) {
                                            rat.setLastError(ex);
                                            if (_AbstractResourceTaker.ISDEBUG)
                                                Log.d(getClass().getName(), "Share Movie to WeChat fail",
                                                        ex);
                                            String strMessage = getResources().getString(
                                                    R.string.error_unknown);
                                            if (ex instanceof SocketTimeoutException) {
                                                strMessage = getResources().getString(
                                                        R.string.error_network_timeout);
                                            } else if (ex instanceof UnknownHostException) {
                                                strMessage = getResources().getString(
                                                        R.string.error_no_network);
                                            } else if (ex instanceof SocketException) {
                                                strMessage = getResources().getString(
                                                        R.string.error_network_timeout);
                                            } else if (ex instanceof HttpHostConnectException) {
                                                strMessage = getResources().getString(
                                                        R.string.error_server_maintain);
                                            } else if (ex instanceof MPassportException) {
                                                strMessage = ((MPassportException) ex).getErrorMessage();
                                            }
                                            showError("", strMessage);
                                            dismissLoading();
                                        }

                                    });
                        } else {
							// WeChat is not installed: the dialog offers to open its store listing
							// through an ACTION_VIEW intent.
							AlertDialog.Builder adb = new AlertDialog.Builder(_self);
							adb.setPositiveButton(R.string.btnInstall, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int intSelectionIndex) {
									Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm");
									Intent in = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(in);
								}
							});
							adb.setNegativeButton(R.string.btnCancel, null);
							adb.setTitle(R.string.error_no_wechatinstalled);
							adb.show();
						}
						break;
					default:
						break;
					}
	        		// The event is logged as soon as a branch is chosen, before any share callback
	        		// answers; an unknown position sets no Target and logs nothing.
	        		if(params.size()>0)
	        			FlurryAgent.logEvent("Action-Invite Friend", params);
	        		dialog.dismiss();
	        	}		
			});

	        adb2.setTitle(getResources().getString(R.string.invite));
	        adb2.setNegativeButton(getResources().getText(R.string.btnCancel), null);
	        adb2.create().show();
			break;
		}
	}

	/**
	 * Orders events by ascending intSort. Collections.sort is stable, so events with equal keys
	 * keep their relative order.
	 */
	private class MatchEventComparator
    	implements Comparator<MatchEventBean>
    {
        @Override
        public int compare(MatchEventBean arg0, MatchEventBean arg1) {
            return ((Integer) arg0.intSort).compareTo((Integer) arg1.intSort);
        }
    }
	
	/**
	 * One adapter serves three lists. Every call reads mode, so changing mode and calling
	 * notifyDataSetChanged swaps which list the grid shows.
	 */
	private class  FriendsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		@Override
		public int getCount() {
			// Besides counting, this hides both empty-state labels and shows the one for the
			// current tab when its count is zero.
			int count = 0;
			txtEmptyFdView.setVisibility(View.INVISIBLE);
			txtEmptyFansView.setVisibility(View.INVISIBLE);
			switch(mode){
			case MODE_AWAY:
				// A team list counts for the away tab when its teamId equals team B's id or equals
				// 2. With several matches, the last one's size is used.
				if(matchUserListResponse != null && matchEventList != null){
					for(TeamUserList teamList : matchUserListResponse.teams){
						if(matchEventList.intTeamBId == teamList.teamId || teamList.teamId==2){
							count = teamList.users.size();
						}
					}
				}
				if(count == 0)
					txtEmptyFansView.setVisibility(View.VISIBLE);
				break;
			case MODE_HOME:
				// Home tab: same rule, matching team A's id or teamId 1.
				if(matchUserListResponse != null && matchEventList != null){
					for(TeamUserList teamList : matchUserListResponse.teams){
						if(matchEventList.intTeamAId == teamList.teamId || teamList.teamId==1){
							count = teamList.users.size();
						}
					}
				}
				if(count == 0)
					txtEmptyFansView.setVisibility(View.VISIBLE);
				break;
			case MODE_FD:
			default:
				count = friendListResponse.friends.size();
				if(count == 0)
					txtEmptyFdView.setVisibility(View.VISIBLE);
				break;
			}
			return count;
		}

		@Override
		public GuestUserBean getItem(int position) {
			// Uses the same matching rules as getCount but takes the first team list that matches;
			// the result stays null when none matches.
			GuestUserBean bean = null;
			switch(mode){
			case MODE_AWAY:
				for(TeamUserList teamList : matchUserListResponse.teams){
					if(matchEventList.intTeamBId == teamList.teamId || teamList.teamId==2){
						bean = teamList.users.get(position);
						break;
					}
				}
				break;
			case MODE_HOME:
				for(TeamUserList teamList : matchUserListResponse.teams){
					if(matchEventList.intTeamAId == teamList.teamId || teamList.teamId==1){
						bean = teamList.users.get(position);
						break;
					}
				}
				break;
			case MODE_FD:
			default:
				bean = friendListResponse.friends.get(position);
				break;
			}
			return bean;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view; a recycled row reuses the
			// holder stored in its tag.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
				holder.name = (ResizeTextView) convertView.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebinds AQuery to this row so image loads for a recycled view target the new
			// position.
			mAquery = mAquery.recycle(convertView);
			holder.name.setResizeText(getItem(position).strName.trim());
			Bitmap placeHolder = mAquery.getCachedImage(R.drawable.icon);
			String url = getItem(position).strUserImage;
			// During fast scrolling only the cached placeholder is shown. Otherwise the URL is
			// loaded with memory and file caching, the icon as fallback and Float.MAX_VALUE,
			// AQuery's preserve-ratio value.
			if(mAquery.shouldDelay(position, convertView, parent, url)){
				mAquery.id(holder.icon).image(placeHolder, Float.MAX_VALUE);
			} else{
				mAquery.id(holder.icon).image(url, true, true, 0, R.drawable.icon, placeHolder, 0, Float.MAX_VALUE);
			}
			// re-layout the name once the resized text is applied
				final TextView txtView = holder.name;
			    txtView.post(new Runnable() {
			      @Override
			      public void run() {
			    	  txtView.requestLayout();
			      }
			    });
			return convertView;
		}

		/**
		 * Logs which tab the user came from, then opens the challenge screen with both players.
		 * The current user's id, name and image come from the Facebook profile when myInfo is set,
		 * otherwise from the Weibo profile, and are left empty without either.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Records which tab the chosen user came from; every known mode adds an entry, so the
			// event is logged for each of them.
			Map<String, String> params = new HashMap<String, String>();
			switch(mode){
			case MODE_AWAY:
				params.put("User Type", "Away");
				break;
			case MODE_HOME:
				params.put("User Type", "Home");
				break;
			case MODE_FD:
				params.put("User Type", "Friends");
				break;
			default:
				break;
			}
			if(params.size()>0)
				FlurryAgent.logEvent("Action-Choose User", params);
			Intent i =new Intent(ChallengeMainActivity.this, ChallengeSelectActivity.class);
			i.putExtra(MATCH_ID, intMatchId);
			// With neither profile loaded, these extras are null.
			i.putExtra(USER_ID, myInfo!=null? myInfo.strId : wbMyInfo!=null? wbMyInfo.strId : null);
			i.putExtra(USER_NAME, myInfo!=null? myInfo.strName : wbMyInfo!=null? wbMyInfo.strName : null);
			i.putExtra(USER_IMG, myInfo!=null? myInfo.strImageURL : wbMyInfo!=null? wbMyInfo.strImageURL : null);
			i.putExtra(ChallengeMainActivity.CHALLENGE_ID, getItem(position).strUserId);
			i.putExtra(ChallengeMainActivity.CHALLENGE_NAME, getItem(position).strName);
			i.putExtra(ChallengeMainActivity.CHALLENGE_IMG, getItem(position).strUserImage);
			// The tab's mode constant is passed as the challenger type.
			i.putExtra(CHALLENGER_TYPE, mode);
			startActivity(i);
		}
		
		/**
		 * Caches the two views of an inflated row so getView doesn't search for them again.
		 */
		class ViewHolder {
			ImageView icon;
			ResizeTextView name;
		}
		
	}
}
