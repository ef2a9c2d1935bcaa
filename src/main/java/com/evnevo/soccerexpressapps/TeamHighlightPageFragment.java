/*
 * Builds one page of a team highlight pager from a serialized `TeamHighlightListResponse` and a
 * page position. `onCreate` decides the page kind: it is the team info page when the highlight
 * bean's `ordering` equals the position, and otherwise it is a promotion page using the promotion
 * whose `ordering` matches. `onCreateView` fills either the team stats or the promotion banner and
 * attaches a click listener that maps the promotion's target string to an intent. `onDetach` sets
 * the support `Fragment`'s private `mChildFragmentManager` field to null by reflection.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnevo.soccerexpressapps.beans.TeamHighlightBean;
import com.evnevo.soccerexpressapps.beans.TeamHighlightListResponse;
import com.evnevo.soccerexpressapps.beans.TeamHighlightPromotionBean;

import java.lang.reflect.Field;

public class TeamHighlightPageFragment extends _AbstractFragment {
	/**
	 * These are the argument keys that `create` writes and `onCreate` reads back.
	 */
	public static final String ARG_RESPONSE = "response";
	public static final String ARG_POSITION = "position";
	
	AQuery mAquery;
	private LayoutInflater inflater;
	
	TeamHighlightBean teamHighlightBean;	
	TeamHighlightListResponse teamHighlightListResponse;	
	ImageView ivBackground, ivTeamBadge, ivTopScorer, ivTopAssist;
	LinearLayout llTeamInfo, llTeamBadge;
	TextView txtRank, txtRecent, txtTopScoreName, txtTopScoreNumber,	txtTopAssistName, txtTopAssistNumber;
	
	int intCurrentPosition = 0;
	boolean bnTeamInfoPage;
	TeamHighlightPromotionBean teamHighlightPromotionBean;
	
	
	/**
	 * The whole response is put into the arguments as a `Serializable`, so each page reads it
	 * again independently.
	 */
	public static TeamHighlightPageFragment create(TeamHighlightListResponse teamHighlightListResponse,	int position) {
		TeamHighlightPageFragment fragment = new TeamHighlightPageFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_RESPONSE, teamHighlightListResponse);
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// `setRetainInstance` throws `IllegalStateException` for a fragment nested in another
		// fragment. That case is swallowed, so the page still builds without retention.
		try {
            setRetainInstance(true);
        } catch (IllegalStateException e){

        }
		// Requires arguments written by `create`; without them `getArguments()` is null and this
		// line fails.
		teamHighlightListResponse = (TeamHighlightListResponse) getArguments().getSerializable(ARG_RESPONSE);	
		intCurrentPosition = getArguments().getInt(ARG_POSITION);
		
		if(teamHighlightListResponse.teamhighlightbean !=null) {
			teamHighlightBean = teamHighlightListResponse.teamhighlightbean;
		}
		
		// The page is the team info page only when a highlight bean exists and its `ordering`
		// equals this position. For example, `ordering` 0 makes page 0 the info page.
		if (teamHighlightBean != null && teamHighlightBean.ordering == intCurrentPosition) {
			bnTeamInfoPage = true;
		}
		else {
			bnTeamInfoPage = false;
		}

		if (!bnTeamInfoPage) {
			// The loop has no break, so when several promotions share this ordering the last one
			// wins. If none matches, the field stays null and `onCreateView` leaves the page
			// without a banner or target.
			for (TeamHighlightPromotionBean teamHighlightPromotionBean_tmp : teamHighlightListResponse.teamhighlightpromotionlist) {
				if (teamHighlightPromotionBean_tmp.ordering == intCurrentPosition) {
					teamHighlightPromotionBean = teamHighlightPromotionBean_tmp;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		if (ResourceTaker.ISDEBUG) {
			Log.d(getClass().getName(), "onCreateView");
		}
		this.inflater = inflater;
		// initial depends on fgt's context
        mAquery = new AQuery(getActivity());

		View view = inflater.inflate(R.layout.fragment_team_highlight, container, false);
		ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
        llTeamInfo = (LinearLayout) view.findViewById(R.id.llTeamInfo);
        llTeamBadge = (LinearLayout) view.findViewById(R.id.llTeamBadge);
        ivTeamBadge = (ImageView) view.findViewById(R.id.ivTeamBadge);
        txtRank = (TextView) view.findViewById(R.id.txtRank);
        txtRecent = (TextView) view.findViewById(R.id.txtRecent);
        ivTopScorer = (ImageView) view.findViewById(R.id.ivTopScorer);
        txtTopScoreName = (TextView) view.findViewById(R.id.txtTopScoreName);
        txtTopScoreNumber = (TextView) view.findViewById(R.id.txtTopScoreNumber);
        ivTopAssist = (ImageView) view.findViewById(R.id.ivTopAssist);
        txtTopAssistName = (TextView) view.findViewById(R.id.txtTopAssistName);
        txtTopAssistNumber = (TextView) view.findViewById(R.id.txtTopAssistNumber);
        
        inflater.inflate(R.layout.pager_team_highlight, null);

		// `strTarget` and `strUrl` default to "", so the click listener starts nothing on team
		// info pages or on pages with no matched promotion.
		String strBannerUrl, strTarget = "", strUrl = "";
		long intTargetId = 0;

		if (bnTeamInfoPage) {
			llTeamInfo.setVisibility(View.VISIBLE);
			strBannerUrl = teamHighlightBean.bannerurl;
			String strBadge = teamHighlightBean.badgeurl;
			String strRecent;
			// The recent result is trimmed before use, and a blank result shows the label followed
			// by ": -".
			if (teamHighlightBean.recentresult.trim().length() > 0) {
            	strRecent = String.format(getString(R.string.recent_result)) + ":" + teamHighlightBean.recentresult.trim();
            }
            else {
            	strRecent = String.format(getString(R.string.recent_result)) + ": -";
            }
			String strTopScoreName = teamHighlightBean.topscorer.trim();
			int intTopScore = teamHighlightBean.topscore;
			String strTopScoreNumber = "(" + intTopScore + ")";
			int intTopAssist = teamHighlightBean.topassist;
			String strTopAssistName = teamHighlightBean.topassistplayer.trim();
			String strTopAssistNumber = "(" + intTopAssist + ")";
			// A rank of 0 is shown as "-". For example, rank 3 shows "3".
			String strRank = "-";
			if (teamHighlightBean.rank != 0) {
				strRank = teamHighlightBean.rank + "";
			}

			view.setClickable(false);
			if (strRank.length()<=0) {
				txtRank.setText("-");
			}
			else {
				txtRank.setText(strRank);
			}
			// An empty banner URL hides the background with `INVISIBLE`, which keeps its space in
			// the layout.
			if (strBannerUrl.length() > 0) {
				mAquery = mAquery.recycle(view);
            	mAquery.id(ivBackground).image(strBannerUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE);
            }
            else {
            	ivBackground.setVisibility(View.INVISIBLE);
            }
            if (strBadge.length() > 0) {
    			mAquery = mAquery.recycle(view);
            	mAquery.id(ivTeamBadge).image(strBadge, true, true, 0, 0, null, 0, Float.MAX_VALUE);
            }
            else {
                ivTeamBadge.setVisibility(View.INVISIBLE);
            }
            
            txtRecent.setText(strRecent);
            // A top score of 0 hides the whole scorer block. For example, a score of 5 shows the
            // name and "(5)".
            if (intTopScore > 0) {
            	txtTopScoreName.setText(strTopScoreName);
            	txtTopScoreNumber.setText(strTopScoreNumber);
            }
            else {
            	ivTopScorer.setVisibility(View.INVISIBLE);
            	txtTopScoreName.setVisibility(View.INVISIBLE);
            	txtTopScoreNumber.setVisibility(View.INVISIBLE);
            }
            // The assist block follows the same rule, based on `topassist`.
            if (intTopAssist > 0) {
            	txtTopAssistName.setText(strTopAssistName);
            	txtTopAssistNumber.setText(strTopAssistNumber);
            }
            else {
            	ivTopAssist.setVisibility(View.INVISIBLE);
            	txtTopAssistName.setVisibility(View.INVISIBLE);
            	txtTopAssistNumber.setVisibility(View.INVISIBLE);
            }
            // A disabled view does not deliver clicks, so the listener attached below never fires
            // on the info page.
            view.setEnabled(false);
		}
		else {	
			if (teamHighlightPromotionBean != null) {
				llTeamInfo.setVisibility(View.INVISIBLE);
				strBannerUrl = teamHighlightPromotionBean.bannerurl;
				strTarget = teamHighlightPromotionBean.target;
				strUrl = teamHighlightPromotionBean.weburl;
				intTargetId = teamHighlightPromotionBean.targetid;
		
				if (strBannerUrl.length() > 0) {
					mAquery = mAquery.recycle(view);
	            	// Promotion banners use AQuery's shorter overload, which caches in memory and
	            	// on disk with default sizing.
	            	mAquery.id(ivBackground).image(strBannerUrl, true, true);
	            }
				
				// The page is enabled only when the promotion has a target, so taps on it can
				// reach the listener.
				if (strTarget.length() > 0) {
					view.setEnabled(true);
				}
			}
		}
		
		final String strTarget_final = strTarget;
		final String strUrl_final = strUrl;
		// The extras below are put as int, so the long id is narrowed and only its low 32 bits are
		// kept.
		final int intTargetId_final = (int) intTargetId;
		
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = null;
            	
            	// An empty target does nothing. A target with no matching branch, or a branch that
            	// builds no intent, leaves `intent` null, so no activity is started.
            	if (strTarget_final.length() > 0) {
            		if (strTarget_final.equals("ko")) {
						intent = new Intent(getActivity(), KOActivity.class);
						intent.putExtra("EXTRA_KOID", intTargetId_final);
            		}
            		else if (strTarget_final.equals("chat")) {
						intent = new Intent(getActivity(), ChatroomActivity.class);
            		}
            		else if (strTarget_final.equals("teamchat")) {
            			
            		}
            		else if (strTarget_final.equals("matchchat")) {
					 	intent = new Intent(getActivity(), MatchChatroomActivity.class);
					 	intent.putExtra("EXTRA_MATCHID", intTargetId_final);
            		}
            		else if (strTarget_final.equals("match")) {
            			intent = new Intent(getActivity(), MatchDetailActivity.class);
                    	intent.putExtra("EXTRA_MATCHID", intTargetId_final);
            		}
            		else if (strTarget_final.equals("webview")) {
            			intent = new Intent(getActivity(), CustomWebActivity.class);
                    	intent.putExtra("EXTRA_URL", strUrl_final);
            		}
            		else if (strTarget_final.equals("extrawebview")) {
            			// Hands the URL to whatever app handles `ACTION_VIEW` for it, instead of
            			// the in-app web screen.
            			intent = new Intent();
            			intent.setAction(Intent.ACTION_VIEW);
            			intent.setData(Uri.parse(strUrl_final));
            		}
            		if (intent != null) {
            			startActivity(intent);
            		}
            	}
            }
        });

        return view;
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (ResourceTaker.ISDEBUG) {
			Log.d(getClass().getName(), "onAttach");
		}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The lookup is bound to the support library's private field name. If the field is
            // missing or not accessible, the failure is rethrown as a `RuntimeException` from
            // `onDetach`.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
