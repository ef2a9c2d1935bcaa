/*
 * Signs the user in through Facebook or Weibo and then into the passport service. A tap on the
 * visible provider button starts that provider's login. Its success callback shows a loading
 * message and calls mpassportLogin with the provider plugin. The outcome arrives through the
 * passport auth and logout listeners, which hide the loading message, show a dialog and, on
 * confirmation, set a result code and close. Provider callbacks are registered in onCreate and
 * passport listeners in onResume, and all of them are removed in finish and onDestroy. An optional
 * EXTRA_KOID challenge id sends the user on to the challenge detail screen after a successful
 * login.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.BadTokenException;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin;
import com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents;
import com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents.AuthListener;
import com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents.LogoutListener;
import com.evnevo.AndroidApp.MtelPassport._InterfaceMPassportRT;
import com.evnevo.AndroidApp.Weibo.Bean.WBMyInfoBean;
import com.evnevo.AndroidApp.Weibo.WeiboRTPlugin;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;
import java.util.Map;

public class FBUserLoginActivity extends _AbstractActivity {
	/**
	 * Result codes: 200 is set once the success dialog is confirmed, and 201 once a logout or
	 * logout-error dialog is confirmed. A failed login sets no result and keeps the screen open.
	 */
	public static final int RESULTCODE_LOGINSUCCESS = 200;
	public static final int RESULTCODE_LOGINFAIL = 201;
	public static final int REQUESTCODE_LOGIN = 6005;
	TextView txtLoginHeader;
	TextView btnFBLogin;
	TextView btnWeiboLogin;
	int authCount = 0;
	MyInfoBean myInfo = null;
	WBMyInfoBean wbMyInfo = null;
	FBUserLoginListener fbUserLoginListener;
	WeiboAuthListener weiboAuthListener; 
	MPassportLoginListener mPassportLoginListener;
	MPassportLogoutListener mPassportLogoutListener;
	String strChallengeId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildLayout();
		FlurryAgent.logEvent("User Login Page");
		fbUserLoginListener = new FBUserLoginListener() ;
		// Switches Facebook callbacks on and adds this screen's listener. Both plugins drop their
		// callbacks again in finish and onDestroy.
		rat.getFacebookPlug().setAllowCallback(true);
		rat.getFacebookPlug().addCallback(fbUserLoginListener);
		weiboAuthListener = new WeiboAuthListener();
		rat.getWeiboPlug().addCallback(weiboAuthListener);
		weiboAuthListener = new WeiboAuthListener() ;
		rat.getWeiboPlug().addCallback(weiboAuthListener);

		Intent intent = getIntent();
		// Optional; it is null when the caller gives no challenge id, and TextUtils.isEmpty later
		// treats that like an empty id.
		strChallengeId = intent.getStringExtra("EXTRA_KOID");
	}
	
	@Override
	public void onResume() {
		// onResume runs on each return to the foreground, so the null checks keep each passport
		// listener registered only once per instance.
		if(mPassportLoginListener == null){
			mPassportLoginListener = new MPassportLoginListener();
			MPassportSessionEvents.addAuthListener(mPassportLoginListener);
		}
		if(mPassportLogoutListener == null){
			mPassportLogoutListener = new MPassportLogoutListener();
			MPassportSessionEvents.addLogoutListener(mPassportLogoutListener);
		}
		super.onResume();
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public void finish(){
		// Removing the callbacks here detaches them as soon as the screen closes, before onDestroy
		// repeats the removal.
		rat.getFacebookPlug().removeCallbacks();
		rat.getWeiboPlug().removeCallbacks();
		MPassportSessionEvents.removeAuthListener(mPassportLoginListener);
		MPassportSessionEvents.removeLogoutListener(mPassportLogoutListener);
		super.finish();
		// Called after finish so the exit uses the hold and slide-out-bottom pair. The cancel
		// button and onBackPressed call overridePendingTransition again afterwards, and their
		// later call takes effect.
		overridePendingTransition(R.anim.hold,R.anim.slide_out_bottom);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		rat.getFacebookPlug().removeCallbacks();
		rat.getWeiboPlug().removeCallbacks();
		MPassportSessionEvents.removeAuthListener(mPassportLoginListener);
		MPassportSessionEvents.removeLogoutListener(mPassportLogoutListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // The Facebook SDK's CallbackManager only reports a login result when the activity result
	    // is forwarded to it.
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	private void buildLayout(){
		setContentView(R.layout.activity_fbuserlogin);
		txtLoginHeader = (TextView) findViewById(R.id.txtLoginHeader);
		btnFBLogin = (TextView) findViewById(R.id.btnFBLogin);
		btnWeiboLogin = (TextView) findViewById(R.id.btnWeiboLogin);
		// isHKVersion picks the provider: Facebook with its header text, or Weibo with its own.
		// Only one login button is shown, while both logout buttons are wired either way.
		if(ResourceTaker.isHKVersion){
			txtLoginHeader.setText(R.string.fblogin_msg_1);
			btnFBLogin.setVisibility(View.VISIBLE);
			btnWeiboLogin.setVisibility(View.GONE);
		}else{
			txtLoginHeader.setText(R.string.weibologin_msg_1);
			btnFBLogin.setVisibility(View.GONE);
			btnWeiboLogin.setVisibility(View.VISIBLE);
		}
		btnFBLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("Action-Facebook Login");
				authCount =0;
				rat.getFacebookPlug().facebookLogin(_self);
			}});
		btnWeiboLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				rat.getWeiboPlug().weiboLogin(_self);
			}});
		findViewById(R.id.btnFBLogout).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Action-Facebook Logout");
				authCount =0;
				rat.getFacebookPlug().facebookLogout(_self);
			}});
		findViewById(R.id.btnWeiboLogout).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				rat.getWeiboPlug().weiboLogout(_self);
			}});
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				FBUserLoginActivity.this.overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
			}});		
	}


	private class FBUserLoginListener implements FacebookRTPlugin.LoginCallBack{
		@Override
		public void onSuccess(LoginResult loginResult) {
			// The loading message stays up until a passport listener calls dismissLoading.
			String strMsg =  getResources().getString(R.string.logining);
			showLoading("",strMsg,null);            
			// The profile fetch only decides whether myInfo gets filled, because passport login
			// follows on both success and failure.
			rat.facebookGetMyInfo(new BasicCallBack<MyInfoBean>(){
				@Override
				public void recivedData(MyInfoBean data) {
					myInfo = data; 
					Map<String, String> params = new HashMap<String, String>();
					FlurryAgent.logEvent("Action-Facebook Login", params);
					
					if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");

					rat.getPassport().mpassportLogin(_self,rat.getFacebookPlug());
				}
				@Override
				public void onFail(Exception ex){
					if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin: rat.facebookGetMyInfo onfail",ex);
					rat.getPassport().mpassportLogin(_self,rat.getFacebookPlug());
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
	
	private class WeiboAuthListener implements WeiboRTPlugin.WeiboAuthCallBack {
		@Override
		public void onComplete(Bundle values) {
			// A valid token leads to passport login. An invalid one, like a Weibo exception, makes
			// the passport log out instead.
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				String strMsg =  getResources().getString(R.string.logining);
				showLoading("",strMsg,null); 
				// Unlike the Facebook path, the Weibo passport login runs on a new background
				// thread.
				new Thread(){
					@Override
					public void run(){
						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");
						rat.getPassport().mpassportLogin(_self,rat.getWeiboPlug());
					}}.start();
			} else {
					rat.getPassport().mpassportLogout();
			}
		}
		@Override
		public void onWeiboException(WeiboException arg0) {
			rat.getPassport().mpassportLogout();			
		}
		@Override
		public void onCancel() {
		}
	}	
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	

	private class MPassportLoginListener implements AuthListener{
		@Override
		public void onAuthSucceed(_InterfaceMPassportRT mpp, String mediaType) {
			if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "MPassportLoginListener onAuthSucceed");
			// Loading is hidden directly in the callback, while the dialog itself is built in a
			// Runnable posted to _Handler.
			dismissLoading();
			// GCM registration is skipped when the resource taker has no register.
			if(rat.getGCMRegister() !=null)
				rat.getGCMRegister().registerGCM(_self);
			_Handler.post(new Runnable(){
				@Override
				public void run(){
					Builder ad = new Builder(_self);
					ad.setMessage(R.string.success_login);
					ad.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With a challenge id, the detail screen is started as well.
							setResult(RESULTCODE_LOGINSUCCESS);
							// An empty or missing id skips the detail screen; either way the 200
							// result set above reaches the caller.
							if(!TextUtils.isEmpty(strChallengeId)){
								Intent i = new Intent(_self, ChallengeBetDetailActivity2.class);
								i.putExtra("EXTRA_KOID",strChallengeId);
								startActivity(i);
								finish();
							}
							finish();
						}});
					// show throws BadTokenException when the activity's window is already gone,
					// for example after the screen has closed, and the dialog is then dropped.
					try {
					ad.show();
					} catch(BadTokenException e) {
						//ignore
					}
				}});
		}

		@Override
		public void onAuthFail(_InterfaceMPassportRT mpp, Exception error) {
			_Handler.post(new Runnable(){
				@Override
				public void run(){
					// Both provider sessions are signed out, so the next attempt starts from a
					// logged-out provider. No result is set and the screen stays open for a retry.
					rat.getFacebookPlug().facebookLogout(_self);
					rat.getWeiboPlug().weiboLogout(_self);
					dismissLoading();
					Builder ad = new Builder(_self);
					ad.setMessage(R.string.error_login_fail);
					ad.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}});
					try {						
					ad.show();
					} catch(BadTokenException e) {
						//ignore
					}
				}});
		}
		
	}
	
	private class MPassportLogoutListener implements LogoutListener{
		@Override
		public void onLogoutBegin(_InterfaceMPassportRT mpp) {
			// Provider logout happens as soon as passport logout begins. onLogoutFinish and
			// onLogoutError sign out again before showing their dialog.
			rat.getFacebookPlug().facebookLogout(_self);
			rat.getWeiboPlug().weiboLogout(_self);
		}

		@Override
		public void onLogoutFinish(_InterfaceMPassportRT mpp) {
			_Handler.post(new Runnable(){
				@Override
				public void run(){
					rat.getFacebookPlug().facebookLogout(_self);
					rat.getWeiboPlug().weiboLogout(_self);
					dismissLoading();
					Builder ad = new Builder(_self);
					ad.setMessage(R.string.success_logout);
					ad.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// To the caller, a finished logout counts the same as a failed login.
							setResult(RESULTCODE_LOGINFAIL);
							finish();
						}});
					try {
						ad.show();
					} catch(BadTokenException e) {
						//ignore
					}
				}});
		}

		@Override
		public void onLogoutError(_InterfaceMPassportRT mpp, Exception error) {
			_Handler.post(new Runnable(){
				@Override
				public void run(){
					rat.getFacebookPlug().facebookLogout(_self);
					rat.getWeiboPlug().weiboLogout(_self);
					dismissLoading();
					Builder ad = new Builder(_self);
					ad.setMessage(R.string.error_logout_fail);
					ad.setPositiveButton(R.string.btnConfirm,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULTCODE_LOGINFAIL);
							finish();
						}});
					try {
					ad.show();
					} catch(BadTokenException e) {
						//ignore
					}
				}});
		}
	}
	
}
