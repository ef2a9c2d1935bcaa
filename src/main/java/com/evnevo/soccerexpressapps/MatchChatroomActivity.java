/*
 * Shows the chat room for one match: a like bar for the two teams, a pull-to-refresh list of
 * messages, events, news and ads, and a footer for posting text or photos. initialData starts five
 * loads at once, and each marks its slot in isCalled. checkCompleted then builds the header and a
 * fresh ChatListAdapter only once every slot is set. Each successful post calls refreshData, which
 * clears only the chat slot so the same checkCompleted pass runs again. The keyboard height
 * measured by a layout listener sizes the photo popup and the footer spacer. textWatcher and
 * FDListAdapter together manage the @mention prefix and replyid, which sendMessage strips and
 * sends.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amaze.ad.ABNPView;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.beans.SelectedMatchList;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ExtendedFriendUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.FriendListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchEventBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedBean;
import com.evnevo.soccerexpressapps.sepp.bean.MatchLikedListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.PostResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateSettingResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledEditText;
import com.evnevo.soccerexpressapps.widget.LinkEnabledTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Screen state lives in fields shared by the view listeners, network callbacks and adapters. Most
 * callbacks make their UI changes inside runnables posted to _Handler rather than touching views
 * directly.
 */
@SuppressLint("NewApi")
public class MatchChatroomActivity extends _AbstractADSlideMenuActivity implements _InterfaceActivity {
	/**
	 * Holds the EXTRA_MATCHID extra, or -1 if the extras lack that key. It stays 0 when the intent
	 * carries no extras at all. It is sent as a decimal string in every chat, like and upload
	 * request.
	 */
	int intMatchId;

	MatchEventList matchEventList;
	/**
	 * This is null when the user is not logged in or the liked-match request failed;
	 * checkCompleted then skips merging server likes.
	 */
	MatchLikedListResponse matchLikedListResp;
	/**
	 * The current first page of chats. refreshData sets it to null until the reload returns, and
	 * the mention search treats null as an empty chat list.
	 */
	ChatListResponse chatListResponse;
	ChatSettingResponse chatSettingResponse;
	SelectedMatchList selectedMatchList;

	// Chatroom
	private PullToRefreshListView pullToRefreshList;
	/**
	 * The inner ListView of the pull-to-refresh widget. It is stacked from the bottom so that the
	 * newest chat, which sorts last, sits next to the footer.
	 */
	private ListView lvPullToRefresh;

	// Footer
	private ImageView btnSend;
	private LinkEnabledEditText edtComment;
	private ToggleButton btnReply;
	private ToggleButton btnNoti;

	// AddButton
	private LinearLayout footerCover;
	private View parent;
	private View popUpView;
	private PopupWindow popupWindow;
	/**
	 * Set by the global-layout listener in checkKeyboardHeight whenever the hidden part of the
	 * window is taller than 100 px. The popup and footer animations read it to decide whether the
	 * keyboard already holds the space.
	 */
	private boolean isKeyBoardVisible;
	/**
	 * Height in pixels shared by the photo popup and footerCover. It starts from the
	 * keyboard_height dimension and is replaced by each measured keyboard height above 100 px.
	 */
	private int keyboardHeight;
	private ChatListAdapter mAdapter;
	/**
	 * The hidden-window height from the previous layout pass. A drop of more than 50 px between
	 * passes means the keyboard closed, and the popup is dismissed.
	 */
	int previousHeightDiffrence = 0;

	/**
	 * These request codes are distinct so that onActivityResult can branch. They are 4096 for the
	 * camera, 4097 for the gallery, 4098 for the external picker and 8192 for the user dialog that
	 * returns a mention.
	 */
	private static final int REQUEST_CAMERA = 1024 * 4;
	private static final int SELECT_FILE = 1024 * 4 + 1;
	private static final int SELECT_WHATSCAP = 1024 * 4 + 2;
	private static final int MENTION = 1024 * 8;

	TextView txtTeamA;
	TextView txtTeamB;
	View txtLikeBar;
	TextView txtLeftLikeBar;
	TextView txtRightLikeBar;
	ImageView btnLeftLike;
	TextView txtLeftLike;
	ImageView btnRightLike;
	TextView txtRightLike;

	/**
	 * Shared AQuery instance. Each row binding reassigns it through recycle(view) before it loads
	 * that row's images.
	 */
	AQuery mAquery;
	/**
	 * Zoom animation replayed on a like button each time a like is stored.
	 */
	Animation aniZoomInAndOut;
	Bitmap bitmap;

	// Alert Pane
	private View llAlertContent;
	/**
	 * Background of the push-setting panel. Its visibility decides whether btnAlert opens or
	 * closes the panel and what the back key does.
	 */
	private View llAlertBg;

	/**
	 * Team ids copied from the match event list on each checkCompleted pass.
	 */
	long lngTeamAId;
	long lngTeamBId;

	// Load Flag
	boolean[] isCalling = { false, false, false, false, false };
	/**
	 * Slot meaning for isCalling and isCalled: 0 is match events, 1 is selected matches, 2 is
	 * liked matches, 3 is the chat page and 4 is chat settings. checkCompleted proceeds only when
	 * all five isCalled slots are true.
	 */
	boolean[] isCalled = { false, false, false, false, false };

	/**
	 * One comparator instance sorts both the first page and every merged page by add date.
	 */
	ChatComparator chatComparator;

	boolean bnSelectedMatch = false;
	List<String> ltSelectMatchIdList = new ArrayList<String>();
	/**
	 * Likes keyed by match id as a string. It is filled from the server reply and from rat's map,
	 * and the like buttons overwrite it with optimistic or reverted beans.
	 */
	Map<String, MatchLikedBean> mpMatchLikedBean = new HashMap<String, MatchLikedBean>();

	/**
	 * The first-page marker sent to chatroomMatch. Nothing in this class reassigns it, so
	 * initialData and reloadChatroom both request the same page; older pages use the adapter's
	 * intNextPage.
	 */
	private int intCurrentPage = -1;

	LayoutInflater inflater;

	/**
	 * Ad rows start 30 rows up from the end of the list and repeat every 30 rows after that. Both
	 * ChatListAdapter row counting and position mapping read these two values.
	 */
	int intAdStartPosition = 30;
	int intAdPerItems = 30;

	/**
	 * Stops a second close animation while one is running. btnAlert resets it each time it is
	 * tapped.
	 */
	boolean isClosingAlert = false;
	/**
	 * Text as it was just before the latest edit, written by beforeTextChanged. onTextChanged
	 * compares first words with it to avoid repeating a mention search.
	 */
	String previousText = "";
	/**
	 * User id of the person being replied to. Empty means no mention; when set, the mention
	 * pattern is stripped from the message and this id is sent with it.
	 */
	String replyid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is built before any data is requested, because the load callbacks write to
		// the toggle buttons and the list that buildLayout looks up.
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// With no extras the match id keeps its default of 0.
		if (getIntent().getExtras() != null)
			intMatchId = getIntent().getExtras().getInt("EXTRA_MATCHID", -1);

		aniZoomInAndOut = AnimationUtils.loadAnimation(_self, R.anim.zoomin_out);

		mAquery = new AQuery(this);
		chatComparator = new ChatComparator();
		buildLayout();
		initialData();
		initalADData();
	}

	/**
	 * Looks up every view and wires the listeners for the popup, send, refresh, alert panel and
	 * back button. enablePopUpView runs before any listener that uses popupWindow is attached.
	 */
	@Override
	public void buildLayout() {
		setContentView(R.layout.activity_match_chatroom);
		txtTeamA = (TextView) findViewById(R.id.txtTeamA);
		txtTeamB = (TextView) findViewById(R.id.txtTeamB);
		txtLikeBar = (View) findViewById(R.id.txtLikeBar);
		txtLeftLikeBar = (TextView) findViewById(R.id.txtLeftLikeBar);
		txtRightLikeBar = (TextView) findViewById(R.id.txtRightLikeBar);
		btnLeftLike = (ImageView) findViewById(R.id.btnLeftLike);
		txtLeftLike = (TextView) findViewById(R.id.txtLeftLike);
		btnRightLike = (ImageView) findViewById(R.id.btnRightLike);
		txtRightLike = (TextView) findViewById(R.id.txtRightLike);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvNews);

		btnSend = (ImageView) findViewById(R.id.btnSend);
		edtComment = (LinkEnabledEditText) findViewById(R.id.edtComment);

		footerCover = (LinearLayout) findViewById(R.id.footerCover);
		parent = (View) findViewById(R.id.parent);
		// Inflated without a parent because it is hosted by the PopupWindow created in
		// enablePopUpView, not by the activity layout.
		popUpView = getLayoutInflater().inflate(R.layout.popup_photoadd, null);

		btnReply = (ToggleButton) findViewById(R.id.btnReply);
		btnNoti = (ToggleButton) findViewById(R.id.btnNoti);
		lvFd = (ListView) findViewById(R.id.lvFd);
		llAlertBg = findViewById(R.id.llAlertBg);
		llAlertContent = findViewById(R.id.llAlertContent);

		// Order matters: the keyboard listener registered next dismisses popupWindow, so the popup
		// must exist before the first layout pass.
		enablePopUpView();
		checkKeyboardHeight(parent);

		// Gallery button: a logged-in user gets a chooser for image picks answered with
		// SELECT_FILE; anyone else is sent to the login screen.
		popUpView.findViewById(R.id.btnPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rat.getPassport().isMPassportLogin()) {
					FlurryAgent.logEvent("Action-Chat Photo Album");
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
				} else {
					ResourceTaker.gotoFBLoginActivity(_self, false);
				}
			}
		});
		popUpView.findViewById(R.id.btnTaking).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rat.getPassport().isMPassportLogin()) {
					FlurryAgent.logEvent("Action-Chat Camera");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to temp.jpg at the external storage root. The
					// REQUEST_CAMERA branch of onActivityResult finds the photo again by that
					// exact file name.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else {
					ResourceTaker.gotoFBLoginActivity(_self, false);
				}
			}
		});
		// External picker button: the pick intent is pinned to one package. When that package has
		// no launch intent, or no activity handles the pick, gotoDownloadWhatscap opens its store
		// listing instead.
		popUpView.findViewById(R.id.btnWhatscap).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Action-Chat Whatscap");
				if (rat.getPassport().isMPassportLogin()) {

					try {

						PackageManager packageManager = _self.getPackageManager();
						// getLaunchIntentForPackage returns null when the package is not
						// installed, which chooses the store branch.
						Intent checkApp = packageManager.getLaunchIntentForPackage("com.centuryrising.whatscap2");
						if (checkApp != null) {
							Intent intent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							intent.setPackage("com.centuryrising.whatscap2");
							startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_WHATSCAP);
						} else {
							// Whatscap is not installed
							gotoDownloadWhatscap();
						}
					} catch (ActivityNotFoundException anfe) {
						// Whatscap is not installed
						gotoDownloadWhatscap();
					}

				} else {
					ResourceTaker.gotoFBLoginActivity(_self, false);
				}
			}
		});

		// The promo view is optional in the layout, so it is looked up and checked for null before
		// its visibility is set.
		if (findViewById(R.id.vwConvoy) != null) {
			findViewById(R.id.vwConvoy).setVisibility(rat.getPromoConvoy() ? View.VISIBLE : View.GONE);
		}

		// The keyboard's send action posts the same way as the send button and reports the event
		// as handled.
		edtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					handled = true;
				}
				return handled;
			}
		});
		// The watcher drives both the mention search and whether the send button is enabled.
		edtComment.addTextChangedListener(textWatcher);

		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		// 初始化不可點選送出
		btnSend.setEnabled(false);

		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				FlurryAgent.logEvent("Action-Chat Refresh");
				refreshData();

			}
		});
		lvPullToRefresh = pullToRefreshList.getRefreshableView();
		lvPullToRefresh.setStackFromBottom(true);
		// Seeds keyboardHeight and the footer spacer from a dimension before any keyboard has been
		// measured. changeKeyboardHeight ignores values of 100 px or less.
		float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);

		findViewById(R.id.btnAdd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Captured before the popup changes the layout, so the list can be scrolled back
				// to its last row when the footer animation ends.
				boolean bnLast = (lvPullToRefresh.getLastVisiblePosition() == mAdapter.getCount()) ? true : false;
				if (!popupWindow.isShowing()) {
					FlurryAgent.logEvent("Action-Chat PhotoChat");
					popupWindow.setHeight(keyboardHeight);

					final Animation animation;
					// When footerCover is hidden, the footer slides up from below by the cover's
					// height; otherwise it slides down. The view's tag records which state the
					// animation began from.
					if (footerCover.getVisibility() == View.GONE) {
						animation = new TranslateAnimation(0, 0, footerCover.getHeight(), 0);
						v.setTag(View.GONE);
					} else {
						animation = new TranslateAnimation(0, 0, 0, footerCover.getHeight());
						v.setTag(View.VISIBLE);
					}
					animation.setFillEnabled(true);
					animation.setDuration(200);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// With the keyboard hidden, footerCover is shown so that the popup has
							// room below the footer.
							if (!isKeyBoardVisible) {
								footerCover.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// With the keyboard visible, the keyboard already holds the space, so
							// footerCover is hidden.
							if (isKeyBoardVisible) {
								footerCover.setVisibility(View.GONE);
							}
							if (bnLast) {
								lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
							}
						}
					});
					// The popup gets its slide style only when it does not replace an open
					// keyboard, which shares the same height.
					if (!isKeyBoardVisible) {
						popupWindow.setAnimationStyle(R.style.AnimationPopup);
					} else {
						popupWindow.setAnimationStyle(0);
					}
					popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					if (!isKeyBoardVisible) {
						findViewById(R.id.footerAll).startAnimation(animation);
					}
				} else {
					popupWindow.dismiss();
				}
			}
		});

		edtComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// Touches inside the panel content are consumed so they do not fall through to the
		// background, which closes the panel.
		findViewById(R.id.llAlertContent).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		findViewById(R.id.llAlertBg).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeAlertPanel();
				return true;
			}
		});

		// Alert button: for a logged-in user it hides the keyboard and the photo popup, then
		// slides the settings panel in or closes it.
		findViewById(R.id.btnAlert).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rat.getPassport().isMPassportLogin()) {
					// Re-arms closeAlertPanel, whose guard stays set after each close.
					isClosingAlert = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
					edtComment.clearFocus();
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					if (llAlertBg.getVisibility() == View.GONE) {
						FlurryAgent.logEvent("Action-SetChat Push");
						llAlertBg.setVisibility(View.VISIBLE);
						Animation anim = AnimationUtils.loadAnimation(_self, R.anim.slide_in_top);
						anim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

						});
						llAlertContent.startAnimation(anim);
						llAlertBg.startAnimation(AnimationUtils.loadAnimation(_self, R.anim.slide_in_top_alpha));
					} else {
						closeAlertPanel();
					}
				} else {
					ResourceTaker.gotoFBLoginActivity(_self, false);
				}

			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initialData() {
		showLoading(
				getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver),
				null);
		// isCalling[0] takes whatever getData returns rather than a literal true.
		isCalling[0] = rat.getMatchEventListTaker(intMatchId).getData(
				new BasicCallBack<MatchEventList>() {
					@Override
					public void recivedData(MatchEventList a) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "got MatchEventList");

						matchEventList = a;

						isCalling[0] = false;
						isCalled[0] = true;
						MatchChatroomActivity.this.checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(),
									"get match event list fail", ex);

						final String strMessage;
						String strUnknown = getResources().getString(R.string.error_unknown);
						// Network failures map to timeout, no-network or maintenance messages, and
						// anything else falls back to the generic error text.
						if (ex instanceof SocketTimeoutException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strUnknown = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strUnknown = getResources().getString(R.string.error_server_maintain);
						}
						strMessage = strUnknown;

						dismissLoading();
						// Cancelling the error dialog finishes the activity, because the room
						// cannot be drawn without this data.
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});

					}
				});

		isCalling[1] = rat.getSelectedMatchTaker().getData(null,
				new BasicCallBack<SelectedMatchList>() {
					@Override
					public void recivedData(SelectedMatchList a) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "got SelectedMatchList");

						selectedMatchList = a;

						isCalling[1] = false;
						isCalled[1] = true;
						MatchChatroomActivity.this.checkCompleted();
					}

					// A failed selected-match load counts as completed, so it never holds up the
					// page.
					@Override
					public void onFail(Exception ex) {
						isCalling[1] = false;
						isCalled[1] = true;
						MatchChatroomActivity.this.checkCompleted();
					}
				});

		if (rat.getPassport().isMPassportLogin()) {
			isCalling[2] = true;

			String matchIds[] = new String[1];
			// The liked-match query takes an array of ids; here it holds only this match.
			matchIds[0] = "" + intMatchId;

			rat.getPassport().getYouLikeByMatchIDs(matchIds,
					new BasicCallBack<MatchLikedListResponse>() {
						@Override
						public void recivedData(MatchLikedListResponse a) {
							if (_AbstractResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(), "got MatchLikedListResponse");
							}

							matchLikedListResp = a;

							isCalling[2] = false;
							isCalled[2] = true;

							matchLikedListResp = a;

							MatchChatroomActivity.this.checkCompleted();
						}

						@Override
						public void onFail(Exception ex) {

							isCalling[2] = false;
							isCalled[2] = true;
							matchLikedListResp = null;

							MatchChatroomActivity.this.checkCompleted();
						}
					});
		} else {
			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(this.getClass().getName(),
						"got MatchLikedListResponse: not login");
			}

			isCalling[2] = false;
			isCalled[2] = true;
			matchLikedListResp = null;

			MatchChatroomActivity.this.checkCompleted();
		}

		isCalling[3] = true;

		// First chat page request. Slot 3 is marked done only on success, so checkCompleted never
		// builds the adapter from a null response.
		rat.getPassport().chatroomMatch("" + intMatchId, "" + intCurrentPage,
				new BasicCallBack<ChatListResponse>() {
					@Override
					public void recivedData(ChatListResponse a) {
						chatListResponse = a;

						isCalling[3] = false;
						isCalled[3] = true;
						MatchChatroomActivity.this.checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "get chatroom content", ex);

						final String strMessage;
						String strUnknown = getResources().getString(R.string.error_unknown);
						if (ex instanceof SocketTimeoutException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strUnknown = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strUnknown = getResources().getString(R.string.error_server_maintain);
						}
						strMessage = strUnknown;


						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});
					}
				});

		if (rat.getPassport().isMPassportLogin()) {
			// Chat settings exist only for logged-in users. The toggles are set before their
			// listeners are attached, so the initial state does not send an update request.
			rat.getPassport().chatroomMatchSetting(new BasicCallBack<ChatSettingResponse>() {

				@Override
				public void recivedData(ChatSettingResponse a) {
					chatSettingResponse = a;
					// A server value of 1 means checked; any other value means unchecked.
					btnReply.setChecked(chatSettingResponse.push_Tag == 1 ? true : false);
					btnNoti.setChecked(chatSettingResponse.push_Chat == 1 ? true : false);
					btnReply.setOnCheckedChangeListener(onReply);
					btnNoti.setOnCheckedChangeListener(onNoti);
					isCalling[4] = false;
					isCalled[4] = true;
					rat.setIsPhase7FirstTime2();
					MatchChatroomActivity.this.checkCompleted();
				}

				@Override
				public void onFail(Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "get chatroom content", ex);

					final String strMessage;
					String strUnknown = getResources().getString(R.string.error_unknown);
					if (ex instanceof SocketTimeoutException) {
						strUnknown = getResources().getString(R.string.error_network_timeout);
					} else if (ex instanceof UnknownHostException) {
						strUnknown = getResources().getString(R.string.error_no_network);
					} else if (ex instanceof SocketException) {
						strUnknown = getResources().getString(R.string.error_network_timeout);
					} else if (ex instanceof ConnectTimeoutException) {
						strUnknown = getResources().getString(R.string.error_network_timeout);
					} else if (ex instanceof HttpHostConnectException) {
						strUnknown = getResources().getString(R.string.error_server_maintain);
					}
					strMessage = strUnknown;


					dismissLoading();
					showError("", strMessage, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							finish();
						}
					});

				}
			});
		} else {
			// Logged out: both toggles are off and have no listeners, so tapping them sends
			// nothing.
			btnReply.setChecked(false);
			btnNoti.setChecked(false);
			btnReply.setOnCheckedChangeListener(null);
			btnNoti.setOnCheckedChangeListener(null);
			isCalling[4] = false;
			isCalled[4] = true;
			MatchChatroomActivity.this.checkCompleted();
		}
	}

	@Override
	public void checkCompleted() {
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3] && isCalled[4]) {
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					// Without match events nothing is rebuilt; only the loading dialog is
					// dismissed.
					if (matchEventList != null) {
						lngTeamAId = matchEventList.intTeamAId;
						lngTeamBId = matchEventList.intTeamBId;

						// Events are ordered by their intSort value, smallest first.
						Collections.sort(matchEventList, new MatchEventComparator());

						// 找出使用者喜愛的比賽
						if (matchLikedListResp != null) {
							if (matchLikedListResp.matches != null && matchLikedListResp.matches.size() > 0) {
								for (MatchLikedBean bean : matchLikedListResp.matches) {
									mpMatchLikedBean.put("" + bean.matchId, bean);
								}
							}
						}

						showMatchInfo();

						// A new adapter is built from the latest response on every pass, which
						// drops any older pages merged by load-previous. The response must be
						// non-null here, which slot 3's success-only flag ensures.
						mAdapter = new ChatListAdapter(_self, chatListResponse);
						lvPullToRefresh.setAdapter(null);
						lvPullToRefresh.invalidate();
						lvPullToRefresh.setAdapter(mAdapter);

						// Ends the pull-to-refresh spinner, whether this pass came from a pull or
						// from a post.
						pullToRefreshList.onRefreshComplete();
						if (rat.getPassport().isMPassportLogin() && chatSettingResponse != null) {
							btnReply.setChecked(chatSettingResponse.push_Tag == 1 ? true : false);
							btnNoti.setChecked(chatSettingResponse.push_Chat == 1 ? true : false);
							btnReply.setOnCheckedChangeListener(onReply);
							btnNoti.setOnCheckedChangeListener(onNoti);

						} else {
							btnReply.setChecked(false);
							btnNoti.setChecked(false);
							btnReply.setOnCheckedChangeListener(null);
							btnNoti.setOnCheckedChangeListener(null);

						}
					}
					dismissLoading();
				}
			});
		}
	}

	@Override
	public void finish() {
		if (bitmap != null)
			bitmap.recycle();
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	/**
	 * Re-fetches only the chat page. Clearing slot 3 and the response makes checkCompleted wait
	 * until the new page arrives.
	 */
	private void refreshData() {
		if (ResourceTaker.ISDEBUG)
			Log.d(this.getClass().getName(), "refreshData.......");
		isCalling[3] = false;
		isCalled[3] = false;
		chatListResponse = null;

		reloadChatroom();

	}

	/**
	 * Same request and error handling as the chat load in initialData. On success it marks slot 3
	 * done and re-runs checkCompleted; on failure the error dialog's cancel finishes the activity.
	 */
	private void reloadChatroom() {

		isCalling[3] = true;

		rat.getPassport().chatroomMatch("" + intMatchId, "" + intCurrentPage,
				new BasicCallBack<ChatListResponse>() {
					@Override
					public void recivedData(ChatListResponse a) {
						chatListResponse = a;

						isCalling[3] = false;
						isCalled[3] = true;
						MatchChatroomActivity.this.checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "get chatroom content", ex);

						final String strMessage;
						String strUnknown = getResources().getString(R.string.error_unknown);
						if (ex instanceof SocketTimeoutException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strUnknown = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException) {
							strUnknown = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strUnknown = getResources().getString(R.string.error_server_maintain);
						}
						strMessage = strUnknown;

						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});
					}
				});
	}

	/**
	 * Orders chats by add date, oldest first, so the newest sits at the bottom of the
	 * bottom-stacked list.
	 */
	private class ChatComparator implements Comparator<ChatBean> {
		public int compare(ChatBean o1, ChatBean o2) {
			return o1.getAddDate().compareTo(o2.getAddDate());
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == -1) {

			Bitmap bm;
			Matrix m;
			ByteArrayOutputStream stream;
			// External-picker result: the popup is closed first, then the picked URI is resolved
			// to a path.
			if(requestCode == SELECT_WHATSCAP){

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, _self);
				// A URI that resolves to no path ends the handling, so nothing is uploaded.
				if (tempPath == null)
					return;
				// The picker may hand back a web address. That address is sent as is, with no
				// local decoding.
				if(tempPath.toLowerCase().startsWith("http:") || tempPath.toLowerCase().startsWith("https:")) {

					rat.getPassport().chatroomMatchImageChat("" + intMatchId,
							tempPath,
							new BasicCallBack<PostResponse>() {

								@Override
								public void recivedData(final PostResponse a) {
									if (ResourceTaker.ISDEBUG) {
										Log.i(getClass().getSimpleName(), "log: SELECT_WHATSCAP:\u3000success");
									}

									// The reload and any server message are posted to the handler,
									// because they touch views.
									MatchChatroomActivity.this._Handler.post(new Runnable() {

										@Override
										public void run() {
											refreshData();

											if (!TextUtils.isEmpty(a.getMessage())) {
												AlertDialog.Builder builder = new AlertDialog.Builder(_self);
												builder.setMessage(a.getMessage());
												builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												builder.show();
											}
										}
									});
								}

								@Override
								public void onFail(Exception ex) {
									if (ResourceTaker.ISDEBUG) {
										Log.i(getClass().getSimpleName(), "log: SELECT_WHATSCAP:\u3000fail");
									}

									final String strMessage;
									String strUnknown = getResources().getString(R.string.error_unknown);
									// Server errors carry their own message. Network errors map to
									// the shared texts as in the initial loads.
									if (ex instanceof MPassportException) {
										MPassportException e = (MPassportException) ex;
										strUnknown = e.getErrorMessage();
									} else if (ex instanceof SocketTimeoutException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof UnknownHostException) {
										strUnknown = getResources().getString(R.string.error_no_network);
									} else if (ex instanceof SocketException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof ConnectTimeoutException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof HttpHostConnectException) {
										strUnknown = getResources().getString(R.string.error_server_maintain);
									}
									strMessage = strUnknown;
									dismissLoading();
									// After a failed upload, cancelling the error only dismisses
									// the dialog, so the user stays in the room.
									showError("", strMessage, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface arg0) {
											arg0.dismiss();
										}
									});
								}
							});

					return;
				}

				try {

					// Decoding starts at full size. Each OutOfMemoryError doubles inSampleSize, so
					// the sizes tried go 1, 2, 4 and so on, and each step halves both dimensions
					// until a decode fits.
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inSampleSize = 1;
					o.inJustDecodeBounds = false;
					o.inPurgeable = true;
					if (Build.VERSION.SDK_INT >= 11)
						o.inMutable = true;
					while (true) {
						try {
							bm = BitmapFactory.decodeFile(tempPath, o);
							break;
						} catch (OutOfMemoryError oom) {
							oom.printStackTrace();
							o.inSampleSize *= 2;
						}
					}

					// Only the 90, 180 and 270 degree EXIF tags set a rotation. A missing tag or
					// an unreadable file leaves 0, and a non-numeric tag throws into the outer
					// catch.
					int rotationAngle = 0;
					try {
						ExifInterface exif = new ExifInterface(tempPath);
						String orientString = exif
								.getAttribute(ExifInterface.TAG_ORIENTATION);
						int orientation = orientString != null ? Integer
								.parseInt(orientString)
								: ExifInterface.ORIENTATION_NORMAL;

						if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
							rotationAngle = 90;
						if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
							rotationAngle = 180;
						if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
							rotationAngle = 270;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The matrix rotates about the image centre. Width is then capped at 640 px: a
					// 2048x1536 decode gets sX 0.3125 and comes out 640x480, or 480x640 after a 90
					// degree turn.
					m = new Matrix();
					m.setRotate(rotationAngle, bm.getWidth() / 2f,
							bm.getHeight() / 2f);

					if (bm.getWidth() > 640) {
						float sX;
						sX = 640f / bm.getWidth();
						m.postScale(sX, sX);
					}
					// createBitmap applies the rotation and scale in one pass with filtering on.
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), m, true);

					stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect. The whole
					// encoded image is held in memory as one byte array for the upload.
					bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byte_arr = stream.toByteArray();

					rat.getPassport().chatroomMatchImageChat("" + intMatchId,
							byte_arr,
							new BasicCallBack<PostResponse>() {

								@Override
								public void recivedData(final PostResponse a) {
									if (ResourceTaker.ISDEBUG) {
										Log.i(getClass().getSimpleName(), "log: SELECT_FILE:\u3000success");
									}

									_Handler.post(new Runnable() {

										@Override
										public void run() {
											refreshData();

											if (!TextUtils.isEmpty(a.getMessage())) {
												AlertDialog.Builder builder = new AlertDialog.Builder(_self);
												builder.setMessage(a.getMessage());
												builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												builder.show();
											}
										}
									});
								}

								@Override
								public void onFail(Exception ex) {
									if (ResourceTaker.ISDEBUG) {
										Log.i(getClass().getSimpleName(), "log: SELECT_FILE:\u3000fail");
									}

									final String strMessage;
									String strUnknown = getResources().getString(R.string.error_unknown);
									if (ex instanceof MPassportException) {
										MPassportException e = (MPassportException) ex;
										strUnknown = e.getErrorMessage();
									} else if (ex instanceof SocketTimeoutException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof UnknownHostException) {
										strUnknown = getResources().getString(R.string.error_no_network);
									} else if (ex instanceof SocketException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof ConnectTimeoutException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof HttpHostConnectException) {
										strUnknown = getResources().getString(R.string.error_server_maintain);
									}
									strMessage = strUnknown;

									dismissLoading();
									showError("", strMessage, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface arg0) {
											arg0.dismiss();
										}
									});
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (requestCode == REQUEST_CAMERA) {

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				File f = new File(Environment.getExternalStorageDirectory()
						.toString());
				// Starts as the directory itself and becomes the matching file only inside the
				// loop.
				File temp = f;
				for (File f2 : f.listFiles()) {
					if (f2.getName().equals("temp.jpg")) {
						temp = f2;
						try {

							BitmapFactory.Options o = new BitmapFactory.Options();
							o.inSampleSize = 1;
							o.inJustDecodeBounds = false;
							o.inPurgeable = true;
							if (Build.VERSION.SDK_INT >= 11)
								o.inMutable = true;
							while (true) {
								try {
									bm = BitmapFactory.decodeFile(
											temp.getAbsolutePath(), o);
									break;
								} catch (OutOfMemoryError oom) {
									oom.printStackTrace();
									o.inSampleSize *= 2;
								}
							}

							int rotationAngle = 0;
							try {
								ExifInterface exif = new ExifInterface(
										temp.getAbsolutePath());
								String orientString = exif
										.getAttribute(ExifInterface.TAG_ORIENTATION);
								int orientation = orientString != null ? Integer
										.parseInt(orientString)
										: ExifInterface.ORIENTATION_NORMAL;

								if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
									rotationAngle = 90;
								if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
									rotationAngle = 180;
								if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
									rotationAngle = 270;
							} catch (IOException e) {
								e.printStackTrace();
							}
							m = new Matrix();
							m.setRotate(rotationAngle, bm.getWidth() / 2f,
									bm.getHeight() / 2f);

							if (bm.getWidth() > 640) {
								float sX;
								sX = 640f / bm.getWidth();
								m.postScale(sX, sX);
							}
							bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
									bm.getHeight(), m, true);

							stream = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byte[] byte_arr = stream.toByteArray();

							rat.getPassport().chatroomMatchImageChat("" + intMatchId,
									byte_arr,
									new BasicCallBack<PostResponse>() {

										@Override
										public void recivedData(final PostResponse a) {
											if (ResourceTaker.ISDEBUG) {
												Log.i(getClass().getSimpleName(), "log: REQUEST_CAMERA:\u3000success");
											}

											_Handler.post(new Runnable() {

												@Override
												public void run() {
													refreshData();

													if (!TextUtils.isEmpty(a.getMessage())) {
														AlertDialog.Builder builder = new AlertDialog.Builder(_self);
														builder.setMessage(a.getMessage());
														builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														});
														builder.show();
													}
												}
											});
										}

										@Override
										public void onFail(Exception ex) {
											if (ResourceTaker.ISDEBUG) {
												Log.i(getClass().getSimpleName(), "log: REQUEST_CAMERA:\u3000fail");
											}

											final String strMessage;
											String strUnknown = getResources().getString(R.string.error_unknown);
											if (ex instanceof MPassportException) {
												MPassportException e = (MPassportException) ex;
												strUnknown = e.getErrorMessage();
											} else if (ex instanceof SocketTimeoutException) {
												strUnknown = getResources().getString(R.string.error_network_timeout);
											} else if (ex instanceof UnknownHostException) {
												strUnknown = getResources().getString(R.string.error_no_network);
											} else if (ex instanceof SocketException) {
												strUnknown = getResources().getString(R.string.error_network_timeout);
											} else if (ex instanceof ConnectTimeoutException) {
												strUnknown = getResources().getString(R.string.error_network_timeout);
											} else if (ex instanceof HttpHostConnectException) {
												strUnknown = getResources().getString(R.string.error_server_maintain);
											}
											strMessage = strUnknown;

											dismissLoading();
											showError("", strMessage, new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface arg0) {
													arg0.dismiss();
												}
											});
										}
									});

							// Stops the scan once the upload has started. If the decode throws
							// instead, the loop goes on to the remaining files.
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else if (requestCode == SELECT_FILE) {

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				// Gallery result: the path comes from getPath and goes through the same decode,
				// rotate, scale and upload steps. Unlike the picker branch, it does not check for
				// a null path first.
				Uri selectedImageUri = data.getData();
				String selectedImagePath = getPath(selectedImageUri, _self);

				try {

					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inSampleSize = 1;
					o.inJustDecodeBounds = false;
					o.inPurgeable = true;
					if (Build.VERSION.SDK_INT >= 11)
						o.inMutable = true;
					while (true) {
						try {
							bm = BitmapFactory.decodeFile(selectedImagePath, o);
							break;
						} catch (OutOfMemoryError oom) {
							oom.printStackTrace();
							o.inSampleSize *= 2;
						}
					}

					int rotationAngle = 0;
					try {
						ExifInterface exif = new ExifInterface(selectedImagePath);
						String orientString = exif
								.getAttribute(ExifInterface.TAG_ORIENTATION);
						int orientation = orientString != null ? Integer
								.parseInt(orientString)
								: ExifInterface.ORIENTATION_NORMAL;

						if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
							rotationAngle = 90;
						if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
							rotationAngle = 180;
						if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
							rotationAngle = 270;
					} catch (IOException e) {
						e.printStackTrace();
					}
					m = new Matrix();
					m.setRotate(rotationAngle, bm.getWidth() / 2f,
							bm.getHeight() / 2f);

					if (bm.getWidth() > 640) {
						float sX;
						sX = 640f / bm.getWidth();
						m.postScale(sX, sX);
					}
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), m, true);

					stream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byte_arr = stream.toByteArray();

					rat.getPassport().chatroomMatchImageChat("" + intMatchId,
							byte_arr,
							new BasicCallBack<PostResponse>() {

								@Override
								public void recivedData(final PostResponse a) {
									if (ResourceTaker.ISDEBUG) {
										Log.i(getClass().getSimpleName(), "log: SELECT_FILE:\u3000success");
									}

									_Handler.post(new Runnable() {

										@Override
										public void run() {
											refreshData();

											if (!TextUtils.isEmpty(a.getMessage())) {
												AlertDialog.Builder builder = new AlertDialog.Builder(_self);
												builder.setMessage(a.getMessage());
												builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												builder.show();
											}
										}
									});
								}

								@Override
								public void onFail(Exception ex) {
									if (ResourceTaker.ISDEBUG) {
										Log.i(getClass().getSimpleName(), "log: SELECT_FILE:\u3000fail");
									}

									final String strMessage;
									String strUnknown = getResources().getString(R.string.error_unknown);
									if (ex instanceof MPassportException) {
										MPassportException e = (MPassportException) ex;
										strUnknown = e.getErrorMessage();
									} else if (ex instanceof SocketTimeoutException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof UnknownHostException) {
										strUnknown = getResources().getString(R.string.error_no_network);
									} else if (ex instanceof SocketException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof ConnectTimeoutException) {
										strUnknown = getResources().getString(R.string.error_network_timeout);
									} else if (ex instanceof HttpHostConnectException) {
										strUnknown = getResources().getString(R.string.error_server_maintain);
									}
									strMessage = strUnknown;

									dismissLoading();
									showError("", strMessage, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface arg0) {
											arg0.dismiss();
										}
									});
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == MENTION) {
				final String userName = data.getStringExtra("USERNAME");
				edtComment.removeTextChangedListener(textWatcher);
				Editable text = edtComment.getText();
				// An existing mention at the start of the text is removed first, but only while
				// replyid marks an active reply.
				if (!TextUtils.isEmpty(replyid) && text.toString().startsWith(edtComment.getMentionPattern())) {
					text.delete(0, edtComment.getMentionPattern().length());
				}
				edtComment.setMentionPattern(userName);
				// If the remaining text already starts with a space, only "@name" is inserted,
				// which avoids a double space.
				if (text.toString().startsWith(" ")) {
					text.insert(0, "@" + userName);
				} else {
					text.insert(0, "@" + userName + " ");
				}
				edtComment.gatherLinksForText();
				edtComment.addTextChangedListener(textWatcher);
				lvFd.setVisibility(View.GONE);
				// replyid is set after the watcher is back. Only later user edits can clear it
				// through afterTextChanged.
				replyid = data.getStringExtra("USERID");
				// Posted so it runs after this result is handled. The cursor goes to length minus
				// one, just before the last character.
				edtComment.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(edtComment, InputMethodManager.SHOW_IMPLICIT);
							edtComment.setSelection(edtComment.getText().toString().length()-1);
							edtComment.requestFocus();
						}
					}
				});
			}
		}
	}

	/**
	 * Returns a file path for the picked image. A content URI is queried for its DATA column, a
	 * file URI gives its own path, and any other scheme gives null. A null cursor, a missing
	 * column or an empty result also gives null.
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		String selectedImagePath = null;
		String scheme = uri.getScheme();
		if (scheme.equals("content")) {
			Cursor cursor = activity.managedQuery(uri, projection, null, null,
					null);
			int column_index = cursor != null ? cursor
					.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
			if (column_index >= 0 && cursor.moveToFirst())
				selectedImagePath = cursor.getString(column_index);
		}
		else if (scheme.equals("file"))
			selectedImagePath = uri.getPath();
		return selectedImagePath;
	}

	// ----------喜愛球隊----------

	private void showMatchInfo() {
		// 找出使用者喜愛的比賽
		Map<String, MatchLikedBean> mpMatchUserLiked = rat.getUserLikedMatchMap();

		// The like counts start from the server tallies in matchEventList. They are raised from
		// the like maps, drawn on the labels, and handed to updateLikeBar once the bar has been
		// measured.
		final int finalLeftCount;
		final int finalRightCount;

		int leftCount = matchEventList.intLikeTeamA;
		int rightCount = matchEventList.intLikeTeamB;
		// The ids are cast to int because the click handlers compare them with
		// MatchLikedBean.teamId.intValue().
		final int intTeamAId = (int) matchEventList.intTeamAId;
		final int intTeamBId = (int) matchEventList.intTeamBId;
		final String strTeamAId = matchEventList.intTeamAId + "";
		final String strTeamBId = matchEventList.intTeamBId + "";

		// The rat map entry adds one to the side its teamId names, only when isLiked is set;
		// any team other than A counts as the right side.
		if (mpMatchUserLiked.get("" + intMatchId) != null && mpMatchUserLiked.get("" + intMatchId).isLiked) {

			MatchLikedBean likebean = mpMatchUserLiked.get("" + intMatchId);
			if (strTeamAId.equals(likebean.teamId + "")) {
				leftCount = leftCount + 1;
			} else {
				rightCount = rightCount + 1;
			}
		}
		final boolean bnAllowChallenge = matchEventList.bnAllowChallenge;

		txtTeamA.setText(matchEventList.strTeamA);
		txtTeamB.setText(matchEventList.strTeamB);

		// Both buttons are reset to off on every call, so only the currently liked side is lit
		// after a redraw.
		btnLeftLike.setImageResource(R.drawable.like_button_off_left);
		btnRightLike.setImageResource(R.drawable.like_button_off_right);

		// Entries from rat's map replace server-loaded entries that have the same match id.
		mpMatchLikedBean.putAll(mpMatchUserLiked);
		if (mpMatchLikedBean.get("" + intMatchId) != null) {
			MatchLikedBean likebean = mpMatchLikedBean.get("" + intMatchId);
			String likedTeamID = likebean.teamId + "";
			// A liked bean lights its side. That side's count is raised only while it is below 1,
			// so a server tally of 0 still shows 1 next to the lit button.
			if (likebean.isLiked) {
				if (likedTeamID.equals(strTeamAId)) {
					if (leftCount < 1)
						leftCount = leftCount+1;
					btnLeftLike.setImageResource(R.drawable.like_button_on_left);
				} else {
					if (rightCount < 1)
						rightCount = rightCount+1;
					btnRightLike.setImageResource(R.drawable.like_button_on_right);
				}
			}
		}




		// The listeners are replaced on every showMatchInfo call and capture this call's team ids
		// and strings.
		btnLeftLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (rat.getPassport().isMPassportLogin()) {

					// 如果之前沒押，就可以押，

					// 如果之前押錯主隊，就表示對方隊可以押
					// 如果之前押對主隊，就不行再押
					boolean allowToLike = true;
					// A like is refused only when team A is already the liked team. An unliked
					// bean or a like for team B lets the user switch to team A.
					if (mpMatchLikedBean.get("" + intMatchId) != null) {
						MatchLikedBean likebean = mpMatchLikedBean.get("" + intMatchId);
						if ((likebean.teamId.intValue() == intTeamAId) && likebean.isLiked) {
							allowToLike = false;
						} else {
							allowToLike = true;
						}
					}
					if (allowToLike) {
						FlurryAgent.logEvent("Action-Support Team");
						final MatchLikedBean prevLikeBean = mpMatchLikedBean.get("" + intMatchId);
						// Optimistic update: the like is stored and drawn before the server
						// answers. A false, null or failed answer replaces it with an unliked bean
						// for the same team; a failure puts back a like held before the tap.
						_Handler.post(new Runnable() {
							@Override
							public void run() {
								MatchLikedBean likebean = new MatchLikedBean();
								likebean.isLiked = true;
								likebean.matchId = intMatchId;
								likebean.teamId = intTeamAId;

								mpMatchLikedBean.put("" + intMatchId, likebean);
								rat.putUserLikedMatchBean("" + intMatchId, likebean);

								// Clearing first restarts the zoom even if it is still running
								// from an earlier tap.
								v.clearAnimation();
								if (aniZoomInAndOut != null) {
									v.startAnimation(aniZoomInAndOut);
								}

								showMatchInfo();
							}
						});
						rat.getPassport().likeMatch(
								"" + intMatchId,
								strTeamAId,
								new BasicCallBack<Boolean>() {

									@Override
									public void recivedData(Boolean a) {
										// Only a non-null true keeps the optimistic like. Any
										// other reply stores an unliked bean for team A in both
										// maps.
										if (a != null && a.booleanValue()) {

											_Handler.post(new Runnable() {
												@Override
												public void run() {
													showMatchInfo();
												}
											});

										} else {
											_Handler.post(new Runnable() {
												@Override
												public void run() {
													MatchLikedBean likebean = new MatchLikedBean();
													likebean.isLiked = false;
													likebean.matchId = intMatchId;
													likebean.teamId = intTeamAId;

													mpMatchLikedBean.put(
															"" + intMatchId,
															likebean);
													rat.putUserLikedMatchBean(
															"" + intMatchId,
															likebean);

													showMatchInfo();

												}
											});

										}
									}

									@Override
									public void onFail(Exception ex) {
										_Handler.post(new Runnable() {
											@Override
											public void run() {
												// On failure, a like that existed before the tap is
												// put back. Otherwise the match is stored as
												// unliked.
												if (prevLikeBean != null && prevLikeBean.isLiked) {
													mpMatchLikedBean.put("" + intMatchId, prevLikeBean);
													rat.putUserLikedMatchBean("" + intMatchId, prevLikeBean);
													showMatchInfo();
													return;
												}
												MatchLikedBean likebean = new MatchLikedBean();
												likebean.isLiked = false;
												likebean.matchId = intMatchId;
												likebean.teamId = intTeamAId;

												mpMatchLikedBean.put("" + intMatchId, likebean);
												rat.putUserLikedMatchBean("" + intMatchId, likebean);

												showMatchInfo();

											}
										});

									}
								});
					}
				} else {
					ResourceTaker.gotoFBLoginActivity(_self, false);
				}

			}
		});
		// Mirrors the team A button with team B's ids. When logged out it starts
		// FBUserLoginActivity directly instead of calling the shared login helper.
		btnRightLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (rat.getPassport().isMPassportLogin()) {

					// 如果之前沒押，就可以押，

					// 如果之前押錯主隊，就表示對方隊可以押
					// 如果之前押對主隊，就不行再押
					boolean allowToLike = true;
					if (mpMatchLikedBean.get("" + intMatchId) != null) {
						MatchLikedBean likebean = mpMatchLikedBean.get("" + intMatchId);
						if ((likebean.teamId.intValue() == intTeamBId) && likebean.isLiked) {
							allowToLike = false;
						} else {
							allowToLike = true;
						}
					}
					if (allowToLike) {
						FlurryAgent.logEvent("Action-Support Team");
						final MatchLikedBean prevLikeBean = mpMatchLikedBean.get("" + intMatchId);
						_Handler.post(new Runnable() {
							@Override
							public void run() {
								MatchLikedBean likebean = new MatchLikedBean();
								likebean.isLiked = true;
								likebean.matchId = intMatchId;
								likebean.teamId = intTeamBId;

								mpMatchLikedBean.put("" + intMatchId, likebean);
								rat.putUserLikedMatchBean("" + intMatchId, likebean);

								v.clearAnimation();
								if (aniZoomInAndOut != null) {
									v.startAnimation(aniZoomInAndOut);
								}

								showMatchInfo();

							}
						});
						rat.getPassport().likeMatch(
								"" + intMatchId,
								strTeamBId,
								new BasicCallBack<Boolean>() {

									@Override
									public void recivedData(Boolean a) {
										if (a != null && a.booleanValue()) {

											_Handler.post(new Runnable() {
												@Override
												public void run() {
													showMatchInfo();
												}
											});

										} else {

											_Handler.post(new Runnable() {
												@Override
												public void run() {
													MatchLikedBean likebean = new MatchLikedBean();
													likebean.isLiked = false;
													likebean.matchId = intMatchId;
													likebean.teamId = intTeamBId;

													mpMatchLikedBean.put("" + intMatchId, likebean);
													rat.putUserLikedMatchBean("" + intMatchId,
															likebean);

													showMatchInfo();

												}
											});

										}
									}

									@Override
									public void onFail(Exception ex) {
										_Handler.post(new Runnable() {
											@Override
											public void run() {
												if (prevLikeBean != null && prevLikeBean.isLiked) {
													mpMatchLikedBean.put("" + intMatchId, prevLikeBean);
													rat.putUserLikedMatchBean("" + intMatchId, prevLikeBean);
													showMatchInfo();
													return;
												}
												MatchLikedBean likebean = new MatchLikedBean();
												likebean.isLiked = false;
												likebean.matchId = intMatchId;
												likebean.teamId = intTeamBId;

												mpMatchLikedBean.put("" + intMatchId, likebean);
												rat.putUserLikedMatchBean("" + intMatchId, likebean);

												showMatchInfo();

											}
										});

									}
								});
					}
				} else {
					Intent i = new Intent(_self, FBUserLoginActivity.class);
					startActivity(i);
				}

			}
		});

		// Final copies are needed because the layout listener below captures the counts.
		finalLeftCount = leftCount;
		finalRightCount = rightCount;
		txtLeftLike.setText("" + finalLeftCount);
		txtRightLike.setText("" + finalRightCount);

		// The bar's width is 0 until layout, so the split is computed in a one-shot global-layout
		// listener. The listener removes itself through the deprecated name below API 16.
		ViewTreeObserver vto = txtLikeBar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int likeBarWidth = txtLikeBar.getWidth();
				int likeBarHeight = txtLikeBar.getHeight();
				updateLikeBar(likeBarWidth, likeBarHeight, finalLeftCount, finalRightCount,
						txtLeftLikeBar, txtRightLikeBar);
				if (Build.VERSION.SDK_INT < 16) {
					txtLikeBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					txtLikeBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

	}

	/**
	 * Splits the bar width between the two sides in proportion to their counts. For example, 300
	 * px with counts 3 and 1 gives 225 and 75. Truncation can lose a pixel: 301 px at 1:2 gives
	 * 100 and 200.
	 */
	private void updateLikeBar(final int intTotalWidth, final int intHeight, final int leftCount,
							   final int rightCount, final TextView left, final TextView right) {

		_Handler.post(new Runnable() {
			@Override
			public void run() {
				int intBarLeftWidth;
				int intBarRightWidth;

				// Both sides share one set of params, with wrap-content width and the bar's
				// height. setWidth then fixes each side's width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, intHeight);

				int totalCount = leftCount + rightCount;
				// With no likes on either side, the bar is split evenly.
				if (leftCount <= 0 && rightCount <= 0) {
					intBarLeftWidth = (int) (intTotalWidth * 0.5);
					intBarRightWidth = (int) (intTotalWidth * 0.5);
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "intBarLeftWidth: " + intBarLeftWidth
								+ " /intBarRightWidth: " + intBarRightWidth);

					left.setLayoutParams(lp);
					right.setLayoutParams(lp);

					left.setWidth(intBarLeftWidth);
					right.setWidth(intBarRightWidth);
				} else {
					// The 0.5 fallbacks cover a zero total that reaches this branch.
					float f = (totalCount > 0) ? ((1f * leftCount / totalCount) * 1f) : 0.5f;
					float f2 = (totalCount > 0) ? ((1f * rightCount / totalCount) * 1f) : 0.5f;
					intBarLeftWidth = (int) (intTotalWidth * f);
					intBarRightWidth = (int) (intTotalWidth * f2);
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "intBarLeftWidth: " + intBarLeftWidth
								+ " /intBarRightWidth: " + intBarRightWidth);

					left.setLayoutParams(lp);
					right.setLayoutParams(lp);

					left.setWidth(intBarLeftWidth);
					right.setWidth(intBarRightWidth);
				}
			}
		});

	}

	// ----------Adater----------

	class ChatListAdapter extends BaseAdapter implements ABNPView.OnBannerSizeChangeListener {
		/**
		 * Rows run from top to bottom: a load-previous header when hasMoreData is set, then the
		 * chats oldest first with ad rows mixed in, then a refresh footer. This list is the
		 * response's own chats list, so sorting it reorders the response too.
		 */
		ArrayList<ChatBean> items;
		Activity act;
		LayoutInflater inflater;

		/**
		 * True while the server reports a next page, that is, nextPage is 0 or more. It adds the
		 * header row and shifts every position calculation by one.
		 */
		boolean hasMoreData = false;
		boolean bnCallingMore = false;
		Integer intNextPage = -1;

		/**
		 * Ad views cached by list position, so scrolling back to an ad shows the same banner and
		 * only refreshes it.
		 */
		private SparseArray<View> bannerLists = new SparseArray<View>();

		public ChatListAdapter(Activity act, ChatListResponse chatListResponse) {
			items = chatListResponse.chats;
			Collections.sort(items, chatComparator);
			hasMoreData = chatListResponse.nextPage >= 0 ? true : false;
			intNextPage = chatListResponse.nextPage;

			if (_AbstractResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "hasMoreData: " + hasMoreData);
			this.act = act;
			this.inflater = act.getLayoutInflater();
		}

		// ----------AdapterView Methods----------

		@Override
		public int getItemViewType(int position) {

			// Type codes: 0 header, 1 footer, 2 match event, 3 and 4 own or others' text, 5 ad, 6
			// and 7 own or others' image, 8 and 9 own or others' news. A position that maps
			// outside items falls back to 5.
			int type = 5;

			// The header test runs first, so position 0 is the header only while more data exists;
			// otherwise it can be a chat.
			if (position == 0 && hasMoreData)
				type = 0;
			else if (position == getCount() - 1)
				type = 1;
			else if (isADView(position)) {
				type = 5;
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "position: " + position + " is ADView");
			} else {
				int realPos = getRealPosition(position);

				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "size: " + getCount() + " /position: " + position
							+ "/ realPos: " + realPos);

				if (realPos < items.size() && realPos >= 0) {
					ChatBean item = items.get(realPos);

					if (item.chatType.equals("EVENT")) {
						type = 2;
					} else if (item.chatType.equals("IMAGE")) {
						// Own or others' layout is chosen by comparing the sender's id with the
						// logged-in UID.
						type = item.userId.equals(rat.getPassport().getUID()) ? 6 : 7;
					} else if (item.chatType.equals("NEWS")) {
						type = item.userId.equals(rat.getPassport().getUID()) ? 8 : 9;
					} else {
						type = item.userId.equals(rat.getPassport().getUID()) ? 3 : 4;
					}

				}
			}

			return type;
		}

		@Override
		public int getViewTypeCount() {
			// Must stay at 10 because the type codes above run from 0 to 9.
			return 10;
		}

		@Override
		public int getCount() {
			int size = getRealCount();

			return size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are chats plus ads plus the optional header plus the footer. No ads appear below 30
		 * chats. At 30 or more, the two divisions give one ad at 30 and one per further 30 chats.
		 * For example, 75 chats and no more data give 75 + 2 + 1 = 78 rows.
		 */
		private int getRealCount() {
			int realSize = 0;

			int listCount = items.size();

			int withAds;

			if (listCount < intAdStartPosition) {
				realSize = listCount + (hasMoreData ? 1 : 0) + 1;
			} else {

				withAds =
						+(int) Math.floor((listCount - intAdStartPosition) / intAdPerItems) +
								(int) Math.floor(intAdStartPosition / intAdPerItems) +
								listCount;

				realSize = withAds + (hasMoreData ? 1 : 0) + 1;

			}

			return realSize;
		}

		/**
		 * Maps a row to its index in items by counting back from the end and subtracting the ads
		 * passed. Example with 75 chats, no more data, 78 rows and ads at 17 and 47: row 76 gives
		 * 74, row 48 gives 46, row 46 gives 45 and row 0 gives 0.
		 */
		private int getRealPosition(int position) {
			int sizeWithOutHeaderFooter = getCount() - 1 + (hasMoreData ? -1 : 0);
			int i2 = getCount() - position;
			int revertPosition = i2 + (hasMoreData ? -1 : 0) - 1;

			int real_RevertPositon, reutn;

			int countTotalAd = sizeWithOutHeaderFooter / intAdPerItems;

			if (revertPosition <= intAdPerItems) {
				real_RevertPositon = revertPosition;
			} else {

				real_RevertPositon = revertPosition;
				real_RevertPositon -= Math
						.floor((revertPosition - intAdPerItems) / intAdPerItems);

				real_RevertPositon -= 1; // the most start ad
				real_RevertPositon -= ((revertPosition - intAdPerItems) % intAdPerItems != 0) ? 0
						: -1;
			}

			reutn = sizeWithOutHeaderFooter - real_RevertPositon - countTotalAd - 1;

			return reutn + (hasMoreData ? 0 : 1);
		}

		/**
		 * offset is the row's distance from the end of the list, reduced by one when the header
		 * exists. Offsets 30, 60, 90 and so on are ads; with 78 rows and no header, these are rows
		 * 47 and 17.
		 */
		private boolean isADView(int position) {

			int offset = (getCount() - position - 1) + (hasMoreData ? -1 : 0);

			return (offset == intAdStartPosition)
					|| (offset > intAdStartPosition && (offset - intAdStartPosition) % intAdPerItems == 0);

		}

		/**
		 * Called when a banner reports its height. Setting the height and notifying the adapter
		 * makes the list lay the ad row out again.
		 */
		@Override
		public void onSizeChange(int height, ABNPView abnpView) {
			abnpView.getLayoutParams().height = height;
			this.notifyDataSetChanged();
		}

		/**
		 * A recycled view is reused only if it has the marker view of the layout for this type.
		 * Types 3, 6 and 8 test the same own-message id, and 4, 7 and 9 the others' id. Ads are
		 * never taken from here, because getView serves them from bannerLists.
		 */
		private View getNewViewOrReuse(int viewType, View convertView) {
			boolean bnReuseView = false;
			if (convertView == null)
				bnReuseView = false;
			else {
				switch (viewType) {
					case 0:
						if (convertView.findViewById(R.id.btnLoadPrevious) != null)
							bnReuseView = true;
						break;
					case 1:
						if (convertView.findViewById(R.id.btnRefreshList) != null)
							bnReuseView = true;
						break;
					case 2:
						if (convertView.findViewById(R.id.txtDetail) != null)
							bnReuseView = true;
						break;
					case 3:
						if (convertView.findViewById(R.id.llMyChatMessage) != null)
							bnReuseView = true;
						break;
					case 4:
						if (convertView.findViewById(R.id.llOthersChatMessage) != null)
							bnReuseView = true;
						break;
					case 5:
						bnReuseView = false;
						break;
					case 6:
						if (convertView.findViewById(R.id.llMyChatMessage) != null)
							bnReuseView = true;
						break;
					case 7:
						if (convertView.findViewById(R.id.llOthersChatMessage) != null)
							bnReuseView = true;
						break;
					case 8:
						if (convertView.findViewById(R.id.llMyChatMessage) != null)
							bnReuseView = true;
						break;
					case 9:
						if (convertView.findViewById(R.id.llOthersChatMessage) != null)
							bnReuseView = true;
						break;
					default:
						break;
				}
			}

			if (bnReuseView == false) {
				if (viewType == 0) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_header_loadprevious, null);
				} else if (viewType == 1) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_footer_refreshlist, null);
				} else if (viewType == 2) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_event, null);
				} else if (viewType == 3) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_mymsg, null);
				} else if (viewType == 4) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_chat, null);
				} else if (viewType == 5) {
					convertView = inflater.inflate(R.layout.listitem_adbanner, null);
				} else if (viewType == 6) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_mymsg_image, null);
				} else if (viewType == 7) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_chat_image, null);
				} else if (viewType == 8) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_mymsg_news, null);
				} else if (viewType == 9) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_news, null);
				}
			}
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			final int type = getItemViewType(position);
			// Ad rows bypass convertView and come from the per-position banner cache.
			if (type == 5) {
				v = getAdItem(position);
			} else {
				v = getNewViewOrReuse(type, convertView);

				if (type == 0) {
					if (v.findViewById(R.id.btnLoadPrevious) != null)
						v.findViewById(R.id.btnLoadPrevious).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (_AbstractResourceTaker.ISDEBUG)
									Log.d(this.getClass().getName(), "bnCallingMore: " + bnCallingMore
											+ "/hasMoreData: " + hasMoreData);
								// Blocks a second page request while one is outstanding; it is
								// cleared after a non-null page has been merged or the request fails.
								if (bnCallingMore == false && hasMoreData) {
									bnCallingMore = true;

									Map<String, String> flurryParameter = new HashMap<String, String>();
									flurryParameter.put("Is Load More", "True");
									FlurryAgent.logEvent("Action-Load Message", flurryParameter);

									// Requests the page named by intNextPage and merges it into
									// the current items.
									rat.getPassport().chatroomMatch("" + intMatchId,
											intNextPage + "",
											new BasicCallBack<ChatListResponse>() {
												@Override
												public void recivedData(final ChatListResponse a) {
													_Handler.post(new Runnable() {
														@Override
														public void run() {
															if (a != null) {
																hasMoreData = a.nextPage >= 0 ? true
																		: false;
																intNextPage = a.nextPage;

																ArrayList<ChatBean> temp = a.chats;

																// The new page's chats go in first, then existing
																// chats whose chatId is not already present, and the
																// result is re-sorted by date. For example, a page
																// with ids 5 and 6 and existing 6 and 7 gives 5, 6,
																// 7.
																List<Long> chatIdList = new ArrayList<Long>();

																ArrayList<ChatBean> finalList = new ArrayList<ChatBean>();
																for (ChatBean b : temp) {
																	if (!chatIdList.contains(b.chatId)) {
																		chatIdList.add(b.chatId);
																		finalList.add(b);
																	}
																}

																for (ChatBean b : items) {
																	if (!chatIdList.contains(b.chatId)) {
																		chatIdList.add(b.chatId);
																		finalList.add(b);
																	}
																}

																// The row count before the merge. Jumping to the
																// difference in row counts keeps the previously
																// visible content in place: 40 rows growing to 62
																// selects row 22 at the old top offset.
																int listViewSize = getCount();

																items = finalList;
																Collections.sort(items, chatComparator);

																int index = lvPullToRefresh
																		.getFirstVisiblePosition();
																View v = lvPullToRefresh.getChildAt(0);
																int top = (v == null) ? 0 : v.getTop();

																if (ResourceTaker.ISDEBUG)
																	Log.d(this.getClass().getName(),
																			"index: " + index
																					+ "/ top: " + top);

																notifyDataSetChanged();

																int newListViewSize = getCount();

																if (ResourceTaker.ISDEBUG)
																	Log.d(this.getClass().getName(),
																			"listViewSize: "
																					+ listViewSize
																					+ "/ newListViewSize: "
																					+ newListViewSize);

																lvPullToRefresh
																		.setSelectionFromTop(newListViewSize
																								- listViewSize,
																						top);

																bnCallingMore = false;
															}
														}
													});
												}

												@Override
												public void onFail(Exception ex) {
													bnCallingMore = false;
												}
											});
								}
							}
						});
				} else if (type == 1) {
					// The footer's refresh button reloads through the same path as a pull.
					if (v.findViewById(R.id.btnRefreshList) != null)
						v.findViewById(R.id.btnRefreshList).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								_Handler.post(new Runnable() {
									@Override
									public void run() {
										FlurryAgent.logEvent("Action-Chat Refresh");
										refreshData();
									}
								});
							}
						});
				} else {
					// Every remaining type binds a chat, so the row is mapped to its index in
					// items first.
					int realPosition = getRealPosition(position);
					final ChatBean chatBean = items.get(realPosition);

					if (type == 2) {
						if (chatBean.eventDetail != null) {
							final MatchEventBean detailBean = chatBean.eventDetail;

							if (ResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(), "detailBean.eventType: "
										+ detailBean.eventType);

							if ("Goal".equals(detailBean.eventType)) {
								TextView txtDetail = (TextView) v.findViewById(R.id.txtDetail);
								// Integer division by 100 keeps the digits above the last two: a
								// time of 4512 is shown as 45'.
								String time = (detailBean.time.intValue() / 100) + "'";
								String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_goal);
								String status = detailBean.teamAName + " " + detailBean.scoreA + " vs "
										+ detailBean.scoreB + " " + detailBean.teamBName;
								txtDetail.setText(time + " " + detail + " | " + status);

							} else if ("Own Goal".equals(detailBean.eventType)) {
								TextView txtDetail = (TextView) v.findViewById(R.id.txtDetail);
								String time = (detailBean.time.intValue() / 100) + "'";
								String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_owngoal);
								String status = detailBean.teamAName + " " + detailBean.scoreA + " vs "
										+ detailBean.scoreB + " " + detailBean.teamBName;
								txtDetail.setText(time + " " + detail + " | " + status);

							} else if ("Scored Penalty".equals(detailBean.eventType)) {
								TextView txtDetail = (TextView) v.findViewById(R.id.txtDetail);
								String time = (detailBean.time.intValue() / 100) + "'";
								String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_penalty);
								String status = detailBean.teamAName + " " + detailBean.scoreA + " vs "
										+ detailBean.scoreB + " " + detailBean.teamBName;
								txtDetail.setText(time + " " + detail + " | " + status);

							} else {
								// Other event types show only the event text and the score line,
								// with no time.
								TextView txtDetail = (TextView) v.findViewById(R.id.txtDetail);
								String status = detailBean.eventDetail + " " + detailBean.teamAName
										+ " " + detailBean.scoreA + " vs " + detailBean.scoreB + " "
										+ detailBean.teamBName;
								txtDetail.setText(status);

							}
						}
					} else if (type == 3) {
						TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
						LinkEnabledTextView txtMsg = (LinkEnabledTextView) v.findViewById(R.id.txtMsg);
						// A reply is shown with "@name " in front of the message. The view gets
						// the same name as its mention pattern so it can highlight it.
						txtMsg.setMentionPattern(chatBean.replyusername);

						txtMsg.setHashTagPattern("");
						String reply = "";
						if (!TextUtils.isEmpty(chatBean.replyusername)) {
							reply = "@" + chatBean.replyusername + " ";
						}
						txtMsg.gatherLinksForText(reply + chatBean.chatMessage);
						MovementMethod m = txtMsg.getMovementMethod();
						// The link movement method is installed only when the view lacks it and
						// its links are clickable, so recycled rows keep the existing instance.
						if ((m == null || !(m instanceof LinkMovementMethod))) {
							if (txtMsg.getLinksClickable()) {
								txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}

						String time = getEventDateTime(chatBean);
						txtTime.setText(time);

					} else if (type == 4) {
						ImageView ivSource = (ImageView) v.findViewById(R.id.ivSource);
						TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);
						TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
						LinkEnabledTextView txtMsg = (LinkEnabledTextView) v.findViewById(R.id.txtMsg);
						txtUserName.setText(chatBean.userNickName);
						txtMsg.setMentionPattern(chatBean.replyusername);

						txtMsg.setHashTagPattern("");
						String reply = "";
						if (!TextUtils.isEmpty(chatBean.replyusername)) {
							reply = "@" + chatBean.replyusername + " ";
						}
						txtMsg.gatherLinksForText(reply + chatBean.chatMessage);
						MovementMethod m = txtMsg.getMovementMethod();
						if ((m == null || !(m instanceof LinkMovementMethod))) {
							if (txtMsg.getLinksClickable()) {
								txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}

						String time = getEventDateTime(chatBean);
						txtTime.setText(time);
						// AQuery is rebound to this row before loading, because the shared
						// instance was last bound to another view.
						mAquery = mAquery.recycle(v);
						((AQuery) mAquery.id(ivSource)).image(
								chatBean.userImage,
								true,
								true,
								0,
								0,
								null,
								0,
								Float.MAX_VALUE);

						// Tapping another user's avatar opens the user dialog. A mention picked
						// there comes back through the MENTION result.
						ivSource.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(_self, ChatroomDialog.class);
								intent.putExtra("USERID", chatBean.userId);
								intent.putExtra("USERNAME", chatBean.userNickName);
								intent.putExtra("USERIMAGE", chatBean.userImage);
								startActivityForResult(intent, MENTION);
								if (popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
							}
						});



					} else if (type == 6) {
						TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
						final ImageView imgMsg = (ImageView) v.findViewById(R.id.imgChat);

						String time = getEventDateTime(chatBean);
						txtTime.setText(time);
						mAquery = mAquery.recycle(v);

						// Loading is posted so that the image view has been measured. Its measured
						// width becomes the target width for the downloaded image.
						imgMsg.post(new Runnable() {
							@Override
							public void run() {
								((AQuery) mAquery.id(imgMsg)).image(chatBean.chatImage, true, true,
										imgMsg.getMeasuredWidth(), 0, null, 0, 1.0f);
							}
						});
						// Tapping a chat image opens it full screen.
						imgMsg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(_self, ChatroomLargeImageActivity.class);
								intent.putExtra("CHATIMAGE", chatBean.chatImage);
								startActivity(intent);
							}
						});


					} else if (type == 7) {
						ImageView ivSource = (ImageView) v.findViewById(R.id.ivSource);
						TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);
						TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
						final ImageView imgMsg = (ImageView) v.findViewById(R.id.imgChat);
						txtUserName.setText(chatBean.userNickName);
						String time = getEventDateTime(chatBean);
						txtTime.setText(time);
						mAquery = mAquery.recycle(v);
						((AQuery) mAquery.id(ivSource)).image(chatBean.userImage, true, true, 0, 0,
								null, 0, Float.MAX_VALUE);
						ivSource.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(_self, ChatroomDialog.class);
								intent.putExtra("USERID", chatBean.userId);
								intent.putExtra("USERNAME", chatBean.userNickName);
								intent.putExtra("USERIMAGE", chatBean.userImage);
								startActivityForResult(intent, MENTION);
							}
						});

						imgMsg.post(new Runnable() {
							@Override
							public void run() {
								((AQuery) mAquery.id(imgMsg)).image(chatBean.chatImage, true, true,
										imgMsg.getMeasuredWidth(), 0, null, 0, 1.0f);
							}
						});
						imgMsg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(_self, ChatroomLargeImageActivity.class);
								intent.putExtra("CHATIMAGE", chatBean.chatImage);
								startActivity(intent);
							}
						});

					} else if (type == 8) {
						TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
						final ImageView imgNews = (ImageView) v.findViewById(R.id.imgNews);
						LinkEnabledTextView txtMsg = (LinkEnabledTextView) v.findViewById(R.id.txtMsg);
						txtMsg.setMentionPattern(chatBean.replyusername);

						txtMsg.setHashTagPattern("");
						String reply = "";
						if (!TextUtils.isEmpty(chatBean.replyusername)) {
							reply = "@" + chatBean.replyusername + " ";
						}
						txtMsg.gatherLinksForText(reply + chatBean.chatMessage);
						MovementMethod m = txtMsg.getMovementMethod();
						if ((m == null || !(m instanceof LinkMovementMethod))) {
							if (txtMsg.getLinksClickable()) {
								txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}

						String time = getEventDateTime(chatBean);
						txtTime.setText(time);
						mAquery = mAquery.recycle(v);
						// The news image view is hidden when the chat carries no image, so a
						// recycled row does not keep the previous picture.
						if (!TextUtils.isEmpty(chatBean.chatImage)) {
							imgNews.setVisibility(View.VISIBLE);
							imgNews.post(new Runnable() {
								@Override
								public void run() {
									((AQuery) mAquery.id(imgNews)).image(chatBean.chatImage, true, true, 0, 0,
											null, 0, Float.MAX_VALUE);
								}
							});
						} else {
							imgNews.setVisibility(View.GONE);
						}

						// The whole news row opens the news detail screen for the chat's newsId.
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(_self, NewsDetailActivity.class);
								i.putExtra("EXTRA_NEWSID", chatBean.newsId);
								startActivity(i);
								Log.i(getClass().getSimpleName(), "slog: " + chatBean.newsId);
							}
						});

					} else if (type == 9) {
						ImageView ivSource = (ImageView) v.findViewById(R.id.ivSource);
						TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);
						TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
						final ImageView imgNews = (ImageView) v.findViewById(R.id.imgNews);
						LinkEnabledTextView txtMsg = (LinkEnabledTextView) v.findViewById(R.id.txtMsg);
						txtUserName.setText(chatBean.userNickName);

						txtMsg.setMentionPattern(chatBean.replyusername);

						txtMsg.setHashTagPattern("");
						String reply = "";
						if (!TextUtils.isEmpty(chatBean.replyusername)) {
							reply = "@" + chatBean.replyusername + " ";
						}
						txtMsg.gatherLinksForText(reply + chatBean.chatMessage);
						MovementMethod m = txtMsg.getMovementMethod();
						if ((m == null || !(m instanceof LinkMovementMethod))) {
							if (txtMsg.getLinksClickable()) {
								txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}


						String time = getEventDateTime(chatBean);
						txtTime.setText(time);
						mAquery = mAquery.recycle(v);
						((AQuery) mAquery.id(ivSource)).image(chatBean.userImage, true, true, 0, 0,
								null, 0, Float.MAX_VALUE);
						ivSource.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(_self, ChatroomDialog.class);
								intent.putExtra("USERID", chatBean.userId);
								intent.putExtra("USERNAME", chatBean.userNickName);
								intent.putExtra("USERIMAGE", chatBean.userImage);
								startActivityForResult(intent, MENTION);
								if (popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
							}
						});
						if (!TextUtils.isEmpty(chatBean.chatImage)) {
							imgNews.setVisibility(View.VISIBLE);
							imgNews.post(new Runnable() {
								@Override
								public void run() {
									((AQuery) mAquery.id(imgNews)).image(chatBean.chatImage, true, true, 0, 0,
											null, 0, Float.MAX_VALUE);
								}
							});
						} else {
							imgNews.setVisibility(View.GONE);
						}
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(_self, NewsDetailActivity.class);
								i.putExtra("EXTRA_NEWSID", chatBean.newsId);
								startActivity(i);
								Log.i(getClass().getSimpleName(), "slog: " + chatBean.newsId);
							}
						});

					}

				}
			}

			return v;
		}

		/**
		 * Chats dated today get a time like "2:05pm", built from h:mm plus the AM_PM field.
		 * Earlier chats get yyyy-MM-dd. A future date also has a difference below 1 and gets the
		 * time format.
		 */
		private String getEventDateTime(ChatBean event) {
			String time;
			Date dtNow, dtEventAddDate;
			dtNow = new Date();
			dtEventAddDate = event.getAddDate();
			long dateDiff = getDayDiff(dtEventAddDate, dtNow);
			if ((int) dateDiff < 1) {
				Calendar clEventAddDate = Calendar.getInstance();
				clEventAddDate.setTime(dtEventAddDate);
				int ampm = clEventAddDate.get(Calendar.AM_PM);
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
				time = sdf.format(dtEventAddDate) + ((ampm == 0) ? "am" : "pm");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				time = sdf.format(dtEventAddDate);

			}
			return time;
		}

		/**
		 * Both dates are cut to local midnight before their difference is divided by the length of
		 * a day. For example, 23:59 yesterday against 00:01 today gives 1, not 0.
		 */
		private long getDayDiff(Date dtOne, Date dtTwo) {
			Calendar clOne = Calendar.getInstance();
			clOne.setTime(dtOne);
			clOne.set(Calendar.SECOND, 0);
			clOne.set(Calendar.HOUR_OF_DAY, 0);
			clOne.set(Calendar.MILLISECOND, 0);
			clOne.set(Calendar.MINUTE, 0);
			Calendar clTwo = Calendar.getInstance();
			clTwo.setTime(dtTwo);
			clTwo.set(Calendar.SECOND, 0);
			clTwo.set(Calendar.HOUR_OF_DAY, 0);
			clTwo.set(Calendar.MILLISECOND, 0);
			clTwo.set(Calendar.MINUTE, 0);
			long diff;
			long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
			diff = (clTwo.getTimeInMillis() - clOne.getTimeInMillis()) / (MILLISECS_PER_DAY);
			return diff;
		}

		/**
		 * On first use of a position, a banner is inflated and configured from the ad source map,
		 * then cached. Later calls only refresh the cached banner. The source is switched in a
		 * posted runnable, after the view has been returned to the list.
		 */
		public View getAdItem(int position) {
			View adBanner = bannerLists.get(position);
			if (adBanner == null) {
				ADSourceTaker adsTaker = rat.getADSourceTaker();
				final Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();

				adBanner = inflater.inflate(R.layout.listitem_adbanner, null);
				final ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(),
							"initalAD: " + mpADS.get("ADSOURCE") + ": " + mpADS.get("ADPARAM"));

				_Handler.post(new Runnable() {
					@Override
					public void run() {
						// A null source map falls back to a fixed source and parameter.
						if (mpADS != null)
							adView.switchADSource(_self, mpADS.get("ADSOURCE"),
									mpADS.get("ADPARAM"), mpADS.get("ADSETTING"));
						else
							adView.switchADSource(_self, "MTELAD",
									"YOUR_AD_APP_ID", null);
					}
				});

				bannerLists.put(position, adBanner);
			} else {
				final ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				adView.refresh();
			}

			return adBanner;
		}
	}


	// ----------AlertPanel----------

	public void closeAlertPanel() {
		// Repeated background touches during the slide-out are ignored until btnAlert resets the
		// flag.
		if (!isClosingAlert) {
			isClosingAlert = true;
			Animation anim = AnimationUtils.loadAnimation(_self,
					R.anim.slide_out_top);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

			});
			llAlertContent.startAnimation(anim);

			Animation anim2 = AnimationUtils.loadAnimation(_self,
					R.anim.slide_out_top_alpha);
			// This listener replaces the first one on anim, so llAlertBg is hidden when the
			// content slide ends; anim2 has no listener.
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					llAlertBg.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

			});
			llAlertBg.startAnimation(anim2);
		}
	}


	@Override
	public void onBackPressed() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else if (llAlertBg.getVisibility() == View.VISIBLE) {
			closeAlertPanel();
		} else {

			super.onBackPressed();

		}

	}

	// Add Photo Option
	private void enablePopUpView() {
		// The popup is not focusable, so the comment field keeps focus and the keyboard while it
		// shows. Its height is set again from keyboardHeight before each show.
		this.popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
				keyboardHeight, false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// On dismiss, the footer slides back by footerCover's height. The cover ends up
				// hidden on both keyboard paths.
				final Animation animation;
				if (footerCover.getVisibility() == View.GONE) {
					animation = new TranslateAnimation(0, 0, footerCover.getHeight(), 0);
				} else {
					animation = new TranslateAnimation(0, 0, 0, footerCover.getHeight());
				}
				animation.setFillEnabled(true);
				animation.setDuration(200);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if (isKeyBoardVisible) {
							footerCover.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (!isKeyBoardVisible) {
							footerCover.setVisibility(View.GONE);
						}
						footerCover.setVisibility(View.GONE);
					}
				});
				// The slide runs only with the keyboard hidden, because otherwise the keyboard
				// takes the popup's place.
				if (!isKeyBoardVisible) {
					findViewById(R.id.footerAll).startAnimation(animation);
				}
			}
		});
	}

	/**
	 * Keyboard height is the root view height minus the bottom of the visible frame. For example,
	 * 1920 minus 1100 gives 820, which counts as a visible keyboard because it is over 100 px. A
	 * later pass dropping to 0 falls by more than 50 px and dismisses the popup.
	 */
	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView().getHeight();
						int heightDifference = screenHeight - r.bottom;

						if (previousHeightDiffrence - heightDifference > 50) {
							popupWindow.dismiss();

						}

						previousHeightDiffrence = heightDifference;
						if (heightDifference > 100) {
							if (!isKeyBoardVisible) {
								// When the keyboard first appears with the list at its end, the
								// list jumps to the last row after 200 ms, once the resize has
								// settled.
								if (lvPullToRefresh != null && mAdapter != null) {
									if (lvPullToRefresh.getLastVisiblePosition() == mAdapter.getCount()) {
										// We are at the bottom so auto-scroll.
										lvPullToRefresh.postDelayed(new Runnable() {
											public void run() {
												lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
											}
										}, 200L);
									}
								}
							}
							isKeyBoardVisible = true;
							changeKeyboardHeight(heightDifference);
						} else {
							isKeyBoardVisible = false;

						}
					}
				});

	}

	/**
	 * Heights of 100 px or less are ignored, so the spacer is never sized from a closed keyboard.
	 * footerCover takes the keyboard height so that the popup fits where the keyboard was.
	 */
	private void changeKeyboardHeight(int height) {

		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			footerCover.setLayoutParams(params);
		}

	}

	/**
	 * Sends the trimmed comment for a logged-in user. While a reply is active, the first match of
	 * the mention pattern is removed first. A comment that is empty after this is silently not
	 * sent.
	 */
	private void sendMessage() {
		if (rat.getPassport().isMPassportLogin()) {
			String strComment = edtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(replyid)) {
				// The mention pattern is quoted so replaceFirst matches it as plain text.
				strComment = strComment.replaceFirst(Pattern.quote(edtComment.getMentionPattern()), "");
			}
			if (ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "slog: " + strComment);

			if (!TextUtils.isEmpty(strComment)) {
				FlurryAgent.logEvent("Action-Send Message");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);

				showLoading(
						getResources().getString(R.string.loading_win_title),
						getResources().getString(R.string.loading_msg_submit),
						null);

				FlurryAgent.logEvent("Match Detail-MatchChat Send Message");
				// replyid goes with the message and is empty when there is no mention.
				rat.getPassport()
						.chatroomMatchChat(
								"" + intMatchId,
								replyid,
								strComment,
								new BasicCallBack<PostResponse>() {

									@Override
									public void recivedData(PostResponse a) {
										if (ResourceTaker.ISDEBUG)
											Log.d(this.getClass().getSimpleName(), "log: success");

										// After a successful send, the field, pattern and reply id
										// are cleared and the room reloads. The loading dialog
										// stays open until that reload's checkCompleted dismisses
										// it.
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
										if (ResourceTaker.ISDEBUG)
											Log.d(this.getClass().getSimpleName(), "log: fail", ex);

										String strMessage = getResources().getString(R.string.error_unknown);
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
										dismissLoading();
										showError("", strMessage, new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface arg0) {
												arg0.dismiss();
											}
										});
									}
								}
						);
			}
		} else {
			ResourceTaker.gotoFBLoginActivity(_self, false);
		}
	}

	// @mention
	ListView lvFd;
	/**
	 * Created on the first non-empty suggestion result. Later results only swap its list.
	 */
	private FDListAdapter mFDAdapter;

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Saved before every edit, so onTextChanged can tell whether the first word actually
			// changed.
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {
			// The keyword is the first word of the trimmed text. checkKeyword is the same length
			// cut from the previous text. A search runs only when that word changed, starts with
			// "@" and has at least one character after it; for example, "@an" searches for "an".
			if (rat.getPassport().isMPassportLogin()) {
				int space = s.toString().trim().indexOf(" ");
				String keyword,checkKeyword;
				if (space > -1){
					keyword = s.toString().trim().substring(0,space);
				}else{
					keyword = s.toString().trim().substring(0);
				}

				if (space > -1){
					// Math.min keeps the cut inside the previous text when it is shorter than the
					// new first word.
					checkKeyword = previousText.trim().substring(0, Math.min(space, previousText.trim().length()));
				}else{
					checkKeyword = previousText.trim().substring(0);
				}
				if (!checkKeyword.equals(keyword) && s.toString().trim().startsWith("@") && keyword.length() > 1) {
					keyword = keyword.toString().trim().substring(1);
					if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getSimpleName(), "log: keyword:　" + keyword);
					rat.getPassport().chatroomFriend(
							keyword,
							new BasicCallBack<FriendListResponse>() {
								@Override
								public void recivedData(FriendListResponse a) {
									if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getSimpleName(), "log: success");

									String prefixString = "";
									// When the reply comes back, the prefix is rebuilt from the
									// text as the reply sees it. An empty text ends the handling.
									if (s.toString().trim().length() == 0) {
										return;
									}

									int space = s.toString().trim().indexOf(" ");
									if (space > -1){
										// The prefix is the text after "@" up to the first space,
										// lowercased.
										prefixString = s.toString().trim().substring(1,space).toLowerCase();
									}else{
										prefixString = s.toString().trim().substring(1).toLowerCase();
									}

									ArrayList<ExtendedFriendUserBean> beans = new ArrayList<ExtendedFriendUserBean>();
									final List<ExtendedFriendUserBean> chatBeans = new ArrayList<ExtendedFriendUserBean>();
									ChatListResponse loadedChats = chatListResponse;
									ArrayList<ChatBean> chats = loadedChats != null ? loadedChats.chats : new ArrayList<ChatBean>();
									if (ResourceTaker.ISDEBUG) Log.i(this.getClass().getSimpleName(), "slog: prefixString: " + prefixString);
									// Users from the loaded chat page match when any
									// space-separated word of their nickname starts with the
									// prefix. The logged-in user is skipped, and one entry is made
									// per matching chat.
									for (int i =0; i < chats.size(); i++) {
										ChatBean value = chats.get(i);
										if (!value.userId.equals(rat.getPassport().getUID())) {
											String valueText = value.userNickName.toString().toLowerCase();
											String valueTexts[] = valueText.split(" ");
											for (String valueText2 : valueTexts) {
												if (ResourceTaker.ISDEBUG) Log.i(this.getClass().getSimpleName(), "slog: valueText: " + valueText2);
												if (valueText2.startsWith(prefixString)) {
													beans.add(new ExtendedFriendUserBean(value));
													break;
												}
											}
										}
									}

									// Local matches come before server friends. Duplicates by
									// userId are dropped, keeping the first, so [A, B, A] becomes
									// [A, B].
									ArrayList<ExtendedFriendUserBean> beansAll = new ArrayList<ExtendedFriendUserBean>();
									beansAll.addAll(beans);
									beansAll.addAll(a.friends);

									for (int i =0; i < beansAll.size(); i++) {
										if (chatBeans.size() == 0) {
											chatBeans.add(beansAll.get(0));
										} else {
											for (int j =0; j < chatBeans.size(); j++) {
												if (beansAll.get(i).userId.equals(chatBeans.get(j).userId)) {
													break;
												} else if (j == chatBeans.size() - 1) {
													chatBeans.add(beansAll.get(i));
												}
											}
										}
									}

									_Handler.post(new Runnable() {
										@Override
										public void run() {
											// An empty merged list hides the suggestions;
											// otherwise the list is shown with the new items.
											if (chatBeans.size() > 0) {
												lvFd.setVisibility(View.VISIBLE);
												if (mFDAdapter == null) {
													mFDAdapter = new FDListAdapter(chatBeans);
													lvFd.setAdapter(mFDAdapter);
													lvFd.setOnItemClickListener(mFDAdapter);
												} else {
													mFDAdapter.setChats(chatBeans);
												}
											} else {
												if (mFDAdapter != null) {
													mFDAdapter.setChats(chatBeans);
												}
												lvFd.setVisibility(View.GONE);
											}
										}
									});
								}

								@Override
								public void onFail(Exception ex) {
									// When the server search fails, suggestions come only from the
									// loaded chats. Unlike the success path, the logged-in user's
									// own messages are not filtered out.
									if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getSimpleName(), "log: fail");
									ex.printStackTrace();

									String prefixString = "";
									if (s.toString().trim().length() == 0) {
										return;
									}

									int space = s.toString().trim().indexOf(" ");
									if (space > -1){
										prefixString = s.toString().trim().substring(1,space).toLowerCase();
									}else{
										prefixString = s.toString().trim().substring(1).toLowerCase();
									}

									ArrayList<ExtendedFriendUserBean> beans = new ArrayList<ExtendedFriendUserBean>();
									final List<ExtendedFriendUserBean> chatBeans = new ArrayList<ExtendedFriendUserBean>();
									ChatListResponse loadedChats = chatListResponse;
									ArrayList<ChatBean> chats = loadedChats != null ? loadedChats.chats : new ArrayList<ChatBean>();
									if (ResourceTaker.ISDEBUG) Log.i(this.getClass().getSimpleName(), "slog: prefixString: " + prefixString);
									for (int i =0; i < chats.size(); i++) {
										ChatBean value = chats.get(i);
										String valueText = value.userNickName.toString().toLowerCase();
										String valueTexts[] = valueText.split(" ");
										for (String valueText2: valueTexts) {
											if (ResourceTaker.ISDEBUG) Log.i(this.getClass().getSimpleName(), "slog: valueText: " + valueText2);
											if (valueText2.startsWith(prefixString)) {
												beans.add(new ExtendedFriendUserBean(value));
												break;
											}
										}
									}

									ArrayList<ExtendedFriendUserBean> beansAll = new ArrayList<ExtendedFriendUserBean>();
									beansAll.addAll(beans);

									for (int i =0; i < beansAll.size(); i++) {
										if (chatBeans.size() == 0) {
											chatBeans.add(beansAll.get(0));
										} else {
											for (int j =0; j < chatBeans.size(); j++) {
												if (beansAll.get(i).userId.equals(chatBeans.get(j).userId)) {
													break;
												} else if (j == chatBeans.size() - 1){
													chatBeans.add(beansAll.get(i));
												}
											}
										}
									}

									_Handler.post(new Runnable() {
										@Override
										public void run() {
											if (chatBeans.size() > 0) {
												lvFd.setVisibility(View.VISIBLE);
												if (mFDAdapter == null) {
													mFDAdapter = new FDListAdapter(chatBeans);
													lvFd.setAdapter(mFDAdapter);
													lvFd.setOnItemClickListener(mFDAdapter);
												} else {
													mFDAdapter.setChats(chatBeans);
												}
											} else {
												if (mFDAdapter != null) {
													mFDAdapter.setChats(chatBeans);
												}
												lvFd.setVisibility(View.GONE);
											}
										}
									});
								}
							});
				} else {
					// Any text that does not qualify for a search hides the suggestions.
					lvFd.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Once the text no longer starts with the mention pattern, the mention is broken. Its
			// highlight spans are removed and replyid is cleared. If the last span ended inside
			// the pattern's length, the text up to that end is dropped. The watcher is detached
			// during these edits so they do not re-enter it.
			if (!s.toString().startsWith(edtComment.getMentionPattern())) {
				SpannableStringBuilder gpsBuilder = SpannableStringBuilder.valueOf(s);
				BackgroundColorSpan[] spans = gpsBuilder.getSpans(0, s.length(), BackgroundColorSpan.class);
				if (spans != null && spans.length > 0) {
					edtComment.removeTextChangedListener(textWatcher);
					for (int i = 0; i < spans.length; i++) {
						BackgroundColorSpan span = spans[i];
						gpsBuilder.getSpanStart(span);
						int end = gpsBuilder.getSpanEnd(span);
						replyid = "";
						gpsBuilder.removeSpan(span);
						if (i == (spans.length - 1) && end <= edtComment.getMentionPattern().toString().length()) {
							if (end < edtComment.getMentionPattern().toString().length()) {
								String text = edtComment.getText().toString().substring(end).trim();
								edtComment.setText(text);
							}
						}
						lvFd.setVisibility(View.INVISIBLE);
					}
					edtComment.addTextChangedListener(textWatcher);
				}
			}

			// Send stays enabled only while something remains besides the mention. This uses the
			// same stripping as sendMessage.
			String strComment = edtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(replyid)) {
				strComment = strComment.replaceFirst(Pattern.quote(edtComment.getMentionPattern()), "");
			}

			if (ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "slog: " + strComment);

			if (!TextUtils.isEmpty(strComment.trim())) {
				btnSend.setEnabled(true);
			} else {
				btnSend.setEnabled(false);
			}
		}
	};

	class FDListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		/**
		 * Replaced wholesale by setChats, never edited in place.
		 */
		List<ExtendedFriendUserBean> mChats;
		LayoutInflater inflater = getLayoutInflater();

		FDListAdapter(List<ExtendedFriendUserBean> chats) { mChats = chats; }

		public void setChats(List<ExtendedFriendUserBean> chats) {
			mChats = chats;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mChats.size();
		}

		@Override
		public ExtendedFriendUserBean getItem(int position) {
			return mChats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows use a holder stored in the view's tag, so recycled rows skip the view lookups.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_tag_friend, null);

				holder = new Holder();
				holder.ivProfile = (ImageView) convertView.findViewById(R.id.ivProfile);
				holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUserName);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// AQuery is rebound to this row before the avatar loads, with the app icon as the
			// fallback image.
			mAquery = mAquery.recycle(convertView);

			ExtendedFriendUserBean tempFriend = getItem(position);

			AQuery mAq = mAquery.id(holder.ivProfile);
			mAq.image(tempFriend.userImage, true, true, 0, R.drawable.icon, null, 0, Float.MAX_VALUE);
			holder.tvUsername.setText(tempFriend.userNickName);
			convertView.setBackgroundColor(getResources().getColor(R.color.background_bar));

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			int space = edtComment.getText().toString().trim().indexOf(" ");
			String keyword;
			if (space > -1){
				keyword = edtComment.getText().toString().trim().substring(0,space);
			}else{
				keyword = edtComment.getText().toString().trim().substring(0);
			}
			edtComment.removeTextChangedListener(textWatcher);
			String text = edtComment.getText().toString();
			String replaceText = text.replaceFirst(Pattern.quote(keyword), "");
				if (replaceText.startsWith(" ")) {
					replaceText = "@" + getItem(position).userNickName;
				} else {
					replaceText = "@" + getItem(position).userNickName + " ";
				}
			// quoteReplacement keeps "$" or "\" in a nickname from being read as group references.
			text = text.replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement(replaceText));
			edtComment.setMentionPattern(getItem(position).userNickName);
			edtComment.gatherLinksForText(text);
			edtComment.setSelection(replaceText.length());
			lvFd.setVisibility(View.GONE);
			// replyid is set while the watcher is still detached, so this programmatic edit
			// neither searches again nor clears the mention.
			replyid = getItem(position).userId;
			edtComment.addTextChangedListener(textWatcher);
			// The send state is recomputed here, because the watcher was off during the edit.
			String strComment = edtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(replyid)) {
				strComment = strComment.replaceFirst(Pattern.quote(edtComment.getMentionPattern()), "");
			}

			if (ResourceTaker.ISDEBUG) Log.i(getClass().getSimpleName(), "slog: " + strComment);

			if (!TextUtils.isEmpty(strComment.trim())) {
				btnSend.setEnabled(true);
			} else {
				btnSend.setEnabled(false);
			}
		}

		class Holder {
			public ImageView ivProfile;
			public TextView tvUsername;
		}
	}


	/**
	 * Sends the reply-push toggle with its value in the second slot and the string NULL in the
	 * first. On failure the toggle is flipped back with its listener detached, so the revert sends
	 * no request.
	 */
	CompoundButton.OnCheckedChangeListener onReply = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			FlurryAgent.logEvent("Action-SetChat Push Tag");
			rat.getPassport()
					.chatroomMatchSetting(
							"NULL",
							Boolean.toString(isChecked).toUpperCase(),
							new BasicCallBack<UpdateSettingResponse>() {

								@Override
								public void recivedData(UpdateSettingResponse a) {
								}

								@Override
								public void onFail(Exception ex) {
									_Handler.post(new Runnable() {public void run() {
									btnReply.setOnCheckedChangeListener(null);
									btnReply.setChecked(!isChecked);
									btnReply.setOnCheckedChangeListener(onReply);
									}});

									String strMessage = getResources().getString(R.string.error_unknown);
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
									dismissLoading();
									showError("", strMessage, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface arg0) {
											arg0.dismiss();
										}
									});
								}
							});

		}
	};

	/**
	 * Same as onReply, but the push-chat value goes in the first slot and NULL in the second.
	 */
	CompoundButton.OnCheckedChangeListener onNoti = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			FlurryAgent.logEvent("Action-SetChat Push All");

			rat.getPassport()
					.chatroomMatchSetting(
							Boolean.toString(isChecked).toUpperCase(),
							"NULL",
							new BasicCallBack<UpdateSettingResponse>() {

								@Override
								public void recivedData(UpdateSettingResponse a) {

								}

								@Override
								public void onFail(Exception ex) {
									_Handler.post(new Runnable() {public void run() {
									btnNoti.setOnCheckedChangeListener(null);
									btnNoti.setChecked(!isChecked);
									btnNoti.setOnCheckedChangeListener(onNoti);
									}});

									String strMessage = getResources().getString(R.string.error_unknown);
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
									dismissLoading();
									showError("", strMessage, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface arg0) {
											arg0.dismiss();
										}
									});
								}
							});
		}
	};

	/**
	 * Orders match events by intSort, smallest first, through Integer.compareTo.
	 */
	private class MatchEventComparator implements Comparator<com.evnevo.soccerexpressapps.beans.MatchEventBean> {
		@Override
		public int compare(com.evnevo.soccerexpressapps.beans.MatchEventBean arg0,
				com.evnevo.soccerexpressapps.beans.MatchEventBean arg1) {
			return ((Integer) arg0.intSort).compareTo(arg1.intSort);
		}
	}

	/**
	 * Opens the picker app's store listing, first through the store app's package. If no activity
	 * handles that, the same link goes to any app that can view it.
	 */
	public void gotoDownloadWhatscap() {
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
			browser.setPackage("com.android.vending");
			_self.startActivity(browser);
		} catch (ActivityNotFoundException e) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
			_self.startActivity(browser);
		}
	}
}
