/*
 * Shows one match highlight card: team names, score or challenge and bet buttons, like counts with
 * a proportional like bar, a title line that rotates, a bookmark button and a row of users who
 * joined. create stores the bean in the arguments, onCreate reads it back, and onCreateView finds
 * the views, binds once and calls initExtraData. That method fetches the bookmark list and, for a
 * logged-in user, the user's likes and the related users; checkExtraCompleted waits for both of
 * the latter, merges them into the maps and rebinds. Like taps change local state first, and the
 * server reply either keeps that change or reverts it. Two runnables swap the title line every two
 * seconds, and onPause and onResume stop and restart that rotation.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.beans.SelectedMatchBean;
import com.evnevo.soccerexpressapps.beans.SelectedMatchList;
import com.evnevo.soccerexpressapps.sepp.bean.MatchHighlightBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchRelatedUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchRelatedUserListBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchRelatedUserListResponse;
import com.evnevo.soccerexpressapps.takers.SelectedMatchKeyBean;
import com.evnevo.soccerexpressapps.widget.ResizeTextView2;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MatchHighlightFragment extends _AbstractFragment implements ViewSwitcher.ViewFactory{
    public MatchHighlightFragment() {
    }

    /**
     * Key under which create stores the bean and onCreate reads it back, so both sides must use
     * this constant.
     */
    public static final String ARG_BEAN = "bean";
	
    /**
     * The only shown way to supply the bean; a fragment built with the bare constructor has no
     * arguments, and getArguments() in onCreate then returns null.
     */
    public static MatchHighlightFragment create (MatchHighlightBean hlBean) {
    	MatchHighlightFragment fragment = new MatchHighlightFragment();
        
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN, hlBean);
        fragment.setArguments(args);
        
        return fragment;
    }

	/**
	 * View references are filled in onCreateView and stay null before it. notifyDataSetChanged and
	 * the click listeners read them, so no bind may run before the view exists.
	 */
	TextView txtTeamA,txtTeamB ,txtLeftLike ,txtRightLike;
	TextView txtLeftLikeBar,txtRightLikeBar;
	View txtLikeBar;
	ImageView btnLeftLike, btnRightLike;
	TextSwitcher txtMatchLeagueTime;
	
	ImageView btnAdd_V3,btnChallenge_V3;
	ImageView btnHighlightChat;
	View llChallenge_V3;
	
	View llPeoplePlayed;
	TextView txtPeoplePlayed;
	ImageView btnBetHKJC;
	View llBetHKJC;
	LinearLayout llFriendsIcon;
	
	TextView txtPeopleChat;
	
	View llScore;
	View vLive;
	TextView txtTeamAScore,txtTeamBScore;
	
	RelativeLayout rlhighlightmatch;
	
	LinearLayout llHighLight;

	/**
	 * One animation instance is shared by both like buttons. Each tap replaces its listener, so
	 * only the latest tap's end callback fires.
	 */
	Animation aniZoomInAndOut;
	/**
	 * Read once in onCreate and never replaced; every bind, click and request uses this bean's
	 * ids.
	 */
	private MatchHighlightBean hlBean;
	
	/**
	 * Kept for makeView, which the TextSwitcher calls during setFactory inside
	 * notifyDataSetChanged, so it must be set before the first bind.
	 */
	private LayoutInflater inflater;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setRetainInstance throws IllegalStateException for a fragment nested in another
		// fragment. Swallowing it lets such a card still start, just without being retained.
		try{
			setRetainInstance(true);
		}catch(IllegalStateException i){
		}
		
		// Assumes the fragment came from create. Without arguments this line throws, and a bean
		// missing from the arguments leaves hlBean null for every later bind.
		hlBean = (MatchHighlightBean) getArguments().getSerializable(ARG_BEAN);
	
		aniZoomInAndOut = AnimationUtils.loadAnimation(_activity, R.anim.zoomin_out);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"onCreateView");
		
		// Stored before the first bind, because the setFactory call in that bind inflates through
		// this field.
		inflater = layoutInflater;
		final View view = inflater.inflate(R.layout.fragment_highlight_match, null);
        txtTeamA = (TextView) view.findViewById(R.id.txtTeamA);
        txtTeamB = (TextView) view.findViewById(R.id.txtTeamB);
        
        txtLikeBar = (View) view.findViewById(R.id.txtLikeBar);
        
        txtLeftLikeBar = (TextView) view.findViewById(R.id.txtLeftLikeBar);
        txtRightLikeBar = (TextView) view.findViewById(R.id.txtRightLikeBar);
        
        
        btnLeftLike = (ImageView) view.findViewById(R.id.btnLeftLike);
        txtLeftLike = (TextView) view.findViewById(R.id.txtLeftLike);
        
        btnRightLike = (ImageView) view.findViewById(R.id.btnRightLike);
        txtRightLike = (TextView) view.findViewById(R.id.txtRightLike);
        
        txtMatchLeagueTime = (TextSwitcher) view.findViewById(R.id.txtMatchLeagueDate);
        
        llChallenge_V3 = (View) view.findViewById(R.id.llChallenge_V3);
        btnAdd_V3 = (ImageView) view.findViewById(R.id.btnAdd_V3);
        btnChallenge_V3 = (ImageView) view.findViewById(R.id.btnChallenge_V3);
        
        llScore = (View) view.findViewById(R.id.llScore);
        txtTeamAScore = (TextView) view.findViewById(R.id.txtTeamAScore);
        txtTeamBScore = (TextView) view.findViewById(R.id.txtTeamBScore);
        
        vLive = (View) view.findViewById(R.id.imgLive);
        
        llPeoplePlayed = (View) view.findViewById(R.id.llPeoplePlayed);
        llFriendsIcon = (LinearLayout) view.findViewById(R.id.llFriendsIcon);
        
        txtPeoplePlayed = (TextView) view.findViewById(R.id.txtPeoplePlayed);
        
        txtPeopleChat = (TextView) view.findViewById(R.id.txtPeopleChat);
        
        btnHighlightChat = (ImageView) view.findViewById(R.id.btnHighlightChat);
        
        btnBetHKJC = (ImageView) view.findViewById(R.id.btnBetHKJC);
        llBetHKJC = (View) view.findViewById(R.id.llBetHKJC);
        
        rlhighlightmatch = (RelativeLayout) view.findViewById(R.id.rlhighlightmatch);
        
        inflater.inflate(R.layout.pager_highlight , null);
        // First bind uses only the bean and the stored likes. The fetched likes and users arrive
        // later through checkExtraCompleted, which binds again.
        notifyDataSetChanged();
        
		initExtraData();
		
		view.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Action-Match Highlight");
				
				final Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
				// The bookmark list is read when the tap happens, so the detail screen gets the
				// state from the latest bookmark reply rather than from the time of creation.
				boolean bnAddedMatch = ltSelectMatchIdList.contains(hlBean.matchid + "");
				intent.putExtra("EXTRA_MATCHID", hlBean.matchid);
				intent.putExtra("EXTRA_TEAMAID", hlBean.teamaid);
				intent.putExtra("EXTRA_TEAMBID", hlBean.teambid);
				intent.putExtra("EXTRA_USERSELECTED", bnAddedMatch);
				startActivity(intent);	
			}
		});
		view.setVisibility(View.VISIBLE);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"onAttach");
	}
	

	/**
	 * Created anew by each bind. rn1 shows the highlight title and rn2 shows the league and time;
	 * each posts the other after two seconds.
	 */
	Runnable rn1 , rn2;
	
	/**
	 * Written on whatever thread the callback uses, then read only inside the posted runnable in
	 * checkExtraCompleted, after both fetches report done.
	 */
	MatchLikedListResponse matchLikedListResp;
	MatchRelatedUserListResponse matchRelatedUserListResp;
	
	@Override
	public void onPause() {
		super.onPause();

		// Stops the title rotation while the fragment is not in front. A runnable that is already
		// running can still post the next step.
		_Handler.removeCallbacks(rn1);
		_Handler.removeCallbacks(rn2);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clears any pending step first, so a fresh rotation is never queued twice. The first swap
		// then comes five seconds later.
		_Handler.removeCallbacks(rn1);
		_Handler.removeCallbacks(rn2);
        _Handler.postDelayed(rn1, 5000);
	}

	/**
	 * Sizes the two bar halves in proportion to the counts. It is posted to the handler so the
	 * layout params change outside the global-layout callback that measured the bar.
	 */
	private void updateLikeBar(final int intTotalWidth, final int intHeight, final int leftCount, final int rightCount, final TextView left, final TextView right){
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				float floatBarLeftWidth;
				float floatBarRightWidth;
				
				// The width is WRAP_CONTENT here, and the setWidth calls below then pin each half
				// to its computed pixel width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						intHeight);
				
				int totalCount = leftCount + rightCount;
				
				// With no likes on either side the bar splits evenly: a bar 400 wide gives 200 and
				// 200.
				if(leftCount <= 0 && rightCount <= 0){
					int intBarLeftWidth = (int) (intTotalWidth * 0.50);
					int intBarRightWidth = (int) (intTotalWidth * 0.50);
					
					//set Width
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
							"intBarLeftWidth: " + intBarLeftWidth 
							+ " /intBarRightWidth: " + intBarRightWidth);
					
					left.setLayoutParams(lp);
					right.setLayoutParams(lp);
					
					left.setWidth(intBarLeftWidth);
					right.setWidth(intBarRightWidth);
				}else{
					// Each side gets its share of the total. For example, 3 left and 1 right on a
					// 400-wide bar give 0.75 and 0.25, so 300 and 100.
					floatBarLeftWidth = totalCount > 0 ? leftCount * 1.0F
							/ totalCount * 1.0F : 0.5F;
					floatBarRightWidth = totalCount > 0 ? rightCount * 1.0F
							/ totalCount * 1.0F	: 0.5F;
					
					// The cast truncates, so the halves can add up to less than the full width.
					// With 1 and 2 on 301 pixels the results are 100 and 200.
					int intBarLeftWidth = (int) (intTotalWidth * floatBarLeftWidth);
					int intBarRightWidth = (int) (intTotalWidth * floatBarRightWidth);
					
					//set Width
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
							"intHeight: " + intHeight
							+ " /intBarLeftWidth: " + intBarLeftWidth 
							+ " /intBarRightWidth: " + intBarRightWidth);
					
					left.setLayoutParams(lp);
					right.setLayoutParams(lp);
					
					left.setWidth(intBarLeftWidth);
					right.setWidth(intBarRightWidth);
				}
			}
		});
		
	}

	private void notifyDataSetChangedAni(){
		// Waits 200 ms before rebinding, which gives an ending animation or a just-posted state
		// change time to settle first.
		_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		}, 200);
	}

	/**
	 * Puts back the like held before a failed switch and rebinds; false when none was held.
	 */
	private boolean putBackLike(Integer matchid, MatchLikedBean prevLikeBean){
		// Only a like that was held and set to liked counts as a prior like. A missing bean or a
		// not-liked bean makes the caller write its own not-liked entry.
		if(prevLikeBean == null || !prevLikeBean.isLiked) return false;
		// Writes both the fragment map and the shared store, because a bind reads both and they
		// must agree on this match.
		mpMatchLikedBean.put(matchid+"", prevLikeBean);
		rat.putUserLikedMatchBean(matchid+"", prevLikeBean);
		isTransmitEnd = true;
		notifyDataSetChangedAni();
		return true;
	}

	/**
	 * Match ids already requested, kept across binds of this fragment.
	 */
	private List<String> ltCalledMatchId = new ArrayList<String>();
	
	/**
	 * Set false at the start of a like tap; isAniEnd is set when the zoom finishes and
	 * isTransmitEnd when the server reply is handled.
	 */
	boolean isAniEnd = false;
	boolean isTransmitEnd = false;
	
	/**
	 * Field rather than local, so that rn2, which runs later, shows the text from the latest bind.
	 */
	String strLeagueAndTime;
	
	/**
	 * Rebinds every view from hlBean and the cached like and user maps. It also replaces the
	 * rotation runnables and all click listeners. Each like change and bookmark reply calls this
	 * again. A reply that arrives after the fragment has left its activity binds nothing, as the
	 * resources are gone; onCreateView binds again when it comes back.
	 */
	@SuppressLint("SimpleDateFormat")
	private void notifyDataSetChanged(){
		// Needed because replies post back here after the fragment may have been removed, and
		// getString and getResources need an attached fragment.
		if (!isAdded()) return;
		
		// Posted so the text is set after the view is laid out. ResizeTextView2 has its own
		// setter, and plain TextViews fall back to setText.
		txtTeamA.post(new Runnable() {
			@Override
			public void run() {
				if(txtTeamA instanceof ResizeTextView2){
					((ResizeTextView2)txtTeamA).setResizeText( hlBean.teama );
				}else{
					txtTeamA.setText( hlBean.teama );
				}
			}
		});
		
		txtTeamB.post(new Runnable() {
			@Override
			public void run() {
				if(txtTeamA instanceof ResizeTextView2){
					((ResizeTextView2)txtTeamB).setResizeText( hlBean.teamb );
				}else{
					txtTeamB.setText( hlBean.teamb );
				}
			}
		});
		
		// Each bind starts both buttons in the off image, because the views are reused and a like
		// that was reverted must turn back off.
		btnLeftLike.setImageResource(R.drawable.highlight_like_button_off_left);
		btnRightLike.setImageResource(R.drawable.highlight_like_button_off_right);
		
		
		// Starts from the server's counts. If the user's stored like is set for this match, one is
		// added to the team it names, and any team other than A counts as B.
		int leftCount = hlBean.liketeama;
		int rightCount = hlBean.liketeamb;
		
		// The shared store of likes the user made on this device; the server's counts do not
		// include it yet.
		Map<String, MatchLikedBean> mpMatchUserLiked = rat.getUserLikedMatchMap();
		if(mpMatchUserLiked.get(hlBean.matchid+"") != null && mpMatchUserLiked.get(hlBean.matchid+"").isLiked){
			MatchLikedBean likebean = mpMatchUserLiked.get(hlBean.matchid+"");
			// Both ids are compared as strings, so differing numeric types still match. For
			// example, teamaid 12 and teamId 12 both become "12".
			if((hlBean.teamaid+"").equals( likebean.teamId+"" ) ){
				leftCount++;
			}else{
				rightCount++;
			}
		}
		
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
		String dtTime = sdfTime.format( hlBean.getDtAddDate() );
		
		if(!dtTime.equals(hlBean.date)){
		}
		
		// Default title text, for example "League | 20:00".
		strLeagueAndTime = hlBean.comptitle + " | " + hlBean.timing;
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
				"strLeagueAndTime: 0: " + strLeagueAndTime);
		// When cases is 4 the short date is added after the time.
		if(hlBean.cases == 4){
			strLeagueAndTime = hlBean.comptitle + " | " + hlBean.timing + " " +hlBean.shortdate;
			if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
					"strLeagueAndTime: 1: " + strLeagueAndTime);
		}

		rn1 = new Runnable() {
			
			@Override
			public void run() {
				
				// Defaults to on, so a failure to read the power state still lets the title
				// rotate.
				boolean bnIsScreenOn = true;
				try{
					PowerManager pm = (PowerManager) _activity.getSystemService(_activity.POWER_SERVICE);
					bnIsScreenOn = pm.isScreenOn();
				}catch(Exception e){
					
				}
				
				// Swaps the title only while the screen is on. When the screen is off and the
				// fragment is attached, nothing is posted, so the rotation stops until onResume or
				// the next bind restarts it.
				if( bnIsScreenOn && (!isDetached() || !_self.isVisible())){
					txtMatchLeagueTime.setText(hlBean.highlighttitle);
					
					_Handler.removeCallbacks(rn1);
					_Handler.removeCallbacks(rn2);
					_Handler.postDelayed(rn2, 2000);
				}else if(isDetached()){
					_Handler.postDelayed(rn2, 2000);
				}
			}
		};
		rn2 = new Runnable() {
			
			@Override
			public void run() {
				
				boolean bnIsScreenOn = true;
				try{
					PowerManager pm = (PowerManager) _activity.getSystemService(_activity.POWER_SERVICE);
					bnIsScreenOn = pm.isScreenOn();
				}catch(Exception e){
					
				}
				
				// Same screen check as rn1, but it restores the league and time text and hands
				// back to rn1.
				if( bnIsScreenOn && (!isDetached() || !_self.isVisible())){
					txtMatchLeagueTime.setText(strLeagueAndTime);
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
							"strLeagueAndTime: 2: " + strLeagueAndTime);
					
					_Handler.removeCallbacks(rn1);
					_Handler.removeCallbacks(rn2);
			        _Handler.postDelayed(rn1, 2000);
				}else if(isDetached()){
					_Handler.postDelayed(rn1, 2000);
				}
			}
		};
		
		
		// setFactory adds fresh child views on each call, so the old children are removed first,
		// or every bind would stack more of them.
		txtMatchLeagueTime.removeAllViews();
		txtMatchLeagueTime.setFactory(this);
		// Drops the old runnables' pending posts before the new ones take over, then starts the
		// first swap five seconds later.
		_Handler.removeCallbacks(rn1);
		_Handler.removeCallbacks(rn2);
        _Handler.postDelayed(rn1, 5000);
		
        // Shown at once, so the line is never empty while the first swap waits.
        txtMatchLeagueTime.setText(strLeagueAndTime);

		
        
        
		// Shared chat listener; the match id is passed as a long extra and the screen slides in
		// from the bottom.
		final View.OnClickListener gotoMatchChat = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Action-Match Detail-MatchChat");
				final Intent intent = new Intent(getActivity(), SubChatroomActivity.class);
				intent.putExtra("EXTRA_MATCHID", (long) hlBean.matchid.intValue());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
			}
		};
		
		btnHighlightChat.setOnClickListener(gotoMatchChat);
		
		
		// The bet row stays in the layout when hidden (INVISIBLE), so the card keeps its height.
		if(hlBean.showbet && hlBean.cases == 4){
			llBetHKJC.setVisibility(View.VISIBLE);
		}else{
			llBetHKJC.setVisibility(View.INVISIBLE);
		}
		
		btnBetHKJC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Action - HKJC Banner Click");
				try{
					// Opens the betting app when the package manager has a launch intent for it,
					// and otherwise falls back to the fixed web address.
					Intent intent = _self.getActivity().getPackageManager().getLaunchIntentForPackage("com.hkjc.bet");
					if(intent != null){
						_self.startActivity(intent);
					}else{
						Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://android.hkjc.com"));
						_self.startActivity(browser);
					}
					
				}catch(ActivityNotFoundException e){
					// Also reached when the launch intent exists but no activity can handle it.
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://android.hkjc.com"));
					_self.startActivity(browser);
				}
			}
		});

		
		final View.OnClickListener gotoChallenge = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the Boolean set at the last bind. The tap reads it rather than the
				// bean, so the button and its image always agree.
				boolean bnAllowChallenge = (Boolean)v.getTag();
				if(bnAllowChallenge){

					Map<String, String> mpFlurryParameter = new HashMap<String, String>();
					mpFlurryParameter.put("From", "MatchList");
					FlurryAgent.logEvent("Action-Click Challenge", mpFlurryParameter);
					
					final Intent i = new Intent(_self.getActivity() , ChallengeMainActivity.class);
					i.putExtra("MATCHID", hlBean.matchid);
					startActivity(i);
				}
				else{
					// When challenges are not allowed, the tap shows a message whose single button
					// only dismisses it.
					AlertDialog.Builder builder = new AlertDialog.Builder(_self.getActivity());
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
		};
		
		// Read once per bind; the tag and the image below both come from this value.
		boolean bnAllowChallenge = hlBean.getbnAllowChallenge();
		
		btnChallenge_V3.setOnClickListener(gotoChallenge);
		btnChallenge_V3.setTag(bnAllowChallenge);
		if(bnAllowChallenge){
			btnChallenge_V3.setImageResource(R.drawable.btn_highlight_challenge_normal);
		}else{
			btnChallenge_V3.setImageResource(R.drawable.btn_challenge_disabled);
		}
        
		// When cases is 4 the challenge row replaces the score. In every other case the score
		// shows and the challenge row is hidden but keeps its space.
		if(hlBean.cases == 4){
			llChallenge_V3.setVisibility(View.VISIBLE);
			if(bnAllowChallenge){
				btnChallenge_V3.setImageResource(R.drawable.btn_highlight_challenge_normal);
			}else{
				btnChallenge_V3.setImageResource(R.drawable.btn_challenge_disabled);
			}
			llScore.setVisibility(View.INVISIBLE);
		}else{
			llChallenge_V3.setVisibility(View.INVISIBLE);
			llScore.setVisibility(View.VISIBLE);
			
			// Penalties take the place of the score whenever either side has one. Penalties of 4
			// and 3 show 4 and 3 even if the score was 1 and 1.
			if(hlBean.penaltya + hlBean.penaltyb > 0){
				txtTeamAScore.setText(hlBean.penaltya + "");
				txtTeamBScore.setText(hlBean.penaltyb + "");
			}else{
				txtTeamAScore.setText(hlBean.scorea + "");
				txtTeamBScore.setText(hlBean.scoreb + "");
			}
		}

		
        // The live marker shows only when cases is 1.
        if(hlBean.cases == 1){
        	vLive.setVisibility(View.VISIBLE);
        }else{
        	vLive.setVisibility(View.INVISIBLE);
        }
        
        // The stored likes overwrite the fetched ones for the same match, so a tap made on the
        // device wins over an older server reply.
        mpMatchLikedBean.putAll(mpMatchUserLiked);
        
        txtLeftLike.setTextColor(getResources().getColor(R.color.match_highlight_text));
        txtRightLike.setTextColor(getResources().getColor(R.color.match_highlight_text));
        
        // The on image is set only for a like whose flag is true; a reverted like leaves both
        // buttons off.
        if(mpMatchLikedBean.get( hlBean.matchid+"" ) != null){
        	if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"found MatchLikedBean for " + hlBean.matchid);
			final MatchLikedBean likebean = mpMatchLikedBean.get( hlBean.matchid+"" );
			final String likedTeamID = likebean.teamId + "";
			if(likebean.isLiked){
				if( likedTeamID.equals( hlBean.teamaid.toString() )){
					// A like already counted earlier in this bind has raised the count, so this
					// only adds one when the count is still zero. For example, liketeama 0 with a
					// fetched like for A shows 1.
					if(leftCount < 1){
						leftCount++;
					}
					btnLeftLike.setImageResource(R.drawable.like_button_on_left);
					txtLeftLike.setTextColor(getActivity().getResources().getColor(R.color.match_highlight_text));
				}else{
					if(rightCount < 1){
						rightCount++;
					}
					btnRightLike.setImageResource(R.drawable.like_button_on_right);
					txtRightLike.setTextColor(getActivity().getResources().getColor(R.color.match_highlight_text));
				}
			}
        }
        
        txtLeftLike.setText(leftCount + "");
        txtRightLike.setText(rightCount + "");
       

        // Captured at bind time. The tap below decides between add and delete from it, and the
        // reply rebinds so the next tap reads the new state.
        final boolean bnAddedMatch = ltSelectMatchIdList.contains(hlBean.matchid + "");
		if(bnAddedMatch){
			btnAdd_V3.setImageResource(R.drawable.btn_highlight_alert_pressed);
		}else{
			btnAdd_V3.setImageResource(R.drawable.btn_highlight_alert_normal);
		}
		
    	final View.OnClickListener addOCL = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts as an add request and switches to delete for a match that is already
				// bookmarked.
				final SelectedMatchKeyBean key = new SelectedMatchKeyBean("add", ""+hlBean.matchid);
				
				if(bnAddedMatch){
					key.strAction = "del";
					FlurryAgent.logEvent("Action-UnBookmark");
				}else{
					FlurryAgent.logEvent("Action-Bookmark");
				}
				
				rat.getSelectedMatchTaker().getData(key, new BasicCallBack<SelectedMatchList>() {
					@Override
					public void recivedData(final SelectedMatchList list) {
						_Handler.post(new Runnable() {
							
							@Override
							public void run() {
								// The whole list from the reply replaces the local ids, so a
								// bookmark added elsewhere also shows here.
								selectedMatchList = list;
								ltSelectMatchIdList = new ArrayList<String>();
								if(selectedMatchList != null && selectedMatchList.size() > 0){
									for(SelectedMatchBean bean : selectedMatchList){
										// Duplicate ids from the server are kept only once.
										if(!ltSelectMatchIdList.contains(bean.intMatchId + "")){
											ltSelectMatchIdList.add(bean.intMatchId + "");
										}
									}
								}
								
								// Only an add shows a toast; the delete text is looked up but not
								// shown.
								String message = bnAddedMatch ? getString(R.string.deleted_selectmatch) : getString(R.string.added_selectmatch);
								if(!bnAddedMatch){			
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								}
								
								notifyDataSetChanged();
							}
						});
					}
					
					// A failed request changes nothing, and the icon keeps its previous state.
					@Override
					public void onFail(Exception ex) {
						
					}
				});
			}
		};btnAdd_V3.setOnClickListener(addOCL);
		
		// The like bar listener needs final copies; they hold the counts after both increments
		// above.
		final int finalLeftCount = leftCount;
		final int finalRightCount = rightCount;
		btnLeftLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// A logged-out user is sent to the login screen and nothing is changed.
				if(rat.getPassport().isMPassportLogin()){
					boolean allowToLike = true;
					// A second tap on the team already liked does nothing. A tap on the other team
					// switches the like.
					if(mpMatchLikedBean.get(hlBean.matchid+"") != null){
						MatchLikedBean likebean = mpMatchLikedBean.get(hlBean.matchid+"");
						if(likebean.teamId == Integer.parseInt(hlBean.teamaid.toString()) && likebean.isLiked){
							allowToLike = false;
						}
					}
					
					// The title rotation pauses during the like and restarts only at a later bind
					// or onResume.
					_Handler.removeCallbacks(rn1);
					_Handler.removeCallbacks(rn2);
					if(allowToLike){
						isAniEnd = false;
						isTransmitEnd = false;
						
						FlurryAgent.logEvent("Action-Support Team");
						// The like held before the tap, kept so that putBackLike can restore it
						// when the request fails.
						final MatchLikedBean prevLikeBean = mpMatchLikedBean.get(hlBean.matchid+"");
						
						btnLeftLike.post(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {

								MatchLikedBean likebean = new MatchLikedBean();
								likebean.isLiked = true;
								likebean.matchId = hlBean.matchid;
								likebean.teamId = Integer.parseInt(hlBean.teamaid.toString());
								// The like is recorded locally before the server answers, so the
								// count and button update at once.
								mpMatchLikedBean.put(hlBean.matchid+"", likebean);
								
								rat.putUserLikedMatchBean(hlBean.matchid+"", likebean);
								
								// Ends any zoom still running on this button before starting a new
								// one.
								v.clearAnimation();
								if(aniZoomInAndOut != null){
									aniZoomInAndOut.setAnimationListener(new Animation.AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {
										}
										
										@Override
										public void onAnimationEnd(Animation animation) {
											// The end callback is posted to the handler, and it
											// rebinds through the 200 ms delay.
											_Handler.post(new Runnable() {
												@Override
												public void run() {
													isAniEnd = true;
													notifyDataSetChangedAni();
												}
											});
										}
									});

									v.startAnimation(aniZoomInAndOut);
								}
							}
							
						});
						
						// Sends the like to the server. Both a failure and a false or null result
						// revert the local entry to not liked; a failure puts back a like held before the tap.
						rat.getPassport().likeMatch(hlBean.matchid + "",hlBean.teamaid + "", 
								new BasicCallBack<Boolean>() {

							@Override
							public void onFail(Exception ex) {
								// Posted to the button, so the revert runs on the UI thread
								// whatever thread the callback uses.
								btnLeftLike.post(new Runnable() {
									@Override
									public void run() {
										// A prior like is restored whole; only without one does
										// the tap's team become not liked.
										if(putBackLike(hlBean.matchid, prevLikeBean)) return;
										MatchLikedBean likebean = new MatchLikedBean();
										likebean.isLiked = false;
										likebean.matchId = hlBean.matchid;
										likebean.teamId = Integer.parseInt(hlBean.teamaid.toString());
										mpMatchLikedBean.put(hlBean.matchid+"", likebean);
										
										rat.putUserLikedMatchBean(hlBean.matchid+"", likebean);
										isTransmitEnd = true;
										notifyDataSetChangedAni();
									}
								});
							}

							@Override
							public void recivedData(final Boolean result) {
								// A true reply keeps the optimistic like and just rebinds.
								if(result != null && result){
									btnLeftLike.post(new Runnable() {@Override public void run() {
										isTransmitEnd = true;
										notifyDataSetChangedAni();
									}});
								}else{
									// A false or null reply always writes not liked. Unlike the
									// failure path, it does not restore a prior like.
									btnLeftLike.post(new Runnable() {
										@Override
										public void run() {
											MatchLikedBean likebean = new MatchLikedBean();
											likebean.isLiked = false;
											likebean.matchId = hlBean.matchid;
											likebean.teamId = Integer.parseInt(hlBean.teamaid.toString());
											mpMatchLikedBean.put(hlBean.matchid+"", likebean);
											
											rat.putUserLikedMatchBean(hlBean.matchid+"", likebean);
											isTransmitEnd = true;
											notifyDataSetChangedAni();
										}
									});
								}
							}
						});
					}
				}else{
					ResourceTaker.gotoFBLoginActivity(getActivity(), false);
				}
			}
		});

		// Mirrors the left button for team B. It also clears the progress flags before the allow
		// check.
		btnRightLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(rat.getPassport().isMPassportLogin()){
					isAniEnd = false;
					isTransmitEnd = false;
					
					boolean allowToLike = true;
					if(mpMatchLikedBean.get(hlBean.matchid+"") != null){
						MatchLikedBean likebean = mpMatchLikedBean.get(hlBean.matchid+"");
						// The right button compares the stored team id with teambid.
						if(likebean.teamId == Integer.parseInt(hlBean.teambid.toString()) && likebean.isLiked){
							allowToLike = false;
						}
					}
					
					if(allowToLike){
						isAniEnd = false;
						isTransmitEnd = false;
						
						FlurryAgent.logEvent("Action-Support Team");
						// Saved for putBackLike, as on the left.
						final MatchLikedBean prevLikeBean = mpMatchLikedBean.get(hlBean.matchid+"");
						
						btnRightLike.post(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {
								MatchLikedBean likebean = new MatchLikedBean();
								likebean.isLiked = true;
								likebean.matchId = hlBean.matchid;
								likebean.teamId = Integer.parseInt(hlBean.teambid.toString());
								mpMatchLikedBean.put(hlBean.matchid+"", likebean);
								rat.putUserLikedMatchBean(hlBean.matchid+"", likebean);

								v.clearAnimation();
								if(aniZoomInAndOut != null){
									aniZoomInAndOut.setAnimationListener(new Animation.AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {
										}
										
										@Override
										public void onAnimationEnd(Animation animation) {
											_Handler.post(new Runnable() {
												@Override
												public void run() {
													isAniEnd = true;
													notifyDataSetChangedAni();
												}
											});
										}
									});

									v.startAnimation(aniZoomInAndOut);
								}
								// The right button rebinds at once, as well as after the
								// animation.
								notifyDataSetChanged();
							}
						});
						
						// Sends the like for team B; the callbacks revert exactly as for team A.
						rat.getPassport().likeMatch(hlBean.matchid + "",hlBean.teambid + "", 
								new BasicCallBack<Boolean>() {
							
							@Override
							public void onFail(Exception ex) {
								// Only logs in debug builds; the revert follows.
								if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
										"fail to like match: " + hlBean.matchid );
								btnRightLike.post(new Runnable() {
									@Override
									public void run() {
										if(putBackLike(hlBean.matchid, prevLikeBean)) return;
										MatchLikedBean likebean = new MatchLikedBean();
										likebean.isLiked = false;
										likebean.matchId = hlBean.matchid;
										likebean.teamId = Integer.parseInt(hlBean.teambid.toString());
										mpMatchLikedBean.put(hlBean.matchid+"", likebean);
										
										rat.putUserLikedMatchBean(hlBean.matchid+"", likebean);
										isTransmitEnd = true;
										notifyDataSetChangedAni();
									}
								});
							}
							
							@Override
							public void recivedData(final Boolean result) {
								// A true reply keeps the like; anything else reverts it below.
								if(result != null && result){
									btnRightLike.post(new Runnable() {@Override public void run() {
										isTransmitEnd = true;
										notifyDataSetChangedAni();
									}});
								}else{
									btnRightLike.post(new Runnable() {
										@Override
										public void run() {
											MatchLikedBean likebean = new MatchLikedBean();
											likebean.isLiked = false;
											likebean.matchId = hlBean.matchid;
											likebean.teamId = Integer.parseInt(hlBean.teambid.toString());
											mpMatchLikedBean.put(hlBean.matchid+"", likebean);
											rat.putUserLikedMatchBean(hlBean.matchid+"", likebean);
											isTransmitEnd = true;
											notifyDataSetChangedAni();
										}
									});
								}
							}
						});
					}
				}else{
					// Logged-out users go to login, as on the left button.
					ResourceTaker.gotoFBLoginActivity(getActivity(), false);
				}
			}
		});
		
		// The bar has no size until layout, so the widths are computed on the first global layout
		// and the listener then removes itself. Each bind adds one such listener.
		txtLikeBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				final int likeBarWidth = txtLikeBar.getWidth();
				final int likeBarHeight = txtLikeBar.getHeight();
				updateLikeBar(likeBarWidth, likeBarHeight, finalLeftCount, finalRightCount, txtLeftLikeBar, txtRightLikeBar);

				
				// Below API 16 only the older method name exists.
				if (Build.VERSION.SDK_INT < 16) {
					txtLikeBar.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				} else {
					txtLikeBar.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		// Cleared on each bind, so that friend icons are not added again.
		llFriendsIcon.removeAllViews();

        // Fills the friends row only when the user lookup returned an entry for this match. A list
        // that is missing or empty adds nothing.
        if(mpMatchRelatedUserLikedList.get(hlBean.matchid + "") != null){
        	MatchRelatedUserListBean matchRelated = mpMatchRelatedUserLikedList.get(hlBean.matchid + "");
        	if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
    				"userlist found user in match("+hlBean.matchid+"): " +
    				(matchRelated.users != null?matchRelated.users.size():"null"));
        	// A list that is null or empty leaves the row unfilled.
        	if(matchRelated.users == null || matchRelated.users.size() == 0){
        	}else{
				String strFriendList = "";
        		for(int i = 0 ; i < matchRelated.users.size() ; i++){
        			MatchRelatedUserBean user = matchRelated.users.get(i);
	        		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
	        				"userlist user in match("+hlBean.matchid+"): " + user.strUserId + "/ " + user.strName + "/ " + user.strUserImage + "/ ");
					
					// Names are joined with a comma and a space, so Ann and Bo give "Ann, Bo". The
					// string is used only in the debug log.
					if(strFriendList.equals("")){
						strFriendList += user.strName;
					}else{
						strFriendList += ", " + user.strName;
					}
					
					
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
					sdf.format(new Date());
					
					ImageView imgIcon = new ImageView(getActivity());
					// The size is given in raw pixels, 40 by 40, not in density units.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 40);

					imageLoader.loadImage(user.strUserImage, imgIcon);
					
					llFriendsIcon.addView(imgIcon, lp );
					
					// Each new icon is recorded once for later recycling.
					if(!alImageViewNeedRecycle.contains(imgIcon)){
        				alImageViewNeedRecycle.add(imgIcon);
        			}
        		}
        		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
        				"userlist strFriendListin match("+hlBean.matchid+"): " + strFriendList );
        		
        		
        		String msg = getString(R.string.people_joined_highlight_game);
        		if(matchRelated.isFriendList){
        			msg = getString(R.string.friends_joined_highlight_game);
        		}
        		// The ===NUM=== placeholder becomes the user count. Three users give the text with
        		// 3 in its place.
        		msg = msg.replace("===NUM===", matchRelated.users.size() + "");
        		 
        		txtPeoplePlayed.setText(msg);
        		
         		// The chat line uses the bean's chatroom count, not the user list.
         		String msg_chat = getString(R.string.people_joined_highlight_chat);
         		msg_chat = msg_chat.replace("===NUM===", hlBean.chatroom + "");
         		txtPeopleChat.setText(msg_chat);
         		
        		llPeoplePlayed.setVisibility(View.VISIBLE);		
        	}
        }else{
        	// Without an entry the row still shows, with whatever text it had before.
        	llPeoplePlayed.setVisibility(View.VISIBLE);
        }
        
        // Logged-out users never see the joined text or the icons.
        if(rat.getPassport().isMPassportLogin()){
        	txtPeoplePlayed.setVisibility(View.VISIBLE);
			llFriendsIcon.setVisibility(View.VISIBLE);
        }else{
        	txtPeoplePlayed.setVisibility(View.GONE);
        	llFriendsIcon.setVisibility(View.GONE);
        }
	}
	
	@Override
	public View makeView() {
		// Called by the TextSwitcher, which needs two views; each comes from the txthighlight
		// layout.
		final TextView txtHighlight = (TextView) inflater.inflate(R.layout.txthighlight, null);
		return txtHighlight;
	}


	
	/**
	 * Index 0 tracks the user's likes and index 1 the related users. checkExtraCompleted reads
	 * only the called flags.
	 */
	boolean[] isExtraCalling = new boolean[]{false,false};
	boolean[] isExtraCalled = new boolean[]{false,false};
	
	SelectedMatchList selectedMatchList;
	private void initExtraData(){
		// Reset first, so a new view creation waits for both fetches again.
		isExtraCalling[0] = false;
		isExtraCalled[0] = false;
		
		isExtraCalling[1] = false;
		isExtraCalled[1] = false;

		
		if(!ltCalledMatchId.contains(hlBean.matchid)){
			ltCalledMatchId.add(hlBean.matchid+"");
		}

		// The bookmark icon starts from the server's list, as the match list's rows do.
		rat.getSelectedMatchTaker().getData(null, new BasicCallBack<SelectedMatchList>() {
			@Override
			public void recivedData(final SelectedMatchList list) {
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						selectedMatchList = list;
						ltSelectMatchIdList = new ArrayList<String>();
						// A null list leaves no bookmarks, so every icon shows not added.
						for (int i = 0; list != null && i < list.size(); i++) {
							ltSelectMatchIdList.add(list.get(i).intMatchId + "");
						}
						// A reply after the activity has gone only updates the list.
						if (getActivity() != null) {
							notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
			}
		});

		isExtraCalling[0] = true;
		// Logged in: fetch this match's likes. Logged out: mark it done at once with no data.
		if(rat.getPassport().isMPassportLogin()){
			rat.getPassport().getYouLikeByMatchIDs(new String[]{hlBean.matchid+""}, new BasicCallBack<MatchLikedListResponse>() {
				
				@Override
				public void onFail(Exception ex) {
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
							"log: fail to got YouLikeByMatchIDs",ex);
					// A failure counts as done, so the second fetch can still trigger the merge.
					matchLikedListResp = null;
					isExtraCalling[0] = false;
					isExtraCalled[0] = true;
					checkExtraCompleted();
				}
				
				@Override
				public void recivedData(MatchLikedListResponse response) {
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
							"log: success to got YouLikeByMatchIDs");
					matchLikedListResp = response;
					isExtraCalling[0] = false;
					isExtraCalled[0] = true;
					checkExtraCompleted();
				}
			});
		}else{
			// If logged out, the first check sees index 1 still not called and returns; the second
			// call finds both done.
			matchLikedListResp = null;
			isExtraCalling[0] = false;
			isExtraCalled[0] = true;
			checkExtraCompleted();
		}
		
		isExtraCalling[1] = true;
		if(rat.getPassport().isMPassportLogin()){
			rat.getPassport().getUserLikeByMatchIDs(new String[]{hlBean.matchid+""}, new BasicCallBack<MatchRelatedUserListResponse>() {
				@Override
				public void onFail(Exception ex) {
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
							"log: fail to got UserListLikeByMatchIDs",ex);
					matchRelatedUserListResp = null;
					isExtraCalling[1] = false;
					isExtraCalled[1] = true;
					checkExtraCompleted();
				}
				
				@Override
				public void recivedData(MatchRelatedUserListResponse response) {
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
							"log: success to got UserListLikeByMatchIDs");
					matchRelatedUserListResp = response;
					
					isExtraCalling[1] = false;
					isExtraCalled[1] = true;
					checkExtraCompleted();
				}
			});
		}else{
			matchRelatedUserListResp = null;
			isExtraCalling[1] = false;
			isExtraCalled[1] = true;
			checkExtraCompleted();
		}
	}
	
	/**
	 * Ids are held as strings (matchid + ""), so every lookup must use the same string form.
	 */
	List<String> ltSelectMatchIdList = new ArrayList<String>();
	/**
	 * Likes keyed by match id string, merged from the server reply and the stored likes.
	 */
	Map<String , MatchLikedBean> mpMatchLikedBean = new HashMap<String, MatchLikedBean>();
	/**
	 * Related users keyed by match id string, filled only from the second fetch.
	 */
	Map<String , MatchRelatedUserListBean> mpMatchRelatedUserLikedList = new HashMap<String, MatchRelatedUserListBean>();
	private void checkExtraCompleted(){
		// Runs the merge only when both fetches have reported. Either order of arrival works,
		// since each one calls this method.
		if(isExtraCalled[1] && isExtraCalled[0]){
			// Posted so that the map writes and the bind happen on the handler's thread, not on
			// the callback's.
			_Handler.post(new Runnable(){

				@Override
				public void run() {
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
							"matchLikedListResp: " + (matchLikedListResp != null?matchLikedListResp.matches.size():"null"));
					// A missing or empty reply leaves the map as it was.
					if(matchLikedListResp != null && matchLikedListResp.matches != null && matchLikedListResp.matches.size() > 0){
						for(MatchLikedBean bean : matchLikedListResp.matches){
							if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
									"MatchLikedBean: " + bean.matchId + ": "+ bean.isLiked + "/" + bean.teamId );
							// A later bean for the same match replaces an earlier one.
							mpMatchLikedBean.put(bean.matchId+"", bean);
						}
					}
					
					if(matchRelatedUserListResp != null && matchRelatedUserListResp.matches != null && matchRelatedUserListResp.matches.size() > 0){
						if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
								"matchRelatedUserListResp: " + matchRelatedUserListResp.matches.size());
						if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),
								"matchRelatedUserListResp: users: " + matchRelatedUserListResp.matches.get(0).users.size());
						// Each match's user list replaces any earlier entry.
						for(MatchRelatedUserListBean bean : matchRelatedUserListResp.matches){
							mpMatchRelatedUserLikedList.put(bean.matchId+"", bean);
						}
					}
					
					// Rebinds with the merged data; isAdded inside stops it when the fragment has
					// gone.
					notifyDataSetChanged();
					
					// Tells the main screen that this highlight is ready, so it can run its own
					// animation.
					if(getActivity() instanceof MainActivity){
						((MainActivity) getActivity()).bnHighlightfinish = true;
						((MainActivity) getActivity()).highlightAnimation();
					}
					
					
				}
			});
		}
	}
	
	/**
	 * Picks the English ordinal suffix. For example 1 gives st, 22 gives nd, 3 gives rd and 14
	 * gives th.
	 */
	private String getNumberSuffix(final int n){
		String suffix;
		// 11, 12 and 13 take th even though their last digits are 1 to 3.
		if(n >= 11 && n <= 13){
			suffix = "th";
		}else{
			// Every other number uses its last digit: 1, 2 and 3 map to st, nd and rd, and the
			// rest map to th.
			switch( n % 10 ){
				case 1:
					suffix = "st"; break;
				case 2:
					suffix = "nd"; break;
				case 3:
					suffix = "rd"; break;
				default:
					suffix = "th"; break;
			}
		}
		return suffix;
	}

	@Override
	public void onDetach() {
	    super.onDetach();

	    try {
	        // Sets the support Fragment's private child manager field to null after detach. The
	        // field is found by its exact name through reflection.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        // If that field is missing or cannot be written, detach fails with a RuntimeException
	        // instead of going on.
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
