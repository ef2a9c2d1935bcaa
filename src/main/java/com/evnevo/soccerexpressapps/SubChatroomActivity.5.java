package com.evnevo.soccerexpressapps;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListView;
import android.widget.ToggleButton;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.ChatDeltaResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconCatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateMatchSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateTeamSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean._AbstractChatListResponse;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener {
	/**
	 * An MPassportException with this error code keeps the screen open with an empty response
	 * instead of finishing the activity.
	 */
	private int CHATROOM_NO_MSG_HANDLING_CODE = 5001;
	
	private PullToRefreshListView pullToRefreshList;
	private ListView lvPullToRefresh;

	/**
	 * Per-request flags indexed by slot: 0 is the chat content, 1 the notification setting, 4 the
	 * chat icons and 6 the team-support post. checkCompleted builds the list only when slots 0, 1
	 * and 2 are all set.
	 */
	boolean[] isCalling = {false, false, false, false, false, false, false, false};
	boolean[] isCalled = {false, false, false, false, false, false, false, false};
	
	_AbstractChatListResponse chatListResponse;
	UpdateMatchSettingResponse updateMatchSettingResponse;
	UpdateTeamSettingResponse updateTeamSettingResponse;
	
	private ChatListAdapter mAdapter;
	
	private ToggleButton btnChatNoti;
	private ToggleButton btnGoalNoti;
	
	private boolean isMatchChatroom = true;
	private boolean isTeamChatroom = false;
	
	private long intMatchId = -1;
	private long intTeamId = -1;
	private int intCurrentPage = 0;

	List<ChatIconCatBean> iconCatList = null;

	/**
	 * Starts the content, notification-setting and icon requests for the current chatroom type.
	 * Each callback marks its slot and calls a completion check. Slots already called are skipped,
	 * so a second call does not repeat setting or icon requests.
	 */
	private void initData() {
		Map<String, String> flurryParameter = new HashMap<String, String>();
		flurryParameter.put("Is Load More", "False");
		FlurryAgent.logEvent("Action-Load Message", flurryParameter);
		
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		isCalling[0] = true;
		
		//CHATROOM
		if (isMatchChatroom) {
			// With no match id yet, slot 0 stays unset on this path, so checkCompleted will not
			// build the list from it.
			if (intMatchId > 0) {
				rat.getPassport().chatroomMatchDelta("" + intMatchId, new BasicCallBack<ChatDeltaResponse>() {
					@Override
					public void recivedData(ChatDeltaResponse response) {
						chatListResponse = response;
						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
						
						// Auto refresh starts only after the first match content has arrived. Team
						// support is posted at most once because slot 6 is marked before posting.
						startAutoRefresh();

						// TEAMSUPPORT
						if (!isCalled[6]) {
							isCalled[6] = true;
							_Handler.post(rnTeamSupportThread);
						}
					}
					
					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom match content", ex);
						
						boolean bnClose = true;
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException){
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						} else if (ex instanceof MPassportException) {
							strMessage = ((MPassportException) ex).getErrorMessage();
							
							if (((MPassportException) ex).getErrorCode() == CHATROOM_NO_MSG_HANDLING_CODE) {
								bnClose = false;
							}
						}
						dismissLoading();
						// Copied into a final local so the anonymous listener can capture it.
						final boolean bnIsCloseAfter = bnClose;
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (bnIsCloseAfter) {
									finish();
								} else {
									// An empty response stands in for the missing content, so the
									// list can still be built and refreshing starts as on success.
									chatListResponse = new ChatDeltaResponse();
									isCalling[0] = false;
									isCalled[0] = true;
									checkCompleted();
								
									startAutoRefresh();

									// TEAMSUPPORT
									if (!isCalled[6]) {
										isCalled[6] = true;
										_Handler.post(rnTeamSupportThread);
									}
								}
							}
						});
					}
				});
			} else {
				Log.d(getClass().getName(), "Skipped because the match id is not defined yet");
			}
		}
		
		//TEAM CHAT
		if (isTeamChatroom) {
			rat.getPassport().chatroomTeam(
					"" + intTeamId, 
					""+ intCurrentPage, 
					new BasicCallBack<ChatListResponse>() {
					// Unlike the match path, team content starts no auto refresh and posts no team
					// support here.
					@Override
					public void recivedData(ChatListResponse response) {
						chatListResponse = response;
						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
					}
					
					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom team content", ex);
						
						boolean bnClose = true;
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException){
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						} else if (ex instanceof MPassportException) {
							strMessage = ((MPassportException) ex).getErrorMessage();

							if (((MPassportException) ex).getErrorCode() == CHATROOM_NO_MSG_HANDLING_CODE) {
								bnClose = false;
							}
						}
						dismissLoading();
						final boolean bnIsCloseAfter = bnClose;
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (bnIsCloseAfter) {
									finish();
								} else {
									chatListResponse = new ChatListResponse();
									isCalling[0] = false;
									isCalled[0] = true;
									checkCompleted();
								}
							}
						});
					}
				});
		}
		
		//CHAT NOTIFICATION SETTING
		if (!isCalled[1] && !isCalling[1]) {
			// Settings are fetched only when an id is known and the user is logged in. When logged
			// out, slot 1 is marked done without a request so the list can still be built.
			if (intTeamId > 0 || intMatchId > 0) {
				
				if (rat.getPassport().isMPassportLogin()) {
					if (isMatchChatroom) {
						rat.getPassport().matchSetting("" + intMatchId, new BasicCallBack<UpdateMatchSettingResponse>() {
							@Override
							public void recivedData(
									UpdateMatchSettingResponse response) {
								updateMatchSettingResponse = response;
								
								isCalling[1] = false;
								isCalled[1] = true;
								checkCompleted();
							}
							
							// A settings failure always finishes the activity, even when the
							// content request succeeded.
							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom setting", ex);
								
								String strMessage = getResources().getString(R.string.error_unknown);
								if (ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(R.string.error_no_network);
								} else if (ex instanceof SocketException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof ConnectTimeoutException){
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(R.string.error_server_maintain);
								} else if (ex instanceof MPassportException) {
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
				}
					
					if (isTeamChatroom) {
						rat.getPassport().teamSetting(new BasicCallBack<UpdateTeamSettingResponse>() {
							@Override
							public void recivedData(
									UpdateTeamSettingResponse response) {
								updateTeamSettingResponse = response;
								
								isCalling[1] = false;
								isCalled[1] = true;
								checkCompleted();
							}
							
							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom setting", ex);
								
								String strMessage = getResources().getString(R.string.error_unknown);
								if (ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(R.string.error_no_network);
								} else if (ex instanceof SocketException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof ConnectTimeoutException){
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(R.string.error_server_maintain);
								} else if (ex instanceof MPassportException) {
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
					}
				} else {
					isCalling[1] = false;
					isCalled[1] = true;
					checkCompleted();
				}
			}
		}

		//CHAT ICON
		if (!isCalled[4]) {
			if (isMatchChatroom) {
				// Icon failure still marks slot 4 as done, so icons are not retried. Slot 4 does
				// not hold back the chat list.
				rat.getPassport().getChatIconsTaker().getData(-1L, new BasicCallBack<ChatIconListResponse>() {
					@Override
					public void recivedData(ChatIconListResponse response) {
						isCalling[4] = false;
						isCalled[4] = true;
						iconCatList = response.iconcatlist;
						checkChatIconCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom icon failed", ex);

						isCalling[4] = false;
						isCalled[4] = true;
					}
				});
			}

			// Team chatrooms load no icons, so slot 4 is marked done at once.
			if (isTeamChatroom) {
				isCalling[4] = false;
				isCalled[4] = true;
			}
		}
	}
	
	/*
	 * Builds the list once the content, the setting and the third call have all returned.
	 */
	private void checkCompleted()
	{
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "checkCompleted: t0" + isCalled[0] + "\n t1" + isCalled[1] + "\n t2" + isCalled[2] + "\n t3" + isCalled[3]);
		
		// Loading is dismissed here, before the list is rebuilt on the handler.
		if (isCalled[0] && isCalled[1] && isCalled[2])
		{
			dismissLoading();
			_Handler.post(new Runnable() {
				public void run() {
					mAdapter = new ChatListAdapter(_self, chatListResponse);
					// Clearing the adapter before attaching the new one forces the list to rebuild
					// from the fresh response.
					lvPullToRefresh.setAdapter(null);
					lvPullToRefresh.invalidate();
					lvPullToRefresh.setAdapter(mAdapter);
					pullToRefreshList.onRefreshComplete();

					//SWITCH SETTING
					if (rat.getPassport().isMPassportLogin()) {
						if (isMatchChatroom) {
							btnChatNoti.setChecked((updateMatchSettingResponse.push_Chat == 1) ? true : false);
							btnGoalNoti.setChecked((updateMatchSettingResponse.push_Match == 1) ? true : false);		
						}

						if (isTeamChatroom) {
							btnChatNoti.setChecked((updateTeamSettingResponse.push_Chat == 1) ? true : false);
							btnGoalNoti.setChecked((updateTeamSettingResponse.push_Match == 1) ? true : false);	
						}

						// Listeners are attached after setChecked, so setting the initial state
						// does not fire onChat or onGoal.
						btnChatNoti.setOnCheckedChangeListener(onChat);
						btnGoalNoti.setOnCheckedChangeListener(onGoal);
					} else{
						btnChatNoti.setChecked(false);
						btnGoalNoti.setChecked(false);
						btnChatNoti.setOnCheckedChangeListener(null);
						btnGoalNoti.setOnCheckedChangeListener(null);
					}
				}
			});

			// Each chatroom type starts its own refresh event once all required calls have
			// returned.
			if (isMatchChatroom) {
				startAutoRefreshEvent();
			}
			
			if (isTeamChatroom) {
				startAutoRefreshEvent_Team();
			}
		}
	}
}
