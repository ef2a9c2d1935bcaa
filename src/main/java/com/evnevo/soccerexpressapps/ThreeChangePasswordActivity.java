/*
 * Collects a phone number and sends it, encrypted, to a SoccerAPI endpoint. The confirm click
 * builds a minute-based AES key, checks the number is exactly eight digits, encrypts it and builds
 * the request URL, then a MapIOThread performs the request off the UI thread. An ok status in the
 * response shows a non-cancelable receive_sms dialog whose confirm closes the screen; anything
 * else shows the three_error_notsub error. The three fields carry the number, its ciphertext and
 * the raw response between the click handler and the worker thread.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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

public class ThreeChangePasswordActivity extends _AbstractActivity {
	String strPhone;
	String strEncryptPhone;
	String strUserForgetPWResult;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back-key branch is empty, so every key, Back included, goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threechangepw);
		findViewById(R.id.btn_Confirm).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// yyMMddHHmm gives a ten-digit stamp (two-digit year, month, day, hour,
						// minute), so the key changes each minute; the same stamp is sent as the
						// tm parameter.
						SimpleDateFormat keysdf = new SimpleDateFormat(
								"yyMMddHHmm");
						GregorianCalendar gcNow = new GregorianCalendar();
						String strDateKey = keysdf.format(gcNow.getTime());
						// AES key: fixed prefix followed by the current time stamp
						String strKey = "SECRET" + strDateKey;
						AesEcbEncrypt AESEncrypt = new AesEcbEncrypt(strKey
								.getBytes());
						EditText etUsername = (EditText) findViewById(R.id.textPhone);
						strPhone = etUsername.getText().toString();
						// matches() needs the whole input to be exactly eight digits: "1234567"
						// and "123456789" both fail, as does "1234abcd".
						Pattern matchphone = Pattern.compile("\\d{8}");
						Matcher matcherer = matchphone.matcher(strPhone);
						if (strPhone.length() < 8
								|| matcherer.matches() == false) {
							if (rat.ISDEBUG) {
								Log.i(getClass().getName(),
										"matcherer.matches():"
												+ matcherer.matches());
							}
							_self.showError(
									getResources().getString(R.string.three_error_title),
									getResources().getString(R.string.three_error_phone));

						} else {
							try {
								strEncryptPhone = AESEncrypt.encrypt(strPhone);
							} catch (ExcryptException e) {
								Log.e(getClass().getName(),
										"Encryption Error: " + e);
							}

							// The ciphertext is URL-encoded because it goes into the query string,
							// followed by the stamp and rat's common parameters.
							final String strUrl = rat.getMtelSoccerAPIDomain()
									+ "/java/develop/SoccerAPI/h3gfgtpwd.api?username="
									+ URLEncoder.encode(strEncryptPhone)
									+ "&tm=" + strDateKey + "&"
									+ rat.getCommonParameter();
							if (rat.ISDEBUG) {
								Log.i(getClass().getName(), "strUrl: " + strUrl);
							}
							// Android refuses network on the main thread, so the request runs on its own one.
							new MapIOThread(new HashMap()) {
								public Map kickOff(Map input) throws Throwable {
									try {
										// 20 * 1000 is a 20000 ms timeout.
										strUserForgetPWResult = NetUtil.getResult(
												strUrl, 20 * 1000);

									} catch (Exception e) {
										Log.e(getClass().getName(),
												"Forget Password API Error: " + e);
										e.printStackTrace();
									}

									// Success is a case-insensitive search for the ok status tag
									// anywhere in the response.
									if (strUserForgetPWResult != null
											&& strUserForgetPWResult.toLowerCase().indexOf(
											"<status>ok</status>") > -1) {
										// The dialog is built on the UI thread, so the worker
										// hands it over with runOnUiThread.
										runOnUiThread(new Runnable() {
											public void run() {
												AlertDialog.Builder builder = new AlertDialog.Builder(
														_self);
												builder.setMessage(
																getResources().getText(R.string.receive_sms))
														.setCancelable(false)
														.setPositiveButton(
																getResources().getText(R.string.confirm),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int id) {
																		dialog.dismiss();
																		// Confirming the message closes this screen.
																		finish();
																	}
																});
												builder.show();
											}
										});
									} else {
										if (rat.ISDEBUG) {
											Log.i(getClass().getName(), "Result: "
													+ strUserForgetPWResult);
										}
										_self.showError(
												getResources().getString(R.string.three_error_title),
												getResources().getString(R.string.three_error_notsub));
									}
									// The input map comes back unchanged; the result travels
									// through the fields instead.
									return input;
								}
							}.start();
						}
					}

				});
	}
}
