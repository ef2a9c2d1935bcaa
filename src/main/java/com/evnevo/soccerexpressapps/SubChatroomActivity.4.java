package com.evnevo.soccerexpressapps;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.LiveMatchChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PostResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateMatchSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateTeamSettingResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledEditText;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener{
	
	private ToggleButton btnChatNoti;
	private ToggleButton btnGoalNoti;
	
	private LinkEnabledEditText edtComment;
	private ListView lvPullToRefresh;
	
	private View llAlertBg;
	private View llAlertContent;
	
    private View popUpView,popUpViewEmoji;   
    private LinearLayout footerCover;
    private boolean isKeyBoardVisible;

    
    private PopupWindow popupWindow,popupWindowEmoji; 
    
    private ChatListAdapter mAdapter;
    UpdateTeamSettingResponse updateTeamSettingResponse;
    UpdateMatchSettingResponse updateMatchSettingResponse;
    LiveMatchChatListResponse liveMatchChatListResponse;
    private FrameLayout frameLayout;
    
    private RelativeLayout emojiCover;
    private int keyboardHeight;
    
    /**
     * Per-request flags indexed by call: slot 2 is the live match list and slot 6 the team support
     * height. isCalling marks a request in flight, isCalled one that has completed or been started
     * once.
     */
    boolean[] isCalling = {false, false, false, false, false, false, false, false};
    boolean[] isCalled = {false, false, false, false, false, false, false, false};
    
    private boolean isMatchChatroom = true;
    private boolean isTeamChatroom = false;
    
    /**
     * -1 means no id; the checks below require a value above 0 before any request uses it.
     */
    private long intMatchId = -1;
    private long intTeamId = -1;
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// load team support height
    	if(isMatchChatroom && intMatchId>0 && !isCalled[6]){
    		isCalled[6] = true;
    		_Handler.removeCallbacks(rnTeamSupportThread);
    		_Handler.post(rnTeamSupportThread);
    	}
    	
    	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if(fragment instanceof SubChatroomEmojiFragment){
			if(frameLayout.getVisibility()==View.VISIBLE){
				((SubChatroomEmojiFragment)fragment).reloadImageList();
			}
		}
		
		// Notification settings are refetched on every resume while logged in, so the toggles
		// follow changes made elsewhere.
		if(rat.getPassport().isMPassportLogin() && (intMatchId>0 || intTeamId>0)){
			if(isMatchChatroom){
		rat.getPassport().matchSetting(""+intMatchId, new BasicCallBack<UpdateMatchSettingResponse>() {

					@Override
					public void recivedData(UpdateMatchSettingResponse response) {
						updateMatchSettingResponse = response;
						// On the first load onChat/onGoal are attached only after the server state
						// is applied, so setChecked here does not send an update back.
						btnChatNoti.setChecked(updateMatchSettingResponse.push_Chat==1);
						btnGoalNoti.setChecked(updateMatchSettingResponse.push_Match==1);
				btnChatNoti.setOnCheckedChangeListener(onChat);
				btnGoalNoti.setOnCheckedChangeListener(onGoal);
					}
					
					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "get chatroom content", ex);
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
						// A failed settings load is fatal for this screen: cancelling the error
						// closes the activity.
						showError("", strMessage,new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});
					}
				});
			}
			if(isTeamChatroom){
		rat.getPassport().teamSetting(new BasicCallBack<UpdateTeamSettingResponse>() {

					@Override
					public void recivedData(UpdateTeamSettingResponse response) {
						updateTeamSettingResponse = response;
						btnChatNoti.setChecked(updateTeamSettingResponse.push_Chat==1);
						btnGoalNoti.setChecked(updateTeamSettingResponse.push_Match==1);
				btnChatNoti.setOnCheckedChangeListener(onChat);
				btnGoalNoti.setOnCheckedChangeListener(onGoal);
					}
					
					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "get chatroom content", ex);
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
						showError("", strMessage,new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});
					}
				});
			}
		}else{
			// Logged out: both toggles show off and have no listeners, so taps send nothing.
			btnChatNoti.setChecked(false);
			btnGoalNoti.setChecked(false);
			btnChatNoti.setOnCheckedChangeListener(null);
			btnGoalNoti.setOnCheckedChangeListener(null);
		}
    };
    
    boolean isClosingAlert = false;
    public void closeAlertPanel() {
		//close panel
    	if(!isClosingAlert){
    		// Guards against starting the slide-out a second time while the panel is closing or
    		// closed.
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
    		// The background runs its own animation alongside the content's slide_out_top.
    		Animation anim2 = AnimationUtils.loadAnimation(_self, R.anim.slide_out_top_alpha);
    		anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					llAlertBg.setVisibility(View.GONE);
				}
			});
    		llAlertBg.startAnimation(anim2);
    	}
	}
    
    private void enablePopUpView() {
        // The popup takes keyboardHeight as it is now; later changes to keyboardHeight do not
        // resize this window.
        popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight,false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Animation animation;
				// The slide direction depends on the cover: from GONE it slides in from its own
				// height to 0, otherwise it slides out by its height.
				if(footerCover.getVisibility()==View.GONE){
				 animation = new TranslateAnimation(0, 0, footerCover.getHeight(), 0);
				}else{
				 animation = new TranslateAnimation(0, 0, 0, footerCover.getHeight());
				}
				 animation.setFillEnabled(true);
				 animation.setDuration(200);
				 animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						if(isKeyBoardVisible){
							footerCover.setVisibility(View.VISIBLE);
			          }
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation endAnimation) {
						if(!isKeyBoardVisible){
				        footerCover.setVisibility(View.GONE);
						}
						footerCover.setVisibility(View.GONE);
					}
				});
				 // The footer is animated only when the keyboard is hidden; while it is shown the
				 // keyboard occupies that space.
				 if(!isKeyBoardVisible){
			findViewById(R.id.footerAll).startAnimation(animation);
				 }
			}
		});
    }
    
    private void enablePopUpViewEmoji() {
    	popupWindowEmoji = new PopupWindow(popUpViewEmoji, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight,false);
    	popupWindowEmoji.setOnDismissListener(new PopupWindow.OnDismissListener() {
    		
    		@Override
    		public void onDismiss() {
    			Animation animation;
    			if(emojiCover.getVisibility()==View.GONE){
    				animation = new TranslateAnimation(0, 0, emojiCover.getHeight(), 0);
    			}else{
    				animation = new TranslateAnimation(0, 0, 0, emojiCover.getHeight());
    			}
    			animation.setFillEnabled(true);
    			animation.setDuration(200);
    			animation.setAnimationListener(new Animation.AnimationListener() {
    				
    				@Override
    				public void onAnimationStart(Animation animation) {
    					if(isKeyBoardVisible){
    						emojiCover.setVisibility(View.VISIBLE);
    					}
    				}
    				
    				@Override
    				public void onAnimationRepeat(Animation animation) {
    				}
    				
    				@Override
    				public void onAnimationEnd(Animation endAnimation) {
    					if(!isKeyBoardVisible){
    						emojiCover.setVisibility(View.GONE);
    					}
    					emojiCover.setVisibility(View.GONE);
    				}
    			});
    			if(!isKeyBoardVisible){
    				findViewById(R.id.footerAll).startAnimation(animation);
    			}
    		}
    	});
    }
    
    /**
     * Infers the soft keyboard from the visible window frame on every layout pass.
     */
    private void checkKeyboardHeight(final View parentLayout) {

        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);
                
                int screenHeight = parentLayout.getRootView().getHeight();
                // Screen minus visible bottom, e.g. root height 1920 with visible bottom 1200
                // gives 720 px taken by the keyboard.
                int heightDifference = screenHeight - (r.bottom);
                
                
                // A drop of more than 50 px since the last pass means the keyboard closed (e.g.
                // 720 to 0), so both panels sized to it are dismissed.
                if (previousHeightDiffrence - heightDifference > 50) {
                    popupWindow.dismiss();
                    popupWindowEmoji.dismiss();
                }
                
                previousHeightDiffrence = heightDifference;
                // A difference of 100 px or less counts as keyboard hidden.
                if (heightDifference > 100) {
                
                    if (!isKeyBoardVisible && lvPullToRefresh!=null && mAdapter!=null && lvPullToRefresh.getLastVisiblePosition() == mAdapter.getCount()) {
						// Posted after 200 ms so the selection runs after the list has been
						// resized, keeping the newest message in view.
						lvPullToRefresh.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
							}
						},200);
					} 

                    isKeyBoardVisible = true;
                    // Stores the measured height for the covers and for popups created afterwards.
                    changeKeyboardHeight(heightDifference);

                } else {

                    isKeyBoardVisible = false;

                }
            }});

    }
    
    
    int previousHeightDiffrence = 0;
    /**
     * Only heights above 100 are kept, so the last real keyboard height survives while the
     * keyboard is hidden.
     */
    private void changeKeyboardHeight(int height) {

        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            footerCover.setLayoutParams(params);
            // Both covers share the keyboard height so the emoji panel fills the same area the
            // keyboard did.
            emojiCover.setLayoutParams(params);
        }

    }

	/**
	 * Empty means the message is not a reply; otherwise it is sent as the reply target.
	 */
	String replyid = "";
	
	private void sendMessage() {
		if(rat.getPassport().isMPassportLogin()){
			String strComment = edtComment.getText().toString().trim();
			if(!TextUtils.isEmpty(replyid)){
				// When replying, the first match of the mention pattern is removed so only the
				// body is sent. replaceFirst treats the pattern as a regex.
				strComment = strComment.replaceFirst(edtComment.getMentionPattern(), "");
			}
			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: "+strComment);
			// Empty or whitespace-only text is not sent and no loading dialog is shown.
			if (!TextUtils.isEmpty(strComment)) {
				FlurryAgent.logEvent("Action-Send Message");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
				showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_submit), null);
				BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>() {

					@Override
					public void recivedData(PostResponse response) {
						if(ResourceTaker.ISDEBUG){Log.d(getClass().getSimpleName(), "log: success");}
						// Resets the input and reply state on the handler's thread, only after a
						// successful post, then reloads the chat.
						_Handler.post(new Runnable() {
							
							@Override
							public void run() {
								edtComment.setText("");
								edtComment.setMentionPattern("");
								replyid = "";
								refreshData();
							}
						});
					}
					
					@Override
					public void onFail(Exception ex) {
						if(ResourceTaker.ISDEBUG){Log.d(getClass().getSimpleName(), "log: fail", ex);}
						String strMessage = getResources().getString(R.string.error_unknown);
						// Server-side errors carry their own message, which is shown in place of a
						// generic one.
						if (ex instanceof MPassportException) {
							MPassportException ext = (MPassportException)ex;
							strMessage = ext.getErrorMessage();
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
						// A send failure only closes the dialog; the typed text and reply target
						// remain so the user can retry.
						showError("", strMessage,new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								arg0.dismiss();
							}
						});
					}
				};
				// Each chatroom type posts to its own endpoint with its own id; both share the
				// same callback.
				if(isMatchChatroom){
					rat.getPassport().chatroomMatchChat(""+intMatchId, replyid, strComment, bc);
				}
				if(isTeamChatroom){
					rat.getPassport().chatroomTeamChat(""+intTeamId, replyid, strComment, bc);
				}
				
			}
		}else{
			// Sending requires a login; otherwise the login screen opens instead.
			ResourceTaker.gotoFBLoginActivity(_self, false);
		}
	}
	
	private void getMatchList() {
		rat.getPassport().matchLiveList(new BasicCallBack<LiveMatchChatListResponse>() {
			
			@Override
			public void recivedData(LiveMatchChatListResponse response) {
				liveMatchChatListResponse = response;
				// The in-flight flag is cleared and slot 2 marked done before the completion check
				// reads them.
				isCalling[2] = false;
				isCalled[2] = true;
				checkGetMatchListCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get match list", ex);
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
					strMessage = ((MPassportException)ex).getErrorMessage();
				}
				dismissLoading();
				// Without the match list the screen cannot continue, so cancelling the error
				// closes the activity.
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
					}
				});
			}
		});
	}
    
	
}
