package com.evnevo.soccerexpressapps;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateMatchSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateTeamSettingResponse;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Comparator;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener {
	
	///////////////////////////////////////////////////
	///	UI Part
	///////////////////////////////////////////////////
	private FrameLayout frameLayout;
	
	//For notification
	ChatroomLeftMenuFragment leftMenuFragment = new ChatroomLeftMenuFragment();
	private ToggleButton btnChatNoti , btnGoalNoti;
	
	Animation aniZoomInAndOut;
	
	
	///////////////////////////////////////////////////
	///	Logic Data Part
	///////////////////////////////////////////////////
	AQuery mAquery;
	ChatComparator chatComparator;
	boolean[] isCalled = {false,
			false,
			false,
			false,
			false,
			false,
			false, // TeamSupport
			false
		};  
	
	/**
	 * These defaults describe the global match chatroom, the state used when no extras arrive.
	 */
	private boolean isMatchChatroom = true;
	private boolean isTeamChatroom = false;
	private boolean isMatchChatroomFromGlobal = false;
	private boolean isMatchChatroomFromFanPage = false;
	private boolean isMatchChatroomFromMatch = false;
	private long intMatchId = -1;
	private long intTeamId = -1;
	
	//For chat sound
	int intSoundId_TeamSupportHit = -1;
	int intSoundId_TeamSupportHot = -1;
	int intSoundId_MatchEventEnd = -1;
	int intSoundId_MatchEventGoal = -1;
	int intSoundId_MatchEventHalf = -1;
	int intSoundId_MatchEventStart = -1;
	
	SoundPool soundPool;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Allows at most 2 sounds at once on the music stream.
		soundPool=new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
		
		// The sound loads are deferred through _Handler rather than run inline in onCreate. Until
		// they run, every sound id stays -1.
		_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				intSoundId_TeamSupportHit = soundPool.load(_self, R.raw.chatroom_support, 1);
				intSoundId_TeamSupportHot = soundPool.load(_self, R.raw.chatroom_supportpeak, 1);
				intSoundId_MatchEventEnd = soundPool.load(_self, R.raw.chatroom_event_end, 1);
				intSoundId_MatchEventGoal = soundPool.load(_self, R.raw.chatroom_event_goal, 1);
				intSoundId_MatchEventStart = soundPool.load(_self, R.raw.chatroom_event_start, 1);
				intSoundId_MatchEventHalf = soundPool.load(_self, R.raw.chatroom_event_half, 1);
				
			}
		});
		
		
		
		mAquery = new AQuery(this);
		
		chatComparator = new ChatComparator();
		
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			//Get bundle & set & setting
			if (extras.getLong("EXTRA_MATCHID") != 0 && extras.getLong("EXTRA_TEAMID")!=0 )
			{
				isMatchChatroomFromGlobal = false;
				isMatchChatroomFromFanPage = true;
				isMatchChatroomFromMatch = false;
				isMatchChatroom = true;
				isTeamChatroom = false;
				intMatchId = extras.getLong("EXTRA_MATCHID");
				intTeamId = extras.getLong("EXTRA_TEAMID");
			}
			else if (extras.getLong("EXTRA_MATCHID") != 0 && extras.getLong("EXTRA_TEAMID")==0 )
			{
				isMatchChatroomFromGlobal = false;
				isMatchChatroomFromFanPage = false;
				isMatchChatroomFromMatch = true;
				isMatchChatroom = true;
				isTeamChatroom = false;
				intMatchId = extras.getLong("EXTRA_MATCHID");
				
			}
			else if (extras.getLong("EXTRA_MATCHID") == 0 && extras.getLong("EXTRA_TEAMID")!=0 )
			{
				isMatchChatroomFromGlobal = false;
				isMatchChatroomFromFanPage = false;
				isMatchChatroomFromMatch  = false;
				isMatchChatroom = false;
				isTeamChatroom = true;
				intTeamId = extras.getLong("EXTRA_TEAMID");
			}
			else
			{
				// In the global and team cases intMatchId stays -1, which the check in onPause
				// relies on.
				isMatchChatroomFromGlobal = true;
				isMatchChatroomFromFanPage = false;
				isMatchChatroomFromMatch = false;
				isMatchChatroom = true;
				isTeamChatroom = false;
			}
			
		}
		else
		{
			//global
			isMatchChatroomFromGlobal = true;
			isMatchChatroomFromFanPage = false;
			isMatchChatroomFromMatch = false;
			isMatchChatroom = true;
			isTeamChatroom = false;
		}
		
		buildLayout();
		
		getMatchList();
		
		
		// The extras parsing leaves exactly one of the match and team flags true, so exactly one
		// event is logged.
		if (isMatchChatroom)
		{
			FlurryAgent.logEvent("Match Chatroom" );
		}
		if ( isTeamChatroom)
		{
			FlurryAgent.logEvent("Team Chatroom" );
		}
		
		
		aniZoomInAndOut = AnimationUtils.loadAnimation(_self, R.anim.zoomin_out);
		
		// Attach the left menu before registering this activity as its listener.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftMenuFragment).commit();
		leftMenuFragment.setOnClickListener(this);
		
		
		View leftMenu = findViewById(R.id.btnShowLeftMenu);
		if(leftMenu != null)
			setLeftMenuButton(leftMenu);
		
	}
	
	
	
	
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (isMatchChatroom)
		{
			// The team support runnable is only stopped for a match room with a real id. The
			// global room keeps intMatchId at -1 and skips this.
			if (intMatchId>0)
			{
				// Clear the flag together with removing the callback, so the rest of the activity
				// sees team support as stopped.
				if (isCalled[6])
				{
					isCalled[6] = false;
					_Handler.removeCallbacks(rnTeamSupportThread);
				}
			}
				
		}
		
		Fragment fragmentCheckChatroom = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		
		if(fragmentCheckChatroom instanceof SubChatroomEmojiFragment)
		{
			// Stop the emoji timer only while the fragment container is showing.
			if(frameLayout.getVisibility()==View.VISIBLE)
				((SubChatroomEmojiFragment)fragmentCheckChatroom).stopTimer();
		}
	}




	/////////////////////////////////
	///	Do the callback function of the item.
	/////////////////////////////////
	CompoundButton.OnCheckedChangeListener onChat = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			if(isMatchChatroom)
			{
				// Only the chat flag is sent here, in the third position, as "TRUE" or "FALSE".
				// The literal "NULL" fills the goal position.
				rat.getPassport().matchSetting(""+intMatchId, "NULL", Boolean.toString(isChecked).toUpperCase(), new BasicCallBack<UpdateMatchSettingResponse>() {

					@Override
					public void recivedData(UpdateMatchSettingResponse response) {
					};

					@Override
					public void onFail(Exception ex) 
					{
					
						// Detach the listener before reverting, so undoing the toggle after a
						// failed request does not fire onChat again and send the opposite setting.
						// Reattach it afterwards, or later taps would be ignored.
						btnChatNoti.setOnCheckedChangeListener(null);
						btnChatNoti.setChecked(!isChecked);
						btnChatNoti.setOnCheckedChangeListener(onChat);
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} 
						else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} 
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}
						
						// Hide any loading indicator before showing the error, so the dialog is
						// not covered.
						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() 
						{

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				});
			}
				
			if(isTeamChatroom)
			{
				
				FlurryAgent.logEvent("Action-Team Setting-ChatPush");
				
				// For teamSetting the chat flag is the third argument. onGoal sends its flag as
				// the first.
				rat.getPassport().teamSetting("NULL", "NULL", Boolean.toString(isChecked).toUpperCase(), new BasicCallBack<UpdateTeamSettingResponse>() {
					
					@Override
					public void recivedData(UpdateTeamSettingResponse response) {
					};

					@Override
					public void onFail(Exception ex) 
					{
						// Same revert as in the match branch. The listener is off while the old
						// checked state is restored, so no second team setting request goes out.
						btnChatNoti.setOnCheckedChangeListener(null);
						btnChatNoti.setChecked(!isChecked);
						btnChatNoti.setOnCheckedChangeListener(onChat);
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} 
						else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} 
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}
						
						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() 
						{

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				});
			}
		}
	};
	
	CompoundButton.OnCheckedChangeListener onGoal = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			if(isMatchChatroom)
			{
				// The goal flag goes in the second position and chat is left as "NULL", mirroring
				// onChat.
				rat.getPassport().matchSetting(""+intMatchId, Boolean.toString(isChecked).toUpperCase(), "NULL", new BasicCallBack<UpdateMatchSettingResponse>() {

					@Override
					public void recivedData(UpdateMatchSettingResponse response) {
					};

					@Override
					public void onFail(Exception ex) 
					{
						// Detach onGoal while restoring the previous state, so the rollback does
						// not trigger another matchSetting call.
						btnGoalNoti.setOnCheckedChangeListener(null);
						btnGoalNoti.setChecked(!isChecked);
						btnGoalNoti.setOnCheckedChangeListener(onGoal);
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} 
						else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} 
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}
						
						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() 
						{

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				});
			}
			
			if(isTeamChatroom)
			{
				FlurryAgent.logEvent("Action-Team Setting-MatchPush");
				
				BasicCallBack<UpdateTeamSettingResponse> bc = new BasicCallBack<UpdateTeamSettingResponse>() {
					
					@Override
					public void recivedData(UpdateTeamSettingResponse response) {
					};

					@Override
					public void onFail(Exception ex) 
					{
						// Same rollback for the team goal setting. Without detaching, setChecked
						// would re-enter onGoal and call teamSetting again.
						btnGoalNoti.setOnCheckedChangeListener(null);
						btnGoalNoti.setChecked(!isChecked);
						btnGoalNoti.setOnCheckedChangeListener(onGoal);
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} 
						else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} 
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}
						
						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() 
						{

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				};
				
				// The goal flag is the first argument here. The other two are "NULL".
				rat.getPassport().teamSetting(Boolean.toString(isChecked).toUpperCase(), "NULL", "NULL", bc);
			}
		}
	};
	
	
	/**
	 * Orders chats oldest first by add date, in ascending compareTo order.
	 */
	private class ChatComparator implements Comparator<ChatBean> {
		@Override
		public int compare(ChatBean lhs, ChatBean rhs) {
			return lhs.getAddDate().compareTo(rhs.getAddDate());
		}
	}
	
	
	//////////////////////////////////////////////////////
	/// Team support
	//////////////////////////////////////////////////////
	int previousHeightDiffrence = 0;
	private boolean bnOnTeamSupportCalling = false;
	private int intOnTeamSupportNextCallSide = 0;
	private int intOnTeamSupportNextCall = 0;
	private Object objTeamSupportCoolingLock = new Object();
	// Sends the pending support count, or refreshes the support figures when nothing is pending
	private Runnable rnTeamSupportThread = new Runnable() {
		
		@Override
		public void run() {
			int intSide;
			int intCount;
			// Read and clear the pending count under the lock so taps arriving while the call runs
			// are added to the next run, not lost or sent twice. The side is not reset, so the
			// last side tapped is used.
			synchronized (objTeamSupportCoolingLock) {
				intSide = intOnTeamSupportNextCallSide;
				intCount = intOnTeamSupportNextCall;
				intOnTeamSupportNextCall = 0;
			}
			
			// A positive count sends the accumulated support. With nothing pending, the run only
			// refreshes the figures.
			if (intCount > 0)
			{
				performTeamSupportCall(intSide, intCount);
			}
			else
			{
				updateTeamSupport();
			}
		}
	};
	private boolean bnFirstTeamSupportUpdate = true;
}
