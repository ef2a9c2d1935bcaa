/*
 * Splash screen that loads startup data, checks for an app update and then opens the next screen.
 * On a first launch it waits briefly and asks for a language, and only that choice starts loading;
 * on later launches loading starts at once. initialData starts a 3-second timer and several
 * asynchronous fetches, each of which marks its slot in isCalled and calls checkCompleted. When
 * every required slot is set, checkCompleted goes on exactly once: it compares the server's
 * version code with the installed one and may show an update dialog. It then reaches checkInit and
 * start2MainActivity, which open the tutorial, a notification target or the main screen and finish
 * this activity.
 */
package com.evnevo.soccerexpressapps;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueList;
import com.evnevo.soccerexpressapps.response.SettingResponse;
import com.evnevo.soccerexpressapps.utils.BadgeUtils;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class LoadingActivity extends _AbstractActivity implements
		_InterfaceActivity {

	/**
	 * Intent extra naming how the app was launched; the value "push" makes start2MainActivity
	 * build a back stack behind the notification target.
	 */
	public static final String EXTRA_FROM = "EXTRA_FROM";

	ImageView loading_background;

	/**
	 * Launch source from EXTRA_FROM, replaced by "normal" when missing or empty; it is logged with
	 * the start event and later tested for "push".
	 */
	String strFrom;

	// For the taker isCalling and isCalled
	// 0: Dumpy SleepTime
	// 1: league
	// 2: setting / version check
	// 3: marked done without a request
	// 4: ad source
	// 5: advertisement (not required for completion)
	// 6: crazy ad source
	// 7: marked done without a request
	// 8: Mega Adsource
	// 9: Match AdSource
	// 10: megaHKPL AdSource (not required for completion)
	boolean[] isCalling = { false, false, false, false, false, false, false,
			false, false, false, false };
	/**
	 * Each callback sets its slot here whether the fetch succeeded or failed, so a failed optional
	 * source never blocks startup; checkCompleted waits on slots 0 to 4 and 6 to 9.
	 */
	boolean[] isCalled = { false, false, false, false, false, false, false,
			false, false, false, false };

	/**
	 * The timer thread and every fetch callback may call checkCompleted, so several of them can
	 * see all slots done; this flag, tested and set under synchronized(this), lets only the first
	 * go on to the version check and navigation.
	 */
	boolean isCompletedHandled = false;

	/**
	 * Stays null when the setting fetch fails, and then checkCompleted skips the version check.
	 */
	SettingResponse settingResponse = null;

	/**
	 * Launch intent extras, read in start2MainActivity for the notification keys "act" and
	 * "NOTFID".
	 */
	Bundle extras = null;

	/**
	 * The ad-source maps are filled by their callbacks and stay null when a fetch fails.
	 */
	Map<String, String> mapAd = null;
	Map<String, String> mapCrazyAd = null;
	Map<String, String> mapMegaAd = null;
	Map<String, String> mapMatchAd = null;
	Map<String, String> mapHKPLAd = null;
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, the least gap between two optional-update
	 * reminders for the same server version.
	 */
	long sevenDays = (long) 7 * 24 * 60 * 60 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		super.onCreate(savedInstanceState);

		BadgeUtils.clearBadge(getApplicationContext());

		FacebookSdk.setApplicationName(getString(R.string.app_name));

		buildLayout();
		extras = getIntent().getExtras();
		// Start event with the current language, app version and launch source, sent to Flurry
		// before any loading begins.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Language", rat.getCurrentLang());
		params.put("App Version", rat.getApplicationVersion());
		strFrom = getIntent().getStringExtra(EXTRA_FROM);
		if (TextUtils.isEmpty(strFrom))
			strFrom = "normal";
		params.put("FROM", strFrom);
		FlurryAgent.logEvent("App Start", params);
		// Until a first language has been chosen, dumpyInitial shows the language dialog and its
		// choice calls initialData; otherwise loading starts here.
		if (!rat.getIsShowFirstTimeSelectLang()) {
			dumpyInitial();
		} else
			initialData();
	}

	@Override
	// BackgroundImg
	public void buildLayout() {
		super.setContentView(R.layout.activity_loading);

		loading_background = (ImageView) this.findViewById(R.id.loading_background);
		// The promo flag is read from storage before the setting fetch stores a new value, so a
		// changed flag shows on the next launch.
		if (rat.getPromoConvoy()) {
			loading_background.setImageResource(R.drawable.landing_4_convoy);
		} else {
			loading_background.setImageResource(R.drawable.landing_5);
		}
	}

	private void dumpyInitial() {
		// Waits 800 ms off the UI path, then selectLanguage posts the dialog to _Handler rather
		// than building it on this thread.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				selectLanguage();
			}
		}.start();
	}

	private void selectLanguage() {

		_Handler.post(new Runnable() {

			@Override
			public void run() {
				// Order is zh_TW, zh_CN, en_US, matching the index mapping below and the indices
				// handled in the click listener.
				final CharSequence[] items = {
						getResources().getString(
								R.string.setting_langvalue_zhtw),
						getResources().getString(
								R.string.setting_langvalue_zhcn),
						getResources().getString(R.string.setting_langvalue_enus) };

				AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
				builder.setTitle(R.string.setting_langfield);

				// Stays -1 when the current language is none of the three, so no item is
				// preselected.
				int intCurrentLang = -1;
				if (rat.getCurrentLang().equals("zh_TW")) {
					intCurrentLang = 0;
				} else if (rat.getCurrentLang().equals("zh_CN")) {
					intCurrentLang = 1;
				} else if (rat.getCurrentLang().equals("en_US")) {
					intCurrentLang = 2;
				}

				// The dialog can't be cancelled, so only a choice moves on; it stores the language
				// as default and sets the first-time flag before initialData starts loading.
				builder.setSingleChoiceItems(items, intCurrentLang,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {

								if (item == 0) {
									if (ResourceTaker.ISDEBUG)
										Log.i(this.getClass().getName(),
												"set language: zh_TW");
									rat.setCurrentLang("zh_TW");
								} else if (item == 1) {
									if (ResourceTaker.ISDEBUG)
										Log.i(this.getClass().getName(),
												"set language: zh_CN");
									rat.setCurrentLang("zh_CN");
								} else if (item == 2) {
									if (ResourceTaker.ISDEBUG)
										Log.i(this.getClass().getName(),
												"set language: en_US");
									rat.setCurrentLang("en_US");
								}
								rat.saveCurrentLanguageAsDefault();
								rat.setIsShowFirstTimeSelectLang(true);
								// This screen's own dialogs show the language just picked.
								rat.fixCurrentLanguage(rat.getResources());
								rat.fixCurrentLanguage(getResources());

								initialData();
								dialog.dismiss();
							}
						});
				builder.setCancelable(false);
				builder.show();

			}
		});

	}

	@Override
	public void initialData() {

		// Start Dumpy Time
		isCalling[0] = true;
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
		}.start();

		// The league list is the one required fetch whose failure does not mark its slot: onFail
		// shows an error instead and cancelling it finishes the activity, so startup stops there.
		isCalling[1] = rat.getLeagueListTaker().getData(
				new BasicCallBack<LeagueList>() {
					@Override
					public void recivedData(LeagueList data) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "LeagueList got");
						isCalling[1] = false;
						isCalled[1] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception e) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "LeagueList fail", e);

						String strMessage = getResources().getString(
								R.string.error_unknown);
						// Unknown host maps to the no-network message, socket errors and timeouts
						// map to the timeout message, and any exception matching no branch keeps
						// the generic message.
						if (e instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (e instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (e instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (e instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (e instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}

						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});
					}
				});

		// On success the response is kept for the version check and its promo flag is stored; on
		// failure the slot is still marked done, so startup continues without a version check.
		isCalling[2] = rat.getSettingTaker().getData(
				new BasicCallBack<SettingResponse>() {
					@Override
					public void recivedData(final SettingResponse data) {
						settingResponse = data;
						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "get setting: " + data.promo_convoy);
						if (data.push_FriendActivity != null && data.push_FriendActivity > 0) {
						}
						if (data.push_Challenge != null && data.push_Challenge > 0) {
						}
						if (data.push_LiveScore_Team != null && data.push_LiveScore_Team > 0) {
						}
						if (data.push_LiveScore_Match != null && data.push_LiveScore_Match > 0) {
						}
						// One-time default push settings: the flag is set first, so
						// updateUserSetting with all four options on runs only on the first
						// successful setting fetch.
						if (!rat.isSetDefaulPushSetting_Phase2()) {
							rat.setDefaulPushSetting_Phase2(true);
							rat.updateUserSetting(true, true, true, true, null);
						}

						rat.setPromoConvoy(data.promo_convoy);

						isCalling[2] = false;
						isCalled[2] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception e) {
						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "get setting fail: ", e);

						isCalling[2] = false;
						isCalled[2] = true;
						checkCompleted();
					}
				});


		// This call can't pass yet, because slot 0 only completes after the 3-second timer.
		isCalled[3] = true;
		isCalling[3] = false;
		checkCompleted();


		isCalling[4] = rat.getADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {
					@Override
					public void recivedData(final Map<String, String> data) {
						mapAd = data;
						isCalling[4] = false;
						isCalled[4] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception e) {
						isCalling[4] = false;
						isCalled[4] = true;
						checkCompleted();
					}
				});

		// These callbacks mark slot 5 but do not call checkCompleted.
		isCalling[5] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
			@Override
			public void recivedData(final List<ADBean> ads) {
				isCalling[5] = false;
				isCalled[5] = true;
			}

			@Override
			public void onFail(Exception e) {
				isCalling[5] = false;
				isCalled[5] = true;
			}
		});

		isCalling[6] = rat.getCrazyADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {
					@Override
					public void recivedData(final Map<String, String> data) {
						mapCrazyAd = data;
						isCalling[6] = false;
						isCalled[6] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception e) {
						isCalling[6] = false;
						isCalled[6] = true;
						checkCompleted();
					}
				});

		isCalling[7] = true;
		isCalled[7] = true;

		isCalling[8] = rat.getMegaADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {
					@Override
					public void recivedData(final Map<String, String> data) {
						mapMegaAd = data;
						isCalling[8] = false;
						isCalled[8] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception e) {
						isCalling[8] = false;
						isCalled[8] = true;
						checkCompleted();
					}
				});

		isCalling[9] = rat.getMatchADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {
					@Override
					public void recivedData(final Map<String, String> data) {
						mapMatchAd = data;
						isCalling[9] = false;
						isCalled[9] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception e) {
						isCalling[9] = false;
						isCalled[9] = true;
						checkCompleted();
					}
				});
		
		// The result is stored, but checkCompleted does not wait on slot 10; when it arrives after
		// startup was handled, the isCompletedHandled check makes its checkCompleted call return.
		isCalling[10] = rat.getMegaHKPLADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {
					@Override
					public void recivedData(final Map<String, String> data) {
						mapHKPLAd = data;
						isCalling[10] = false;
						isCalled[10] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception e) {
						isCalling[10] = false;
						isCalled[10] = true;
						checkCompleted();
					}
				});

		// Runs on its own thread and is tracked by no slot; any exception turns bnRemoveAds off.
		new Thread() {
			@Override
			public void run() {
				try {
					rat.checkRemoveAdsExpire(LoadingActivity.this);
				} catch (Exception e1) {
					rat.bnRemoveAds = false;
					e1.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void checkCompleted() {

		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]
				&& isCalled[4] && isCalled[6] && isCalled[7]
				&& isCalled[8] && isCalled[9]) {
			synchronized (this) {
				if (isCompletedHandled)
					return;
				isCompletedHandled = true;
			}
			_Handler.post(new Runnable() {
				@Override
				public void run() {

					// Version Check
					if (settingResponse != null
							&& settingResponse.getReturnStatus() != null
							&& settingResponse.getReturnStatus().equals("OK")) {

						// Stays 0 if the package can't be found, so any positive server code
						// counts as newer.
						int intCurrentVersionCode = 0;
						try {
							intCurrentVersionCode = _self.getPackageManager()
									.getPackageInfo(_self.getPackageName(), 0).versionCode;
						} catch (PackageManager.NameNotFoundException e) {
						}
						final int currentVersionCode = intCurrentVersionCode;

						// Example: installed 10 and server 12; with a minimum of 11 the message is
						// updateorexitmsg and the second button is "leave", while with a minimum
						// of 9 it is updatemsg with an "update later" button that goes on through
						// checkInit.
						if (settingResponse.code > currentVersionCode) {

							_Handler.post(new Runnable() {
								@Override
								public void run() {
									final String strUpdateUrl = settingResponse.url;

									final int intMinVersionCode = settingResponse.minworkedversioncode;
									String strMessage;
									if (intMinVersionCode > currentVersionCode) {
										strMessage = settingResponse.updateorexitmsg;
									} else {
										strMessage = settingResponse.updatemsg;
									}

									AlertDialog.Builder dialog = new AlertDialog.Builder(
											_self);

									dialog.setMessage(strMessage);

									dialog.setCancelable(false);
									if (ResourceTaker.ISDEBUG)
										Log.d(this.getClass().getName(), "intMinVersionCode: " + intMinVersionCode);

									dialog.setPositiveButton(getResources()
											.getString(R.string.update_now),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Opens the update URL from the settings through a
													// VIEW intent and closes the splash.
													Intent viewIntent = new Intent(
															"android.intent.action.VIEW",
															Uri.parse(strUpdateUrl));
													startActivity(viewIntent);
													finish();
												}
											});

									if (currentVersionCode > intMinVersionCode) {
										dialog.setNegativeButton(
												getResources().getString(
														R.string.update_later),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														checkInit();
													}
												});

										// check if pastversion is same
										if (rat.getPastVersion() != settingResponse.code
												|| Calendar
														.getInstance()
														.getTimeInMillis()
														- rat.getVersionDate() > sevenDays) {
											dialog.show();
											rat.setVersionDate();
											rat.setPastVersion(settingResponse.code);
										} else {
											checkInit();
										}
									} else {
										// currentVersionCode <= intMinVersionCode
										dialog.setNegativeButton(
												getResources().getString(
														R.string.leave),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Below the minimum working version, declining ends
														// the whole process instead of continuing.
														System.exit(0);
													}
												});
										dialog.show();
									}
									dismissLoading();
								}
							});
						} else {
							checkInit();
						}
					} else {
						checkInit();
					}
				}
			});
		}

	}

	private void checkInit() {

		// Asks for a language when the first-time flag is unset; unlike selectLanguage it does not
		// refresh resources, and the choice goes straight to start2MainActivity.
		if (!rat.getIsShowFirstTimeSelectLang()) {
			final CharSequence[] items = {
					getResources().getString(R.string.setting_langvalue_zhtw),
					getResources().getString(R.string.setting_langvalue_zhcn),
					getResources().getString(R.string.setting_langvalue_enus) };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.setting_langfield);

			int intCurrentLang = -1;
			if (rat.getCurrentLang().equals("zh_TW")) {
				intCurrentLang = 0;
			} else if (rat.getCurrentLang().equals("zh_CN")) {
				intCurrentLang = 1;
			} else if (rat.getCurrentLang().equals("en_US")) {
				intCurrentLang = 2;
			}

			builder.setSingleChoiceItems(items, intCurrentLang,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {

							if (item == 0) {
								if (ResourceTaker.ISDEBUG)
									Log.i(this.getClass().getName(), "set language: zh_TW");
								rat.setCurrentLang("zh_TW");
							} else if (item == 1) {
								if (ResourceTaker.ISDEBUG)
									Log.i(this.getClass().getName(), "set language: zh_CN");
								rat.setCurrentLang("zh_CN");
							} else if (item == 2) {
								if (ResourceTaker.ISDEBUG)
									Log.i(this.getClass().getName(), "set language: en_US");
								rat.setCurrentLang("en_US");
							}
							rat.saveCurrentLanguageAsDefault();
							rat.setIsShowFirstTimeSelectLang(true);

							start2MainActivity();
						}
					});
			builder.setCancelable(false);
			builder.show();

		} else {
			start2MainActivity();
		}

	}

	/**
	 * Chooses the next screen in order: the tutorial until it has been shown, then the intent from
	 * rat, then a notification target from the extras, and finally MainActivity.
	 */
	private void start2MainActivity() {
		// The first run shows the tutorial once; its "start now" goes on with the first run.
		if (!rat.getIsShowFirstTimeTutorial()) {
			startActivity(new Intent(_self, WelcomeActivity.class).putExtra(WelcomeActivity.EXTRA_FROM, WelcomeActivity.EXTRADATA_FROM_LOADING));
			finish();
			return;
		}
		Intent intent = rat.getMainActivityIntentOrFirstInitIntent(_self);

		// for activity from notification
		if (intent == null && extras != null) {
			String strAction = extras.getString("act");
			String strId = extras.getString("id");
			intent = getTargetIntent(extras);

		}

		if (intent == null) {
			intent = new Intent(_self, MainActivity.class);

			intent.putExtra(EXTRA_FROM, "FROM_LOADING");
			startActivity(intent);
			finish();
		} else if (strFrom != null && strFrom.equals("push")) {
			TaskStackBuilder.create(this)
					.addParentStack(MatchDetailActivity.class)
					.addNextIntent(intent).startActivities();
			flurryLog();
			finish();
		} else {
			// cancel Notification
			if (extras != null) {
				// Defaults to -1, so a launch without a notification id skips the cancel; ids of 0
				// or more cancel that notification.
				int intNotfId = extras.getInt("NOTFID", -1);
				if (intNotfId >= 0) {
					NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					mNM.cancel(intNotfId);
				}
				flurryLog();
			}
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Logs "Push Start" with the "act" value when it is one of the listed actions; an unknown or
	 * empty action leaves type empty and sends no event.
	 */
	private void flurryLog() {
		String strAction = extras.getString("act");
		if (!TextUtils.isEmpty(strAction)) {
			Map<String, String> params = new HashMap<String, String>();
			String type = "";
			if ("matchdetail".equals(strAction)) {
				type = "matchdetail";
			} else if ("web".equals(strAction)) {
				type = "web";
			} else if ("pk".equals(strAction)) {
				type = "pk";
			} else if ("ko".equals(strAction)) {
				type = "ko";
			} else if ("user".equals(strAction)) {
				type = "user";
			} else if ("news".equals(strAction)) {
				type = "news";
			} else if ("matchchat".equals(strAction)) {
				type = "matchchat";
			} else if ("chatroom".equals(strAction)) {
				type = "chatroom";
			}
			if (!TextUtils.isEmpty(type)) {
				params.put("To", type);
				FlurryAgent.logEvent("Push Start", params);
			}
		}
	}

	private Intent getTargetIntent(Bundle b) {
		// Builds the target from the notification extras through GCMTargetAction, passing false as
		// its last argument.
		Intent intent = GCMTargetAction.getTargetActivity(_self, b, false);
		return intent;

	}

}
