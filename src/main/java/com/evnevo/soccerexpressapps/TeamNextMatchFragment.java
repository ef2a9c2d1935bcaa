/*
 * Shows the next or in-progress match of one team inside a fragment. newInstance stores the team
 * id both in the field and in the fragment arguments, and onCreate reads it back from the
 * arguments. onCreateView finds the views and wires two click handlers that log an analytics event
 * and open the chatroom or match-detail screen with intMatchId, then calls initData to start the
 * download. Either download callback stores the response (null on failure) and calls
 * checkCompleted, which posts the UI update to the handler. intMatchId is set only inside that
 * posted update, so a tap that comes before it sends 0.
 */
package com.evnevo.soccerexpressapps;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.NextMatchDetailBean;
import com.evnevo.soccerexpressapps.beans.NextMatchDetailListResponse;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class TeamNextMatchFragment extends _AbstractFragment {

	public static final String ARG_BEAN = "bean";

	/**
	 * Argument key under which newInstance stores the team id and onCreate reads it back.
	 */
	public static final String EXTRA_TEAMID = "EXTRA_TEAMID";

	LinearLayout	llNextMatchDetail;
	LinearLayout	llNextmatch_live;

	NextMatchDetailListResponse	nextMatchDetailListResponse;

	/**
	 * One-element arrays shared with the anonymous callbacks: isCalling takes the value getData
	 * returns and is cleared by either callback, while isCalled is set before the request and
	 * again in each callback; checkCompleted acts only when isCalled is true.
	 */
	boolean[]	isCalling	= { false };
	boolean[]	isCalled	= { false };

	ViewGroup	rootView;

	/**
	 * Both ids start at 0; intMatchId is replaced by the first match's id once the result has been
	 * applied to the views.
	 */
	long intTeamId	= 0;
	long intMatchId	= 0;

	private List<String> ltCalledMatchId	= new ArrayList<String>();
	
	LinearLayout	btnSupport;
	TextView	txtOppTeamName;
	TextView	txtOppTeamName_live;
	
	TextView	txtHoweAway;
	
	TextView	txtMatchTitle;
	TextView	txtLeagueTitle;
	TextView	txtMatchDate;
	TextView	txtMatchTime;
	
	TextView	txtScore;
	
	RelativeLayout rlTeamNextMatch;
	LinearLayout llTeamNextMatch;
	LinearLayout llTeamNextMatchInfo;
	LinearLayout llNoTeamNextMatchInfo;
	
	/**
	 * The id goes into the arguments as well as the field, so a fragment rebuilt by the framework
	 * from its arguments gets it back in onCreate.
	 */
	public static TeamNextMatchFragment newInstance(long intTeamId){
		
		TeamNextMatchFragment fragment = new TeamNextMatchFragment();
		fragment.setTeamId(intTeamId);
		
		Bundle args = new Bundle();
        args.putLong(EXTRA_TEAMID, intTeamId);
        fragment.setArguments(args);
        
		return fragment;
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, intTeamId keeps whatever setTeamId or the default 0 gave it.
        if (getArguments() != null) {
        	intTeamId	= getArguments().getLong(EXTRA_TEAMID);
        }
    }

	public void setTeamId(long intTeamId2) {
		intTeamId = intTeamId2;
	}	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragement_team_match, container, false);
		
		txtMatchTitle = (TextView) rootView.findViewById(R.id.txtMatchTitle);
		txtLeagueTitle =(TextView) rootView.findViewById(R.id.txtLeagueTitle);
		txtMatchDate = (TextView) rootView.findViewById(R.id.txtMatchDate);
		txtMatchTime = (TextView) rootView.findViewById(R.id.txtMatchTime);
		txtOppTeamName	= (TextView) rootView.findViewById(R.id.txtOppTeamName);
		txtHoweAway =(TextView) rootView.findViewById(R.id.txtHoweAway);
		txtOppTeamName_live = (TextView) rootView.findViewById(R.id.txtOppTeamName_live);
		txtScore = (TextView) rootView.findViewById(R.id.txtScore);
		
		llNextMatchDetail = (LinearLayout) rootView.findViewById(R.id.llNextMatchDetail);
		llNextmatch_live = (LinearLayout) rootView.findViewById(R.id.llNextmatch_live);
		btnSupport = (LinearLayout) rootView.findViewById(R.id.btnSupport);
		llTeamNextMatch = (LinearLayout) rootView.findViewById(R.id.llTeamNextMatch);

		llTeamNextMatchInfo    = (LinearLayout)rootView.findViewById(R.id.llTeamNextMatchInfo);
		llNoTeamNextMatchInfo  = (LinearLayout)rootView.findViewById(R.id.llNoTeamNextMatchInfo);

		rlTeamNextMatch = (RelativeLayout) rootView.findViewById(R.id.rlTeamNextMatch);

		btnSupport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> mpFlurryParameter = new HashMap<String, String>();
				mpFlurryParameter.put("Team", ""+intTeamId);
				FlurryAgent.logEvent("Action-Team Detail-NextMatchChatroom",mpFlurryParameter);
				
				Intent intent = new Intent(getActivity(),SubChatroomActivity.class);
				// The chatroom receives both ids as long extras, unlike the match-detail screen
				// below.
				intent.putExtra("EXTRA_MATCHID", intMatchId);
				intent.putExtra("EXTRA_TEAMID", intTeamId);
				getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				startActivity(intent);
			}
		});
		
		llTeamNextMatch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Map<String, String> mpFlurryParameter = new HashMap<String, String>();
				mpFlurryParameter.put("Team", ""+intTeamId);
				FlurryAgent.logEvent("Action-Team Detail-NextMatch",mpFlurryParameter);
				
				Intent intent  = new Intent(getActivity(),MatchDetailActivity.class);
				// MatchDetailActivity gets the match id as an int extra, so the long is narrowed
				// here.
				intent.putExtra("EXTRA_MATCHID",(int)intMatchId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
		
		// Called from onCreateView, so every new view for this fragment starts a fresh download
		// and loading dialog.
		initData();
		return rootView;
	}

	/**
	 * Shows the loading dialog and requests the team's next-match list; success and failure both
	 * end in checkCompleted.
	 */
	private void initData() {
		Map<String, String> mp = new HashMap<String, String>();
		String strMsg = getResources().getString(R.string.loading_msg_downloadserver);
		showLoading(getResources().getString(R.string.loading_win_title), strMsg, null);

		isCalled[0] = true;
		isCalling[0] = rat.getTeamNextMatchResponseTaker().getData(intTeamId, new BasicCallBack<NextMatchDetailListResponse>() {

			@Override
			public void recivedData(NextMatchDetailListResponse response) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get next match detail success");
				nextMatchDetailListResponse = (NextMatchDetailListResponse) response;

				isCalling[0] = false;
				isCalled[0] = true;

				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get next match detail fail", ex);
				// Starts with the unknown-error text and takes the text of the first exception
				// type in the chain below that matches.
				String strMessage = rs.getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = rs.getString(R.string.error_network_timeout);
				}
				else if (ex instanceof UnknownHostException) {
					strMessage = rs.getString(R.string.error_no_network);
				}
				else if (ex instanceof SocketException) {
					strMessage = rs.getString(R.string.error_network_timeout);
				}
				else if (ex instanceof ConnectTimeoutException) {
					strMessage = rs.getString(R.string.error_network_timeout);
				}
				else if (ex instanceof HttpHostConnectException) {
					strMessage = rs.getString(R.string.error_server_maintain);
				}
				nextMatchDetailListResponse = null;
				isCalling[0] = false;

				isCalled[0] = true;

				checkCompleted();
			}
		});
	}
	
	/**
	 * Dismisses the loading dialog at once, then posts the view changes so they run through the
	 * handler.
	 */
	private void checkCompleted() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "checkCompleted: " + isCalled[0]);
		if (isCalled[0] == true) {
			dismissLoading();
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					// The fragment may be detached by the time the runnable runs, and getString or
					// view work would fail then, so the update is dropped.
					if(!_self.isAdded() || _self.isRemoving())
						return; 
					
					boolean bnLiveMatch = false;
					// a failed download leaves no response; show the "no match" state then
					if (nextMatchDetailListResponse != null && nextMatchDetailListResponse.matchlist.size() > 0) {
						llTeamNextMatchInfo.setVisibility(View.VISIBLE);
						llNoTeamNextMatchInfo.setVisibility(View.GONE);
						btnSupport.setVisibility(View.VISIBLE);
						// Only the first match in the list is shown.
						NextMatchDetailBean nextMatchDetailBean = nextMatchDetailListResponse.matchlist.get(0);
						
						// Any cases value other than 4 takes the live layout; for example cases 4
						// shows the upcoming panel, cases 1 shows the score.
						if (nextMatchDetailBean.cases != 4){
							bnLiveMatch =true;
							}
								
						String strLeagueTitle = nextMatchDetailBean.comptitle;
						String strMatchDate = nextMatchDetailBean.shortdate;
						intMatchId = nextMatchDetailBean.matchid;
									
						// The team counts as home when its id equals teamaid, and the opponent is
						// then teamb; otherwise the opponent is teama.
						boolean bnHome = nextMatchDetailBean.teamaid == intTeamId;
						String strOppTeamName = bnHome? nextMatchDetailBean.teamb : nextMatchDetailBean.teama;
						 
						String  strHomeAway = bnHome? String.format(getString(R.string.team_nextmatch_away)) : String.format(getString(R.string.team_nextmatch_home));
						
						String   formatScore = "";
						String   strMatchTitle = "";	
						String   strMatchTime = "";
						
						if (bnLiveMatch){
							llNextmatch_live.setVisibility(View.VISIBLE);
							// The viewed team's score comes first: home with scorea 2 and scoreb 1
							// gives "(2 - 1)", away with the same scores gives "(1 - 2)".
							formatScore = bnHome? ("("+nextMatchDetailBean.scorea+" - " +nextMatchDetailBean.scoreb+")"):
								("("+nextMatchDetailBean.scoreb+" - "+nextMatchDetailBean.scorea+")");
							txtScore.setText(formatScore);
							txtOppTeamName_live.setText(strOppTeamName);
							strMatchTitle = String.format(getString(R.string.team_nextmatch_live));
							
							txtMatchTitle.setText(strLeagueTitle);
							// For a live match the time text is the bean's timing string, not a
							// parsed date.
							strMatchTime = nextMatchDetailBean.timing;
						}else{
							llNextMatchDetail.setVisibility(View.VISIBLE);
							txtOppTeamName.setText(strOppTeamName);
							txtMatchTitle.setText(strLeagueTitle);
							txtHoweAway.setText(strHomeAway);
						
							strMatchTitle = String.format(getString(R.string.team_nextmatch));
							// retDate starts as the current time, so if parsing fails the time
							// shown is the time now.
							Date retDate = new Date();
							// The bean's date string is parsed and only hours and minutes are
							// kept; a parsed 19:45:00 shows as 19:45.
							DateFormat formatter = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss"); 
							try {
								retDate = (Date)formatter.parse(nextMatchDetailBean.date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							SimpleDateFormat timedf = new SimpleDateFormat("HH:mm");
							strMatchTime = timedf.format(retDate);
							}
						
						// These four fields are set after the branch for both layouts, so the
						// match title written earlier in the live branch is replaced here.
						txtMatchTitle.setText(strMatchTitle);
						txtLeagueTitle.setText(strLeagueTitle);
						txtMatchDate.setText(strMatchDate);
						txtMatchTime.setText(strMatchTime);
						
					}else{
						// An empty or missing list hides the match info and the chatroom button
						// and shows the no-match panel.
						llTeamNextMatchInfo.setVisibility(View.GONE);
						llNoTeamNextMatchInfo.setVisibility(View.VISIBLE);
						btnSupport.setVisibility(View.GONE);
					}

				}
			});
		}
	}
	
}
