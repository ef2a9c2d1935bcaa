/*
 * A login screen that checks an eight-digit number and a password, encrypts both with AES under a
 * key built from the current minute, and sends them to a login API. The button handler fills the
 * two shared fields and validates them, then hands off to a MapIOThread whose kickOff makes the
 * request and reads the XML-like reply by substring search. On success it stores the token and
 * username, sets result 2201 and closes. Any other reply shows an error message. Two other buttons
 * open the change-password and first-time/forgot-password screens.
 */
package com.evnevo.soccerexpressapps;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.Threading.MapIOThread;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.Tools.encrypt.ExcryptException;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreeLoginActivity extends _AbstractActivity {
	

	
	/**
	 * Set by the login click handler before the thread starts, then read inside kickOff, so each
	 * click overwrites the previous values.
	 */
	String strUsername = "";

	String strPassword = "";

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen and consumes it; repeats from a held key
		// go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (_AbstractResourceTaker.ISDEBUG)Log.d(this.getClass().getName(), "on KeyBack");
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threelogin);

		FlurryAgent.logEvent("Three User Login Page"); 
		
		TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
		// Linkify builds each link by placing the given URL, passed as the scheme, in front of the
		// text matched by this resource pattern.
		Pattern wordMatcher = Pattern.compile(getResources().getString(R.string.three_login_description_link));

		String webview_url_lang = "";
		webview_url_lang = "http://mobile.three.com.hk/checker/soccer_express3/main.go?lang=zh_TW";

		Linkify.addLinks(txtDescription, wordMatcher, webview_url_lang);

		/** Login Button **/
		findViewById(R.id.btn_Login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The loading dialog opens before validation, so the failure path must close it at
				// the end of this handler.
				showLoading(getResources().getString(R.string.loading), getResources().getString(R.string.loading_msg_process), null);

				// The stamp has ten digits, two each for year, month, day, hour and minute. It is
				// made once per click and used both as the key suffix and as the tm parameter, so
				// the two always match.
				SimpleDateFormat keysdf = new SimpleDateFormat("yyMMddHHmm");
				GregorianCalendar gcNow = new GregorianCalendar();
				String strDateKey = keysdf.format(gcNow.getTime());

				// AES key: fixed prefix followed by the current time stamp
				String strKey="XXXXXX" + strDateKey;
				Boolean bnAllowLogin = true;
				
				/** avoid NULL Input **/
				EditText etUsername = (EditText) findViewById(R.id.textUsername);
				strUsername = etUsername.getText().toString();

				// With matches() the whole input must be exactly eight digits: "1234567" and
				// "123456789" both fail, and so does "1234 5678".
				Pattern matchphone = Pattern.compile("\\d{8}");
				Matcher matcherer = matchphone.matcher(strUsername);

				EditText etPassword = (EditText) findViewById(R.id.textPassword);
				strPassword = etPassword.getText().toString();

				// Both checks can fail at once. For example, an empty username clears the flag
				// here and again below, which leads to the phone-format message.
				if (strUsername == null || strUsername.equals("") || strPassword == null || strPassword.equals("")) {
					if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Input is null!");
					bnAllowLogin = false;
				}

				if (strUsername.length() < 8 || matcherer.matches() == false) {
					if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "matcherer.matches():" + matcherer.matches());
					bnAllowLogin = false;
				}

				if (bnAllowLogin) {

					// The input map is empty and is returned unchanged. All request and reply
					// handling happens in kickOff, which runs once start() is called below.
					final MapIOThread petThread = new MapIOThread(
							new HashMap()) {
						public Map kickOff(Map input) throws Throwable {
							
							FlurryAgent.logEvent("Action-Three User Login"); 

							// The key bytes come from the platform default charset.
							AesEcbEncrypt AESEncrypt = new AesEcbEncrypt(strKey.getBytes());
							String strEncryptUsername = "";
							String strEncryptPassword = "";

							String strUserLoginResult = "";
							
							// If encryption throws, the fields stay empty strings and the request
							// is still sent with empty values.
							try {
								strEncryptUsername = AESEncrypt.encrypt(strUsername);
								strEncryptPassword = AESEncrypt.encrypt(strPassword);
							} catch (ExcryptException e) {
								Log.e(this.getClass().getName(), "Encryption Error: " + e);
							}

							// Each ciphertext is URL-encoded because it may hold characters
							// reserved in a query string. The common parameters are appended after
							// the trailing ampersand.
							String strUrl = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/h3glogin.api" 
											+ "?username=" + URLEncoder.encode(strEncryptUsername) 
											+ "&password=" + URLEncoder.encode(strEncryptPassword) 
											+ "&tm=" + strDateKey + "&"
											+ rat.getCommonParameter();

							if (ResourceTaker.ISDEBUG)Log.i(this.getClass().getName(), "strUrl: " + strUrl);

							try {
								// On any exception the result stays empty. No tag then matches, so
								// the final else shows the 500 message.
								strUserLoginResult = NetUtil.getResult(strUrl, 20000);
							} catch (Exception e) {
								Log.e(this.getClass().getName(), "User Login API Error: " + e);
								e.printStackTrace();
							}
							_self.dismissLoading();

							// The reply is lowercased only for matching, so tag case does not
							// matter. Status ok is tested before any error code, and a monthly
							// value other than true gives its own message.
							if (strUserLoginResult.toLowerCase().indexOf("<status>ok</status>") > -1) {
								if (strUserLoginResult.toLowerCase().indexOf("<monthly>true</monthly>") > -1) {
									// The offset 7 is the length of "<token>", so
									// "<token>abc</token>" gives "abc". The original-case reply is
									// used here, so the token keeps its case.
									String strToken = strUserLoginResult.substring(strUserLoginResult.indexOf("<token>")+ 7, strUserLoginResult.indexOf("</token>"));
									rat.setTokentoPreferences(strToken); 
									rat.setUsernametoPreferences(strUsername); 

									_self.dismissLoading();
									// Result code 2201 tells the calling activity that login
									// succeeded before this screen closes.
									setResult(2201);
									finish();
								} else {
									_self.showError(
											getResources().getString(R.string.three_error_title),
											getResources().getString(R.string.three_error_monthly_false));
								}
							} else 	if (strUserLoginResult.toLowerCase().indexOf("<ercode>500</ercode>") > -1) {
								if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Login in fail Error: 500");	
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_500));
							} else 	if (strUserLoginResult.toLowerCase().indexOf("<ercode>403</ercode>") > -1) {
								if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Login in fail Error: 403");	
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_403));
							} else 	if (strUserLoginResult.toLowerCase().indexOf("<ercode>1001</ercode>") > -1) {
								if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Login in fail Error: 1001");	
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_1001));
							} else 	if (strUserLoginResult.toLowerCase().indexOf("<ercode>1002</ercode>") > -1) {
								if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Login in fail Error: 1002");	
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_1002));
							} else 	if (strUserLoginResult.toLowerCase().indexOf("<ercode>1003</ercode>") > -1) {
								if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Login in fail Error: 1003");	
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_1003));
							} else 	if (strUserLoginResult.toLowerCase().indexOf("<ercode>1011</ercode>") > -1) {
								if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Login in fail Error: 1011");	
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_1011));
							} else 	if (strUserLoginResult.toLowerCase().indexOf("<ercode>1012</ercode>") > -1) {
								if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Login in fail Error: 1012");	
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_1012));
							} else 	if (strUserLoginResult.toLowerCase().indexOf("<ercode>1013</ercode>") > -1) {
								if (ResourceTaker.ISDEBUG)Log.i(getClass().getName(), "Login in fail Error: 1013");	
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_1013));
							} else {
								// Any reply without status ok or a listed code, including an empty
								// one, reuses the 500 message.
								_self.showError(
										getResources().getString(R.string.three_error_title),
										getResources().getString(R.string.three_error_500));
							}

							return input;
						}
					};
					petThread.start();
					
				} else {

					// Reaching here with a valid eight-digit number means the empty-field check
					// failed, so an empty password gets the input message. Everything else gets
					// the phone-format message.
					if (strUsername.length() >= 8 && matcherer.matches()) {
						_self.showError(
							getResources().getString(R.string.three_error_title),
							getResources().getString(R.string.three_error_input));
					} else {
						_self.showError(
							getResources().getString(R.string.three_error_title),
							getResources().getString(R.string.three_error_phone));
					}
				}
				
				// Only the rejected path closes the loading dialog here; on the allowed path
				// kickOff closes it after the request.
				if (!bnAllowLogin) _self.dismissLoading();
			}	
		});

		/** Change Password Button **/
		findViewById(R.id.btn_changePassword).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the change-password screen without a result request, so this screen stays
				// underneath.
				Intent goThreeChangePasswrodIntent = new Intent(_self, ThreeChangePasswordActivity.class);
				startActivity(goThreeChangePasswrodIntent);
			}
		});

		/** First Time Login / Forget Password Button **/
		findViewById(R.id.btn_firstOrForget).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the first-time or forgotten-password screen in the same way, with no
				// result expected back.
				Intent goThreeFirstOrForgetIntent = new Intent(_self, ThreeFirstOrForgetActivity.class);
				startActivity(goThreeFirstOrForgetIntent);
			}
		});

	}
}
