/*
 * Loads, shows and saves notification on/off choices held by three separate server settings: a
 * user setting read through getSettingTaker, plus the team setting and the chatroom setting read
 * through getPassport. On create it inflates the layout and makes each row flip its toggle. It
 * then starts three loads, whose callbacks store a response (or null on failure) and mark that
 * load as done, and checkCompleted copies the stored values into the toggles once every load is
 * done. Confirm sends the toggle states back as three update requests, and the screen closes only
 * when all three succeed within the same confirm round.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.Widget.AutoResizeTextView;
import com.evnevo.soccerexpressapps.response.SettingResponse;
import com.evnevo.soccerexpressapps.response.UpdateSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateTeamSettingResponse;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class NotificationSettingActivity extends _AbstractSlideMenuActivity
		implements _InterfaceActivity {

	/**
	 * Each row layout wraps one toggle, and a tap anywhere on the row flips that toggle, so the
	 * row acts as one large touch target.
	 */
	LinearLayout llPushFriendActSettingButton; 
	LinearLayout llPushChallengeSettingButton; 
	LinearLayout llPushLSMatchSettingButton;

	LinearLayout llPushTeamMatchSettingButton; 
	LinearLayout llPushTeamNewsSettingButton; 
	LinearLayout llPushTeamChatSettingButton;

    LinearLayout llPushGlobalChatSettingButton;
    ToggleButton btnGlobalChatSetting;

	/**
	 * The toggles hold the user's current choices; they are only read when confirm is tapped, so
	 * flipping one sends nothing by itself.
	 */
	ToggleButton btnPushFriendActSetting; 
	ToggleButton btnPushChallengeSetting; 
	ToggleButton btnPushLSMatchSetting;

	ToggleButton btnPushTeamMatchSetting; 
	ToggleButton btnPushTeamNewsSetting; 
	ToggleButton btnPushTeamChatSetting;

	TextView btnBack;
	AutoResizeTextView btnConfirm;

	/**
	 * Responses from the three loads; each is null if its load failed or has not returned, and in
	 * that case its toggles keep the state set by the layout.
	 */
	SettingResponse settingResp;
	UpdateTeamSettingResponse updateTeamSettingResp;
	ChatSettingResponse chatSettingResp;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// buildLayout must run first, because the load callbacks end in checkCompleted, which
		// writes to toggles that buildLayout looks up.
		buildLayout();
		initialData();
	}

	@Override
	public void buildLayout() {
		// The layout must be set before the findViewById calls below, since they search the
		// inflated views and would find nothing without it.
		super.setContentView(R.layout.activity_notifysetting);

		btnBack = (TextView) findViewById(R.id.btnBack);
		btnConfirm = (AutoResizeTextView) findViewById(R.id.btnConfirm);
		llPushFriendActSettingButton = (LinearLayout) findViewById(R.id.llPushFriendActSettingButton);
		btnPushFriendActSetting = (ToggleButton) findViewById(R.id.btnPushFriendActSetting);
		llPushChallengeSettingButton = (LinearLayout) findViewById(R.id.llPushChallengeSettingButton);
		btnPushChallengeSetting = (ToggleButton) findViewById(R.id.btnPushChallengeSetting);
		llPushLSMatchSettingButton = (LinearLayout) findViewById(R.id.llPushLSMatchSettingButton);
		btnPushLSMatchSetting = (ToggleButton) findViewById(R.id.btnPushLSMatchSetting);

        llPushGlobalChatSettingButton = (LinearLayout) findViewById(R.id.llPushGlobalChatSettingButton);
        btnGlobalChatSetting = (ToggleButton) findViewById(R.id.btnGlobalChatSetting);

		llPushTeamMatchSettingButton = (LinearLayout) findViewById(R.id.llPushTeamMatchSettingButton);
		btnPushTeamMatchSetting = (ToggleButton) findViewById(R.id.btnPushTeamMatchSetting);
		llPushTeamNewsSettingButton = (LinearLayout) findViewById(R.id.llPushTeamNewsSettingButton);
		btnPushTeamNewsSetting = (ToggleButton) findViewById(R.id.btnPushTeamNewsSetting);
		llPushTeamChatSettingButton = (LinearLayout) findViewById(R.id.llPushTeamChatSettingButton);
		btnPushTeamChatSetting = (ToggleButton) findViewById(R.id.btnPushTeamChatSetting);

		llPushFriendActSettingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Only the local toggle changes here; the new state reaches the server when
					// confirm is tapped.
					btnPushFriendActSetting.toggle();
				}
			});

		llPushChallengeSettingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btnPushChallengeSetting.toggle();
				}
			});

		llPushLSMatchSettingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btnPushLSMatchSetting.toggle();
				}
			});

		llPushGlobalChatSettingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btnGlobalChatSetting.toggle();
				}
			});

		llPushTeamMatchSettingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btnPushTeamMatchSetting.toggle();
				}
			});

		llPushTeamNewsSettingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btnPushTeamNewsSetting.toggle();
				}
			});

		llPushTeamChatSettingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btnPushTeamChatSetting.toggle();
				}
			});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing and then overriding the transition gives the slide-back animation, the
				// same one onBackPressed uses.
				NotificationSettingActivity.this.finish();

				overridePendingTransition(R.anim.slide_in_from_left,
						R.anim.slide_out_to_right);
			}

		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each flag is cleared just before its own request, and a success left over from an
				// earlier tap is ignored by its round, so it cannot count towards closing the screen.
				final int round = ++confirmRound;
				// Index 0 is the user setting update; its flag goes true only after a success in
				// this round.
				isReceivedData[0]=false;
				showLoading(getResources().getString(
						R.string.loading_win_title), getResources().getString(
								R.string.loading_msg_submit), null);

				// Debug-only log of one toggle value before it is sent.
				if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "btnPushFriendActSetting.isChecked: "+btnPushFriendActSetting.isChecked());

				// The three user-level toggles are sent as booleans in the argument order shown,
				// with null passed in the third position.
				rat.updateUserSetting(
						btnPushFriendActSetting.isChecked(),
						btnPushChallengeSetting.isChecked(),
						null,
						btnPushLSMatchSetting.isChecked(),

						new BasicCallBack<UpdateSettingResponse>() {

							@Override
							public void recivedData(UpdateSettingResponse o) {
								// Worked case: tap one sets confirmRound to 1 and tap two sets it
								// to 2, so a late success captured with round 1 compares 1 against
								// 2 and returns without touching the flag.
								if (round != confirmRound) return;
								isReceivedData[0]=true;
								checkReceived();
							}

							@Override
							public void onFail(Exception ex) {
								if (ResourceTaker.ISDEBUG) {
									Log.d(this.getClass().getName(),
											"update setting fail",ex);
								}
								// The unknown-error text is the fallback when the exception
								// matches none of the branches below; the first matching
								// instanceof branch decides the message.
								String strMessage = getResources().getString(
										R.string.error_unknown);
								if (ex instanceof MPassportException) {

									MPassportException ex_ = (MPassportException) ex;
									// A passport exception carries its own text, which is shown
									// instead of a generic network message.
									strMessage = ex_.getErrorMessage();
								}
								else if (ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(
											R.string.error_network_timeout);
								}
								else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(
											R.string.error_no_network);
								}
								else if (ex instanceof SocketException) {
									strMessage = getResources().getString(
											R.string.error_network_timeout);
								}
								//Apache Client
								else if (ex instanceof ConnectTimeoutException) {
									strMessage = getResources().getString(
											R.string.error_network_timeout);
								}
								else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(
											R.string.error_server_maintain);
								}
								else if (ex instanceof MPassportException) {
									strMessage = ((MPassportException) ex).getErrorMessage();

								}
								// The loading dialog closes on any one failure, even while other
								// requests are still pending; this flag stays false, so the screen
								// stays open, and another confirm tap resends all three requests
								// under a new round.
								dismissLoading();
								showError("", strMessage,
										new android.content.DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													android.content.DialogInterface dialog) {
												// Cancelling the error dialog only dismisses it and
												// leaves the user on this screen with the toggles
												// unchanged.
												dialog.dismiss();
											}
										});
							}

						});


                // Index 1 is the team setting update.
                isReceivedData[1]=false;
                // Team choices are sent as text: Boolean.toString gives true or false, and
                // toUpperCase turns that into TRUE or FALSE.
                rat.getPassport().teamSetting(
                        Boolean.toString(btnPushTeamMatchSetting.isChecked()).toUpperCase(),
                        Boolean.toString(btnPushTeamNewsSetting.isChecked()).toUpperCase(),
                        Boolean.toString(btnPushTeamChatSetting.isChecked()).toUpperCase(),
                        new BasicCallBack<UpdateTeamSettingResponse>() {

                            @Override
                            public void recivedData(UpdateTeamSettingResponse o) {
                                // Same round check as the user update, so a stale team success
                                // cannot complete a newer round.
                                if (round != confirmRound) return;
                                isReceivedData[1]=true;
                                checkReceived();
                            }

                            @Override
                            public void onFail(Exception ex) {
                                if (ResourceTaker.ISDEBUG) {
                                    Log.d(this.getClass().getName(),
                                            "update team setting fail",ex);
                                }
                                // Same exception-to-message mapping as the user update failure,
                                // with its own debug log text.
                                String strMessage = getResources().getString(
                                        R.string.error_unknown);
                                if (ex instanceof MPassportException) {

                                    MPassportException ex_ = (MPassportException) ex;
                                    strMessage = ex_.getErrorMessage();
                                }
                                else if (ex instanceof SocketTimeoutException) {
                                    strMessage = getResources().getString(
                                            R.string.error_network_timeout);
                                }
                                else if (ex instanceof UnknownHostException) {
                                    strMessage = getResources().getString(
                                            R.string.error_no_network);
                                }
                                else if (ex instanceof SocketException) {
                                    strMessage = getResources().getString(
                                            R.string.error_network_timeout);
                                }
                                //Apache Client
                                else if (ex instanceof ConnectTimeoutException) {
                                    strMessage = getResources().getString(
                                            R.string.error_network_timeout);
                                }
                                else if (ex instanceof HttpHostConnectException) {
                                    strMessage = getResources().getString(
                                            R.string.error_server_maintain);
                                }
                                else if (ex instanceof MPassportException) {
                                    strMessage = ((MPassportException) ex).getErrorMessage();

                                }
                                // A team update failure likewise stops the loading dialog and
                                // leaves flag 1 false, so this round can no longer close the
                                // screen.
                                dismissLoading();
                                showError("", strMessage,
                                        new android.content.DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(
                                                    android.content.DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                            }

                        });

                // Index 2 is the chatroom update.
                isReceivedData[2] = false;
                // The global chat toggle is sent as TRUE or FALSE in the same way, and the second
                // argument is the literal four-letter text NULL, not a Java null.
                rat.getPassport().chatroomSetting(
                        Boolean.toString(btnGlobalChatSetting.isChecked()).toUpperCase(),
                        "NULL",
                        new BasicCallBack<com.evnevo.soccerexpressapps.sepp.bean.UpdateSettingResponse>() {

                            @Override
                            public void recivedData(com.evnevo.soccerexpressapps.sepp.bean.UpdateSettingResponse o) {
                                // A stale chatroom success from an earlier round is dropped here
                                // as well.
                                if (round != confirmRound) return;
                                isReceivedData[2]=true;
                                checkReceived();
                            }

                            @Override
                            public void onFail(Exception ex) {
                                if (ResourceTaker.ISDEBUG) {
                                    Log.d(this.getClass().getName(),
                                            "update global setting fail",ex);
                                }
                                // Same exception-to-message mapping again, used for a chatroom
                                // update failure.
                                String strMessage = getResources().getString(
                                        R.string.error_unknown);
                                if (ex instanceof MPassportException) {

                                    MPassportException ex_ = (MPassportException) ex;
                                    strMessage = ex_.getErrorMessage();
                                }
                                else if (ex instanceof SocketTimeoutException) {
                                    strMessage = getResources().getString(
                                            R.string.error_network_timeout);
                                }
                                else if (ex instanceof UnknownHostException) {
                                    strMessage = getResources().getString(
                                            R.string.error_no_network);
                                }
                                else if (ex instanceof SocketException) {
                                    strMessage = getResources().getString(
                                            R.string.error_network_timeout);
                                }
                                //Apache Client
                                else if (ex instanceof ConnectTimeoutException) {
                                    strMessage = getResources().getString(
                                            R.string.error_network_timeout);
                                }
                                else if (ex instanceof HttpHostConnectException) {
                                    strMessage = getResources().getString(
                                            R.string.error_server_maintain);
                                }
                                else if (ex instanceof MPassportException) {
                                    strMessage = ((MPassportException) ex).getErrorMessage();

                                }
                                dismissLoading();
                                showError("", strMessage,
                                        new android.content.DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(
                                                    android.content.DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                            }

                        });

                // This check only passes if all three callbacks already ran while their requests
                // were being issued; it then closes with the forward slide animation. Otherwise
                // the close happens later in checkReceived, which does not override the
                // transition.
                if(isReceivedData[0] && isReceivedData[1] && isReceivedData[2]) {
                    dismissLoading();
                    NotificationSettingActivity.this.finish();
                    overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
			}
		});

	}

	/**
	 * Index 0 is the user setting load, 1 the team setting load and 2 the chatroom load; isCalled
	 * turns true when a load finishes, whether it succeeded or failed.
	 */
	boolean [] isCalling = new boolean[]{false, false, false};
	boolean [] isCalled = new boolean[]{false, false, false};

    /**
     * Success flags for the three confirm updates, indexed like the loads; they are reset per
     * request on each confirm tap.
     */
    boolean [] isReceivedData = new boolean[]{false, false, false};

    /**
     * Counts confirm taps, so an update answer from an earlier tap is not counted.
     */
    int confirmRound = 0;

	@Override
	public void initialData() {
		// The loading dialog stays up until checkCompleted sees all three loads done.
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources()
				.getString(R.string.loading_msg_downloadserver), null);		

		// The three loads run in parallel and may finish in any order, because each completion
		// only marks its own index and the UI update waits for all three.
		isCalling[0] = rat.getSettingTaker().getData(
				new BasicCallBack<SettingResponse>() {

					@Override
					public void recivedData(SettingResponse o) {
						if (ResourceTaker.ISDEBUG) {
							Log.d(this.getClass().getName(), "got settingResp");
						}
						// The response is stored as is; a null response is later treated like a
						// failed load, leaving its toggles unchanged.
						settingResp = o;
						if (ResourceTaker.ISDEBUG && settingResp != null) Log.d(this.getClass().getName(), "settingResp.push_FriendActivity: "+settingResp.push_FriendActivity);
						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (ResourceTaker.ISDEBUG) {
							Log.d(this.getClass().getName(), "fail to get setting: ", ex);
						}
						// Clearing the response on failure keeps checkCompleted from applying
						// values from an earlier load.
						settingResp = null;
						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
					}

				});

        // The flags for index 1 are set by hand before the call, unlike index 0, which stores the
        // return value of getData.
        isCalling[1] = true;
        rat.getPassport().teamSetting(new BasicCallBack<UpdateTeamSettingResponse>() {

            @Override
            public void recivedData(UpdateTeamSettingResponse o) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(this.getClass().getName(), "got settingTeamResp");
                }
                // Kept until checkCompleted runs, which reads push_Match, push_News and push_Chat
                // from it.
                updateTeamSettingResp = o;
                isCalling[1] = false;
                isCalled[1] = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) {
					Log.d(this.getClass().getName(), "fail to get Teamsetting: ", ex);
				}
                // A failed team load still counts as done, so the loading dialog is not held open
                // by it.
                updateTeamSettingResp = null;
                isCalling[1] = false;
                isCalled[1] = true;
                checkCompleted();
            }

        });

        isCalling[2] = true;
        rat.getPassport().chatroomSetting(new BasicCallBack<ChatSettingResponse>() {

            @Override
            public void recivedData(ChatSettingResponse o) {
                if (ResourceTaker.ISDEBUG) {
                    Log.d(this.getClass().getName(), "got globalsettingResp");
                }
                // Only push_Chat from this response is used, to set the global chat toggle.
                chatSettingResp = o;
                isCalling[2] = false;
                isCalled[2] = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG) {
					Log.d(this.getClass().getName(), "fail to get globalsetting: ", ex);
				}
                // Nulling the response on failure leaves the global chat toggle at its layout
                // state.
                chatSettingResp = null;
                isCalling[2] = false;
                isCalled[2] = true;
                checkCompleted();
            }

        });

	}

	@Override
	public void checkCompleted() {
		// The check runs as a Runnable posted through _Handler, not inside the network callback.
		// If several posts see all three flags set, each one writes the same values again.
		_Handler.post(new Runnable() {

			@Override
			public void run() {

				// Example: if the user and team loads are done but chatroom is not, isCalled is
				// true, true, false and nothing is applied yet; the chatroom callback then makes
				// the check pass.
				if(isCalled[0] && isCalled[1] && isCalled[2]) {
					if (settingResp != null) {
						// A toggle is on only for a non-null value above zero: 1 turns it on,
						// while 0, a negative value or null turns it off.
						btnPushFriendActSetting
								.setChecked(settingResp.push_FriendActivity != null
										&& settingResp.push_FriendActivity > 0);
						btnPushChallengeSetting
								.setChecked(settingResp.push_Challenge != null
										&& settingResp.push_Challenge > 0);
						btnPushLSMatchSetting
								.setChecked(settingResp.push_LiveScore_Match != null
										&& settingResp.push_LiveScore_Match > 0);

					}

                    // Team and global values are applied separately, so one failed load does not
                    // block the toggles filled by the others.
                    if (updateTeamSettingResp != null) {
                        btnPushTeamMatchSetting
                                .setChecked(updateTeamSettingResp.push_Match != null
                                        && updateTeamSettingResp.push_Match > 0);
                        btnPushTeamNewsSetting
                                .setChecked(updateTeamSettingResp.push_News != null
                                        && updateTeamSettingResp.push_News > 0);
                        btnPushTeamChatSetting
                                .setChecked(updateTeamSettingResp.push_Chat != null
                                        && updateTeamSettingResp.push_Chat > 0);
                    }

                    if (chatSettingResp != null) {
                        btnGlobalChatSetting
                                .setChecked(chatSettingResp.push_Chat != null
                                        && chatSettingResp.push_Chat > 0);
                    }

					// Reached after all three loads finish, even failed ones, so the loading
					// dialog is always dismissed once every callback has fired.
					dismissLoading();
				}
			}
		});
	}

    /**
     * Closes the screen once all three confirm updates have succeeded in the current round; each
     * success callback calls this, and only the one that finds all flags set finishes the
     * activity.
     */
    public void checkReceived() {
        _Handler.post(new Runnable() {

            @Override
            public void run() {
                // With one update failed or still pending, at least one flag is false and the
                // screen stays open.
                if(isReceivedData[0] && isReceivedData[1] && isReceivedData[2]) {
                    dismissLoading();
                    NotificationSettingActivity.this.finish();
                }

            }
        });
    }

	@Override
	public void onBackPressed() {
		// The transition override comes after the default back handling, so the closing screen
		// slides out to the right.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

}
