/*
 * Shows the detail screen for one KO challenge, chosen by an integer id from the launching intent.
 * initData starts three independent requests (KO detail, the user's status for that KO, and
 * settings). Each success records its slot in isCalling/isCalled, and checkCompleted sets a fresh
 * list adapter once all three have arrived. The adapter's first row fills the shared dHolder with
 * its views and uses setDisplay to pick one of six panel layouts from the played flag, winSide,
 * completion, end date and koType. Bets go through KOBetTokenActivity and trophy entries through
 * submitKO, which may hand off to KOSubmitActivity. onActivityResult then patches the panels and
 * subtracts the spent tokens from the cached balance in mSettingResponse without fetching it
 * again.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.MtelPassport.NotLoginException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.KOStatusKeyBean;
import com.evnevo.soccerexpressapps.response.KOBetSubmitResponse;
import com.evnevo.soccerexpressapps.response.KODetailResponse;
import com.evnevo.soccerexpressapps.response.KOUserInfoResponse;
import com.evnevo.soccerexpressapps.response.SettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;
import com.evnevo.soccerexpressapps.sepp.bean.GuestUserBean;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Suppresses API-level lint checks for the whole class; the one runtime version test is the
 * SDK_INT branch in updateLikeBar.
 */
@SuppressLint("NewApi")
public class KOActivity extends _AbstractADSlideMenuActivity {
	/**
	 * Intent extra key for the KO id. onCreate reads it with a default of -1, which means no id.
	 * The same key goes back out when KOBetTokenActivity and KOSubmitActivity are launched.
	 */
	public static final String EXTRA_KOID = "EXTRA_KOID";

	/**
	 * Display states for setDisplay; each one sets the visibility of the top-level panels of the
	 * detail row, and any other value falls to its default, which matches TYPE_BETING.
	 */
	public static final int TYPE_WIN_BET = 0;
	public static final int TYPE_WIN_TROPHY = 1;
	public static final int TYPE_BETING = 2;
	public static final int TYPE_BETED = 3;
	public static final int TYPE_TROPHY_ING = 4;
	public static final int TYPE_KO_ENDED_NOTPLAYED = 5;

	/**
	 * Request codes matched in onActivityResult; REQUESTCODE_LOGIN is handed to
	 * ResourceTaker.gotoFBLoginActivity, and only a result code of 200 for it triggers a reload.
	 */
	public static final int REQUESTCODE_TOKEN = 5101;
	public static final int REQUESTCODE_SUBMIT_WINFO = 5102;
	public static final int REQUESTCODE_LOGIN = 5103;

	/**
	 * Set by the detail callback and read by the adapter, the click listeners and
	 * onActivityResult; null until the first successful response.
	 */
	private KODetailResponse mDetailResponse;
	/**
	 * The user's own state for this KO as read here: played, win, yourSelection, bet,
	 * resultMessage1 and the joined-users list with totalUsers.
	 */
	private KOUserInfoResponse mUserInfoResponse;

	/**
	 * Its point field is used as the user's token balance; it is lowered locally after a
	 * successful bet or trophy entry and refreshed only when initData runs again.
	 */
	private SettingResponse mSettingResponse;

	/**
	 * When null the adapter shows only the detail row; otherwise it adds one row per element of
	 * news.
	 */
	CommentsResponse commentList;

	/**
	 * Slot 0 is detail, 1 is status, 2 is settings. isCalling first holds what getData returns and
	 * is cleared on success; isCalled becomes true on success and is reset at the start of
	 * initData, and checkCompleted needs all three true.
	 */
	private boolean[] isCalling = { false, false, false };
	private boolean[] isCalled = { false, false, false };

	/**
	 * Read once in onCreate; -1 means the intent had no id.
	 */
	private int mKOId;

	/**
	 * Holds the single detail row at position 0 followed by one row per comment.
	 */
	ListView listKO;
	/**
	 * Created in buildLayout. setTokenPanel replaces it with a recycled instance rooted at a given
	 * panel, so later id(int) lookups resolve inside the last panel passed there; calls that pass
	 * a View directly are not affected.
	 */
	AQuery mAquery;

	/**
	 * View references of the detail row. A single instance is shared through dHolder and touched
	 * by the adapter, setDisplay, updateFriendIcons, the click listeners and onActivityResult, so
	 * every field stays null until the adapter first inflates row 0.
	 */
	public class DetailViewHolder {
		ImageView ivHeader;
		ImageView ivBackground;
		ImageView ivKOProfileImage;
		TextView tvKOTitle;
		View llKOing;
		TextView tvQuestion;
		View llKOBet;

		/**
		 * Betting panel: option labels, joined counts, and the two halves of the like bar whose
		 * widths updateLikeBar sets in proportion to those counts.
		 */
		TextView tvOption1;
		TextView tvOption2;
		TextView tvOption1Joined;
		TextView tvOption2Joined;
		View llLikeBar;
		TextView tvLeftLikeBar;
		TextView tvRightLikeBar;

		View llPeoplePlayed;
		TextView tvPeoplePlayed;
		LinearLayout llFriendsIcon;

		/**
		 * Parts shown once the user has bet: the four token digits inside llPickNum, the "my
		 * choice" label, the rate panel and the two bet buttons.
		 */
		TextView tvHavePutInToken;
		View llPickNum;
		TextView tvMyChoose;
		View llRate;
		TextView tvRate1;
		TextView tvRate2;
		TextView tvBtnYes;
		TextView tvBtnNO;

		/**
		 * Trophy panel: prize image and name, required-token tip, the two option buttons, the OK
		 * button and the user's token balance.
		 */
		View llKOTrophy;
		ImageView imgTrophy;
		TextView tvTrophyName;
		TextView tvTrophyTips;
		TextView tvBtnOK;
		TextView tvBtnOption1;
		TextView tvBtnOption2;
		TextView tvUserToken;

		/**
		 * Win panel: llPickNumWin is the llPickNum found inside llBetWin, a different view from
		 * the llPickNum found inside llKOBet.
		 */
		View llKOWin;
		TextView tvResult;
		View llBetWin;
		View llPickNumWin;
		TextView tvTrophyWin;

		View llTrophyWin;
		ImageView imgWinTrophy;
		TextView tvWinTrophyName;

		/**
		 * Panel used both for a KO the user missed and for a KO the user lost; only tvEndMessage
		 * changes between the two.
		 */
		View llKOEndedNotPlayed;
		TextView tvEndMessage;
	}

	/**
	 * getView fills this instance when it inflates the detail row and tags the row with it, so a
	 * reused detail row hands back this same object.
	 */
	DetailViewHolder dHolder = new DetailViewHolder();

	/**
	 * Handles the three screens this activity starts; each branch writes into dHolder, so it
	 * relies on the detail row having been bound before the result arrives.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A trophy entry finished in KOSubmitActivity: the option and OK buttons are locked and
		// pointRequired is taken from the balance, the same steps as a direct successful submitKO.
		if (requestCode == REQUESTCODE_SUBMIT_WINFO) {
			if (resultCode == RESULT_OK) {
				this.dHolder.tvBtnOption1.setEnabled(false);
				this.dHolder.tvBtnOption2.setEnabled(false);
				this.dHolder.tvBtnOK.setEnabled(false);

				// For example, a balance of 120 with pointRequired 50 leaves 70, and the label
				// shows the ko_token text followed by 70.
				this.mSettingResponse.point -= this.mDetailResponse.detail.pointRequired;
				this.dHolder.tvUserToken.setText(this.getString(R.string.ko_token) + this.mSettingResponse.point);
			}
		} else if (requestCode == REQUESTCODE_TOKEN) {
			// A bet confirmed in KOBetTokenActivity switches to the bet-placed layout. The joined
			// counts and like bar are redrawn from the mDetailResponse values loaded by initData,
			// not from new data.
			if (resultCode == RESULT_OK) {
				this.setDisplay(TYPE_BETED);
				this.dHolder.tvOption1Joined.setText("" + this.mDetailResponse.detail.option1Joined);
				this.dHolder.tvOption2Joined.setText("" + this.mDetailResponse.detail.option2Joined);
				this.updateLikeBar(this.dHolder.llLikeBar, this.mDetailResponse.detail.option1Joined, this.mDetailResponse.detail.option2Joined, this.dHolder.tvLeftLikeBar, this.dHolder.tvRightLikeBar);
				this.updateFriendIcons();

				// The amount is read with a default of 0, so a result without EXTRA_KOBET shows 0
				// in all four digits and deducts nothing.
				setTokenPanel(this.dHolder.llPickNum, data.getIntExtra(KOSubmitActivity.EXTRA_KOBET, 0));

				mSettingResponse.point -= data.getIntExtra(KOSubmitActivity.EXTRA_KOBET, 0);// 更新持有點數

				this.dHolder.tvBtnYes.setEnabled(false);
				this.dHolder.tvBtnNO.setEnabled(false);

			} else {
				// The bet screen was cancelled: clears the selected state that onBetClick put on
				// the tapped button.
				this.dHolder.tvBtnYes.setSelected(false);
				this.dHolder.tvBtnNO.setSelected(false);
			}
		} else if (requestCode == REQUESTCODE_LOGIN && resultCode == 200) {
			// After a login that returned 200, all three requests run again so the status reflects
			// the logged-in user; checkCompleted then sets a new adapter.
			this.initData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which shows an error whose cancel closes the screen; the
		// layout is still built but no data is requested.
		mKOId = getIntent().getIntExtra(EXTRA_KOID, -1);

		if (mKOId == -1) {
			showError("", getString(R.string.error_getko_fail), new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}

			});
		}

		this.buildLayout();

		if (mKOId != -1)
			this.initData();
	}

	/**
	 * Logs the Flurry event each time the activity starts, including returns from the bet, submit
	 * and login screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("KO Challenge Detail");
	}

	/**
	 * Must run before initData: it sets listKO and mAquery, which the callbacks and the adapter
	 * use. The back button goes through finish, so it also plays the slide-out animation.
	 */
	private void buildLayout() {
		this.setContentView(R.layout.activity_ko);

		listKO = (ListView) this.findViewById(R.id.listKO);

		mAquery = new AQuery(this);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The three requests are started back to back without waiting, so their callbacks can arrive
	 * in any order. Each success stores its response and calls checkCompleted. Each failure hides
	 * the loading dialog and shows an error whose cancel closes the activity, so one failed
	 * request ends the screen even if the others succeed.
	 */
	private void initData() {
		// Cleared first so that a reload after login waits for three fresh responses instead of
		// reusing flags from the last load.
		isCalled[0] = isCalled[1] = isCalled[2] = false;
		showLoading(R.string.loading_win_title, R.string.loading, null);

		// The detail request is keyed only by the KO id and does not depend on login state.
		this.isCalling[0] = this.rat.getKODetailTaker().getData(this.mKOId, new BasicCallBack<KODetailResponse>() {

			@Override
			public void recivedData(KODetailResponse response) {
				mDetailResponse = response;

				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();

			}

			@Override
			public void onFail(final Exception ex) {

				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "get ko detail fail", ex);

				// The checks run in order and the first match picks the message; any other
				// exception keeps the generic unknown-error text. The same mapping is repeated in
				// the other failure callbacks.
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
				showError("", strMessage, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}

				});
			}
		});
		// Key for the status request: the KO id plus the token parameter string from the passport.
		KOStatusKeyBean koStatusKey = new KOStatusKeyBean();
		koStatusKey.koId = mKOId;
		try {
			koStatusKey.encryptParams = this.rat.getPassport().getTokenParameter();
		} catch (NotLoginException e) {
			// Not logged in: the parameters fall back to a tm value (the current time formatted
			// yyMMddHHmm in GMT+08:00, ten digits for year, month, day, hour and minute) and an
			// empty token.
			e.printStackTrace();
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			String strTM = sdf.format(new Date());
			koStatusKey.encryptParams = "tm=" + strTM + "&token=";
		}

		// Status response carrying the user's played, selection, bet and friends data;
		// checkCompleted needs it before any panel is chosen.
		isCalling[1] = rat.getKOStatusTaker().getData(koStatusKey, new BasicCallBack<KOUserInfoResponse>() {

			@Override
			public void recivedData(KOUserInfoResponse response) {
				mUserInfoResponse = response;

				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();

			}

			@Override
			public void onFail(final Exception ex) {

				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "get ko status fail", ex);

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

				showError("", strMessage, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}

				});

			}
		});

		// Settings response whose point field is shown as the token balance and checked against
		// pointRequired before a trophy entry.
		isCalling[2] = this.rat.getSettingTaker().getData(new BasicCallBack<SettingResponse>() {

			@Override
			public void recivedData(SettingResponse response) {
				mSettingResponse = response;

				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();

			}

			@Override
			public void onFail(final Exception ex) {

				// Same message mapping and the same finish-on-cancel as the other two requests.
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "get ko status fail", ex);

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

				showError("", strMessage, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}

				});

			}
		});

	}

	/**
	 * Called from each success callback; it does nothing until the third response arrives. A new
	 * adapter is built each time it passes, so a reload replaces the old list.
	 */
	private void checkCompleted() {
		// Build the list once detail, status and settings have all arrived
		if (isCalled[0] && isCalled[1] && isCalled[2])
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					// Setting the adapter makes the list call getView for row 0, which is where
					// dHolder gets its views and the panel is chosen.
					KODetailListAdaptor adapter = new KODetailListAdaptor();
					listKO.setAdapter(adapter);
					dismissLoading();
				}
			});
	}

	/**
	 * The bar's size is not known until layout, so this waits for the next global layout pass,
	 * reads the bar's real width and height, and hands them to the overload below.
	 */
	private void updateLikeBar(final View llLikeBar, final int leftCount, final int rightCount, final TextView left, final TextView right) {

		// Use view tree observer to measure the bar after it has been laid out
		llLikeBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int intTotalWidth = llLikeBar.getWidth();
				int intHeight = llLikeBar.getHeight();

				updateLikeBar(intTotalWidth, intHeight, leftCount, rightCount, left, right);

				// The listener removes itself after one pass so later layouts do not resize the
				// bar again; below API 16 only the older method name exists.
				if (Build.VERSION.SDK_INT < 16) {
					llLikeBar.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
				} else {
					llLikeBar.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
				}
			}
		});
	}

	/**
	 * Splits the measured bar width between the two halves by share of joined users. For example,
	 * counts 3 and 1 on a 400-pixel bar give 300 and 100. Widths are truncated, so counts 1 and 2
	 * on 100 pixels give 33 and 66, one pixel short.
	 */
	private void updateLikeBar(final int intTotalWidth, final int intHeight, final int leftCount, final int rightCount, final TextView left, final TextView right) {

		_Handler.post(new Runnable() {

			@Override
			public void run() {
				// With no joins on either side the block below is skipped, so the halves keep the
				// widths they were inflated with; the 0.5 values are never applied in that case.
				float intBarLeftPct = 0.5f;
				float intBarRightPct = 0.5f;
				// Width -2 is LayoutParams.WRAP_CONTENT; the height copies the bar, and setWidth
				// then fixes each half's width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, intHeight);

				int totalCount = leftCount + rightCount;
				if (leftCount > 0 || rightCount > 0) {
					intBarLeftPct = (totalCount > 0 ? ((leftCount * 1.0f) / totalCount) * 1.0f : 0.5f);
					intBarRightPct = (totalCount > 0 ? ((rightCount * 1.0f) / totalCount) * 1.0f : 0.5f);

					int intBarLeftWidth = (int) (intTotalWidth * intBarLeftPct);
					int intBarRightWidth = (int) (intTotalWidth * intBarRightPct);

					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "intBarLeftWidth: " + intBarLeftWidth + " /intBarRightWidth: " + intBarRightWidth);

					left.setLayoutParams(lp);
					right.setLayoutParams(lp);
					left.setWidth(intBarLeftWidth);
					right.setWidth(intBarRightWidth);

				}
			}
		});
	}

	/**
	 * Fills the joined-users line from mUserInfoResponse. It rebuilds the icon row, joins the
	 * names with commas, shortens the list and puts it into a message template. The row is hidden
	 * when there is no status detail or its users list is empty.
	 */
	public void updateFriendIcons() {
		if (mUserInfoResponse != null && mUserInfoResponse.detail != null) {

			if (mUserInfoResponse.detail != null && mUserInfoResponse.detail.users.size() > 0) {
				String strFriendList = "";
				dHolder.llFriendsIcon.removeAllViews();

				for (int i = 0; i < mUserInfoResponse.detail.users.size(); i++) {
					GuestUserBean user = mUserInfoResponse.detail.users.get(i);
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "userId: " + user.strUserId + "/ " + user.strName + "/ " + user.strUserImage + "/ ");
					if (strFriendList.equals("")) {
						strFriendList = strFriendList + user.strName;
					} else {
						strFriendList = strFriendList + ", " + user.strName;
					}
					// Each user adds one 50x50 pixel icon to llFriendsIcon, which is cleared
					// before the loop.
					ImageView imgIcon = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(50, 50);
					// imageLoader fills the icon, and each icon is added to alImageViewNeedRecycle
					// at most once.
					imageLoader.loadImage(user.strUserImage, imgIcon);
					dHolder.llFriendsIcon.addView(imgIcon, lp);
					if (!alImageViewNeedRecycle.contains(imgIcon)) {
						alImageViewNeedRecycle.add(imgIcon);
					}

				}

				// A list longer than 15 characters keeps its first 14 and gets "...", so a
				// 20-character list is shown as 17 characters.
				if (strFriendList.length() > 15) {
					strFriendList = strFriendList.substring(0, 14) + "...";
				}

				String msg = getResources().getString(R.string.people_joined_game);
				// The template depends on whether the server marked the users as the caller's
				// friends.
				if (mUserInfoResponse.detail.isFriendList) {
					msg = getResources().getString(R.string.friends_joined_game);
				}

				if (mUserInfoResponse.detail.users.size() == 0) {
					msg = getResources().getString(R.string.one_person_joined_game);
				}
				// ===NUM=== takes totalUsers from the response, which can differ from the number
				// of users listed.
				msg = msg.replace("===FRIENDS===", strFriendList);
				msg = msg.replace("===NUM===", "" + mUserInfoResponse.detail.totalUsers);
				dHolder.tvPeoplePlayed.setText(msg);
				dHolder.llFriendsIcon.setVisibility(View.VISIBLE);
			} else {
				dHolder.llFriendsIcon.setVisibility(View.GONE);

			}
		} else {
			dHolder.llFriendsIcon.setVisibility(View.GONE);

		}
	}

	/**
	 * Only the TYPE_BETING, TYPE_BETED and default cases set the inner bet widgets (token digits,
	 * choice label, rate panel). The other cases leave those widgets as they were and only switch
	 * the outer panels. Win states use the win background drawable; all others use the grid
	 * background color.
	 */
	private void setDisplay(int type) {
		switch (type) {
			case TYPE_WIN_BET:
				this.dHolder.ivBackground.setBackgroundResource(R.drawable.ko_win_bg);// 整體背景
				this.dHolder.llKOing.setVisibility(View.GONE);
				this.dHolder.llKOWin.setVisibility(View.VISIBLE);
				this.dHolder.llBetWin.setVisibility(View.VISIBLE);
				this.dHolder.llTrophyWin.setVisibility(View.GONE);
				this.dHolder.llKOEndedNotPlayed.setVisibility(View.GONE);
				this.dHolder.llKOTrophy.setVisibility(View.GONE);
				break;
			case TYPE_WIN_TROPHY:
				this.dHolder.ivBackground.setBackgroundResource(R.drawable.ko_win_bg);// 整體背景
				this.dHolder.llKOing.setVisibility(View.GONE);
				this.dHolder.llKOWin.setVisibility(View.VISIBLE);
				this.dHolder.llBetWin.setVisibility(View.GONE);
				this.dHolder.llTrophyWin.setVisibility(View.VISIBLE);
				this.dHolder.llKOEndedNotPlayed.setVisibility(View.GONE);
				this.dHolder.llKOTrophy.setVisibility(View.GONE);
				break;
			case TYPE_BETING:
				this.dHolder.ivBackground.setBackgroundColor(getResources().getColor(R.color.grid_background));// 整體背景
				this.dHolder.llKOing.setVisibility(View.VISIBLE);
				this.dHolder.llKOWin.setVisibility(View.GONE);
				this.dHolder.llKOBet.setVisibility(View.VISIBLE);
				this.dHolder.llKOTrophy.setVisibility(View.GONE);
				this.dHolder.tvHavePutInToken.setVisibility(View.GONE);
				this.dHolder.llPickNum.setVisibility(View.GONE);
				this.dHolder.tvMyChoose.setVisibility(View.GONE);
				this.dHolder.llRate.setVisibility(View.VISIBLE);
				this.dHolder.llKOEndedNotPlayed.setVisibility(View.GONE);

				break;
			case TYPE_BETED:
				this.dHolder.ivBackground.setBackgroundColor(getResources().getColor(R.color.grid_background));// 整體背景
				this.dHolder.llKOing.setVisibility(View.VISIBLE);
				this.dHolder.llKOWin.setVisibility(View.GONE);
				this.dHolder.llKOBet.setVisibility(View.VISIBLE);
				this.dHolder.llKOTrophy.setVisibility(View.GONE);
				this.dHolder.tvHavePutInToken.setVisibility(View.VISIBLE);
				this.dHolder.llPickNum.setVisibility(View.VISIBLE);
				this.dHolder.tvMyChoose.setVisibility(View.VISIBLE);
				this.dHolder.llRate.setVisibility(View.GONE);
				this.dHolder.llKOEndedNotPlayed.setVisibility(View.GONE);

				break;
			case TYPE_TROPHY_ING:
				this.dHolder.ivBackground.setBackgroundColor(getResources().getColor(R.color.grid_background));// 整體背景
				this.dHolder.llKOing.setVisibility(View.VISIBLE);
				this.dHolder.llKOWin.setVisibility(View.GONE);
				this.dHolder.llKOBet.setVisibility(View.GONE);
				this.dHolder.llKOTrophy.setVisibility(View.VISIBLE);
				this.dHolder.llKOEndedNotPlayed.setVisibility(View.GONE);
				break;
			case TYPE_KO_ENDED_NOTPLAYED:
				this.dHolder.ivBackground.setBackgroundColor(getResources().getColor(R.color.grid_background));// 整體背景
				this.dHolder.llKOing.setVisibility(View.GONE);
				this.dHolder.llKOWin.setVisibility(View.GONE);
				this.dHolder.llKOBet.setVisibility(View.GONE);
				this.dHolder.llKOTrophy.setVisibility(View.GONE);
				this.dHolder.llKOEndedNotPlayed.setVisibility(View.VISIBLE);
				break;
			default:
				this.dHolder.ivBackground.setBackgroundColor(getResources().getColor(R.color.grid_background));// 整體背景
				this.dHolder.llKOing.setVisibility(View.VISIBLE);
				this.dHolder.llKOWin.setVisibility(View.GONE);
				this.dHolder.llKOBet.setVisibility(View.VISIBLE);
				this.dHolder.llKOTrophy.setVisibility(View.GONE);
				this.dHolder.tvHavePutInToken.setVisibility(View.GONE);
				this.dHolder.llPickNum.setVisibility(View.GONE);
				this.dHolder.tvMyChoose.setVisibility(View.GONE);
				this.dHolder.llRate.setVisibility(View.VISIBLE);
				this.dHolder.llKOEndedNotPlayed.setVisibility(View.GONE);

				break;
		}

	}

	/**
	 * Only the exact amounts 10, 50, 100, 1000 and 5000 get a token icon; any other amount returns
	 * 0, which setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
	 */
	private int getTrophyDrawableId(int intToken) {
		int id;
		switch (intToken) {
			case 10:
				id = R.drawable.token10_s;
				break;
			case 50:
				id = R.drawable.token50_s;
				break;
			case 100:
				id = R.drawable.token100_s;
				break;
			case 1000:
				id = R.drawable.token1000_s;
				break;
			case 5000:
				id = R.drawable.token5000_s;
				break;
			default:
				id = 0;

		}
		return id;
	}

	/**
	 * Re-roots mAquery at the given panel so that tvToken1 to tvToken4 resolve inside it, which
	 * keeps the bet panel and the win panel separate although they share these ids.
	 */
	private void setTokenPanel(View llPickNum, int intToken) {
		mAquery = mAquery.recycle(llPickNum);
		// Splits the amount into thousands, hundreds, tens and units. For example, 2350 gives 2,
		// 3, 5, 0. Amounts of 10000 or more put every digit above the units into the first field,
		// so 12345 gives 12, 3, 4, 5.
		int intToken1 = intToken / 1000;
		int intToken2 = (intToken - intToken1 * 1000) / 100;
		int intToken3 = (intToken - intToken1 * 1000 - intToken2 * 100) / 10;
		int intToken4 = intToken - intToken1 * 1000 - intToken2 * 100 - intToken3 * 10;
		mAquery.id(R.id.tvToken1).text("" + intToken1);
		mAquery.id(R.id.tvToken2).text("" + intToken2);
		mAquery.id(R.id.tvToken3).text("" + intToken3);
		mAquery.id(R.id.tvToken4).text("" + intToken4);
	}

	/**
	 * Every close, including the back button and error-dialog cancels, plays the slide-to-right
	 * exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	/**
	 * Row 0 is the KO detail and every later row is a comment. Declaring two view types keeps
	 * ListView from handing a comment row to position 0 or the other way round.
	 */
	public class KODetailListAdaptor extends BaseAdapter {

		LayoutInflater mInflater;

		final int ITEM_DETAIL = 0;
		final int ITEM_COMMENT = 1;

		@Override
		public int getItemViewType(int position) {
			// Only position 0 is the detail type.
			return ((position == 0) ? ITEM_DETAIL : ITEM_COMMENT);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public KODetailListAdaptor() {

		}

		@Override
		public int getCount() {
			// One extra row for the detail; with no comment list the count is 1.
			return (commentList != null ? commentList.news.size() + 1 : 1);
		}

		@Override
		public Object getItem(int position) {
			// Comment rows are shifted by one because of the detail row; position 0 and a missing
			// list both give null.
			return (commentList != null && position > 0 ? commentList.news.get(position - 1) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = this.getItemViewType(position);

			// Both row types inflate item_kodetail. Comment rows get an empty CommentViewHolder
			// and no further binding.
			if (convertView == null) {

				mInflater = LayoutInflater.from(_self);
				switch (type) {
					case ITEM_COMMENT:

						convertView = mInflater.inflate(R.layout.item_kodetail, parent, false);
						CommentViewHolder cHolder = new CommentViewHolder();

						convertView.setTag(cHolder);

						break;
					case ITEM_DETAIL:
					default:

						convertView = mInflater.inflate(R.layout.item_kodetail, parent, false);
						// Stores the views into the shared dHolder, not a new holder, because
						// setDisplay, onActivityResult and the listeners all go through that
						// field.
						dHolder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
						dHolder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
						dHolder.ivKOProfileImage = (ImageView) convertView.findViewById(R.id.ivKOProfileImage);
						dHolder.tvKOTitle = (TextView) convertView.findViewById(R.id.tvKOTitle);
						dHolder.llKOing = convertView.findViewById(R.id.llKOing);
						dHolder.tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
						dHolder.llKOBet = convertView.findViewById(R.id.llKOBet);
						dHolder.tvOption1 = (TextView) convertView.findViewById(R.id.tvOption1);
						dHolder.tvOption2 = (TextView) convertView.findViewById(R.id.tvOption2);
						dHolder.tvOption1Joined = (TextView) convertView.findViewById(R.id.tvOption1Joined);
						dHolder.tvOption2Joined = (TextView) convertView.findViewById(R.id.tvOption2Joined);
						dHolder.llLikeBar = convertView.findViewById(R.id.txtLikeBar);
						dHolder.tvLeftLikeBar = (TextView) convertView.findViewById(R.id.txtLeftLikeBar);
						dHolder.tvRightLikeBar = (TextView) convertView.findViewById(R.id.txtRightLikeBar);
						dHolder.llPeoplePlayed = convertView.findViewById(R.id.llPeoplePlayed);
						dHolder.tvPeoplePlayed = (TextView) convertView.findViewById(R.id.txtPeoplePlayed);
						dHolder.llFriendsIcon = (LinearLayout) convertView.findViewById(R.id.llFriendsIcon);

						dHolder.tvHavePutInToken = (TextView) convertView.findViewById(R.id.tvHavePutInToken);
						// llPickNum is searched inside llKOBet here, and again inside llBetWin
						// further down, because both panels contain a view with this id.
						dHolder.llPickNum = dHolder.llKOBet.findViewById(R.id.llPickNum);
						dHolder.tvMyChoose = (TextView) convertView.findViewById(R.id.tvMyChoose);
						dHolder.llRate = convertView.findViewById(R.id.llRate);
						dHolder.tvRate1 = (TextView) convertView.findViewById(R.id.tvRate1);
						dHolder.tvRate2 = (TextView) convertView.findViewById(R.id.tvRate2);
						dHolder.tvBtnYes = (TextView) convertView.findViewById(R.id.btnYes);
						dHolder.tvBtnNO = (TextView) convertView.findViewById(R.id.btnNo);
						dHolder.llKOTrophy = convertView.findViewById(R.id.llKOTrophy);
						dHolder.tvTrophyTips = (TextView) convertView.findViewById(R.id.tvTrophyTips);
						dHolder.tvBtnOK = (TextView) convertView.findViewById(R.id.btnOK);
						dHolder.tvBtnOption1 = (TextView) convertView.findViewById(R.id.btnOption1);
						dHolder.tvBtnOption2 = (TextView) convertView.findViewById(R.id.btnOption2);
						dHolder.tvUserToken = (TextView) convertView.findViewById(R.id.tvUserToken);
						dHolder.llKOWin = convertView.findViewById(R.id.llKOWin);
						dHolder.tvResult = (TextView) convertView.findViewById(R.id.tvResult);
						dHolder.llBetWin = convertView.findViewById(R.id.llBetWin);
						dHolder.llPickNumWin = dHolder.llBetWin.findViewById(R.id.llPickNum);
						dHolder.tvTrophyWin = (TextView) convertView.findViewById(R.id.tvTrophyWin);
						dHolder.llKOEndedNotPlayed = convertView.findViewById(R.id.llKOEndedNotPlayed);
						dHolder.tvEndMessage = (TextView) convertView.findViewById(R.id.tvEndMessage);
						dHolder.imgTrophy = (ImageView) convertView.findViewById(R.id.imgTrophy);
						dHolder.tvTrophyName = (TextView) convertView.findViewById(R.id.tvTrophyName);
						dHolder.llTrophyWin = convertView.findViewById(R.id.llTrophyWin);
						dHolder.imgWinTrophy = (ImageView) convertView.findViewById(R.id.imgWinTrophy);
						dHolder.tvWinTrophyName = (TextView) convertView.findViewById(R.id.tvWinTrophyName);

						convertView.setTag(dHolder);
						break;
				}

			} else {
				switch (type) {
					case ITEM_COMMENT:

						CommentViewHolder tag = (CommentViewHolder) convertView.getTag();

						break;
					case ITEM_DETAIL:
					default:
						// On reuse the row's tag is put back into dHolder, so the other methods
						// keep pointing at the views on screen.
						dHolder = (DetailViewHolder) convertView.getTag();
						break;
				}
			}

			switch (type) {
				case ITEM_COMMENT:

					break;
				case ITEM_DETAIL:
				default:
					// Marks the KO main screen as shown on rat whenever the detail row is bound.
					if (!rat.getShownKOMain()) {
						rat.setShownKOMain(true);
					}

					// The panels are chosen only when both detail and status data are present;
					// otherwise the row keeps its inflated defaults.
					if (mDetailResponse != null && mDetailResponse.detail != null && mUserInfoResponse != null && mUserInfoResponse.detail != null) {

						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "played: " + mUserInfoResponse.detail.played + " /winside: " + mDetailResponse.detail.winSide + " /completed: " + mDetailResponse.detail.bnCompleted);
						// Tapping the header opens the detail's url: in CustomWebActivity when
						// bnWebview is set, otherwise through an ACTION_VIEW intent. An empty url
						// does nothing.
						mAquery.id(dHolder.ivHeader).image(mDetailResponse.detail.headerImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);

						dHolder.ivHeader.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								if (!TextUtils.isEmpty(mDetailResponse.detail.url)) {

									if (mDetailResponse.detail.bnWebview) {
										Intent intent = new Intent(_self, CustomWebActivity.class);
										intent.putExtra("EXTRA_URL", mDetailResponse.detail.url);
										startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(mDetailResponse.detail.url));
										startActivity(intent);
									}
								}
							}
						});

						mAquery.id(dHolder.ivKOProfileImage).image(mDetailResponse.detail.profileImage, true, true, 0, R.drawable.icon, null, 0, Float.MAX_VALUE);
						// What follows picks the panel. Not played with no result: a completed KO
						// shows the ended message, an end date already past shows a read-only
						// panel, and anything else shows an active panel. Not played with a result
						// shows the ended message. Played with no result shows the user's pick.
						// Played with a result shows the win or loss panel.
						dHolder.tvKOTitle.setText(mDetailResponse.detail.title);
						// ko標題完
						if (!mUserInfoResponse.detail.played) {
							if (mDetailResponse.detail.winSide == 0) {// 尚未有結果

								if (mDetailResponse.detail.bnCompleted) {
									setDisplay(TYPE_KO_ENDED_NOTPLAYED);
									dHolder.tvEndMessage.setText(getResources().getString(R.string.ko_ended));

								} else {
									// The end date lies before now, so the panels below show the
									// KO without accepting entries: buttons disabled and no click
									// listeners attached.
									if (mDetailResponse.detail.getDtEndDate().before(new Date(System.currentTimeMillis()))) {

										// koType 1 is a betting KO, otherwise a trophy KO
										if (mDetailResponse.detail.koType == 1) {
											setDisplay(TYPE_BETING);
											dHolder.tvQuestion.setText(mDetailResponse.detail.description);
											dHolder.tvOption1.setText(mDetailResponse.detail.option1);
											dHolder.tvOption2.setText(mDetailResponse.detail.option2);
											dHolder.tvOption1Joined.setText("" + mDetailResponse.detail.option1Joined);
											dHolder.tvOption2Joined.setText("" + mDetailResponse.detail.option2Joined);
											updateLikeBar(dHolder.llLikeBar, mDetailResponse.detail.option1Joined, mDetailResponse.detail.option2Joined, dHolder.tvLeftLikeBar, dHolder.tvRightLikeBar);
											updateFriendIcons();
											dHolder.tvRate1.setText("" + mDetailResponse.detail.option1Rate);
											dHolder.tvRate2.setText("" + mDetailResponse.detail.option2Rate);
											dHolder.tvBtnYes.setText(mDetailResponse.detail.option1);
											dHolder.tvBtnNO.setText(mDetailResponse.detail.option2);
											dHolder.tvBtnYes.setEnabled(false);
											dHolder.tvBtnNO.setEnabled(false);

										} else {
											setDisplay(TYPE_TROPHY_ING);

											dHolder.tvQuestion.setText(mDetailResponse.detail.description);

											// The icon comes from the exact pointRequired amount;
											// amounts outside the five mapped values show no icon.
											dHolder.tvTrophyTips.setCompoundDrawablesWithIntrinsicBounds(getTrophyDrawableId(mDetailResponse.detail.pointRequired), 0, 0, 0);

											if (_AbstractResourceTaker.ISDEBUG)
												Log.d(this.getClass().getName(), "mDetailResponse.detail.challengeItem: "
														+ (mDetailResponse.detail.challengeItem == null ? " null " : " not null"));

											if (mDetailResponse.detail.challengeItem != null) {
												mAquery.id(dHolder.imgTrophy).image(mDetailResponse.detail.challengeItem.listImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
												dHolder.tvTrophyName.setText(mDetailResponse.detail.challengeItem.name);
											}

											String tips = getString(R.string.ko_token_request);
											// The placeholder in the token-request text is
											// replaced by the required amount wrapped in a colored
											// font tag, then rendered with Html.fromHtml.
											tips = tips.replace("===TOKEN===", "<font color=#00C2BF>" + mDetailResponse.detail.pointRequired + "</font>");
											dHolder.tvTrophyTips.setText(Html.fromHtml(tips));

											dHolder.tvUserToken.setText(getString(R.string.ko_token) + mSettingResponse.point);
											dHolder.tvBtnOption1.setEnabled(false);
											dHolder.tvBtnOption2.setEnabled(false);
											dHolder.tvBtnOK.setEnabled(false);
											dHolder.tvBtnOption1.setText(mDetailResponse.detail.option1);
											dHolder.tvBtnOption2.setText(mDetailResponse.detail.option2);

										}
									} else {
										if (mDetailResponse.detail.koType == 1) {
											setDisplay(TYPE_BETING);

											dHolder.tvQuestion.setText(mDetailResponse.detail.description);
											dHolder.tvOption1.setText(mDetailResponse.detail.option1);
											dHolder.tvOption2.setText(mDetailResponse.detail.option2);
											dHolder.tvOption1Joined.setText("" + mDetailResponse.detail.option1Joined);
											dHolder.tvOption2Joined.setText("" + mDetailResponse.detail.option2Joined);
											updateLikeBar(dHolder.llLikeBar, mDetailResponse.detail.option1Joined, mDetailResponse.detail.option2Joined, dHolder.tvLeftLikeBar, dHolder.tvRightLikeBar);
											updateFriendIcons();
											dHolder.tvRate1.setText("" + mDetailResponse.detail.option1Rate);
											dHolder.tvRate2.setText("" + mDetailResponse.detail.option2Rate);
											dHolder.tvBtnYes.setText(mDetailResponse.detail.option1);
											dHolder.tvBtnNO.setText(mDetailResponse.detail.option2);
											dHolder.tvBtnYes.setEnabled(true);
											dHolder.tvBtnNO.setEnabled(true);

											// One listener serves both buttons. A user who is not
											// logged in goes to the login screen. Otherwise the
											// tapped button is marked selected and
											// KOBetTokenActivity opens with side 1 for btnYes or 2
											// for btnNo, and its result comes back under
											// REQUESTCODE_TOKEN.
											View.OnClickListener onBetClick = new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (!rat.getPassport().isMPassportLogin()) {
														ResourceTaker.gotoFBLoginActivity(_self, REQUESTCODE_LOGIN, false);
													} else {
														v.setSelected(true);
														Intent intent = new Intent(_self, KOBetTokenActivity.class);
														intent.putExtra(KOActivity.EXTRA_KOID, mKOId);
														intent.putExtra(KOSubmitActivity.EXTRA_KOREQUESTIONS, mDetailResponse.detail.description);
														if (v.getId() == R.id.btnYes) {
															intent.putExtra(KOSubmitActivity.EXTRA_KOSIDE, 1);
														} else if (v.getId() == R.id.btnNo) {
															intent.putExtra(KOSubmitActivity.EXTRA_KOSIDE, 2);
														}

														startActivityForResult(intent, REQUESTCODE_TOKEN);
														overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
													}
												}
											};

											dHolder.tvBtnYes.setOnClickListener(onBetClick);
											dHolder.tvBtnNO.setOnClickListener(onBetClick);
										} else {
											setDisplay(TYPE_TROPHY_ING);

											dHolder.tvQuestion.setText(mDetailResponse.detail.description);

											dHolder.tvTrophyTips.setCompoundDrawablesWithIntrinsicBounds(getTrophyDrawableId(mDetailResponse.detail.pointRequired), 0, 0, 0);

											String tips = getString(R.string.ko_token_request);
											tips = tips.replace("===TOKEN===", "<font color=#00C2BF>" + mDetailResponse.detail.pointRequired + "</font>");

											if (_AbstractResourceTaker.ISDEBUG)
												Log.d(this.getClass().getName(), "mDetailResponse.detail.challengeItem: "
														+ (mDetailResponse.detail.challengeItem == null ? " null " : " not null"));

											if (mDetailResponse.detail.challengeItem != null) {
												mAquery.id(dHolder.imgTrophy).image(mDetailResponse.detail.challengeItem.listImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
												dHolder.tvTrophyName.setText(mDetailResponse.detail.challengeItem.name);
											}
											dHolder.tvTrophyTips.setText(Html.fromHtml(tips));

											dHolder.tvUserToken.setText(getString(R.string.ko_token) + mSettingResponse.point);
											dHolder.tvBtnOption1.setEnabled(true);
											dHolder.tvBtnOption2.setEnabled(true);
											dHolder.tvBtnOK.setEnabled(false);

											dHolder.tvBtnOption1.setText(mDetailResponse.detail.option1);
											dHolder.tvBtnOption2.setText(mDetailResponse.detail.option2);

											// The two option buttons behave like a radio pair that
											// can also be cleared: selecting one clears the other
											// and enables OK; tapping the selected one again
											// clears it and disables OK.
											dHolder.tvBtnOption1.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (dHolder.tvBtnOption1.isSelected()) {
														dHolder.tvBtnOption1.setSelected(false);
														dHolder.tvBtnOK.setEnabled(false);
													} else {
														dHolder.tvBtnOption1.setSelected(true);
														dHolder.tvBtnOption2.setSelected(false);
														dHolder.tvBtnOK.setEnabled(true);
													}
												}
											});

											dHolder.tvBtnOption2.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (dHolder.tvBtnOption2.isSelected()) {
														dHolder.tvBtnOption2.setSelected(false);
														dHolder.tvBtnOK.setEnabled(false);
													} else {
														dHolder.tvBtnOption2.setSelected(true);
														dHolder.tvBtnOption1.setSelected(false);
														dHolder.tvBtnOK.setEnabled(true);
													}
												}
											});

											// OK runs three checks in order: login, then balance,
											// then submission. A balance equal to pointRequired
											// passes; for example, 50 against 50 submits, while 40
											// against 50 shows the low-token error.
											dHolder.tvBtnOK.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													FlurryAgent.logEvent("Action - Submit KO Challenge");
													if (!rat.getPassport().isMPassportLogin()) {
														ResourceTaker.gotoFBLoginActivity(_self, REQUESTCODE_LOGIN, false);
													} else if (mDetailResponse.detail.pointRequired > mSettingResponse.point)
														showError("", getString(R.string.error_token_less), new DialogInterface.OnCancelListener() {

															@Override
															public void onCancel(DialogInterface dialog) {
																dialog.dismiss();
															}
														});
													else {
														int side;
														// OK is enabled only while one option is selected,
														// so any state other than option 1 is sent as side
														// 2.
														if (dHolder.tvBtnOption1.isSelected()) {// 勾上為主
															side = 1;
														} else {
															side = 2;
														}
														final int finalSide = side;

														showLoading("", getString(R.string.loading), null);
														// The server answer decides the outcome:
														// completedBet finishes the entry here,
														// requiredAdditionalInfo moves it to
														// KOSubmitActivity, and anything else shows the
														// server's message.
														rat.getPassport().submitKO(mKOId, side, mDetailResponse.detail.pointRequired, new BasicCallBack<KOBetSubmitResponse>() {

															@Override
															public void recivedData(final KOBetSubmitResponse response) {

																dismissLoading();
																// The UI work is posted through _Handler. It locks
																// the buttons, takes pointRequired from the balance
																// and shows the server's message in a dialog.
																if (response.completedBet) {
																	_Handler.post(new Runnable() {

																		@Override
																		public void run() {
																			dHolder.tvBtnOK.setEnabled(false);
																			dHolder.tvBtnOption1.setEnabled(false);
																			dHolder.tvBtnOption2.setEnabled(false);
																			mSettingResponse.point -= mDetailResponse.detail.pointRequired;
																			dHolder.tvUserToken.setText(getString(R.string.ko_token) + mSettingResponse.point);
																			new AlertDialog.Builder(_self).setMessage(response.getMessage()).setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																					dialog.dismiss();

																				}
																			}).create().show();

																		}
																	});

																} else {
																	// KOSubmitActivity gets the side, a bet of -1 and
																	// the whole response under EXTRA_KOREQUESTIONS; its
																	// RESULT_OK leads to the same lock-and-deduct step
																	// in onActivityResult.
																	if (response.requiredAdditionalInfo) {
																		Intent intent = new Intent(_self, KOSubmitActivity.class);
																		intent.putExtra(EXTRA_KOID, mKOId);
																		intent.putExtra(KOSubmitActivity.EXTRA_KOSIDE, finalSide);
																		intent.putExtra(KOSubmitActivity.EXTRA_KOBET, -1);
																		intent.putExtra(KOSubmitActivity.EXTRA_KOREQUESTIONS, response);
																		startActivityForResult(intent, REQUESTCODE_SUBMIT_WINFO);
																	} else {

																		showError("", response.getMessage(), new DialogInterface.OnCancelListener() {

																			@Override
																			public void onCancel(DialogInterface dialog) {
																				dialog.dismiss();
																			}
																		});
																	}
																}

															}

															@Override
															public void onFail(final Exception ex) {

																dismissLoading();
																if (_AbstractResourceTaker.ISDEBUG)
																	Log.d(this.getClass().getName(), "sumbmit ko fail", ex);

																// Same mapping as the load failures, plus an
																// MPassportException that supplies its own message.
																// The dialog here only closes itself and leaves the
																// screen open.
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
																	strMessage = ((MPassportException) ex).getErrorMessage();
																}

																showError("", strMessage, new DialogInterface.OnCancelListener() {

																	@Override
																	public void onCancel(DialogInterface dialog) {
																		dialog.dismiss();
																	}
																});

															}
														});
													}

												}

											});

										}
									}
								}
							} else {

								// A result exists but the user never entered, so the ended panel
								// is shown.
								setDisplay(TYPE_KO_ENDED_NOTPLAYED);

								dHolder.tvEndMessage.setText(getResources().getString(R.string.ko_ended));
							}
						} else {

							// The user has entered and no result exists yet. The user's pick is
							// shown read-only: yourSelection 1 selects option 1, and any other
							// value selects option 2.
							if (mDetailResponse.detail.winSide == 0) {// 尚未有結果

								dHolder.tvQuestion.setText(mDetailResponse.detail.description);
								if (mDetailResponse.detail.koType == 1) {
									setDisplay(TYPE_BETED);
									dHolder.tvOption1.setText(mDetailResponse.detail.option1);
									dHolder.tvOption2.setText(mDetailResponse.detail.option2);
									dHolder.tvOption1Joined.setText("" + mDetailResponse.detail.option1Joined);
									dHolder.tvOption2Joined.setText("" + mDetailResponse.detail.option2Joined);
									updateLikeBar(dHolder.llLikeBar, mDetailResponse.detail.option1Joined, mDetailResponse.detail.option2Joined, dHolder.tvLeftLikeBar, dHolder.tvRightLikeBar);
									updateFriendIcons();
									// The amount the user bet, shown as four digits in the bet
									// panel.
									setTokenPanel(dHolder.llPickNum, mUserInfoResponse.detail.bet);

									dHolder.tvBtnYes.setText(mDetailResponse.detail.option1);
									dHolder.tvBtnNO.setText(mDetailResponse.detail.option2);
									dHolder.tvBtnYes.setEnabled(false);
									dHolder.tvBtnNO.setEnabled(false);
									if (mUserInfoResponse.detail.yourSelection == 1) {
										dHolder.tvBtnYes.setSelected(true);
										dHolder.tvBtnNO.setSelected(false);
									} else {
										dHolder.tvBtnYes.setSelected(false);
										dHolder.tvBtnNO.setSelected(true);
									}
								} else {
									setDisplay(TYPE_TROPHY_ING);

									dHolder.tvTrophyTips.setCompoundDrawablesWithIntrinsicBounds(getTrophyDrawableId(mDetailResponse.detail.pointRequired), 0, 0, 0);

									if (_AbstractResourceTaker.ISDEBUG)
										Log.d(this.getClass().getName(), "mDetailResponse.detail.challengeItem: "
												+ (mDetailResponse.detail.challengeItem == null ? " null " : " not null"));
									if (mDetailResponse.detail.challengeItem != null) {
										mAquery.id(dHolder.imgTrophy).image(mDetailResponse.detail.challengeItem.listImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
										dHolder.tvTrophyName.setText(mDetailResponse.detail.challengeItem.name);
									}

									String tips = getString(R.string.ko_token_request);
									tips = tips.replace("===TOKEN===", "<font color=#00C2BF>" + mDetailResponse.detail.pointRequired + "</font>");
									dHolder.tvTrophyTips.setText(Html.fromHtml(tips));

									dHolder.tvUserToken.setText(getString(R.string.ko_token) + mSettingResponse.point);
									dHolder.tvBtnOption1.setEnabled(false);
									dHolder.tvBtnOption2.setEnabled(false);
									dHolder.tvBtnOK.setEnabled(false);
									dHolder.tvBtnOption1.setText(mDetailResponse.detail.option1);
									dHolder.tvBtnOption2.setText(mDetailResponse.detail.option2);
									if (mUserInfoResponse.detail.yourSelection == 1) {
										dHolder.tvBtnOption1.setSelected(true);
										dHolder.tvBtnOption2.setSelected(false);
									} else {
										dHolder.tvBtnOption1.setSelected(false);
										dHolder.tvBtnOption2.setSelected(true);
									}

								}

							} else {

								// 結果與點數
								if (mUserInfoResponse.detail.win) {

									// A non-empty resultMessage1 is shown above the congratulation
									// text; otherwise the congratulation text stands alone.
									String strCongraMsg = getResources().getString(R.string.ko_congratulation);

									if (!TextUtils.isEmpty(mUserInfoResponse.detail.resultMessage1)) {

										dHolder.tvResult.setText(mUserInfoResponse.detail.resultMessage1 + "\n" + strCongraMsg);

									} else {
										dHolder.tvResult.setText(strCongraMsg);
									}

									if (mDetailResponse.detail.koType == 1) {
										setDisplay(TYPE_WIN_BET);

										int yourSelection = mUserInfoResponse.detail.yourSelection;
										int winSide = mDetailResponse.detail.winSide;

										// Uses the rate of the winning side: winSide 1 takes
										// option1Rate and any other value takes option2Rate.
										float tokenRate = mDetailResponse.detail.option1Rate;
										if (winSide == 1) {
											tokenRate = mDetailResponse.detail.option1Rate;
										} else {
											tokenRate = mDetailResponse.detail.option2Rate;
										}

										// Payout is rate times bet, cut to a whole number. For
										// example, rate 1.5 on a bet of 30 gives 45, and rate 1.25
										// on a bet of 3 gives 3.75, shown as 3.
										double doubleTotalWin = (int) ((double) tokenRate * mUserInfoResponse.detail.bet);
										setTokenPanel(dHolder.llPickNumWin, (int) doubleTotalWin);

									} else {
										// Trophy win: shows the challenge item's image and name
										// when the detail has one.
										setDisplay(TYPE_WIN_TROPHY);
										if (mDetailResponse.detail.challengeItem != null) {
											mAquery.id(dHolder.imgWinTrophy).image(mDetailResponse.detail.challengeItem.listImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
											dHolder.tvWinTrophyName.setText(mDetailResponse.detail.challengeItem.name);
										}
									}
								} else {
									// A loss reuses the ended panel with the loss message in place
									// of the ended text.
									setDisplay(TYPE_KO_ENDED_NOTPLAYED);

									dHolder.tvEndMessage.setText(getResources().getString(R.string.ko_user_loss));

								}
							}
						}

					}

					break;
			}

			return convertView;
		}

		/**
		 * Tag attached to each comment row when it is inflated.
		 */
		public class CommentViewHolder {
			TextView rank2;
			TextView time2;
		}
	}
}
