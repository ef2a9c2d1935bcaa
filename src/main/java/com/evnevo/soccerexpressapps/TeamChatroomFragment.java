/*
 * Shows a team chat summary card with up to three recent messages and an unread count. It starts
 * two requests back to back for one team, the chat list and the pending-message status, and
 * renders only after both have answered. `onCreate` or `newInstance` supply the team id.
 * `onCreateView` binds the views, starts `initData` and makes the card open `SubChatroomActivity`.
 * The two callbacks share the `isCalling`/`isCalled` pairs (index 0 for the chat list, 1 for
 * pending status) and the two response fields, and each one calls `checkCompleted`, which waits
 * for both flags.
 */
package com.evnevo.soccerexpressapps;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PendingTeamChatroomResponse;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Description: This fragment is for team chatroom
 */
public class TeamChatroomFragment extends _AbstractFragment {
	AQuery mAquery;
	ViewGroup rootView;

	
    public static final String EXTRA_TEAMID = "EXTRA_TEAMID";
    
	LinearLayout llTeamChatMessage1, llTeamChatMessage2, llTeamChatMessage3;
	TextView txtProfileName1, txtMessage1, txtProfileName2, txtMessage2, txtProfileName3, txtMessage3;
	TextView txtUnread, txtNoNewMessage;
	ImageView ivProfileImage1, ivProfileImage2, ivProfileImage3;
	LinearLayout btnTeamChat, llNoNewMessage;
	
	/**
	 * Index 0 tracks the chat list request and index 1 the pending-status request. `isCalled` is
	 * set on success and on failure alike, so `checkCompleted` still renders when a request fails.
	 */
	boolean[] isCalling = { false, false };
	boolean[] isCalled = { false, false };
	/**
	 * Left null after a failed request, which `checkCompleted` treats as zero chats.
	 */
	ChatListResponse chatListResponse;
	/**
	 * Left null after a failed request, which `checkCompleted` shows as "0" unread.
	 */
	PendingTeamChatroomResponse pendingTeamChatroomResponse;

	// Assign team id
	long intTeamId = 0;
	/**
	 * Sent with the chat list request as a decimal string, and nothing in this class changes it
	 * from 0.
	 */
	int intCurrentPage = 0;

	public static TeamChatroomFragment newInstance(long intTeamId) {
		TeamChatroomFragment teamchatFrag = new TeamChatroomFragment();
		// Setting the field directly gives the new instance its id before `onCreate` runs.
		teamchatFrag.setTeamId(intTeamId);
		// Also kept in the arguments, which the system hands back when it re-creates the fragment.
		Bundle args = new Bundle();
		args.putLong(EXTRA_TEAMID, intTeamId);
		teamchatFrag.setArguments(args);
		return teamchatFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the id from `setTeamId`, or the default 0, stays in place.
		if (getArguments() != null) {
			intTeamId = getArguments().getLong(EXTRA_TEAMID);
		}
	}
	
	public void setTeamId(long intTeamId) {
		this.intTeamId = intTeamId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAquery = new AQuery(getActivity());
		rootView = (ViewGroup) inflater.inflate(R.layout.fragement_team_chat, container, false);
		
		txtUnread = (TextView) rootView.findViewById(R.id.txtUnread);
		txtProfileName1 = (TextView) rootView.findViewById(R.id.txtProfileName1);
		txtMessage1 = (TextView) rootView.findViewById(R.id.txtMessage1);
		txtProfileName2 = (TextView) rootView.findViewById(R.id.txtProfileName2);
		txtMessage2 = (TextView) rootView.findViewById(R.id.txtMessage2);
		txtProfileName3 = (TextView) rootView.findViewById(R.id.txtProfileName3);
		txtMessage3 = (TextView) rootView.findViewById(R.id.txtMessage3);
		btnTeamChat = (LinearLayout) rootView.findViewById(R.id.btnTeamChat);
		llTeamChatMessage1 = (LinearLayout) rootView.findViewById(R.id.llTeamChatMessage1);
		llTeamChatMessage2 = (LinearLayout) rootView.findViewById(R.id.llTeamChatMessage2);
		llTeamChatMessage3 = (LinearLayout) rootView.findViewById(R.id.llTeamChatMessage3);
		llNoNewMessage = (LinearLayout) rootView.findViewById(R.id.llNoNewMessage);
		ivProfileImage1 = (ImageView) rootView.findViewById(R.id.ivProfileImage1);
		ivProfileImage2 = (ImageView) rootView.findViewById(R.id.ivProfileImage2);
		ivProfileImage3 = (ImageView) rootView.findViewById(R.id.ivProfileImage3);
		txtNoNewMessage = (TextView) rootView.findViewById(R.id.txtNoNewMessage);

		// Show Team Chatroom and init
		initData();
		btnTeamChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String,String> mpFlurryParameter = new HashMap<>();
				// Flurry parameters are strings, so the team id is concatenated with "" to make
				// one.
				mpFlurryParameter.put("Team", intTeamId + "");
				FlurryAgent.logEvent("Action-Team Detail-TeamChatroom", mpFlurryParameter);
				Intent intent = new Intent(getActivity(), SubChatroomActivity.class);
				// The chatroom screen receives the same team id under the same extra key.
				intent.putExtra(EXTRA_TEAMID, intTeamId);
				startActivity(intent);
				// Called right after `startActivity` so the new screen slides in from the top.
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
			}
		});

		return rootView;
	}
	
	private void initData() {
		Map<String, String> callbackErrorMap =new HashMap<String, String>();
		
		// Show LoadingDialog
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		
		isCalling[0] = true;
		// Both ids travel as strings. For example, team 42 on the first page sends "42" and "0".
		rat.getPassport().chatroomTeam(intTeamId + "", intCurrentPage + "", new BasicCallBack<ChatListResponse>() {

			@Override
			public void recivedData(ChatListResponse foundObj) {
				if(ResourceTaker.ISDEBUG){
			    	Log.d(getClass().getName(), "get team chat success");  
			    }
				chatListResponse = foundObj;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();

			}

			@Override
			public void onFail(Exception e) {
				if (ResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "get chatroom content", e);
				}

				// Define Error Message
				String strErrorMsg = rs.getString(R.string.error_unknown);
				if (e instanceof SocketTimeoutException) {
					strErrorMsg = rs.getString(R.string.error_network_timeout);
				}
				else if (e instanceof UnknownHostException) {
					strErrorMsg = rs.getString(R.string.error_no_network);
				}
				else if (e instanceof SocketException) {
					strErrorMsg = rs.getString(R.string.error_network_timeout);
				}
				else if (e instanceof ConnectTimeoutException) {
					strErrorMsg = rs.getString(R.string.error_network_timeout);
				}
				else if (e instanceof HttpHostConnectException) {
					strErrorMsg = rs.getString(R.string.error_server_maintain);
				}
				// An empty room answers 5001 and shows the no-message row; any other failure is told.
				if (!(e instanceof MPassportException) || ((MPassportException) e).getErrorCode() != 5001) {
					showError("", strErrorMsg);
				}
				// A null list makes `checkCompleted` count zero chats and show the no-message row.
				chatListResponse = null;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();

			}

		});

		isCalling[1] = true;
		// Sends the team id together with the last message time that `rat` keeps for that team.
		rat.getPassport().getTeamPendingStatus(intTeamId + "", rat.getTeamMsgLastTime(intTeamId + ""),
				new BasicCallBack<PendingTeamChatroomResponse>() {

					@Override
					public void recivedData(PendingTeamChatroomResponse foundObj) {
						if(ResourceTaker.ISDEBUG){
					    	Log.d(getClass().getName(), "get team chat pending success");  
					    }
						pendingTeamChatroomResponse = foundObj;
						isCalling[1] = false;
						isCalled[1] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception e) {
						if (ResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "get team chat pending fail", e);
						}

						// Define Error Message
						String strErrorMsg = rs.getString(R.string.error_unknown);
						if (e instanceof SocketTimeoutException) {
							strErrorMsg = rs.getString(R.string.error_network_timeout);
						}
						else if (e instanceof UnknownHostException) {
							strErrorMsg = rs.getString(R.string.error_no_network);
						}
						else if (e instanceof SocketException) {
							strErrorMsg = rs.getString(R.string.error_network_timeout);
						}
						else if (e instanceof ConnectTimeoutException) {
							strErrorMsg = rs.getString(R.string.error_network_timeout);
						}
						else if (e instanceof HttpHostConnectException) {
							strErrorMsg = rs.getString(R.string.error_server_maintain);
						}
						// A null status renders as "0" unread, and this path shows no error
						// dialog.
						pendingTeamChatroomResponse = null;
						isCalling[1] = false;
						isCalled[1] = true;
						checkCompleted();
					}

				});
	}

	private void checkCompleted() {
		if (rat.ISDEBUG) {
			Log.d(getClass().getName(), "checkCompleted: " +  isCalled[0]);
		}
		// The callbacks can arrive in either order. The first one to call in finds only one flag
		// set and does nothing, and the second one triggers the render.
		if (isCalled[0] && isCalled[1]) {
			// The loading dialog is closed before the render, which is posted to `_Handler` to run
			// later.
			dismissLoading();
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					// The post runs later, when the fragment may have left its activity.
					if (!_self.isAdded())
						return;
					// A null chat list counts as zero chats, which leads to the no-message row.
					int intChatCount = 0;
					if(chatListResponse != null) {
						intChatCount = chatListResponse.chats.size();
					}
					ChatBean chatBean;
					
					// Every row is hidden first, so only rows that get data below become visible
					// again.
					llNoNewMessage.setVisibility(View.GONE);
					llTeamChatMessage1.setVisibility(View.GONE);
					llTeamChatMessage2.setVisibility(View.GONE);
					llTeamChatMessage3.setVisibility(View.GONE);
					
					// Team Chat
					if (pendingTeamChatroomResponse != null) {
						String strPendingNumber;
						
						// Counts of ten or more are capped for display. For example, 12 shows
						// "10+" and 7 shows "7".
						if (pendingTeamChatroomResponse.pendingChatroomMessage >= 10) {
							strPendingNumber = "10+";
						}
						else {
							strPendingNumber = pendingTeamChatroomResponse.pendingChatroomMessage + "";
						}
						
						String StrPending = strPendingNumber + " " + String.format(getString(R.string.team_chat_unread));
						txtUnread.setText(StrPending);
					}
					else {
						// A missing status response still fills the label, with a count of zero.
						String StrPending = "0 " + String.format(getString(R.string.team_chat_unread));
						txtUnread.setText(StrPending);
					}
					
					if (intChatCount > 0) {
						// The view has only three message rows. For example, with five chats, rows
						// 1 to 3 show chats 0 to 2 and the rest are ignored.
						for (int i=0;i<intChatCount && i<3;++i ){
							chatBean = chatListResponse.chats.get(i);
							String strProfileName = chatBean.userNickName.trim();
							String strProfileUrl = chatBean.userImage;
							String strMessage;
							// An image chat shows a fixed label instead of its message body.
							if (chatBean.chatType.equals("IMAGE")) {
								strMessage = String.format(getString(R.string.team_chat_image));
							}
							else {
								strMessage = chatBean.chatMessage;
							}
							if (i==0) {
								llTeamChatMessage1.setVisibility(View.VISIBLE);
								txtProfileName1.setText(strProfileName + ":");
								txtMessage1.setText(strMessage);

								// `mAquery` is recycled onto `rootView` before each load. The load
								// uses the memory and file caches, no target width or fallback,
								// and `Float.MAX_VALUE` as the ratio, which AQuery treats as
								// keeping the image's own aspect ratio.
								mAquery = mAquery.recycle(rootView);
								mAquery.id(ivProfileImage1).image(strProfileUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE);

							}
							if (i==1) {
								llTeamChatMessage2.setVisibility(View.VISIBLE);
								txtProfileName2.setText(strProfileName + ":");
								txtMessage2.setText(strMessage);

								mAquery = mAquery.recycle(rootView);
								mAquery.id(ivProfileImage2).image(strProfileUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE);
							}
							if (i==2) {
								llTeamChatMessage3.setVisibility(View.VISIBLE);
								txtProfileName3.setText(strProfileName + ":");
								txtMessage3.setText(strMessage);

								mAquery = mAquery.recycle(rootView);
								mAquery.id(ivProfileImage3).image(strProfileUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE);
							}
						}
					}
					else {
						// Also reached when the chat request failed, including the empty-room code
						// 5001.
						llNoNewMessage.setVisibility(View.VISIBLE);
					}

				}
			});
		}

	}

}
