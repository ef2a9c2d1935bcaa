/*
 * Drives the settings screen: choosing a language, signing in through Facebook or Weibo into a
 * passport session, a separate ThreeLogin state that gates the goal and odds SMS entries, info
 * pages, and the bottom tab bar. onCreate registers the Facebook and Weibo callbacks, then
 * buildLayout wires the views and asks for the pending event count, then initialData starts up to
 * three lookups. Each lookup marks its slot in isCalled, and checkCompleted refreshes the UI once
 * slots 0 to 2 are all set. Passport login and logout listeners, registered in onResume and
 * removed in finish and onDestroy, turn those sessions into dialogs and refresh the user panel.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.BadTokenException;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin.LoginCallBack;
import com.evnevo.AndroidApp.Intent.ChooserDialog;
import com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents;
import com.evnevo.AndroidApp.MtelPassport._InterfaceMPassportRT;
import com.evnevo.AndroidApp.Weibo.Bean.WBMyInfoBean;
import com.evnevo.AndroidApp.Weibo.WeiboRTPlugin.WeiboAuthCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.Tools.encrypt.ExcryptException;
import com.evnevo.soccerexpressapps.beans.ThreeLoginBean;
import com.evnevo.soccerexpressapps.sepp.bean.PendingEventResponse;
import com.evnevo.soccerexpressapps.takers.PendingEventKeyBean;
import com.evnevo.soccerexpressapps.takers.ThreeLoginKeyBean;
import com.evnevo.soccerexpressapps.utils.DevelopmentUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class SettingActivity extends _AbstractSlideMenuActivity implements _InterfaceActivity {

	/**
	 * Tab ids for bottomMenuButton, which highlights the matching tab; this class only ever passes
	 * MENU_SETTING.
	 */
	public static final int MENU_MATCHES = 1;
	public static final int MENU_FANS = 2;
	public static final int MENU_CHAT = 3;
	public static final int MENU_SETTING = 4;
	
	TextView txtCurrentVersion, txtProfile, txtUsername;
	ThreeLoginBean threeLoginBean;
	/**
	 * Set from the ThreeLogin response, from a ThreeLogin success result in onActivityResult, and
	 * cleared by showThreeUserOption or the logout dialog. The SMS and login click handlers read
	 * it when clicked, so they always see the latest value.
	 */
	boolean bnThreeLogined = false;
	LinearLayout llLogined, llFacebookLogin, llFacebook, llTutorial, llContactUs, llAboutUs, llTNC, llLogout, llNotificationSetting, llFriend, llNotify, llCustomTeamSetting;
	LinearLayout llLogout_divder;
	LinearLayout btnMatches, btnFans, btnChat, btnSetting, llPrivacy, llNotice;
	View llThreeGoalSMSSetting, llThreeOddsSMSSetting;
	TextView txtAboutThree, txtAboutThreeOddsSMS, txtAboutThreeGoalSMS,
			txtThreeUserTitle, txtThreeLogin;
	TextView txtMatches, txtFans, txtChat, txtSetting, txtNotice;
	CheckedTextView txtEng, txtCht, txtChs;

	TextView txtLogout, txtLogin, txtWeiboLogin;
	ImageView imgProfilePic, ivMatches, ivFans, ivChat, ivSetting;
	/**
	 * The language option that is checked now. It stays null until checkCompleted marks the
	 * current language, and until then a tap only checks the tapped option without switching
	 * language.
	 */
	CheckedTextView txtLastSelected;


	FBUserLoginListener fbUserLoginListener;
	WeiboAuthListener weiboAuthListener;
	MPassportLoginListener mPassportLoginListener;
	MPassportLogoutListener mPassportLogoutListener;
	
	/**
	 * Slot 0 is the ThreeLogin lookup, 1 the Facebook profile, 2 the Weibo profile and 3 the
	 * pending event request. checkCompleted only looks at slots 0 to 2; isCalling[3] stops
	 * getPendingEvent from starting a second request while one is running.
	 */
	boolean[] isCalling = { false, false, false, false };
	boolean[] isCalled = { false, false, false, false };
	
	/**
	 * Cached profiles that showUserInfo uses to pick which account to show. They are filled by
	 * initialData and by the login listeners, and cleared after a passport logout.
	 */
	MyInfoBean myInfo = null;
	WBMyInfoBean wbMyInfo = null;
	
	int authCount = 0;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 32973){
			// Weibo SSO authorize result
			if (rat.getWeiboPlug().getSsoHandler() != null)
				rat.getWeiboPlug().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}else if (resultCode == ResourceTaker.RESULTCODE_THREELOGIN_SUCCESS) {
			// The flag is set before the refresh, but showThreeUserOption still needs a stored
			// token and username, or it resets the flag to false.
			bnThreeLogined = true;
			showThreeUserOption();
		}else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onResume() {
		// set auth listener
		if (mPassportLoginListener == null) {
			mPassportLoginListener = new MPassportLoginListener();
			MPassportSessionEvents.addAuthListener(mPassportLoginListener);
		}

		if (mPassportLogoutListener == null) {
			mPassportLogoutListener = new MPassportLogoutListener();
			MPassportSessionEvents.addLogoutListener(mPassportLogoutListener);
		}

		// the side menu's fragment builds the Facebook plugin again after onCreate
		rat.getFacebookPlug().setAllowCallback(true);
		rat.getFacebookPlug().addCallback(fbUserLoginListener);

		super.onResume();
	}

	@Override
	public void finish() {

		// Listeners are detached before the activity finishes so the shared plug-ins and session
		// events stop calling into this screen.
		rat.getFacebookPlug().removeCallbacks();
		rat.getWeiboPlug().removeCallbacks();

		MPassportSessionEvents.removeAuthListener(mPassportLoginListener);
		MPassportSessionEvents.removeLogoutListener(mPassportLogoutListener);
		
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The same removal also runs here, so listeners are dropped when the activity is destroyed
		// without going through finish().
		rat.getFacebookPlug().removeCallbacks();
		rat.getWeiboPlug().removeCallbacks();

		MPassportSessionEvents.removeAuthListener(mPassportLoginListener);
		MPassportSessionEvents.removeLogoutListener(mPassportLogoutListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryAgent.logEvent("Setting Page");
		
		// Callbacks are registered before buildLayout and initialData, so a login result that
		// arrives during setup still finds a listener.
		fbUserLoginListener = new FBUserLoginListener();
		rat.getFacebookPlug().setAllowCallback(true);
		rat.getFacebookPlug().addCallback(fbUserLoginListener);
		
		weiboAuthListener = new WeiboAuthListener();
		rat.getWeiboPlug().addCallback(weiboAuthListener);
		
		// buildLayout must run first, because initialData's completion path, checkCompleted and
		// showUserInfo, writes to views that buildLayout looks up.
		buildLayout();
		initialData();

	}

	@Override
	public void buildLayout() {
		super.setContentView(R.layout.activity_setting);

		llFacebookLogin = (LinearLayout) findViewById(R.id.llFacebookLogin);
		llLogined = (LinearLayout) findViewById(R.id.llLogined);
		llNotificationSetting = (LinearLayout) findViewById(R.id.llNotificationSetting);
		llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
		llTutorial = (LinearLayout) findViewById(R.id.llTutorial);
		llPrivacy = (LinearLayout) findViewById(R.id.llPrivacy);
		llTNC = (LinearLayout) findViewById(R.id.llTNC);
		llContactUs = (LinearLayout) findViewById(R.id.llContactUs);
		llAboutUs = (LinearLayout) findViewById(R.id.llAboutUs);
		llLogout_divder = (LinearLayout) findViewById(R.id.llLogout_divder);
		llLogout = (LinearLayout) findViewById(R.id.llLogout);
		llFriend = (LinearLayout) findViewById(R.id.llFriend);
		llNotify = (LinearLayout) findViewById(R.id.llNotify);
		llCustomTeamSetting = (LinearLayout) findViewById(R.id.llCustomTeamSetting);
		llNotice = (LinearLayout) findViewById(R.id.llNotice);
		txtNotice = (TextView) findViewById(R.id.txtNotice);
		txtProfile = (TextView) findViewById(R.id.txtProfile);
		txtEng = (CheckedTextView) findViewById(R.id.txtEng);
		txtCht = (CheckedTextView) findViewById(R.id.txtCht);
		txtChs = (CheckedTextView) findViewById(R.id.txtChs);
		txtLogout = (TextView) findViewById(R.id.txtLogout);
		imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
		txtUsername = (TextView) findViewById(R.id.txtUsername);

		txtThreeLogin = (TextView) findViewById(R.id.txtThreeLogin);
		txtAboutThree = (TextView) findViewById(R.id.txtAboutThree);
		txtAboutThreeOddsSMS = (TextView) findViewById(R.id.txtAboutThreeOddsSMS);
		txtAboutThreeGoalSMS = (TextView) findViewById(R.id.txtAboutThreeGoalSMS);
		txtThreeUserTitle = (TextView) findViewById(R.id.txtThreeUserTitle);

		View vwBottomMenu = findViewById(R.id.bottom_menubar);
		btnMatches = (LinearLayout) vwBottomMenu.findViewById(R.id.btnMatches);
		btnFans = (LinearLayout) vwBottomMenu.findViewById(R.id.btnFans);
		btnChat = (LinearLayout) vwBottomMenu.findViewById(R.id.btnChat);
		btnSetting = (LinearLayout) vwBottomMenu.findViewById(R.id.btnSetting);
		txtMatches = (TextView) vwBottomMenu.findViewById(R.id.txtMatches);
		txtFans = (TextView) vwBottomMenu.findViewById(R.id.txtFans);
		txtChat = (TextView) vwBottomMenu.findViewById(R.id.txtChat);
		txtSetting = (TextView) vwBottomMenu.findViewById(R.id.txtSetting);

		ivMatches = (ImageView) vwBottomMenu.findViewById(R.id.ivMatches);
		ivFans = (ImageView) vwBottomMenu.findViewById(R.id.ivFans);
		ivChat = (ImageView) vwBottomMenu.findViewById(R.id.ivChat);
		ivSetting = (ImageView) vwBottomMenu.findViewById(R.id.ivSetting);

		// Button Click Event
		btnMatches.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, MainActivity.class);
				// CLEAR_TOP reuses an existing MainActivity and removes the activities above it,
				// this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		btnFans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, FansPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, ChatroomActivity.class);
				startActivity(intent);
				// Chat slides in from the bottom while this screen holds still, unlike the
				// side-slide used for the settings sub-pages.
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			}
		});
		bottomMenuButton(SettingActivity.MENU_SETTING);

		llThreeGoalSMSSetting = findViewById(R.id.llThreeGoalSMSSetting);
		llThreeOddsSMSSetting = findViewById(R.id.llThreeOddsSMSSetting);

		txtAboutThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder ab = new Builder(_self);
				ab.setMessage(R.string.setting_threeinfo);
				ab.setPositiveButton(getResources().getString(R.string.btnConfirm),	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
				ab.show();

			}
		});

		txtAboutThreeGoalSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Builder ab = new Builder(_self);
				ab.setMessage(R.string.goalsms_info);
				ab.setPositiveButton(getResources().getString(R.string.btnConfirm),	new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
						}
					});
				ab.show();

			}
		});

		txtAboutThreeOddsSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Builder ab = new Builder(_self);
				ab.setMessage(R.string.oddssms_info);
				ab.setPositiveButton(getResources().getString(R.string.btnConfirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ab.show();

			}
		});

		llTutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(_self, WelcomeActivity.class));
			}
		});

		llCustomTeamSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
  				Intent i = new Intent(_self, SelectCustomMainTeamActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();

					}

				});

		// Switches the checked option and changes the app language only when a different option is
		// tapped. For example, with Cht checked, tapping Eng unchecks Cht, checks Eng and applies
		// "en_US". Tapping the option that is already checked does nothing.
		View.OnClickListener langOCL = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean bnGotoShow = false;
				int viewId = v.getId();

				// This branch runs only before checkCompleted has set txtLastSelected. It just
				// checks the tapped view and leaves bnGotoShow false, so no language change
				// happens.
				if (txtLastSelected == null) {
					((CheckedTextView) v).toggle();
					txtLastSelected = (CheckedTextView) v;
				} else {
					if (viewId != txtLastSelected.getId()) {
						txtLastSelected.toggle();
						((CheckedTextView) v).toggle();
						txtLastSelected = (CheckedTextView) v;
						bnGotoShow = true;
					}
				}

				if (bnGotoShow) {
					String strTargetLang;
					if (viewId == R.id.txtEng) {
						strTargetLang = "en_US";
					} else if (viewId == R.id.txtCht) {
						strTargetLang = "zh_TW";
					} else {
						strTargetLang = "zh_CN";
					}
					// Sets and saves the language, then re-checks the GCM registration id.
					rat.setCurrentLang(strTargetLang);
					rat.saveCurrentLanguageAsDefault();
					rat.getGCMRegister().checkGCMRegId();
				
					// The main screen is restarted with CLEAR_TOP and this screen is finished, so
					// the user goes back through MainActivity after the change.
					Intent target = new Intent(_self, MainActivity.class);
					target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(target);
					finish();
				}
			}
		};

		txtCht.setOnClickListener(langOCL);
		txtChs.setOnClickListener(langOCL);
		txtEng.setOnClickListener(langOCL);

		llContactUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri mailUri = Uri
						.parse("mailto:app.support@app-portal.example");
				// Builds an HTML email with the support address as recipient, an empty body and
				// the contact-us string as subject, then hands it to ChooserDialog with a separate
				// title string.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND,
						mailUri);
				intent.setType("text/html");

				String[] recipients = new String[] { "app.support@app-portal.example" };
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml("<html><body></body></html>"));
				intent.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.setting_contactus));
				ChooserDialog
						.showEMailChooser(
								_self,
								intent,
								getResources().getString(
										R.string.setting_contactus_email));

			}
		});

		llPrivacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(_self, TextInfoActivity.class);
				intent.putExtra("EXTRA_TITLE", getResources().getString(R.string.setting_privacy));
				intent.putExtra("EXTRA_DETAIL", getResources().getString(R.string.setting_text_privacy));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);

			}
		});
		
		llAboutUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(_self, TextInfoActivity.class);
				intent.putExtra("EXTRA_TITLE", getResources().getString(R.string.setting_aboutus));
				intent.putExtra("EXTRA_DETAIL", getResources().getString(R.string.setting_text_aboutus));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);

			}
		});
		
		llTNC.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(_self, TextInfoActivity.class);
				intent.putExtra("EXTRA_TITLE", getResources().getString(R.string.setting_tnc));
				// Terms are loaded from a URL that carries the app's common parameters through
				// EXTRA_URL, while privacy and about-us pass static text through EXTRA_DETAIL.
				intent.putExtra("EXTRA_URL", "http://game.app-portal.example/fb/soccerexpress/tnc.go?" + rat.getCommonParameter());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);

			}
		});
		
		llFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens an external browser on a redirect URL tagged with the device id and
				// dt=android.
				String url = "http://game.app-portal.example/fb/soccerexpress/redirectfbpage.go" +
						"?UDID=" + rat.getDeviceId() +
						"&dt=android";

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});
		
		// The null check covers a layout that has no notification-setting row, in which case no
		// handler is attached.
		if (findViewById(R.id.llNotificationSetting) != null) {
			findViewById(R.id.llNotificationSetting).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(_self, NotificationSettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			});
		}

		if (rat.getPassport().isMPassportLogin()) {

		}
		
		// Facebook
		llFacebookLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				authCount = 0;
				FlurryAgent.logEvent("Action-Facebook Login"); 
				rat.getFacebookPlug().facebookLogin(_self);

			}
		});

		llLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				FlurryAgent.logEvent("Action-Facebook Logout"); 
				// Logout goes through the passport only. MPassportLogoutListener then logs out the
				// Facebook and Weibo plug-ins and refreshes the panel.
				rat.getPassport().mpassportLogout();
				
			}
		});

		llFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
  				Intent i = new Intent(_self, FriendListActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
		
		llNotify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rat.getPassport().isMPassportLogin()) { // 先檢查登入
					// Users who are not logged in are sent to the Facebook login activity instead
					// of the event list.
					rat.gotoFBLoginActivity(_self, false);
				} else {
					Intent i = new Intent(_self, UserEventListActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});
		
		txtProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
  				Intent i = new Intent(_self, ProfileActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
		
		
		
		// Current Version
		txtCurrentVersion = (TextView) findViewById(R.id.txtCurrentVersion);

		// Shows the version label followed by the app_version string resource.
		String strCurrentVersion =  getResources().getString(R.string.setting_version) + " " + getResources().getString(R.string.app_version);
		txtCurrentVersion.setText(strCurrentVersion);

		// In debug builds only, tapping the version opens a dialog that adds 100 or 1000 credits
		// through DevelopmentUtil.
		if (ResourceTaker.ISDEBUG) {
			txtCurrentVersion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final String[] choice = { "add 100", "add 1000" };
					Builder ab = new Builder(_self);
					ab.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DevelopmentUtil devUtil = new DevelopmentUtil(rat);
							BasicCallBack<Boolean> bc = new BasicCallBack<Boolean>() {

								@Override
								public void recivedData(Boolean success) {
									
									// A null result counts as a failure. Both toasts go through
									// _Handler.post so they run on that handler's thread, not on
									// the callback's.
									if (success != null && success) {
										_Handler.post(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(_self, "added credit",0).show();
												
											}
										});
									}else {
										_Handler.post(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(_self, "failed to add credit",0).show();
												
											}
										});
									}
								}

								@Override
								public void onFail(Exception ex) {
									_Handler.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(_self, "failed to add credit",0).show();
											
										}
									});
									
								}
							};
							// The index matches the choice array: 0 adds 100 credits and 1 adds
							// 1000; any other index sends nothing.
							if (which == 0) {
								devUtil.addCredit(100,bc);
							}else if (which == 1){
								devUtil.addCredit(1000,bc);
							}
							dialog.dismiss();

						}
					});
					ab.setTitle("Add Credits");
					ab.show();

				}
			});
		}

		getPendingEvent();
	}

	@Override
	public void initialData() {

		// This loading dialog is dismissed only in checkCompleted, after all three lookups below
		// have marked themselves done.
		showLoading(
				getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver),
				null);

		// The ThreeLogin check runs only when both a token and a username are stored. Otherwise
		// slot 0 is marked done at once as not logged in.
		if ((rat.getTokenFromPreferences() != null)
				&& (rat.getUsernameFromPreferences() != null)) {
			// Encrypt token with a time-based key
			SimpleDateFormat keysdf = new SimpleDateFormat("yyMMddHHmm");
			keysdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			GregorianCalendar gcNow = new GregorianCalendar();

			String strDateKey = keysdf.format(gcNow.getTime());
			String strKey = "XXXXXX" + strDateKey;

			AesEcbEncrypt AESEncrypt = new AesEcbEncrypt(strKey.getBytes());
			String strEncryptToken = null;
			try {
				strEncryptToken = AESEncrypt.encrypt(rat
						.getTokenFromPreferences());
			} catch (ExcryptException e) {
				// If encryption fails, strEncryptToken stays null and the request is still sent
				// with a null token.
				e.printStackTrace();
			}

			final ThreeLoginKeyBean key = new ThreeLoginKeyBean();
			key.strToken = strEncryptToken;
			key.strTM = strDateKey;

			// isCalling[0] holds whatever getData returns. Both callbacks then reset it to false.
			isCalling[0] = rat.getThreeLoginTaker().getData(key,
					new BasicCallBack<ThreeLoginBean>() {

						@Override
						public void recivedData(ThreeLoginBean result) {
							if (ResourceTaker.ISDEBUG) {
								Log.d(getClass().getName(),	"called ThreeLogin logined: "+ ((result != null) ? result.login : "null"));
							}
							threeLoginBean = result;
							// A null response counts as not logged in. When logged in, the token
							// in the response replaces the stored one.
							bnThreeLogined = (threeLoginBean != null) ? threeLoginBean.login	: false;
							if (bnThreeLogined) {	
								rat.setTokentoPreferences(threeLoginBean.token);
							}
							isCalling[0] = false;
							isCalled[0] = true;
							checkCompleted();
						}

						@Override
						public void onFail(Exception ex) {
							isCalling[0] = false;
							isCalled[0] = true;
							bnThreeLogined = false;// false by default
							checkCompleted();
						}

					});

		} else { // not three login
			isCalling[0] = false;
			isCalled[0] = true;
			bnThreeLogined = false;// false by default
			checkCompleted();
		}
		if (ResourceTaker.ISDEBUG) {
			Log.d(getClass().getName(),"isMPassportLogin: "
					+ ((rat.getPassport() != null) ? rat.getPassport().isMPassportLogin()
							: "null"));
			Log.d(getClass().getName(),	"facebook isSessionValid: "+ ((rat.getFacebookPlug() != null) ? rat.getFacebookPlug().isSessionValid()
							: "null"));

		}

		// Profiles are fetched only when the passport is logged in, and then only from each
		// plug-in whose session is valid. Every branch marks its own slot done, so whichever
		// lookup finishes last triggers the UI refresh in checkCompleted.
		if (rat.getPassport().isMPassportLogin()) {

			if (rat.getFacebookPlug().isSessionValid()) {

				isCalling[1] = true;
				rat.facebookGetMyInfo(new BasicCallBack<MyInfoBean>() {

					@Override
					public void recivedData(MyInfoBean info) {
						myInfo = info;
						if (ResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(),
									"got my info: "
											+ ((myInfo != null) ? "not null"
													: "null"));
						}
						isCalling[1] = false;
						isCalled[1] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (ResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "fail got my info");
						}
						myInfo = null;
						isCalling[1] = false;
						isCalled[1] = true;
						checkCompleted();
					}

				});

			} else {
				myInfo = null;
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			if (rat.getWeiboPlug().isSessionValid()) {
				isCalling[2] = true;
				rat.weiboGetMyInfo(new BasicCallBack<WBMyInfoBean>() {

					@Override
					public void recivedData(WBMyInfoBean info) {
						wbMyInfo = info;
						if (ResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(),
									"got my info: "
											+ ((wbMyInfo != null) ? "not null"
													: "null"));
						}
						isCalling[2] = false;
						isCalled[2] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (ResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "fail got my info");
						}
						wbMyInfo = null;
						isCalling[2] = false;
						isCalled[2] = true;
						checkCompleted();
					}

				});
			} else {
				wbMyInfo = null;
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}

		} else {
			myInfo = null;
			wbMyInfo = null;
			isCalling[1] = false;
			isCalled[1] = true;
			isCalling[2] = false;
			isCalled[2] = true;
			checkCompleted();
		}
	}

	@Override
	public void checkCompleted() {

		if (isCalled[0] && isCalled[1] && isCalled[2]) {

			_Handler.post(new Runnable() {

				@Override
				public void run() {
					dismissLoading();

					String strCurrentLang = rat.getCurrentLang();
					// The current language picks the checked option. Any value other than zh_CN or
					// en_US falls back to the Cht option. Setting txtLastSelected here is what
					// lets langOCL switch languages later.
					if (strCurrentLang.equals("zh_CN")) {
						txtChs.setChecked(true);
						txtLastSelected = txtChs;
					} else if (strCurrentLang.equals("en_US")) {
						txtEng.setChecked(true);
						txtLastSelected = txtEng;
					} else {
						txtCht.setChecked(true);
						txtLastSelected = txtCht;
					}

					showUserInfo(myInfo, wbMyInfo);
					showThreeUserOption();
				}
			});
		}

	}
	
	@Override
	public void getPendingEvent() {
		if(!isCalling[3]){
			isCalling[3]=true;
			String encryptParams;
			try {
				// If the passport cannot build its token parameters, the fallback sends the
				// current GMT+8 minute stamp with an empty token.
				encryptParams = rat.getPassport().getTokenParameter();
			} catch (Exception e) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");	
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				String strTM = sdf.format(new Date());

				encryptParams = "tm=" + strTM + "&token=";
			}
			
			if (rat.ISDEBUG) Log.d(this.getClass().getName(), "pending: rat.getUserEventLastTime(): "+rat.getUserEventLastTime());
				
			PendingEventKeyBean key = new PendingEventKeyBean(rat.getUserEventLastTime(),encryptParams);
		
			rat.getPendingEventTaker().getData(key, new BasicCallBack<PendingEventResponse>() {
				
				@Override
				public void recivedData(final PendingEventResponse response) {
					if (rat.ISDEBUG) Log.d(this.getClass().getName(), "pending: success");
						_Handler.post(new Runnable() {
						
						@Override
						public void run() {
								// Flags are reset on the handler thread, next to the view updates,
								// not in the network callback.
								isCalling[3]=false;
								isCalled[3]=true;
								
								// A positive count shows the notice row with the number. A null
								// response or a zero count hides only the count text.
								if (response!=null && response.pendingMessage>0) {
									llNotice.setVisibility(View.VISIBLE);
									int total = response.pendingMessage;
									txtNotice.setText(""+total);
									
								}else {
									txtNotice.setVisibility(View.GONE);
								}
										
						}
					});
				}
				
				@Override
				public void onFail(Exception ex) {
					if (rat.ISDEBUG) Log.d(this.getClass().getName(), "pending: fail");
					_Handler.post(new Runnable() {
						
						@Override
						public void run() {
							isCalling[3]=false;
							isCalled[3]=true;
							txtNotice.setVisibility(View.GONE);
						}
					});
				}

			});

		}
	}	
	
	/**
	 * The logged-in state needs a stored token, a stored username and bnThreeLogined; if any is
	 * missing, the flag is forced false. Click handlers are re-attached on every call.
	 */
	private void showThreeUserOption() {

		if ((rat.getTokenFromPreferences() != null)
				&& (rat.getUsernameFromPreferences() != null) && bnThreeLogined) {

			String threeTitle = getResources().getString(
					R.string.three_title_logged_in)
					+ " - " + rat.getUsernameFromPreferences();
			txtThreeUserTitle.setText(threeTitle);
			txtThreeLogin.setText(R.string.three_logout);
		} else {
			bnThreeLogined = false;
			txtThreeUserTitle.setText(R.string.three_title);
			txtThreeLogin.setText(R.string.three_login);
		}

		llThreeGoalSMSSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (bnThreeLogined) {
					Intent intent = new Intent(_self, GoalSmsLeagueListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(_self, ThreeLoginActivity.class);
					// Without a ThreeLogin session, SMS settings open ThreeLoginActivity for a
					// result. Success comes back through the result-code check in
					// onActivityResult.
					startActivityForResult(intent, 2200);
				}
			}
		});

		llThreeOddsSMSSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bnThreeLogined) {
					Intent intent = new Intent(_self, OddsSmsLeagueListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(_self, ThreeLoginActivity.class);
					startActivityForResult(intent, 2200);
				}
			}
		});
		txtThreeLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!bnThreeLogined) {
					Intent intent = new Intent(_self, ThreeLoginActivity.class);
					startActivityForResult(intent, 2200);
				} else {
					FlurryAgent.logEvent("Action-Three User Logout"); 
					Builder ab = new Builder(_self);
					// The confirm dialog cannot be cancelled. Confirming clears the flag and the
					// stored token and resets the labels; the stored username is left as it is.
					ab.setCancelable(false);
					ab.setMessage(getResources().getString(R.string.three_logged_out));
					ab.setPositiveButton(getResources().getString(R.string.btnConfirm),	new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog,	int which) {
											bnThreeLogined = false;
											rat.setTokentoPreferences(null);
											txtThreeUserTitle.setText(R.string.three_title);
											txtThreeLogin.setText(R.string.three_login);
											dialog.dismiss();
										}
									});
					ab.show();
				}
			}
		});
	}

	/**
	 * The parameters shadow the fields of the same name, and every caller passes the current field
	 * values. Facebook info wins over Weibo info; with neither, only the login row is shown. The
	 * work is posted to _Handler so listeners on other threads can call it.
	 */
	private void showUserInfo(final MyInfoBean myInfo,final WBMyInfoBean wbMyInfo) {

		_Handler.post(new Runnable() {

			@Override
			public void run() {
				
				if (myInfo != null) {
					llFacebookLogin.setVisibility(View.GONE);
					llLogined.setVisibility(View.VISIBLE);
					llLogout.setVisibility(View.VISIBLE);
					llLogout_divder.setVisibility(View.VISIBLE);

					if (ResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "strImageURL: "
								+ myInfo.strImageURL);
					}
					imageLoader.loadImage(myInfo.strImageURL,imgProfilePic);

					txtUsername.setText(myInfo.strName);
				}else if (wbMyInfo != null) {
					llFacebookLogin.setVisibility(View.GONE);
					llLogined.setVisibility(View.VISIBLE);
					llLogout.setVisibility(View.VISIBLE);
					llLogout_divder.setVisibility(View.VISIBLE);

					if (ResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "strImageURL: "
								+ wbMyInfo.strImageURL);
					}
					imageLoader.loadImage(wbMyInfo.strImageURL,imgProfilePic);

					txtUsername.setText(wbMyInfo.strName);
				}else {
					llFacebookLogin.setVisibility(View.VISIBLE);
					llLogined.setVisibility(View.GONE);
					llLogout_divder.setVisibility(View.GONE);
					llLogout.setVisibility(View.GONE);
					
				}

			}
		});

		
	}

	/**
	 * Resets all four tabs to the normal colours and icons, then highlights the one matching
	 * viewtype. An unknown value leaves every tab normal.
	 */
	private void bottomMenuButton(int viewtype) {

		// Normal States
		btnMatches.setBackgroundColor(getResources().getColor(
				R.color.toolbar_normal));
		btnFans.setBackgroundColor(getResources().getColor(
				R.color.toolbar_normal));
		btnChat.setBackgroundColor(getResources()
				.getColor(R.color.toolbar_normal));
		btnSetting.setBackgroundColor(getResources().getColor(
				R.color.toolbar_normal));

		ivMatches
				.setImageDrawable(getResources().getDrawable(
						R.drawable.toolbar_match_off));
		ivFans.setImageDrawable(getResources().getDrawable(
				R.drawable.toolbar_fans_off));
		ivChat.setImageDrawable(getResources().getDrawable(
				R.drawable.toolbar_chatroom_off));
		ivSetting.setImageDrawable(getResources().getDrawable(
				R.drawable.toolbar_personal_off));

		txtMatches
				.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtFans.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtChat.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtSetting.setTextColor(getResources().getColor(R.color.toolbar_grey));

		// Others on Selected State
		if (viewtype == SettingActivity.MENU_MATCHES) {
			btnMatches.setBackgroundColor(getResources().getColor(
					R.color.toolbar_selected));
			ivMatches.setImageDrawable(getResources().getDrawable(
					R.drawable.toolbar_match_on));
			txtMatches.setTextColor(getResources().getColor(R.color.white));

		} else if (viewtype == SettingActivity.MENU_FANS) {
			btnFans.setBackgroundColor(getResources().getColor(
					R.color.toolbar_selected));
			ivFans.setImageDrawable(getResources().getDrawable(
					R.drawable.toolbar_fans_on));
			txtFans.setTextColor(getResources().getColor(R.color.white));
		} else if (viewtype == SettingActivity.MENU_CHAT) {
			btnChat.setBackgroundColor(getResources().getColor(
					R.color.toolbar_selected));
			ivChat.setImageDrawable(getResources().getDrawable(
					R.drawable.toolbar_chatroom_on));
			txtChat.setTextColor(getResources().getColor(R.color.white));
		} else if (viewtype == SettingActivity.MENU_SETTING) {
			btnSetting.setBackgroundColor(getResources().getColor(
					R.color.toolbar_selected));
			ivSetting.setImageDrawable(getResources().getDrawable(
					R.drawable.toolbar_personal_on));
			txtSetting.setTextColor(getResources().getColor(R.color.white));

		}
	}
	
	@Override
	public void onBackPressed() {
		// Plays the reverse of the slide-in used when sub-pages are opened.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	/**
	 * Turns passport logout events into UI. On begin, a loading dialog is shown and both plug-ins
	 * are logged out. On finish or error, the plug-ins are logged out again, loading is dismissed
	 * and a message is shown; confirming it clears the cached profiles and redraws the panel.
	 */
	private class MPassportLogoutListener implements
			MPassportSessionEvents.LogoutListener {

		@Override
		public void onLogoutBegin(_InterfaceMPassportRT mpp) {
			showLoading("", getResources().getString(R.string.logouting), null);
			rat.getFacebookPlug().facebookLogout(_self);
			rat.getWeiboPlug().weiboLogout(_self);
		}

		@Override
		public void onLogoutFinish(_InterfaceMPassportRT mpp) {
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					rat.getFacebookPlug().facebookLogout(_self);
					rat.getWeiboPlug().weiboLogout(_self);

					dismissLoading();
					Builder builder = new Builder(_self);
					builder.setMessage(R.string.success_logout);
					builder.setPositiveButton(R.string.btnConfirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									myInfo = null;
									wbMyInfo = null;
									showUserInfo(myInfo, wbMyInfo);
								}
							});
					try {
						builder.show();
					} catch (BadTokenException e) {
					}
				}
			});
		}

		@Override
		public void onLogoutError(_InterfaceMPassportRT mpp, Exception error) {
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "LogoutError", error);
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					rat.getFacebookPlug().facebookLogout(_self);
					rat.getWeiboPlug().weiboLogout(_self);
					dismissLoading();
					Builder builder = new Builder(_self);
					builder.setMessage(R.string.error_logout_fail);
					builder.setPositiveButton(R.string.btnConfirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									myInfo = null;
									wbMyInfo = null;
									showUserInfo(myInfo, wbMyInfo);
								}
							});
					try {
						builder.show();
					} catch (BadTokenException e) {
					}
				}
			});
		}
	}

	/**
	 * Reacts to passport login results. On success it dismisses loading, registers GCM if a
	 * registrar exists, and shows a dialog whose confirm button shows the profiles the plug-in
	 * listeners cached. On failure it logs out both plug-ins and shows an error.
	 */
	private class MPassportLoginListener implements
			com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents.AuthListener {

		@Override
		public void onAuthSucceed(_InterfaceMPassportRT mpp, String mediaType) {
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "MPassportLoginListener onAuthSucceed");

			dismissLoading();

			if (rat.getGCMRegister() != null) {
				rat.getGCMRegister().registerGCM(_self);
			}

			_Handler.post(new Runnable() {

				@Override
				public void run() {
					Builder builder = new Builder(_self);
					builder.setMessage(R.string.success_login);
					builder.setPositiveButton(R.string.btnConfirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showUserInfo(myInfo, wbMyInfo);
								}
							});
					try {
						builder.show();
					} catch (BadTokenException e) {
					}
				}
			});

		}

		@Override
		public void onAuthFail(_InterfaceMPassportRT mpp, Exception error) {
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					rat.getFacebookPlug().facebookLogout(_self);
					rat.getWeiboPlug().weiboLogout(_self);

					dismissLoading();
					Builder builder = new Builder(_self);
					builder.setMessage(R.string.error_login_fail);
					builder.setPositiveButton(R.string.btnConfirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					try {
						builder.show();
					} catch (BadTokenException e) {
					}
				}
			});
		}
	}

	/**
	 * After a Facebook login succeeds, it fetches the profile and then starts the passport login
	 * whether or not the fetch worked. A failed fetch leaves myInfo unchanged. Cancel and error
	 * are ignored.
	 */
	private class FBUserLoginListener implements LoginCallBack {

		@Override
		public void onSuccess(LoginResult loginResult) {
			String strMsg = getResources().getString(R.string.logining);
			showLoading("", strMsg, null);
			rat.facebookGetMyInfo(new BasicCallBack<MyInfoBean>() {

				@Override
				public void recivedData(MyInfoBean info) {
					myInfo = info;
					Map<String, String> params = new HashMap<String, String>();
					FlurryAgent.logEvent("Action-Facebook Login", params);
					if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");
					rat.getPassport().mpassportLogin(_self, rat.getFacebookPlug());
				}

				@Override
				public void onFail(Exception ex) {
					if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin: rat.facebookGetMyInfo onfail", ex);
					rat.getPassport().mpassportLogin(_self, rat.getFacebookPlug());
					
				}

			});
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException exception) {
		}

	}
	
	private class WeiboAuthListener implements WeiboAuthCallBack{

		@Override
		public void onComplete(Bundle values) {
			// get access token here
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				String strMsg = getResources().getString(R.string.logining);
				showLoading("", strMsg, null);
				
				rat.weiboGetMyInfo(new BasicCallBack<WBMyInfoBean>() {

					@Override
					public void recivedData(WBMyInfoBean info) {
						wbMyInfo = info;
						
						_Handler.post(new Runnable() {

							@Override
							public void run() {
								// The passport login runs on a new thread, started from the
								// handler, not on the thread that delivered the profile.
								new Thread(){
									public void run() {
										if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");
										rat.getPassport().mpassportLogin(_self, rat.getWeiboPlug());
									};
								}.start();
							}
						});
					}

					@Override
					public void onFail(Exception ex) {
						
						_Handler.post(new Runnable() {

							@Override
							public void run() {
								// If the Weibo profile fetch fails, the passport is logged out on
								// a new thread, so the logout listener resets the screen.
								new Thread(){
									public void run() {
										if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");
										rat.getPassport().mpassportLogout();
									};
								}.start();
							}
						});
						
					}

				});				
				
			}else {
				rat.getPassport().mpassportLogout();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// A Weibo SDK exception also ends in a passport logout; a cancel does nothing.
			rat.getPassport().mpassportLogout();			
		}

		@Override
		public void onCancel() {
			
		}
		
	}
}
