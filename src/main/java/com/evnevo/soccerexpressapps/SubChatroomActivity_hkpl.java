/*
 * Runs one chat room screen. It loads a page of messages through rat.getPassport() and shows them
 * oldest-first in a pull-to-refresh list, and a logged-in user can post text or images from the
 * gallery, the camera or a third-party app. Typing "@" plus letters starts a friend lookup; its
 * results, merged with matching nicknames from the loaded chats, appear in lvFd. Picking one, or
 * tapping an avatar, sets replyid and a highlighted mention prefix, which is stripped from the
 * text before sending. Every successful post calls refreshData, which clears chatListResponse and
 * reruns initData; checkCompleted then builds a fresh ChatListAdapter, and that adapter pages in
 * older messages itself. A PopupWindow of photo actions takes the keyboard's place, sized from a
 * keyboard height that a global-layout listener keeps measuring, while footerCover holds that
 * space open when no keyboard is up.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amaze.ad.ABNPView;
import com.amaze.ad.ABNPView.OnBannerSizeChangeListener;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.Widget.AutoResizeTextView;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatDeltaResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconCatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ExtendedFriendUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.FriendListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchEventBean;
import com.evnevo.soccerexpressapps.sepp.bean.PostResponse;
import com.evnevo.soccerexpressapps.sepp.bean._AbstractChatListResponse;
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
 * The left menu fragment is handed this activity as its listener, so its filter toggles arrive in
 * onCheckChange.
 */
public class SubChatroomActivity_hkpl extends _AbstractADSlideMenuActivity
		implements ChatroomLeftMenuFragment.ChatroomTypeListener {

	/**
	 * When the first load fails with an MPassportException carrying this error code, the screen
	 * shows an empty list instead of closing after the error dialog.
	 */
	private int CHATROOM_NO_MSG_HANDLING_CODE = 5001;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. MENTION is used when
	 * an avatar opens ChatroomDialog; the other three are image sources.
	 */
	private final static int REQUEST_CAMERA = 0x1000;
	private final static int SELECT_FILE = 0x1001;
	private final static int SELECT_WHATSCAP = 0x1002;
	private final static int MENTION = 0x2000;
	static final long ONE_HOUR_INMILLIS = 3600000L;
	static final long TEN_HOUR_INMILLIS = 36000000L;
	private FrameLayout frameLayout;
	private PullToRefreshListView pullToRefreshList;
	private ImageView btnSend;
	private LinkEnabledEditText edtComment;
	private LinearLayout footerCover;
	private RelativeLayout rlBottomSupportBar;
	private View parent, popUpView;
	private ListView lvPullToRefresh;
	ListView lvFd;
	View llGoToKO;
	ImageView ivTeamChatLogo, ivTeamChatPromotionBg;
	/**
	 * Load-state flags. Only index 0 is read or written in this class: isCalling[0] is set while
	 * the chat list request runs, and checkCompleted builds the list only once isCalled[0] is
	 * true.
	 */
	boolean[] isCalling = { false, false, false, false, false, false, false,
			false };
	boolean[] isCalled = { false, false, false, false, false, false, false,
			false };
	private ImageView ivGlobalChat, ivLiveChat;
	ChatComparator chatComparator;
	AutoResizeTextView teamChatroomTitle;
	private boolean isKeyBoardVisible;
	private int keyboardHeight;
	private PopupWindow popupWindow;
	/**
	 * Created with the activity and placed into R.id.menu_frame in onCreate.
	 */
	ChatroomLeftMenuFragment leftMenuFragment = new ChatroomLeftMenuFragment();
	/**
	 * The page number initData requests. Nothing in this class assigns it, so every refresh asks
	 * for page "0"; older pages are fetched by ChatListAdapter through its own intNextPage.
	 */
	private int intCurrentPage = 0;
	/**
	 * The response the list was last built from. refreshData sets it to null while reloading, and
	 * currentChats then returns an empty list, so mention search finds no local names during that
	 * window.
	 */
	_AbstractChatListResponse chatListResponse;
	int intAdStartPosition = 0;
	int intAdPerItems = 0;
	ADView adView;
	boolean isClosingAlert = false;
	/**
	 * The whole text as it stood before the latest edit, captured in beforeTextChanged so
	 * onTextChanged can tell whether the first word changed.
	 */
	String previousText = "";
	private RelativeLayout btnLiveChat, btnGoback, btnGlobalChat, btnChatBoard,
			btnSetting;
	/**
	 * User id of the person being mentioned, sent with every text message; an empty string means
	 * no mention. It is set by a suggestion pick or a MENTION result, and cleared when the mention
	 * text is broken or after a successful send.
	 */
	String replyid = "";
	Animation aniZoomInAndOut;
	AQuery mAquery;
	List<ChatIconCatBean> iconCatList = null;
	MatchEventList matchEventList = null;
	private ChatListAdapter mAdapter;
	private FDListAdapter mFDAdapter;
	/**
	 * Drives the mention suggestions and the send button. Code that edits the text itself removes
	 * this watcher first and re-adds it afterwards, so those edits start no lookup and remove no
	 * highlight.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		// Works only for logged-in users. It compares the first word of the trimmed text with the
		// first word of the previous text, cut at the same index. A lookup starts only when that
		// word changed and the text starts with "@". Example: "@j" becoming "@jo" gives keyword
		// "@jo" against "@j", so "jo" is looked up; "@jo h" becoming "@jo hi" gives "@jo" both
		// times, so the list is hidden.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (rat.getPassport().isMPassportLogin()) {
				String keyword = "";
				int space = s.toString().trim().indexOf(" ");
				if (space > -1) {
					keyword = s.toString().trim().substring(0, space);
				} else {
					keyword = s.toString().trim().substring(0);
				}
				String checkKeyword = "";
				// Math.min keeps the cut inside previousText when the new text is longer. For
				// example, with space at 3 and previousText "@j", the cut is the whole "@j".
				if (space > -1) {
					checkKeyword = previousText.trim().substring(0, Math.min(space, previousText.trim().length()));
				} else {
					checkKeyword = previousText.trim().substring(0);
				}

				if (!checkKeyword.equals(keyword)
						&& s.toString().trim().startsWith("@")) {

					// A lone "@" has length 1, so it hides the list without calling the server.
					if (keyword.length() > 1) {
						keyword = keyword.toString().trim().substring(1);
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getSimpleName(), "log: keyword:\u3000"
									+ keyword);

						// Asynchronous lookup. Either callback may arrive after the user kept
						// typing, so both re-read s rather than trusting the keyword computed
						// here.
						rat.getPassport().chatroomFriend(keyword,
								new BasicCallBack<FriendListResponse>() {

									@Override
									public void recivedData(
											FriendListResponse friendListResponse) {
										if (ResourceTaker.ISDEBUG)
											Log.d(getClass().getSimpleName(),
													"log: success");
										// If the box was cleared in the meantime, the stale reply
										// is dropped and the list is left as it is.
										if (s.toString().trim().length() == 0) {
											return;
										}
										// The prefix drops the leading "@" and is lower-cased, so
										// matching ignores case. If only "@" remains, the prefix
										// is empty and every nickname word matches.
										int space = s.toString().trim()
												.indexOf(" ");
										String prefixString = "";
										if (space > -1) {
											prefixString = s.toString().trim()
													.substring(1, space)
													.toLowerCase();
										} else {
											prefixString = s.toString().trim()
													.substring(1).toLowerCase();
										}

										ArrayList<ExtendedFriendUserBean> fdListBeforeSearch = new ArrayList<ExtendedFriendUserBean>();
										ArrayList<ChatBean> beans = currentChats();

										if (ResourceTaker.ISDEBUG)
											Log.i(getClass().getSimpleName(),
													"slog: prefixString: "
															+ prefixString);

										for (int i = 0; i < beans.size(); i++) {
											ChatBean value = beans.get(i);
											// Your own messages are skipped. A nickname is split
											// on spaces and counts once if any word starts with
											// the prefix; for example, "ann b" matches both "a"
											// and "b". The same user appears once per matching
											// chat line here, and the dedupe below removes the
											// repeats.
											if (!value.userId.equals(rat
													.getPassport().getUID())) {
												String[] valueTexts = value.userNickName
														.toString()
														.toLowerCase().split(" ");
												for (String valueText : valueTexts) {
													if (ResourceTaker.ISDEBUG)
														Log.i(getClass()
																.getSimpleName(),
																"slog: valueText: "
																		+ valueText);
													if (valueText
															.startsWith(prefixString)) {
														fdListBeforeSearch
																.add(new ExtendedFriendUserBean(
																		value));
														break;
													}
												}
											}
										}

										// Local matches go first and server friends after them, so
										// for a user found both ways the local entry is the one
										// kept.
										ArrayList<ExtendedFriendUserBean> fdListAfterSearch = new ArrayList<ExtendedFriendUserBean>();
										fdListAfterSearch
												.addAll(fdListBeforeSearch);
										fdListAfterSearch
												.addAll(friendListResponse.friends);
										// drop duplicate users, keeping the first occurrence
										List<ExtendedFriendUserBean> chatBeans = new ArrayList<ExtendedFriendUserBean>();
										for (int count = 0; count < fdListAfterSearch
												.size(); count++) {
											if (chatBeans.size() == 0) {
												chatBeans.add(fdListAfterSearch
														.get(0));
											} else {
												for (int count1 = 0; count1 < chatBeans
														.size(); count1++) {
													if (fdListAfterSearch
															.get(count).userId
															.equals(chatBeans
																	.get(count1).userId)) {
														break;
													} else {
														if (count1 == chatBeans
																.size() - 1) {
															chatBeans
																	.add(fdListAfterSearch
																			.get(count));
														}
													}
												}
											}

										}
										// Adapter and visibility changes are posted to _Handler.
										// The adapter and its click listener are created on the
										// first non-empty result and reused after that; an empty
										// result still updates the adapter before lvFd is hidden,
										// so no stale rows reappear later.
										_Handler.post(new Runnable() {

											@Override
											public void run() {
												if (chatBeans.size() > 0) {
													lvFd.setVisibility(View.VISIBLE);
													if (mFDAdapter == null) {
														mFDAdapter = new FDListAdapter(
																chatBeans);
														lvFd.setAdapter(mFDAdapter);
														lvFd.setOnItemClickListener(mFDAdapter);
													} else {
														mFDAdapter
																.setChats(chatBeans);
													}
												} else {
													if (mFDAdapter != null)
														mFDAdapter
																.setChats(chatBeans);
													lvFd.setVisibility(View.GONE);
												}
											}
										});
									}

									// On failure the search falls back to nicknames from the
									// loaded chats only. Unlike the success path, it does not skip
									// the current user's own messages.
									@Override
									public void onFail(final Exception ex) {
										if (ResourceTaker.ISDEBUG)
											Log.d(getClass().getSimpleName(),
													"log: fail");
										ex.printStackTrace();

										if (s.toString().trim().length() == 0) {
											return;
										}
										int space = s.toString().trim()
												.indexOf(" ");
										String prefixString = "";
										if (space > -1) {
											prefixString = s.toString().trim()
													.substring(1, space)
													.toLowerCase();
										} else {
											prefixString = s.toString().trim()
													.substring(1).toLowerCase();
										}

										ArrayList<ExtendedFriendUserBean> fdListBeforeSearch = new ArrayList<ExtendedFriendUserBean>();
										ArrayList<ChatBean> beans = currentChats();

										if (ResourceTaker.ISDEBUG)
											Log.i(getClass().getSimpleName(),
													"slog: prefixString: "
															+ prefixString);

										for (int i = 0; i < beans.size(); i++) {
											ChatBean value = beans.get(i);
											String[] valueTexts = value.userNickName
													.toString().toLowerCase()
													.split(" ");
											for (String valueText : valueTexts) {
												if (ResourceTaker.ISDEBUG)
													Log.i(getClass()
															.getSimpleName(),
															"slog: valueText: "
																	+ valueText);
												if (valueText
														.startsWith(prefixString)) {
													fdListBeforeSearch
															.add(new ExtendedFriendUserBean(
																	value));
													break;
												}
											}
										}

										ArrayList<ExtendedFriendUserBean> fdListAfterSearch = new ArrayList<ExtendedFriendUserBean>();
										fdListAfterSearch
												.addAll(fdListBeforeSearch);
										// drop duplicate users, keeping the first occurrence
										List<ExtendedFriendUserBean> chatBeans = new ArrayList<ExtendedFriendUserBean>();
										for (int count = 0; count < fdListAfterSearch
												.size(); count++) {
											if (chatBeans.size() == 0) {
												chatBeans.add(fdListAfterSearch
														.get(0));
											} else {
												for (int count1 = 0; count1 < chatBeans
														.size(); count1++) {
													if (fdListAfterSearch
															.get(count).userId
															.equals(chatBeans
																	.get(count1).userId)) {
														break;
													} else {
														if (count1 == chatBeans
																.size() - 1) {
															chatBeans
																	.add(fdListAfterSearch
																			.get(count));
														}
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
														mFDAdapter = new FDListAdapter(
																chatBeans);
														lvFd.setAdapter(mFDAdapter);
														lvFd.setOnItemClickListener(mFDAdapter);
													} else {
														mFDAdapter
																.setChats(chatBeans);
													}
												} else {
													if (mFDAdapter != null)
														mFDAdapter
																.setChats(chatBeans);
													lvFd.setVisibility(View.GONE);
												}
											}
										});
									}
								});
					} else {

						lvFd.setVisibility(View.GONE);
					}
				} else {

					lvFd.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Saved before the edit lands; onTextChanged reads it to compare first words.
			previousText = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The mention counts as broken once the text no longer starts with the mention
			// pattern. Every highlight span is then removed and replyid cleared, so the next send
			// goes out without a reply target.
			if (!s.toString().startsWith(edtComment.getMentionPattern())) {
				SpannableStringBuilder builder = SpannableStringBuilder
						.valueOf(s);

				BackgroundColorSpan[] backgroundColorSpans = builder
						.getSpans(0, s.length(), BackgroundColorSpan.class);
				if (backgroundColorSpans != null
						&& backgroundColorSpans.length > 0) {

					// Detached so that setText below does not re-enter this watcher.
					edtComment.removeTextChangedListener(textWatcher);

					for (int i = 0; i < backgroundColorSpans.length; i++) {
						BackgroundColorSpan span = backgroundColorSpans[i];
						int spanStart = builder.getSpanStart(span);
						int spanEnd = builder.getSpanEnd(span);
						replyid = "";
						builder.removeSpan(span);
						// Only the last span can trigger trimming, and only if it ends before the
						// pattern's length. In that case the text up to that end is dropped and
						// the rest is trimmed, leaving the user's message without the partial
						// mention.
						if ((i == backgroundColorSpans.length - 1)
								&& (spanEnd <= edtComment.getMentionPattern()
										.toString().length())
								&& (spanEnd < edtComment.getMentionPattern()
										.toString().length())) {
							String text = edtComment.getText().toString()
									.substring(spanEnd).trim();
							edtComment.setText(text);

						}

						lvFd.setVisibility(View.INVISIBLE);
					}

					edtComment.addTextChangedListener(textWatcher);
				}
			}
			// Send is enabled only if text remains after the mention is removed, so "@name " alone
			// keeps it disabled. The pattern is matched as literal text.
			String strComment = edtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(replyid))
				strComment = strComment.replaceFirst(
						Pattern.quote(edtComment.getMentionPattern()), "");

			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: " + strComment + "");

			if (!TextUtils.isEmpty(strComment.trim()))
				btnSend.setEnabled(true);
			else
				btnSend.setEnabled(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAquery = new AQuery(this);
		chatComparator = new ChatComparator();

		Bundle bundleExtras = this.getIntent().getExtras();

		// Views are looked up in buildLayout, so it must run before initData and showADBanner,
		// whose callbacks and calls use lvPullToRefresh and adView.
		buildLayout();
		initData();
		showADBanner();

		aniZoomInAndOut = AnimationUtils.loadAnimation(_self,
				R.anim.zoomin_out);
		// After the commit, leftMenuFragment reports to this activity through onCheckChange.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftMenuFragment).commit();
		leftMenuFragment.setOnClickListener(this);
		
		// The left-menu button is optional in the layout, so it is wired only when found.
		View btnRight = findViewById(R.id.btnShowLeftMenu);
		if (btnRight != null) {
			setLeftMenuButton(btnRight);
		}
		FlurryAgent.logEvent("HKPL Chatroom");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resumeAD();
			adView.startAD();
		}
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pauseAD();
		super.onPause();
	}

	/**
	 * Releases the banner before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	};

	/**
	 * Finds the views, wires every click and editor listener, creates the photo popup and starts
	 * keyboard tracking. The order of the last steps matters: see the note above enablePopUpView.
	 */
	private void buildLayout() {
		setContentView(R.layout.activity_subchatroom_hkpl);

		frameLayout = (FrameLayout) findViewById(R.id.fragment_place);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvPullToRefresh);
		btnSend = (ImageView) findViewById(R.id.btnSend);
		edtComment = (LinkEnabledEditText) findViewById(R.id.edtComment);
		footerCover = (LinearLayout) findViewById(R.id.footerCover);
		rlBottomSupportBar = (RelativeLayout) findViewById(R.id.rlBottomSupportBar);

		parent = findViewById(R.id.parent);
		// Inflated with no parent because it becomes the content of the PopupWindow built in
		// enablePopUpView.
		popUpView = getLayoutInflater().inflate(R.layout.popup_photoadd, null);
		lvFd = (ListView) findViewById(R.id.lvFd);

		llGoToKO = findViewById(R.id.llGoToKO);

		btnGoback = (RelativeLayout) findViewById(R.id.btnBack);
		ivGlobalChat = (ImageView) findViewById(R.id.ivGlobalChat);
		ivGlobalChat.setVisibility(View.INVISIBLE);
		ivLiveChat = (ImageView) findViewById(R.id.ivLiveChat);
		ivLiveChat.setVisibility(View.INVISIBLE);
		teamChatroomTitle = (AutoResizeTextView) findViewById(R.id.teamChatroomTitle);
		ivTeamChatLogo = (ImageView) findViewById(R.id.ivTeamChatLogo);
		ivTeamChatPromotionBg = (ImageView) findViewById(R.id.ivTeamChatPromotionBg);

		btnGlobalChat = (RelativeLayout) findViewById(R.id.btnGlobalChat);
		btnChatBoard = (RelativeLayout) findViewById(R.id.btnChatBoard);
		btnSetting = (RelativeLayout) findViewById(R.id.btnSetting);
		btnChatBoard.setVisibility(View.GONE);
		btnSetting.setVisibility(View.GONE);

		adView = (ADView) findViewById(R.id.adView);
		// Global and live chat each start a new activity on top of this one, without finishing it.
		btnGlobalChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, ChatroomActivity.class);
				startActivity(intent);
			}
		});

		btnLiveChat = (RelativeLayout) findViewById(R.id.btnLiveChat);
		btnLiveChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, SubChatroomActivity.class);
				startActivity(intent);
			}
		});

		btnGoback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Gallery pick, for logged-in users only; anyone else is sent to the login screen. The
		// result comes back as SELECT_FILE.
		popUpView.findViewById(R.id.btnPhoto).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (rat.getPassport().isMPassportLogin()) {

							Map<String, String> mpFlurryParameter = new HashMap<String, String>();
							mpFlurryParameter.put("Type", "Tournament");
							FlurryAgent.logEvent(
									"Action-Chat Photo Album",
									mpFlurryParameter);

							Intent intent = new Intent(Intent.ACTION_PICK,
									Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(
									Intent.createChooser(intent, "Select File"),
									SELECT_FILE);
						} else {
							ResourceTaker.gotoFBLoginActivity(_self, false);
						}
					}
				});

		// The camera writes its photo to temp.jpg in the external storage root. The REQUEST_CAMERA
		// branch of onActivityResult finds that file again by name, so the two names must stay the
		// same.
		popUpView.findViewById(R.id.btnTaking).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (rat.getPassport().isMPassportLogin()) {

							FlurryAgent.logEvent("Action-Chat Camera");

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											Environment
													.getExternalStorageDirectory(),
											"temp.jpg")));
							startActivityForResult(intent, REQUEST_CAMERA);

						} else {
							ResourceTaker.gotoFBLoginActivity(_self, false);
						}
					}
				});

		// The analytics event here is logged before the login check, unlike the other two buttons.
		popUpView.findViewById(R.id.btnWhatscap).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						FlurryAgent.logEvent("Action-Chat Whatscap");

						if (rat.getPassport().isMPassportLogin()) {
							try {
								// A null launch intent means the package is not installed, so the
								// user is sent to its store page. The same happens if the pick
								// intent finds no activity.
								if (_self
										.getPackageManager()
										.getLaunchIntentForPackage(
												"com.centuryrising.whatscap2") != null) {
									// 有安装
									Intent intent = new Intent(
											Intent.ACTION_PICK,
											Media.EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
									intent.setPackage("com.centuryrising.whatscap2");

									startActivityForResult(
											Intent.createChooser(intent,
													"Select File"),
											SELECT_WHATSCAP);
								} else {
									// 没有安装
									gotoDownloadWhatscap();
								}
							} catch (ActivityNotFoundException ex) {
								gotoDownloadWhatscap();
							}
						} else {
							ResourceTaker.gotoFBLoginActivity(_self, false);
						}

					}
				});

		// The keyboard's Send action posts the message just like btnSend, and returning true
		// consumes the action.
		edtComment.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					return true;
				}
				return false;
			}
		});
		edtComment.addTextChangedListener(textWatcher);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		// Starts disabled; afterTextChanged and FDListAdapter.onItemClick enable it once there is
		// text beyond the mention.
		btnSend.setEnabled(false);

		// Refresh Listview
		pullToRefreshList
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						FlurryAgent.logEvent("Action-Chat Refresh");
						refreshData();
					}
				});

		lvPullToRefresh = pullToRefreshList.getRefreshableView();
		// Stacks rows from the bottom, so a short list sits next to the input bar and new messages
		// appear at the bottom.
		lvPullToRefresh.setStackFromBottom(true);
		// Uses a default keyboard height until checkKeyboardHeight measures the real one.
		float popUpheight = getResources().getDimension(
				R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);
		// Toggles the photo popup. When no keyboard is up, footerCover is shown and the footer
		// slides by its height, making room for the popup below it. When the keyboard is up, the
		// popup simply covers the keyboard area.
		findViewById(R.id.btnAdd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Records whether the list was scrolled to the end before the popup changes the
				// layout, so onAnimationEnd can jump back to the last row.
				boolean bnLast = false;
				if (lvPullToRefresh.getLastVisiblePosition() == mAdapter
						.getCount()) {
					bnLast = true;
				}

				if (!popupWindow.isShowing()) {
					rlBottomSupportBar.setVisibility(View.GONE);
					// Sized from the latest measured keyboard height, so the popup fills exactly
					// the space the keyboard used.
					popupWindow.setHeight(keyboardHeight);

					Animation animation;
					// If footerCover is gone, the footer slides up from footerCover's height to 0;
					// otherwise it slides down. The tag records which case applied.
					if (footerCover.getVisibility() == View.GONE) {
						animation = new TranslateAnimation(0, 0,
								footerCover.getHeight(), 0);
						v.setTag(View.GONE);
					} else {
						animation = new TranslateAnimation(0, 0, 0,
								footerCover.getHeight());
						v.setTag(View.VISIBLE);
					}
					animation.setFillEnabled(true);
					animation.setDuration(200);

					final boolean bnParam = bnLast;
					animation
							.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

									if (!isKeyBoardVisible) {
										footerCover.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									if (isKeyBoardVisible) {
										footerCover.setVisibility(View.GONE);
									}

									if (bnParam) {
										lvPullToRefresh
												.setSelection(mAdapter
														.getCount() - 1);
									}
								}
							});
					// With the keyboard up, the popup appears with no animation because it
					// replaces the keyboard in place.
					if (!isKeyBoardVisible) {
						popupWindow.setAnimationStyle(R.style.AnimationPopup);
					} else {
						popupWindow.setAnimationStyle(0);
					}

					popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					if (!isKeyBoardVisible) {
						findViewById(R.id.footerAll)
								.startAnimation(animation);
					}

				} else {
					// A second tap closes the popup; the dismiss listener from enablePopUpView
					// then restores the footer.
					popupWindow.dismiss();
				}
			}
		});
		// Tapping the text box closes the popup, so the keyboard can take its place again.
		edtComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// enablePopUpView reads keyboardHeight, so it must follow changeKeyboardHeight.
		// checkKeyboardHeight dismisses popupWindow, so it must follow enablePopUpView.
		enablePopUpView();
		checkKeyboardHeight(parent);

	}

	// show AD
	protected void showADBanner() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "showADBanner");
		ADSourceTaker adsTaker = rat.getMegaHKPLADSourceTaker();
		Map<String, String> mpADS = (Map<String, String>) adsTaker
				.getCurrentData();
		// The banner is put in in-list mode with a size listener that does nothing, so size
		// changes do not resize anything here.
		adView.setBannerInList(true,
				new ABNPView.OnBannerSizeChangeListener() {

					@Override
					public void onSizeChange(int height, ABNPView bannerAD) {

					}
				});

		// The source map's "ADSOURCE", "ADPARAM" and "ADSETTING" entries are passed straight to
		// switchADSource.
		if (mpADS != null) {
			adView.switchADSource(_self, mpADS.get("ADSOURCE"),
					mpADS.get("ADPARAM"), mpADS.get("ADSETTING"));
		} else {
			adView.switchADSource(_self, "DOUBLECLICK",
					"YOUR_DOUBLECLICK_AD_UNIT_ID",
					"{\"width\":320,\"height\":132}");

		}
		adView.setADTaker(rat.getADTaker());
	}

	/**
	 * Builds the photo popup once. Its dismiss listener puts the footer back when the popup
	 * closes, whether it was closed by back, by a tap, by the keyboard hiding or by a result.
	 */
	private void enablePopUpView() {

		// Passing false makes the popup not focusable, so the text box keeps focus and the
		// keyboard state is left alone.
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
				keyboardHeight, false);

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Mirrors the open animation. It runs only when the keyboard is hidden, and in
				// that case footerCover ends GONE, giving the footer's space back to the list.
				Animation animation;
				if (footerCover.getVisibility() == View.GONE) {
					animation = new TranslateAnimation(0, 0,
							footerCover.getHeight(), 0);
				} else {
					animation = new TranslateAnimation(0, 0, 0,
							footerCover.getHeight());
				}
				animation.setFillEnabled(true);
				animation.setDuration(200);
				animation
						.setAnimationListener(new AnimationListener() {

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
				if (!isKeyBoardVisible) {
					findViewById(R.id.footerAll).startAnimation(animation);
				}

			}
		});
	}

	int previousHeightDiffrence = 0;

	/**
	 * Watches every layout pass to estimate keyboard height as the root view's height minus the
	 * bottom of the visible window frame. Example: a root of 1920 px with the frame bottom at 1100
	 * gives 820, which counts as a keyboard, is stored and resizes footerCover.
	 */
	private void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView()
								.getHeight();
						int heightDifference = screenHeight - r.bottom;

						// A drop of more than 50 px since the last pass means the keyboard closed,
						// so the popup is closed with it. Example: 820 followed by 0 dismisses it.
						if (previousHeightDiffrence - heightDifference > 50) {
							popupWindow.dismiss();
						}

						previousHeightDiffrence = heightDifference;
						// Differences of 100 px or less, such as system bars, count as no
						// keyboard.
						if (heightDifference > 100) {

							// If the list was at the end when the keyboard appears, it is scrolled
							// to the last row after 200 ms, once the shrunken layout has settled.
							if (!isKeyBoardVisible
									&& lvPullToRefresh != null
									&& (mAdapter != null)
									&& (lvPullToRefresh
											.getLastVisiblePosition() == mAdapter
											.getCount())) {
								lvPullToRefresh
										.postDelayed(
												new Runnable() {

													@Override
													public void run() {
														lvPullToRefresh
																.setSelection(mAdapter
																		.getCount() - 1);
													}
												}, 200);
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
	 * Values of 100 or less are ignored, so a small inset never shrinks the reserved area.
	 * Otherwise the height is stored for the popup and applied to footerCover.
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, keyboardHeight);
			footerCover.setLayoutParams(params);
		}
	}

	/**
	 * Posts the typed text for logged-in users and sends others to login. An empty message after
	 * the mention is stripped does nothing.
	 */
	private void sendMessage() {
		if (rat.getPassport().isMPassportLogin()) {
			String strComment = edtComment.getText().toString().trim();

			// The mention prefix is removed before sending, because the mention travels as replyid
			// instead.
			if (!TextUtils.isEmpty(replyid))
				strComment = strComment.replaceFirst(
						Pattern.quote(edtComment.getMentionPattern()), "");

			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: " + strComment + "");

			if (!TextUtils.isEmpty(strComment)) {
				FlurryAgent.logEvent("Action-Send Message");
				// Hides the keyboard before the loading dialog appears.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtComment.getWindowToken(),
						0);
				showLoading(
						getResources().getString(R.string.loading_win_title),
						getResources().getString(R.string.loading_msg_submit),
						null);
				BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>() {

					@Override
					public void recivedData(PostResponse response) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getSimpleName(), "log: success");
						_Handler.post(new Runnable() {

							@Override
							public void run() {
								// On success the box, the mention pattern and replyid are reset,
								// and the list is reloaded. The reload's own loading dialog is
								// dismissed by checkCompleted.
								edtComment.setText("");
								edtComment.setMentionPattern("");
								replyid = "";
								refreshData();
							}
						});

					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getSimpleName(), "log: fail", ex);

						// Turns the exception into a user message. An MPassportException supplies
						// its own text, each other listed type picks a string resource, and
						// anything else gets the unknown-error text.
						String strMessage = getResources().getString(
								R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}
						dismissLoading();
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface dialog) {
										dialog.dismiss();
									}
								});

						return;
					}
				};
				// Sends the current replyid, which is empty when no mention is active.
				rat.getPassport().chatroomHKPLChat(replyid, strComment, bc);

			}
		} else {
			ResourceTaker.gotoFBLoginActivity(_self, false);
		}
	}

	/**
	 * Requests the chat page and shows a loading dialog until checkCompleted or the error dialog
	 * takes over. It runs at start-up and again on every refresh.
	 */
	private void initData() {

		Map<String, String> flurryParameter = new HashMap<String, String>();
		flurryParameter.put("Is Load More", "False");
		FlurryAgent.logEvent("Action-Load Message", flurryParameter);

		showLoading(getResources().getString(R.string.loading_win_title),
				getResources()
						.getString(R.string.loading_msg_downloadserver),
				null);

		isCalling[0] = true;

		// Requests intCurrentPage as a string; with the field unchanged, this is page "0".
		rat.getPassport().chatroomHKPL("" + intCurrentPage,
				new BasicCallBack<ChatListResponse>() {

					@Override
					public void recivedData(ChatListResponse response) {
						chatListResponse = response;
						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"get HKPL chatroom content", ex);
						// By default the screen closes once the user dismisses the error. Only the
						// no-message error code keeps it open.
						boolean bnClose = true;
						String strMessage = getResources().getString(
								R.string.error_unknown);
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						} else if (ex instanceof MPassportException) {
							strMessage = ((MPassportException) ex)
									.getErrorMessage();
							if (((MPassportException) ex).getErrorCode() == CHATROOM_NO_MSG_HANDLING_CODE) {
								bnClose = false;
							}
						}

						dismissLoading();
						final boolean bnIsCloseAfter = bnClose;
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface dialog) {
										// On the keep-open path, an empty ChatDeltaResponse stands
										// in for the failed load, and the normal completion path
										// builds the list from it.
										if (bnIsCloseAfter) {
											finish();
										} else {
											chatListResponse = new ChatDeltaResponse();
											isCalling[0] = false;
											isCalled[0] = true;
											checkCompleted();
										}
									}
								});

					}
				});

	}

	/**
	 * Builds the list once the first load has finished. The adapter is swapped on _Handler and the
	 * pull-to-refresh spinner is stopped.
	 */
	private void checkCompleted() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(),
					"checkCompleted: " + isCalled[0]);
		if (isCalled[0]) {// success
			dismissLoading();

			_Handler.post(new Runnable() {

				@Override
				public void run() {
					// A new adapter is built every time, so paging state and cached ad banners
					// start over. Clearing the adapter first makes the list drop its old rows
					// before the new adapter is set.
					mAdapter = new ChatListAdapter(_self, chatListResponse);
					lvPullToRefresh.setAdapter(null);
					lvPullToRefresh.invalidate();
					lvPullToRefresh.setAdapter(mAdapter);
					pullToRefreshList.onRefreshComplete();

				}
			});
		}
	}

	/**
	 * Clears the flags and the old response, then reloads; pull-to-refresh, the footer button and
	 * every successful post lead here.
	 */
	private void refreshData() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(),
					"refreshData called");
		isCalling[0] = false;
		isCalled[0] = false;
		chatListResponse = null;
		initData();
	}

	@Override
	public void onCheckChange(boolean isFriends, boolean isUser, boolean isNews) {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getSimpleName(),
					"log: isAllChecked: " + isFriends
							+ ", " + isUser
							+ ", " + isNews + "");
	}

	/**
	 * Handles only RESULT_OK. A cancelled pick or capture leaves the popup and the text untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			if (requestCode == SELECT_WHATSCAP) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				// Resolves the picked image to a file path; a path that cannot be resolved ends
				// with the generic error.
				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, _self);
				if (tempPath == null) {
					showUnknownError();
					return;
				}

				// A path that is an http or https URL is uploaded as a string without decoding.
				// Anything else is decoded, rotated, scaled and uploaded as bytes.
				if (!tempPath.toLowerCase().startsWith("http:")
						&& !tempPath.toLowerCase().startsWith("https:")) {
					try {
						byte[] byteArray = null;
						BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
						Bitmap bm;
						btmapOptions.inSampleSize = 1;
						btmapOptions.inJustDecodeBounds = false;
						btmapOptions.inPurgeable = true;
						if (android.os.Build.VERSION.SDK_INT >= 11)
							btmapOptions.inMutable = true;
						int rotationAngle = 0;
						// Retries the decode at half the width and height each time memory runs
						// out: inSampleSize goes 1, 2, 4 and so on. An unreadable EXIF block only
						// leaves the rotation at 0.
						while (true) {
							try {
								bm = BitmapFactory.decodeFile(tempPath,
										btmapOptions);
								try {
									ExifInterface exif = new ExifInterface(
											tempPath);
									String orientString = exif
											.getAttribute(ExifInterface.TAG_ORIENTATION);
									int orientation = orientString != null ? Integer
											.parseInt(orientString)
											: ExifInterface.ORIENTATION_NORMAL;
									// EXIF orientation values 6, 3 and 8 are the standard 90, 180
									// and 270 degree rotations; any other value leaves the image
									// unrotated.
									if (orientation == 6)
										rotationAngle = 90;
									if (orientation == 3)
										rotationAngle = 180;
									if (orientation == 8)
										rotationAngle = 270;
								} catch (IOException e) {
									e.printStackTrace();
								}
								break;
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
							btmapOptions.inSampleSize *= 2;
						}

						// Rotates around the bitmap's centre. createBitmap then shifts the result
						// back into view, so it is not clipped.
						final Matrix matrixRotate = new Matrix();
						matrixRotate.setRotate(rotationAngle,
								bm.getWidth() / 2f, bm.getHeight() / 2f);

						// Caps the width at 640 px. Example: a 1280 px decode gets a scale of 0.5.
						// The cap uses the width before rotation, so after a 90 degree turn it
						// limits the output height instead.
						if (bm.getWidth() > 640) {

							float originalWidth = (640 + 0.0f)
									/ bm.getWidth();

							matrixRotate.postScale(originalWidth, originalWidth);
						}

						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
								bm.getHeight(), matrixRotate, true);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						// PNG is lossless, so the quality argument of 100 has no effect on the
						// bytes produced.
						bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byteArray = stream.toByteArray();

						BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>() {

							// On success the list is reloaded, and any message text in the
							// response is shown in a dialog with a confirm button.
							@Override
							public void recivedData(PostResponse response) {
								if (ResourceTaker.ISDEBUG)
									Log.i(getClass().getSimpleName(),
											"log: SELECT_FILE:" + "　" + "success");
								_Handler.post(new Runnable() {

									@Override
									public void run() {
										refreshData();
										if (!TextUtils.isEmpty(response
												.getMessage())) {
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
													_self);
											alertDialogBuilder
													.setMessage(
															response.getMessage());
											alertDialogBuilder
													.setPositiveButton(
															R.string.btnConfirm,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															});
											alertDialogBuilder.show();
										}
									}
								});

							}

							@Override
							public void onFail(Exception ex) {
								if (ResourceTaker.ISDEBUG)
									Log.i(getClass().getSimpleName(),
											"log: SELECT_FILE:" + "　" + "fail");

								String strMessage = getResources().getString(
										R.string.error_unknown);
								if (ex instanceof MPassportException) {
									MPassportException e = (MPassportException) ex;
									strMessage = e.getErrorMessage();
								} else if (ex instanceof SocketTimeoutException) {
									strMessage = getResources()
											.getString(
													R.string.error_network_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(
											R.string.error_no_network);
								} else if (ex instanceof SocketException) {
									strMessage = getResources()
											.getString(
													R.string.error_network_timeout);
								} else if (ex instanceof ConnectTimeoutException) {
									strMessage = getResources()
											.getString(
													R.string.error_network_timeout);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(
											R.string.error_server_maintain);
								}
								dismissLoading();
								showError("", strMessage,
										new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												dialog.dismiss();
											}
										});

								return;
							}
						};

						rat.getPassport().chatroomHKPLImageChat(byteArray, bc);

					} catch (Exception e) {
						e.printStackTrace();
						showUnknownError();
					}
				} else {
					BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>() {

						@Override
						public void recivedData(PostResponse response) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(),
										"log: SELECT_WHATSCAP:" + "　"
												+ "success");
							_Handler.post(new Runnable() {

								@Override
								public void run() {
									refreshData();
									if (!TextUtils.isEmpty(response.getMessage())) {
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
												_self);
										alertDialogBuilder.setMessage(
												response.getMessage());
										alertDialogBuilder
												.setPositiveButton(
														R.string.btnConfirm,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});
										alertDialogBuilder.show();
									}
								}
							});

						}

						@Override
						public void onFail(Exception ex) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(),
										"log: SELECT_WHATSCAP:" + "　" + "fail");

							String strMessage = getResources().getString(
									R.string.error_unknown);
							if (ex instanceof MPassportException) {
								MPassportException e = (MPassportException) ex;
								strMessage = e.getErrorMessage();
							} else if (ex instanceof SocketTimeoutException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof UnknownHostException) {
								strMessage = getResources().getString(
										R.string.error_no_network);
							} else if (ex instanceof SocketException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof ConnectTimeoutException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof HttpHostConnectException) {
								strMessage = getResources().getString(
										R.string.error_server_maintain);
							}
							dismissLoading();
							showError("", strMessage,
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											dialog.dismiss();
										}
									});

							return;
						}
					};

					// Hands the remote URL to the string overload, which uploads without any local
					// decoding.
					rat.getPassport().chatroomHKPLImageChat(tempPath, bc);

				}

			} else if (requestCode == REQUEST_CAMERA) {

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				// Finds temp.jpg, the capture target set by the camera button, by scanning the
				// external storage root. If it is missing, f stays the directory, the decode
				// yields null and the generic error is shown.
				File f = new File(Environment.getExternalStorageDirectory()
						.toString());
				File[] files = f.listFiles();
				for (File temp : files) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
				try {
					byte[] byteArray = null;
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
					Bitmap bm;
					btmapOptions.inSampleSize = 1;
					btmapOptions.inJustDecodeBounds = false;
					btmapOptions.inPurgeable = true;
					if (android.os.Build.VERSION.SDK_INT >= 11)
						btmapOptions.inMutable = true;
					int rotationAngle = 0;
					while (true) {
						try {
							bm = BitmapFactory.decodeFile(
									f.getAbsolutePath(),
									btmapOptions);
							try {
								ExifInterface exif = new ExifInterface(
										f.getAbsolutePath());
								String orientString = exif
										.getAttribute(ExifInterface.TAG_ORIENTATION);
								int orientation = orientString != null ? Integer
										.parseInt(orientString)
										: ExifInterface.ORIENTATION_NORMAL;
								if (orientation == 6)
									rotationAngle = 90;
								if (orientation == 3)
									rotationAngle = 180;
								if (orientation == 8)
									rotationAngle = 270;
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						btmapOptions.inSampleSize *= 2;
					}

					final Matrix matrixRotate = new Matrix();
					matrixRotate.setRotate(rotationAngle,
							bm.getWidth() / 2f, bm.getHeight() / 2f);

					if (bm.getWidth() > 640) {

						float originalWidth = (640 + 0.0f)
								/ bm.getWidth();
						matrixRotate.postScale(originalWidth,
								originalWidth);
					}

					bm = Bitmap.createBitmap(bm, 0, 0,
							bm.getWidth(), bm.getHeight(),
							matrixRotate, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();

					bm.compress(Bitmap.CompressFormat.PNG, 100,
							stream);
					byteArray = stream.toByteArray();

					BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>() {

						@Override
						public void recivedData(
								PostResponse response) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(),
										"log: REQUEST_CAMERA:"
												+ "　" + "success");
							_Handler.post(new Runnable() {

								@Override
								public void run() {
									refreshData();
									if (!TextUtils
											.isEmpty(response
													.getMessage())) {
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
												_self);
										alertDialogBuilder
												.setMessage(
														response.getMessage());
										alertDialogBuilder
												.setPositiveButton(
														R.string.btnConfirm,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});
										alertDialogBuilder.show();
									}
								}
							});
						}

						@Override
						public void onFail(final Exception ex) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass()
										.getSimpleName(),
										"log: REQUEST_CAMERA:"
												+ "　" + "fail");

							String strMessage = getResources()
									.getString(
											R.string.error_unknown);
							if (ex instanceof MPassportException) {
								MPassportException e = (MPassportException) ex;
								strMessage = e.getErrorMessage();
							} else if (ex instanceof SocketTimeoutException) {
								strMessage = getResources()
										.getString(
												R.string.error_network_timeout);
							} else if (ex instanceof UnknownHostException) {
								strMessage = getResources()
										.getString(
												R.string.error_no_network);
							} else if (ex instanceof SocketException) {
								strMessage = getResources()
										.getString(
												R.string.error_network_timeout);
							} else if (ex instanceof ConnectTimeoutException) {
								strMessage = getResources()
										.getString(
												R.string.error_network_timeout);
							} else if (ex instanceof HttpHostConnectException) {
								strMessage = getResources()
										.getString(
												R.string.error_server_maintain);
							}
							dismissLoading();
							showError(
									"",
									strMessage,
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												final DialogInterface dialog) {
											dialog.dismiss();
										}
									});

							return;
						}
					};

					rat.getPassport().chatroomHKPLImageChat(
							byteArray, bc);

				} catch (Exception e) {
					e.printStackTrace();
					showUnknownError();
				}

			} else if (requestCode == SELECT_FILE) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, _self);
				// Extras are only iterated for debug logging; the upload uses the resolved path
				// alone.
				Bundle bundle = data.getExtras() != null ? data.getExtras() : new Bundle();
				for (final String key : bundle.keySet()) {
					Object value = bundle.get(key);
					if (ResourceTaker.ISDEBUG)
						Log.i(getClass().getSimpleName(),
								"log: SELECT_FILE:" + "　" + key + ", "
										+ value.toString());
				}
				if (ResourceTaker.ISDEBUG)
					Log.i(getClass().getSimpleName(),
							"log: SELECT_FILE:" + "　" + selectedImageUri + "");
				try {
					byte[] byteArray = null;
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
					Bitmap bm;
					btmapOptions.inSampleSize = 1;
					btmapOptions.inJustDecodeBounds = false;
					btmapOptions.inPurgeable = true;
					if (android.os.Build.VERSION.SDK_INT >= 11)
						btmapOptions.inMutable = true;
					int rotationAngle = 0;
					while (true) {
						try {
							bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
							try {
								ExifInterface exif = new ExifInterface(tempPath);
								String orientString = exif
										.getAttribute(ExifInterface.TAG_ORIENTATION);
								int orientation = orientString != null ? Integer
										.parseInt(orientString)
										: ExifInterface.ORIENTATION_NORMAL;
								if (orientation == 6)
									rotationAngle = 90;
								if (orientation == 3)
									rotationAngle = 180;
								if (orientation == 8)
									rotationAngle = 270;
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						btmapOptions.inSampleSize *= 2;
					}

					final Matrix matrixRotate = new Matrix();
					matrixRotate.setRotate(rotationAngle, bm.getWidth() / 2f,
							bm.getHeight() / 2f);

					if (bm.getWidth() > 640) {

						float originalWidth = (640 + 0.0f)
								/ bm.getWidth();
						matrixRotate.postScale(originalWidth, originalWidth);
					}

					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), matrixRotate, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();

					bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byteArray = stream.toByteArray();

					BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>() {

						@Override
						public void recivedData(PostResponse response) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(),
										"log: SELECT_FILE:" + "　" + "success");
							_Handler.post(new Runnable() {

								@Override
								public void run() {
									refreshData();
									if (!TextUtils.isEmpty(response.getMessage())) {
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
												_self);
										alertDialogBuilder.setMessage(
												response.getMessage());
										alertDialogBuilder
												.setPositiveButton(
														R.string.btnConfirm,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});
										alertDialogBuilder.show();
									}
								}
							});
						}

						@Override
						public void onFail(Exception ex) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(),
										"log: SELECT_FILE:" + "　" + "fail");

							String strMessage = getResources().getString(
									R.string.error_unknown);
							if (ex instanceof MPassportException) {
								MPassportException e = (MPassportException) ex;
								strMessage = e.getErrorMessage();
							} else if (ex instanceof SocketTimeoutException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof UnknownHostException) {
								strMessage = getResources().getString(
										R.string.error_no_network);
							} else if (ex instanceof SocketException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof ConnectTimeoutException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof HttpHostConnectException) {
								strMessage = getResources().getString(
										R.string.error_server_maintain);
							}
							dismissLoading();
							showError("", strMessage,
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											dialog.dismiss();
										}
									});

							return;
						}
					};

					rat.getPassport().chatroomHKPLImageChat(byteArray, bc);

				} catch (Exception e) {
					e.printStackTrace();
					showUnknownError();
				}
			} else if (requestCode == MENTION) {
				// Sets a mention chosen from ChatroomDialog. An existing mention prefix is
				// removed, "@name" is inserted at the start, the watcher is re-attached and the
				// keyboard is shown.
				String userName = data.getStringExtra("USERNAME");
				edtComment.removeTextChangedListener(textWatcher);
				Editable text = edtComment.getText();
				// Deletes as many leading characters as the old pattern's length, but only when
				// replyid is set and the text still starts with that pattern.
				if (!TextUtils.isEmpty(replyid)
						&& text.toString().startsWith(
								edtComment.getMentionPattern())) {
					text.delete(0, edtComment.getMentionPattern().length());
				}// delete old mention pattern
				edtComment.setMentionPattern(userName);
				// The trailing space is added only when the remaining text does not already begin
				// with one, so the name is always followed by exactly one space.
				if (text.toString().startsWith(" ")) {
					text.insert(0, "@" + userName);
				} else {
					text.insert(0, "@" + userName + " ");// set new mention
															// pattern
				}
				// Re-scans the text so the new mention prefix is highlighted.
				edtComment.gatherLinksForText();

				edtComment.addTextChangedListener(textWatcher);

				lvFd.setVisibility(View.GONE);
				// Set after the watcher is back, so the next edit sees this user as the reply
				// target.
				replyid = data.getStringExtra("USERID");

				// Posted so the keyboard request and the caret change run after the text update is
				// laid out.
				edtComment.post(new Runnable() {

					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE
								);
						if (imm != null) {
							imm.showSoftInput(edtComment, 1);
							// The caret goes one character before the end. For an empty box that
							// became "@Ann ", the length is 5 and the caret lands at 4, just
							// before the trailing space.
							edtComment.setSelection(edtComment
									.getText().toString().length() - 1);
							edtComment.requestFocus();
						}
					}
				});

			}
		}
	}

	/**
	 * Maps a picked image URI to a file path. Content URIs are looked up through MediaStore's DATA
	 * column, file URIs give their path directly, and any other scheme, or a missing column or
	 * row, gives null.
	 */
	@SuppressWarnings("deprecation")
	public String getPath(Uri uri, Activity activity) {
		String picturePath = null;
		String scheme = uri.getScheme();
		if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
			String[] projection = { Media.DATA };
			Cursor cursor = activity.managedQuery(uri, projection, null, null,
					null);
			int column_index = cursor != null ? cursor.getColumnIndex(Media.DATA) : -1;
			if (column_index >= 0 && cursor.moveToFirst())
				picturePath = cursor.getString(column_index);
		} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
			picturePath = uri.getPath();
		}
		return picturePath;
	}

	/**
	 * Shows the generic error text; cancelling only closes the dialog.
	 */
	private void showUnknownError() {
		showError("", getResources().getString(R.string.error_unknown),
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Never returns null, so mention search can loop over the result directly.
	 */
	private ArrayList<ChatBean> currentChats() {
		_AbstractChatListResponse response = chatListResponse;
		return response != null ? response.chats : new ArrayList<ChatBean>();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * The first back press closes the photo popup. Later presses leave the screen with a
	 * slide-down transition.
	 */
	public void onBackPressed() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
			this.overridePendingTransition(R.anim.slide_in_from_top,
					R.anim.slide_out_to_bottom);
		}
	}

	/**
	 * Opens the app's store listing in the store app. If that app is missing, it falls back to any
	 * handler of the same web address.
	 */
	public void gotoDownloadWhatscap() {
		try {
			Intent GPSPlay = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
			GPSPlay.setPackage("com.android.vending");
			_self.startActivity(GPSPlay);
		} catch (android.content.ActivityNotFoundException anfe) {
			Intent browser = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
			_self.startActivity(browser);
		}
	}

	/**
	 * Orders chats by add date, oldest first. With stackFromBottom, the newest message sits at the
	 * bottom of the list.
	 */
	private class ChatComparator implements Comparator<ChatBean> {

		@Override
		public int compare(ChatBean lhs, ChatBean rhs) {
			return (lhs.getAddDate().compareTo(rhs.getAddDate()));
		}

	}

	class FDListAdapter extends BaseAdapter implements OnItemClickListener {

		LayoutInflater inflater;
		List<ExtendedFriendUserBean> mChats;

		FDListAdapter(List<ExtendedFriendUserBean> chats) {
			inflater = getLayoutInflater();
			mChats = chats;
		}

		/**
		 * Replaces the backing list and redraws; the list is used as given, not copied here.
		 */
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
		 * Reuses recycled row views through a Holder tag. The background is set on every bind, so
		 * a recycled view never keeps an old colour.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_tag_friend,
						null);
				holder = new Holder();

				holder.ivProfile = (ImageView) convertView
						.findViewById(R.id.ivProfile);
				holder.tvUsername = (TextView) convertView
						.findViewById(R.id.tvUserName);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ExtendedFriendUserBean tempFriend = getItem(position);
			// recycle rebinds the shared AQuery to this row. Float.MAX_VALUE is AQuery's
			// keep-aspect-ratio value, and R.drawable.icon is the fallback image.
			mAquery = mAquery.recycle(convertView);
			mAquery.id(holder.ivProfile)
					.image(tempFriend.userImage, true, true, 0,
							R.drawable.icon, null, 0, Float.MAX_VALUE);
			holder.tvUsername
					.setText(tempFriend.userNickName);
			convertView.setBackgroundColor(getResources().getColor(
					R.color.background_bar));
			return convertView;
		}

		class Holder {
			public ImageView ivProfile;
			public TextView tvUsername;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String keyword = "";
			int space = edtComment.getText().toString().trim().indexOf(" ");
			if (space > -1) {
				keyword = edtComment.getText().toString().trim()
						.substring(0, space);
			} else {
				keyword = edtComment.getText().toString().trim().substring(0);
			}
			edtComment.removeTextChangedListener(textWatcher);
			String changeText = edtComment.getText().toString();
			String concatChange = "";
			// Adds a trailing space only if the text after the keyword does not already start with
			// one, so the name and the message are separated by exactly one space.
			if (changeText.replaceFirst(Pattern.quote(keyword), "").startsWith(" ")) {
				concatChange = "@" + getItem(position).userNickName;
			} else {
				concatChange = "@" + getItem(position).userNickName + " ";
			}
			// Both sides are quoted, so regex characters in the keyword and "$" or "\" in a
			// nickname are taken literally.
			changeText = changeText.replaceFirst(Pattern.quote(keyword),
					Matcher.quoteReplacement(concatChange));
			edtComment.setMentionPattern(getItem(position).userNickName);
			edtComment.gatherLinksForText(changeText);
			// The caret goes right after the inserted mention, for example at 5 for "@Ann ",
			// because the mention is always at the start.
			edtComment.setSelection(concatChange.length());

			lvFd.setVisibility(View.GONE);
			replyid = getItem(position).userId;
			edtComment.addTextChangedListener(textWatcher);

			// Repeats afterTextChanged's send-button rule, because the watcher was detached during
			// this edit.
			String strComment = edtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(replyid))
				strComment = strComment.replaceFirst(
						Pattern.quote(edtComment.getMentionPattern()), "");

			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: " + strComment + "");

			if (!TextUtils.isEmpty(strComment.trim()))
				btnSend.setEnabled(true);
			else
				btnSend.setEnabled(false);
		}

	}

	/**
	 * Chat list adapter. An optional "load previous" header comes first, then the chats sorted
	 * oldest first, then a "refresh" footer. The header shows only while the server reports
	 * another page, and pressing it merges that page in place.
	 */
	class ChatListAdapter extends BaseAdapter implements
			OnBannerSizeChangeListener {

		ArrayList<ChatBean> items;
		Activity act;
		LayoutInflater inflater;
		/**
		 * bnCallingMore blocks a second header tap while a page request is running. intNextPage is
		 * the page the next tap will request.
		 */
		boolean hasMoreData = false;
		boolean bnCallingMore = false;
		Integer intNextPage = -1;
		private SparseArray<View> bannerLists = new SparseArray<View>();

		/**
		 * Sorts the response's list in place, so the response object and the adapter share the
		 * same sorted list.
		 */
		public ChatListAdapter(Activity act,
				_AbstractChatListResponse listResponse) {
			items = listResponse.chats;
			Collections.sort(items, chatComparator);
			// A nextPage of 0 or more means older messages exist; a negative value hides the
			// header.
			hasMoreData = listResponse.nextPage >= 0;
			intNextPage = listResponse.nextPage;
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(),
						"hasMoreData: " + hasMoreData);
			this.act = act;
			inflater = act.getLayoutInflater();
		}

		/**
		 * Position 0 is the header only when there is more data; otherwise position 0 is the first
		 * chat, or the footer if there are no chats. The last position is always the footer.
		 */
		@Override
		public int getItemViewType(int position) {
			// 0: header
			// 1: footer
			// 2: event
			// 3: my msg
			// 4: other msg
			// 5: add view
			// 6: my image msg
			// 7: other image msg
			int type = 5;
			if (position == 0 && hasMoreData) {
				type = 0;
			} else if (position == this.getCount() - 1) {
				type = 1;
			} else if (!isADView(position)) {
				int realPos = getRealPosition(position);

				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),
							"size: " + getCount() + " /"
									+ "position: " + position
									+ "/ " + "realPos: " + realPos);

				// A position outside the chat range keeps type 5, the ad banner row.
				if (realPos < items.size() && realPos >= 0) {
					ChatBean item = items.get(realPos);
					if (item.chatType.equals("EVENT")) {
						type = 2;
					} else if (item.chatType.equals("IMAGE")) {
						if (items.get(realPos).userId.equals(rat.getPassport()
								.getUID())) {
							type = 6;
						} else {
							type = 7;
						}
					} else {
						if (items.get(realPos).userId.equals(rat.getPassport()
								.getUID())) {
							type = 3;
						} else {
							type = 4;
						}
					}

				}
			} else {
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),
							"position: " + position + " is ADView");
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the eight type codes 0 to 7 listed in getItemViewType.
			return 8;
		}

		@Override
		public int getCount() {
			return getRealCount();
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
		 * Adds one row for the footer and one for the header when there is more data. Example: 20
		 * chats with more data gives 22 rows; without more data it gives 21.
		 */
		private int getRealCount() {
			int listCount = items.size();// item content

			return listCount + (hasMoreData ? 1 : 0) + 1;// header + footer
		}

		@SuppressWarnings("unused")
		private int getRealPosition(int position) {
			int sizeWithOutHeaderFooter = (getCount() - 1)
					+ (hasMoreData ? -1 : 0);
			int revertPosition = (getCount() - position)
					+ (hasMoreData ? -1 : 0) - 1;
			int countTotalAd = 0;
			int real_RevertPositon = revertPosition;
			int reutn = sizeWithOutHeaderFooter - real_RevertPositon
					- countTotalAd - 1;
			return (reutn) + (hasMoreData ? 0 : 1);
		}

		private boolean isADView(int position) {
			return false;
		}

		@Override
		public void onSizeChange(int height, ABNPView bannerAD) {
			bannerAD.getLayoutParams().height = height;
			this.notifyDataSetChanged();
		}

		/**
		 * Reuses a recycled view only if it contains the marker view id of the layout expected for
		 * this type; otherwise it inflates a fresh one. Types 3 and 6 share one marker, as do 4
		 * and 7, so the check relies on the list handing back only views of the same type.
		 */
		private View getNewViewOrReuse(final int viewType, View convertView) {
			boolean bnReuseView = false;
			if (convertView == null) {
				bnReuseView = false;
			} else {
				if (viewType == 0) {
					if (convertView.findViewById(R.id.btnLoadPrevious) != null) {
						bnReuseView = true;
					} else {
						bnReuseView = false;
					}
				} else if (viewType == 1) {
					if (convertView.findViewById(R.id.btnRefreshList) != null) {
						bnReuseView = true;
					} else {
						bnReuseView = false;
					}
				} else if (viewType == 2) {
					if (convertView.findViewById(R.id.txtDetail) != null) {
						bnReuseView = true;
					} else {
						bnReuseView = false;
					}
				} else if (viewType == 3) {
					if (convertView.findViewById(R.id.llMyChatMessage) != null) {
						bnReuseView = true;
					} else {
						bnReuseView = false;
					}
				} else if (viewType == 4) {
					if (convertView.findViewById(R.id.llOthersChatMessage) != null) {
						bnReuseView = true;
					} else {
						bnReuseView = false;
					}
				} else if (viewType == 5) {
					bnReuseView = false;
				} else if (viewType == 6) {
					if (convertView.findViewById(R.id.llMyChatMessage) != null) {
						bnReuseView = true;
					} else {
						bnReuseView = false;
					}
				} else if (viewType == 7) {
					if (convertView.findViewById(R.id.llOthersChatMessage) != null) {
						bnReuseView = true;
					} else {
						bnReuseView = false;
					}
				}
			}
			if (!bnReuseView) {
				if (viewType == 0) {
					convertView = inflater.inflate(
							R.layout.listitem_chatroom_header_loadprevious,
							null);
				} else if (viewType == 1) {
					convertView = inflater.inflate(
							R.layout.listitem_chatroom_footer_refreshlist,
							null);
				} else if (viewType == 2) {
					convertView = inflater.inflate(
							R.layout.listitem_chatroom_event, null);
				} else if (viewType == 3) {
					convertView = inflater.inflate(
							R.layout.listitem_chatroom_mymsg, null);
				} else if (viewType == 4) {
					convertView = inflater.inflate(
							R.layout.listitem_chatroom_chat, null);
				} else if (viewType == 5) {
					convertView = inflater.inflate(R.layout.listitem_adbanner,
							null);
				} else if (viewType == 6) {
					convertView = inflater.inflate(
							R.layout.listitem_chatroom_mymsg_image, null);
				} else if (viewType == 7) {
					convertView = inflater
							.inflate(R.layout.listitem_chatroom_chat_image,
									null);
				}
			}
			return convertView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int viewType = getItemViewType(position);
			View adItem;
			if (viewType == 5) {
				adItem = getAdItem(position);
			} else {
				convertView = getNewViewOrReuse(viewType, convertView);
				adItem = convertView;
				if (viewType == 0) {// header
					if (convertView.findViewById(R.id.btnLoadPrevious) != null) {
						// Loads the next older page. It merges that page with the current chats,
						// dropping duplicate chatIds so that the newly fetched copy wins, re-sorts
						// the result and keeps the visible rows in place.
						convertView.findViewById(R.id.btnLoadPrevious)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (ResourceTaker.ISDEBUG)
											Log.d(getClass()
													.getName(),
													"bnCallingMore: "
															+ bnCallingMore
															+ "/hasMoreData: "
															+ hasMoreData);
										if (!bnCallingMore && hasMoreData) {
											bnCallingMore = true;

											Map<String, String> flurryParameter = new HashMap<String, String>();
											flurryParameter.put(
													"Is Load More", "True");
											FlurryAgent
													.logEvent(
															"Action-Load Message",
															flurryParameter);
											FlurryAgent
													.logEvent("Action-Chat Load More Chat");

											BasicCallBack<ChatListResponse> bc = new BasicCallBack<ChatListResponse>() {

												@Override
												public void recivedData(
														final ChatListResponse chatListResponse) {

													_Handler.post(new Runnable() {

														@Override
														public void run() {
															if (chatListResponse != null) {
																hasMoreData = chatListResponse.nextPage >= 0;
																intNextPage = chatListResponse.nextPage;

																ArrayList<ChatBean> temp = chatListResponse.chats;
																List<Long> chats = new ArrayList<Long>();
																ArrayList<ChatBean> finalList = new ArrayList<ChatBean>();

																for (ChatBean b : temp) {
																	if (!chats.contains(b.chatId)) {
																		chats.add(b.chatId);
																		finalList.add(b);
																	}
																}

																for (ChatBean b : items) {
																	if (!chats.contains(b.chatId)) {
																		chats.add(b.chatId);
																		finalList.add(b);
																	}
																}

																// The row count before the merge; the difference
																// after notifyDataSetChanged is how far the list
																// must move.
																int listViewSize = getCount();
																items = finalList;
																// sort from top to bottom
																Collections
																		.sort(items,
																				chatComparator);
																int index = lvPullToRefresh
																		.getFirstVisiblePosition();
																View v = lvPullToRefresh
																		.getChildAt(0);
																int top = (v == null) ? 0
																		: v.getTop();
																if (ResourceTaker.ISDEBUG)
																	Log.d(getClass()
																			.getName(),
																			"index: "
																					+ index
																					+ "/"
																					+ " top: "
																					+ top);

																notifyDataSetChanged();

																int newListViewSize = getCount();
																if (ResourceTaker.ISDEBUG)
																	Log.d(getClass()
																			.getName(),
																			"listViewSize: "
																					+ listViewSize
																					+ "/"
																					+ " newListViewSize: "
																					+ newListViewSize);
																// Moves the list down by the number of rows added
																// and keeps the top child's pixel offset, so the
																// rows the user was reading stay put. Example: 22
																// rows becoming 42 selects row 20.
																lvPullToRefresh
																		.setSelectionFromTop(
																				newListViewSize
																						- listViewSize,
																				top);
																bnCallingMore = false;
															}
														}
													});

												}

												@Override
												public void onFail(
														Exception ex) {
													_Handler.post(new Runnable() {

														@Override
														public void run() {
															// Clears the guard on failure, so the header can be
															// tapped again after the error.
															bnCallingMore = false;
															showUnknownError();
														}
													});
												}
											};
											rat.getPassport()
													.chatroomHKPL(
															intNextPage
																	.toString(),
															bc);

										}

									}
								});
					}
				} else if (viewType == 1) {// footer
					if (convertView.findViewById(R.id.btnRefreshList) != null) {
						convertView.findViewById(R.id.btnRefreshList)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										// The footer button reloads the first page, exactly like
										// pull-to-refresh.
										_Handler.post(new Runnable() {

											@Override
											public void run() {
												FlurryAgent
														.logEvent("Action-Chat Refresh");
												refreshData();
											}
										});

									}
								});
					}
				} else {
					// A chat row's position is converted to an index into the sorted items.
					int realPosition = getRealPosition(position);
					final ChatBean chatBean = items.get(realPosition);

					if (viewType == 2) {// event
						showMatchEvent(chatBean, convertView);
					} else if (viewType == 3) {// my message
						showMyMessage(chatBean, convertView);
					} else if (viewType == 4) {// other message
						showOtherMessage(chatBean, convertView);
					} else if (viewType == 6) {// my image message
						showMyImageMessage(chatBean, convertView);
					} else if (viewType == 7) {// other image message
						showOtherImageMessage(chatBean, convertView);
					}
				}
			}
			return adItem;
		}

		/**
		 * Leaves the text as it was when the chat has no event detail. Goal, own goal and scored
		 * penalty events show a minute, the team and the score; any other event type shows only
		 * its detail and the score.
		 */
		private void showMatchEvent(ChatBean chatBean, View convertView) {
			TextView txtDetail = (TextView) convertView
					.findViewById(R.id.txtDetail);
			if (chatBean.eventDetail != null) {
				MatchEventBean detailBean = chatBean.eventDetail;
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "detailBean.eventType: " + detailBean.eventType);
				if ("Goal".equals(detailBean.eventType)) {
					// The minute label is time divided by 100, followed by an apostrophe.
					String time = detailBean.time / 100 + "'";
					String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_goal);
					String status = detailBean.teamAName + " " + detailBean.scoreA + " vs " + detailBean.scoreB + " " + detailBean.teamBName;
					txtDetail.setText(time + " " + detail + " | " + status);
				} else if ("Own Goal".equals(detailBean.eventType)) {
					String time = detailBean.time / 100 + "'";
					String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_owngoal);
					String status = detailBean.teamAName + " " + detailBean.scoreA + " vs " + detailBean.scoreB + " " + detailBean.teamBName;
					txtDetail.setText(time + " " + detail + " | " + status);
				} else if ("Scored Penalty".equals(detailBean.eventType)) {
					String time = detailBean.time / 100 + "'";
					String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_penalty);
					String status = detailBean.teamAName + " " + detailBean.scoreA + " vs " + detailBean.scoreB + " " + detailBean.teamBName;
					txtDetail.setText(time + " " + detail + " | " + status);
				} else {
					String status = detailBean.eventDetail + " " + detailBean.teamAName + " " + detailBean.scoreA + " vs "
							+ detailBean.scoreB + " " + detailBean.teamBName;
					txtDetail.setText(status);
				}
			}
		}

		@SuppressWarnings("deprecation")
		private void showMyMessage(ChatBean chatBean, View convertView) {
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			LinkEnabledTextView txtMsg = (LinkEnabledTextView) convertView
					.findViewById(R.id.txtMsg);
			txtMsg.setMentionPattern(chatBean.replyusername);
			txtMsg.setHashTagPattern("");//close 'hashag' check
			String reply = "";
			if (!TextUtils.isEmpty((String) chatBean.replyusername)) {
				reply = "@"
						+ ((String) (chatBean.replyusername) + " ");
			}
			txtMsg.gatherLinksForText(reply + chatBean.chatMessage);
			// Links respond to taps only under LinkMovementMethod, which is set only when missing
			// and when the view allows link clicks.
			MovementMethod m = txtMsg.getMovementMethod();
			if ((m == null || !(m instanceof LinkMovementMethod))
					&& txtMsg.getLinksClickable()) {
				txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
			}
			String time = getEventDateTime(chatBean);
			txtTime.setText(time);
		}

		@SuppressWarnings("deprecation")
		private void showOtherMessage(final ChatBean chatBean, View convertView) {
			ImageView ivSource = (ImageView) convertView
					.findViewById(R.id.ivSource);
			TextView txtUserName = (TextView) convertView
					.findViewById(R.id.txtUserName);
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			LinkEnabledTextView txtMsg = (LinkEnabledTextView) convertView
					.findViewById(R.id.txtMsg);

			txtUserName.setText(chatBean.userNickName);
			txtMsg.setMentionPattern(chatBean.replyusername);
			txtMsg.setHashTagPattern("");//close 'hashag' check
			String reply = "";
			if (!TextUtils.isEmpty((String) chatBean.replyusername)) {
				reply = "@"
						+ ((String) (chatBean.replyusername) + " ");
			}
			txtMsg.gatherLinksForText(reply + chatBean.chatMessage);
			MovementMethod m = txtMsg.getMovementMethod();
			if ((m == null || !(m instanceof LinkMovementMethod))
					&& txtMsg.getLinksClickable()) {
				txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
			}
			String time = getEventDateTime(chatBean);
			txtTime.setText(time);
			// The avatar has no fallback image (0) and keeps its aspect ratio (Float.MAX_VALUE).
			mAquery = mAquery.recycle(convertView);
			mAquery.id(ivSource).image(chatBean.userImage, true, true, 0, 0,
					null, 0, Float.MAX_VALUE);
			ivSource.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_self, ChatroomDialog.class);
					intent.putExtra("USERID", chatBean.userId);
					intent.putExtra("USERNAME",
							chatBean.userNickName);
					intent.putExtra("USERIMAGE", chatBean.userImage);
					startActivityForResult(intent, MENTION);

					// Closes the photo popup, so it is not left over the input bar while the
					// dialog is open.
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
		}

		@SuppressWarnings("deprecation")
		private void showMyImageMessage(ChatBean chatBean, View convertView) {
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			final ImageView imgMsg = (ImageView) convertView
					.findViewById(R.id.imgChat);

			String time = getEventDateTime(chatBean);
			txtTime.setText(time);

			final ChatBean finalChatBean = chatBean;
			mAquery = mAquery.recycle(convertView);
			// Loads the image after layout, because the measured width is 0 before then. That
			// width is used as the target width, and ratio 1 asks AQuery for a view as tall as it
			// is wide.
			imgMsg.post(new Runnable() {
				@Override
				public void run() {
					mAquery.id(imgMsg).image(finalChatBean.chatImage, true,
							true, imgMsg.getMeasuredWidth(), 0, null, 0, 1);
				}
			});

			imgMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(_self,
							ChatroomLargeImageActivity.class);
					intent.putExtra("CHATIMAGE",
							finalChatBean.chatImage);
					startActivity(intent);

				}
			});
		}

		@SuppressWarnings("deprecation")
		private void showOtherImageMessage(final ChatBean chatBean, View convertView) {
			ImageView ivSource = (ImageView) convertView
					.findViewById(R.id.ivSource);
			TextView txtUserName = (TextView) convertView
					.findViewById(R.id.txtUserName);
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			final ImageView imgMsg = (ImageView) convertView
					.findViewById(R.id.imgChat);

			txtUserName.setText(chatBean.userNickName);

			String time = getEventDateTime(chatBean);
			txtTime.setText(time);
			mAquery = mAquery.recycle(convertView);
			mAquery.id(ivSource).image(chatBean.userImage, true, true, 0, 0,
					null, 0, Float.MAX_VALUE);

			ivSource.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_self, ChatroomDialog.class);
					intent.putExtra("USERID", chatBean.userId);
					intent.putExtra("USERNAME",
							chatBean.userNickName);
					intent.putExtra("USERIMAGE", chatBean.userImage);
					startActivityForResult(intent, MENTION);
				}
			});

			final ChatBean finalChatBean = chatBean;
			imgMsg.post(new Runnable() {
				@Override
				public void run() {
					mAquery.id(imgMsg).image(finalChatBean.chatImage, true,
							true, imgMsg.getMeasuredWidth(), 0, null, 0, 1);
				}
			});

			imgMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(_self,
							ChatroomLargeImageActivity.class);
					intent.putExtra("CHATIMAGE",
							finalChatBean.chatImage);
					startActivity(intent);

				}
			});
		}

		/**
		 * Formats a chat's time as "h:mm" plus "am" or "pm" when it falls on today's calendar day,
		 * and as "yyyy-MM-dd" otherwise. Example: 14:05 today shows "2:05pm". A future date gives
		 * a negative difference, which also shows the time.
		 */
		private String getEventDateTime(ChatBean event) {
			Date dtNow = new Date();
			Date dtEventAddDate = event.getAddDate();
			long dateDiff = getDayDiff(dtEventAddDate, dtNow);
			String time;
			if ((int) dateDiff < 1) {// display time
				Calendar clEventAddDate = Calendar.getInstance();
				clEventAddDate.setTime(dtEventAddDate);
				int ampm = clEventAddDate.get(Calendar.AM_PM);
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
				time = sdf.format(dtEventAddDate)
						+ (ampm == Calendar.AM ? "am" : "pm");
			} else {// display date;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				time = sdf.format(dtEventAddDate);
			}

			return time;
		}

		/**
		 * Counts whole calendar days from dtOne to dtTwo by moving both to midnight before
		 * subtracting. Example: 23:50 yesterday to 00:10 today gives 1, not 0, so yesterday's late
		 * messages show a date.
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

			final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

			long diff = (clTwo.getTimeInMillis() - clOne.getTimeInMillis())
					/ MILLISECS_PER_DAY;
			return diff;
		}

		/**
		 * Returns the ad banner for a row position, cached in bannerLists. The first call inflates
		 * the banner and sets its source; later calls for the same position only refresh it.
		 */
		public View getAdItem(final int position) {

			View adBanner = bannerLists.get(position);
			if (adBanner == null) {
				ADSourceTaker adsTaker = rat.getADSourceTaker();
				final Map<String, String> mpADS = (Map<String, String>) adsTaker
						.getCurrentData();

				adBanner = inflater.inflate(R.layout.listitem_adbanner, null);
				final ADView adView = (ADView) adBanner
						.findViewById(R.id.adView);
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "initalAD: "
							+ mpADS.get("ADSOURCE") + ": "
							+ mpADS.get("ADPARAM"));
				_Handler.post(new Runnable() {

					@Override
					public void run() {
						// Without source data the banner falls back to built-in defaults. The
						// source switch is posted to _Handler, so it runs after this view is
						// returned.
						if (mpADS != null) {
							adView.switchADSource(_self,
									mpADS.get("ADSOURCE"),
									mpADS.get("ADPARAM"),
									mpADS.get("ADSETTING"));
						} else {
							adView.switchADSource(_self, "MTELAD",
									"YOUR_MTELAD_APP_ID", null);
						}
					}
				});
				bannerLists.put(position, adBanner);
			} else {
				ADView adView = (ADView) adBanner
						.findViewById(R.id.adView);
				adView.refresh();
			}
			return adBanner;
		}

		class NewsHolder {
		}
	}

}
