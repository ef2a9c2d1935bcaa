package com.evnevo.soccerexpressapps;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.DBHelper;
import com.evnevo.AndroidApp.MatchPreference;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.Widget.AutoResizeTextView;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.sepp.bean.ChatSupportResponse;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Chatroom screen for a match or a team, with the team support counters,
 * the support-side selection dialog and the match detail loading.
 */
public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener {
  
  //team support
  private TextView txtHomeTeamSupportCount;
  private TextView txtAwayTeamSupportCount;
  private TextView bgBarHomeTeam;
  private TextView bgBarAwayTeam;
  private TextView btnTeamName_Home;
  private TextView btnTeamName_Away;
  private ImageView btnTriangleL;
  private ImageView btnTriangleR;
  /**
   * One flag per request slot (eight slots). Index 6 keeps the team support auto-refresh running
   * and index 7 tracks the match detail load.
   */
  boolean[] isCalling = {false, false, false, false, false, false, false, false};
  boolean[] isCalled = {false, false, false, false, false, false, false, false};
  private boolean isMatchChatroom = true;
  private boolean isTeamChatroom = false;
  private boolean isMatchChatroomFromFanPage = false;
  private boolean isMatchChatroomFromMatch = false;
  
  private long intMatchId = -1;
  private long intTeamId = -1;
  /**
   * This is in seconds. It is multiplied by 1000 when posted, so 5 gives a 5000 ms delay.
   */
  private int intAutoRefreshTeamSupportPeriod = 5;
  /**
   * 0 is the home side and 1 is the away side. This matches the dialog's item order and the
   * "home"/"away" sent to the server.
   */
  private int intCurrentTeamSupportSide = 0;

  MatchEventList matchEventList = null;
  
  private boolean isAllowSoundEffect;
  private RelativeLayout btnChatBoard;
  private LinearLayout llMatchChatEventBar;
  private ToggleButton btnSoundEffect;
  private RelativeLayout llSoundEffectSelection;
  private RelativeLayout rlSupportTeamSelection;
  private RelativeLayout rlBottomSupportBar;
  
  SoundPool soundPool;
  int intSoundId_TeamSupportHot = -1;
  private ImageView btnEmoji;
  Button btnBottomSupportBar_Home;
  Button btnBottomSupportBar_Away;
  ImageView ivBottomSupportBar_Home;
  ImageView ivBottomSupportBar_Away;
  AutoResizeTextView teamChatroomTitle;
  
  
  /**
   * This is true while a support request is in flight and cleared in both callbacks.
   */
  private boolean bnOnTeamSupportCalling = false;
  /**
   * Pending support taps are batched here: the side and the number of taps not yet sent. Both are
   * updated under objTeamSupportCoolingLock.
   */
  private int intOnTeamSupportNextCallSide = 0;
  private int intOnTeamSupportNextCall = 0;
  private Object objTeamSupportCoolingLock = new Object();
  
  /**
   * The first response only fills the counters. There is nothing displayed yet to compare against,
   * so no sound or blink is triggered.
   */
  private boolean bnFirstTeamSupportUpdate = true;
  
  /**
   * The bar widths come from the counts shown as text, so both counter views must hold integer
   * text or parseInt throws. For example, home 30 and away 10 give ratio 0.25, so home gets weight
   * 0.75 and away gets 0.25.
   */
  private void updateTeamSupportRatioDisplay() {
    int NumberOfhomeSupport = Integer.parseInt(txtHomeTeamSupportCount.getText().toString());
    int NumberOfAwaySupport = Integer.parseInt(txtAwayTeamSupportCount.getText().toString());
   	float fWeightRatio = 0f;
   	if( (NumberOfhomeSupport+NumberOfAwaySupport) !=0){
   		fWeightRatio = (float)NumberOfAwaySupport/(float)(NumberOfhomeSupport+NumberOfAwaySupport); 
   		}
   	
   	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            								  	LinearLayout.LayoutParams.MATCH_PARENT);
		// When the ratio is 0, both bars get 0.5, an even split.
		if(fWeightRatio!=0){
    		params2.weight =1 -fWeightRatio;
    		
    		}
    else{
    									params2.weight = 0.5f;
    }
		bgBarHomeTeam.setLayoutParams(params2);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								  	LinearLayout.LayoutParams.MATCH_PARENT);
		if(fWeightRatio!=0){
    		params.weight =fWeightRatio;
    		}
    else{
    									params.weight = 0.5f;
    }
		
		bgBarAwayTeam.setLayoutParams(params);
  }
  
  /**
   * This only acts with a positive match id. Taps for the same side, or the first tap of a batch,
   * just raise the pending count.
   */
  private void addTeamSupport(final int intSide) {
    if (intMatchId > 0) {
      if (intOnTeamSupportNextCallSide == intSide
          || intOnTeamSupportNextCall == 0) {
        synchronized (objTeamSupportCoolingLock) {
          intOnTeamSupportNextCallSide = intSide;
          intOnTeamSupportNextCall++;
        }
      } else {
        // pending supports for the other side are sent first
        forceSubmitTeamSupport();
        synchronized (objTeamSupportCoolingLock) {
          intOnTeamSupportNextCallSide = intSide;
          intOnTeamSupportNextCall++;
        }
      }
    }
  }
  
  /**
   * Fetches the current counts without adding support. The response handling is the same as in
   * performTeamSupportCall.
   */
  private void updateTeamSupport() {
    bnOnTeamSupportCalling = true;
    SubChatroomActivity.this.rat.getPassport().chatroomMatchSupport( intMatchId+"", new BasicCallBack<ChatSupportResponse>() {
      
      @Override
      public void recivedData(final ChatSupportResponse a) {
        bnOnTeamSupportCalling = false;
        // A FAIL status updates nothing and schedules no further refresh.
        if (!a.getReturnStatus().equals("FAIL")) {
          _Handler.post(new Runnable() {
            @Override
            public void run() {
              if (!bnFirstTeamSupportUpdate) {
                int intDisplayCount = Integer.parseInt(txtHomeTeamSupportCount.getText().toString())+Integer.parseInt(txtAwayTeamSupportCount.getText().toString());
                // The hot sound plays only when the total grew by more than the server's diff. For
                // example, shown 100, server 112, diff 10: 12 > 10 plays.
                if ((a.home.intValue()+a.away.intValue())-intDisplayCount > a.diff.intValue()) {
                  soundPool.play(intSoundId_TeamSupportHot, 1, 1, 0, 0, 1f);
                }
                // Each counter blinks only if its shown text differs from the new value. 0 is the
                // home counter and 1 is the away counter.
                if (!txtHomeTeamSupportCount.getText().equals(a.home+"")) {
                  startTeamSupportBlink(0);
                }
                if (!txtAwayTeamSupportCount.getText().equals(a.away+"")) {
                  startTeamSupportBlink(1);
                }
              }
              txtHomeTeamSupportCount.setText(a.home+"");
              txtAwayTeamSupportCount.setText(a.away+"");
              updateTeamSupportRatioDisplay();
              
              
              // The next poll is scheduled only after a successful response, so polls never
              // overlap.
              if (isCalled[6]) {
                _Handler.postDelayed(rnTeamSupportThread, (intAutoRefreshTeamSupportPeriod*1000));
              }
              bnFirstTeamSupportUpdate = false;
            }
          });
        }
      }
      
      @Override
      public void onFail(final Exception ex) {
        bnOnTeamSupportCalling = false;
        _Handler.post(new Runnable() {
          @Override
          public void run() {
            // A server error message is preferred. Known network failures map to their own
            // strings, and anything else shows the unknown error.
            String  strMessage = getResources().getString(R.string.error_unknown);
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
            
            Toast.makeText(_self, strMessage, Toast.LENGTH_SHORT).show();
          }
        });
        
      }
    });
  }
  
  /**
   * Sends intCount taps for one side. Side 0 is sent as "home" and any other value as "away".
   */
  private void performTeamSupportCall(int intSide, int intCount) {
    bnOnTeamSupportCalling = true;
    SubChatroomActivity.this.rat.getPassport().chatroomMatchSupport( intMatchId+"",intCount, ((intSide==0)?"home":"away"), new BasicCallBack<ChatSupportResponse>() {
      
      @Override
      public void recivedData(final ChatSupportResponse a) {
        bnOnTeamSupportCalling = false;
        if (!a.getReturnStatus().equals("FAIL")) {
          _Handler.post(new Runnable() {
            @Override
            public void run() {
              if (!bnFirstTeamSupportUpdate) {
                int intDisplayCount = Integer.parseInt(txtHomeTeamSupportCount.getText().toString())+Integer.parseInt(txtAwayTeamSupportCount.getText().toString());
                if ((a.home.intValue()+a.away.intValue())-intDisplayCount > a.diff.intValue()) {
                  soundPool.play(intSoundId_TeamSupportHot, 1, 1, 0, 0, 1f);
                }
                if (!txtHomeTeamSupportCount.getText().equals(a.home+"")) {
                  startTeamSupportBlink(0);
                }
                if (!txtAwayTeamSupportCount.getText().equals(a.away+"")) {
                  startTeamSupportBlink(1);
                }
              }
              txtHomeTeamSupportCount.setText(a.home+"");
              txtAwayTeamSupportCount.setText(a.away+"");
              updateTeamSupportRatioDisplay();
              
              if (isCalled[6]) {
                _Handler.postDelayed(rnTeamSupportThread, (intAutoRefreshTeamSupportPeriod*1000));
              }
              bnFirstTeamSupportUpdate = false;
            }
          });
        }
      }
      
      @Override
      public void onFail(final Exception ex) {
        bnOnTeamSupportCalling = false;
        _Handler.post(new Runnable() {
          @Override
          public void run() {
            String  strMessage = getResources().getString(R.string.error_unknown);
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
            Toast.makeText(_self, strMessage, Toast.LENGTH_SHORT).show();
          }
        });
        
      }
    });
  }
  
  /**
   * Does nothing when no taps are pending.
   */
  private void forceSubmitTeamSupport() {
    if (intOnTeamSupportNextCall > 0) {
      int intSide;
      int intCount;
      // The batch is read and reset under the lock, so taps arriving during the request start a
      // new batch. The network call is made outside the lock.
      synchronized (objTeamSupportCoolingLock) {
        intSide = intOnTeamSupportNextCallSide;
        intCount = intOnTeamSupportNextCall;
        intOnTeamSupportNextCall = 0;
      }
      performTeamSupportCall(intSide, intCount);
    }
  }
  
  
  /**
   * Team and match flags are checked separately. A team chatroom hides all match-only controls and
   * shows the team header and the team ad.
   */
  private void buildSpecifyLayoutForTeamOrMatchChat() {
    //team chatroom
    if(isTeamChatroom){
    	rlBottomSupportBar.setVisibility(View.GONE);
    	RelativeLayout rlMatchBar = (RelativeLayout)findViewById(R.id.rlMatchBar);
      rlMatchBar.setVisibility(View.GONE);
      llMatchChatEventBar.setVisibility(View.GONE);;
      btnChatBoard.setVisibility(View.GONE);
      btnEmoji.setVisibility(View.GONE);
      llSoundEffectSelection.setVisibility(View.GONE);
      rlSupportTeamSelection.setVisibility(View.GONE);
      LinearLayout llGlobalChat = (LinearLayout)findViewById(R.id.llGlobalChat);
  		llGlobalChat.setVisibility(View.GONE);
  		LinearLayout llTeamChat = (LinearLayout)findViewById(R.id.llTeamChat);
  		llTeamChat.setVisibility(View.VISIBLE);
    	getTeamChatAd(intTeamId);
    } 
    if (isMatchChatroom) {
      llMatchChatEventBar.setVisibility(View.VISIBLE);
      llMatchChatEventBar.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getParentActivity(), MatchDetailActivity.class);
          // The match id is cast to int for the extra. Values beyond the int range do not survive
          // the cast.
          intent.putExtra("EXTRA_MATCHID", (int)intMatchId);
          
          startActivity(intent);
        }
      });
      btnSoundEffect = (ToggleButton) findViewById(R.id.btnSoundEffect);
      // The toggle state is set from the saved preference before the listener is attached. This
      // keeps the initial setChecked from reaching btnSounndListener.
      if (rat.getSoundEffectPreferences()) {
        btnSoundEffect.setChecked(true);
        isAllowSoundEffect = true;
      } else {
        btnSoundEffect.setChecked(false);
        isAllowSoundEffect = false;
      }
      
      btnSoundEffect.setOnCheckedChangeListener(btnSounndListener);
      // When entered from a fan page or a match, the team-style header is reused with the match
      // chatroom title. Its side arrows are hidden.
      if (isMatchChatroomFromFanPage || isMatchChatroomFromMatch) {
      	LinearLayout llGlobalChat = (LinearLayout)findViewById(R.id.llGlobalChat);
      	llGlobalChat.setVisibility(View.GONE);
      	LinearLayout llTeamChat = (LinearLayout)findViewById(R.id.llTeamChat);
      	llTeamChat.setVisibility(View.VISIBLE);
      	AutoResizeTextView teamChatroomTitle = (AutoResizeTextView) findViewById(R.id.teamChatroomTitle);
      	teamChatroomTitle.setText(getResources().getString(R.string.toolbar_matchchatroom));;
      	btnTriangleL.setVisibility(View.INVISIBLE);
      	btnTriangleR.setVisibility(View.INVISIBLE);
      }
      
    }
    
  }
  
  private void turnOnBarLayout() {
    // The bottom support bar is shown only for a match chatroom.
    if (isMatchChatroom) {
    	rlBottomSupportBar.setVisibility(View.VISIBLE);
    } 
    
  }
  
  /**
   * Only the away choice changes the layout. Home leaves the default highlight and buttons as they
   * are.
   */
  private void supportingTeamSelection() {
    if (intCurrentTeamSupportSide == 1) {
      btnTeamName_Away.setTextColor(getResources().getColor(R.color.highlight_cyan));
      btnTeamName_Home.setTextColor(getResources().getColor(R.color.white));
      
      btnBottomSupportBar_Away.setVisibility(View.VISIBLE);
      btnBottomSupportBar_Home.setVisibility(View.GONE);
      ivBottomSupportBar_Away.setVisibility(View.VISIBLE);
      ivBottomSupportBar_Home.setVisibility(View.GONE);
    }
  }
  
  
  private void setSupportingTeamPreferences(){
	    // Before the match detail arrives, the list falls back to generic home and away labels.
	    AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle(R.string.team_selection);
	    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
	    String strTeamAName = getResources().getString(R.string.challenge_home);
	    String strTeamBName = getResources().getString(R.string.challenge_away);
	    String strMatchDate = "";
	    if (matchEventList != null) {
	    strTeamAName = matchEventList.strTeamA;
	    strTeamBName = matchEventList.strTeamB;
	    strMatchDate = matchEventList.strMatchDate;
	    }

	    arrayAdapter.add(strTeamAName);
	    arrayAdapter.add(strTeamBName);
	    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
	    	@Override
	        public void onClick(DialogInterface dialog, int which) {
	    		// The item position doubles as the side: 0 for home, 1 for away.
	    		intCurrentTeamSupportSide = which;
	    		  DBHelper dbh = new DBHelper(getBaseContext());
		  	      MatchPreference mp;
		  	      mp = new MatchPreference();
		  	      mp =  dbh.readMatchPreference(intMatchId);
		  	      // A stored match id of 0 means no preference exists yet. An existing preference
		  	      // is never overwritten here.
		  	      if(mp.getMatchId()==0){
		  	    	mp.setMatchId(intMatchId);
			  	    mp.setStartTime("00:00");
		  	    	mp.setSupport(intCurrentTeamSupportSide);
		  	    	dbh.createMatchPreference(mp);
		  	      }
		  	      supportingTeamSelection();  
	    	}
	    });
		AlertDialog teamChooseDialog = builderSingle.create();
		// The dialog cannot be cancelled, so a side must be picked.
		teamChooseDialog.setCancelable(false);
		teamChooseDialog.show();
	 }
  
  /**
   * The team selection dialog shows without blocking, so initData runs before the user has chosen
   * a side.
   */
  public void checkExistingPreference(){
	    DBHelper dbh = new DBHelper(getBaseContext());
	    MatchPreference mp;
	    mp = new MatchPreference();
	    mp =  dbh.readMatchPreference(intMatchId);
	    if(mp.getMatchId()== 0){
	    	setSupportingTeamPreferences();
	    }else{
	    	intCurrentTeamSupportSide = mp.getSupport();
	    	supportingTeamSelection();
	    }
	    // Data is loaded only for a positive match id.
	    if (intMatchId > 0) {
        initData();
	    }
  }
  
  

  private void getMatchDetail(long intMatchId) {
    rat.getMatchEventListTaker((int)intMatchId).getData(new BasicCallBack<MatchEventList>() {
      
      @Override
      public void recivedData(MatchEventList a) {
        matchEventList = a;
        // Marks request slot 7 as done before checking whether match detail loading has finished.
        isCalling[7] = false;
        isCalled[7] = true;
        checkGetMatchDetailtCompleted();
      }
      
      @Override
      public void onFail(final Exception ex) {
        // Failures are logged only in debug builds.
        if (_AbstractResourceTaker.ISDEBUG) {
          Log.d(getClass().getName(), "get match detail", ex);
        }
        String  strMessage = getResources().getString(R.string.error_unknown);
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
          
          strMessage = ((MPassportException) ex).getErrorMessage();
        } 
        
        dismissLoading();
        showError("", strMessage, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface arg0) {
              SubChatroomActivity.this.finish();
          }
        });
      }
    });
  }
}
