/*
 * Shows a live chat room for one match or one team, chosen from the long extras in onCreate, and
 * lets the user post text, mentions, photos and chat icons and tap support bars for a side.
 * Loading runs as a chain: getMatchList, then getMatchDetail in match rooms or initData in team
 * rooms, with checkExistingPreference and initData sending the content, setting and icon requests
 * whose progress is recorded in the isCalling and isCalled slot arrays. checkCompleted builds
 * ChatListAdapter once the content, setting and match-list slots are all set and then starts the
 * event poll; in a match room the first content response also starts the chat delta poll and the
 * team-support poll. Each poll re-posts itself on _Handler after its period and ends through a
 * flag or activity-status check made when it reschedules. ChatListAdapter lays out chat rows
 * oldest first with ad rows counted from the bottom, and FDListAdapter shows the mention
 * suggestions that textWatcher searches for.
 */
package com.evnevo.soccerexpressapps;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.amaze.ad.ABNPView;
import com.androidquery.AQuery;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.DBHelper;
import com.evnevo.AndroidApp.MatchPreference;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.Widget.AutoResizeTextView;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.beans.TeamSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatDeltaResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatEventResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconCatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconPostResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatSupportResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ExtendedFriendUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.FriendListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LiveMatchChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchEventBean;
import com.evnevo.soccerexpressapps.sepp.bean.PostResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateMatchSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateTeamSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean._AbstractChatListResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledEditText;
import com.evnevo.soccerexpressapps.widget.LinkEnabledTextView;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * Implements ChatroomTypeListener; this activity is handed to leftMenuFragment in onCreate, and
 * the menu's three checkbox states arrive in onCheckChange.
 */
public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements
		ChatroomLeftMenuFragment.ChatroomTypeListener {

	/**
	 * Keys of the two long extras that choose the room. onCreate reads them through equal literal
	 * strings, and Bundle.getLong returns 0 for a missing key, so an absent extra and a zero one
	 * mean the same thing.
	 */
	public static final String EXTRA_MATCHID = "EXTRA_MATCHID";
	public static final String EXTRA_TEAMID = "EXTRA_TEAMID";

	/**
	 * Request codes of the activities started for a result. The call sites and onActivityResult
	 * use the equal literal numbers 4096, 8192, 4097 and 4098, so a value changed here must be
	 * changed there as well.
	 */
	private static final int REQUEST_CAMERA = 4096;
	private static final int MENTION = 8192;
	private static final int SELECT_FILE = 4097;
	private static final int SELECT_WHATSCAP = 4098;

	/**
	 * Support sides as stored in intCurrentTeamSupportSide and in the saved match preference. The
	 * rest of the code writes the literals 0 and 1, and performTeamSupportCall turns 0 into "home"
	 * and any other value into "away".
	 */
	private static final int TEAMSUPPORTSIDE_HOME = 0;
	private static final int TEAMSUPPORTSIDE_AWAY = 1;

	/**
	 * Pull-to-refresh wrapper around the chat list; pulling it calls refreshData, and its inner
	 * ListView is kept in lvPullToRefresh.
	 */
	private PullToRefreshListView pullToRefreshList;
	/**
	 * Chat list adapter, replaced by a new instance every time checkCompleted builds the list, and
	 * null until the first build.
	 */
	private ChatListAdapter mAdapter;
	/**
	 * Mention suggestion adapter, created by the first non-empty suggestion result and reused
	 * afterwards through setChats.
	 */
	private FDListAdapter mFDAdapter;
	/**
	 * Live-match list filled by checkGetMatchListCompleted; either triangle button shows or hides
	 * its container.
	 */
	private ListView lvMatchList;
	private LinearLayout llMatchChatEventBar;
	private LinearLayout llTeamChatEventBar;
	private LinearLayout matchListContainer;
	private ImageView ivGlobalChat;
	private ImageView ivHKPLChat;
	/**
	 * Container R.id.fragment_place that holds SubChatroomEmojiFragment. Its visibility decides
	 * whether the fragment's timer is stopped in onPause and whether its images are reloaded in
	 * onResume.
	 */
	private FrameLayout frameLayout;
	private ListView lvPullToRefresh;

	/**
	 * Spacer views below the footer, sized to keyboardHeight by changeKeyboardHeight. One is shown
	 * while its popup sits where the keyboard would be, so the footer is pushed up by the same
	 * height.
	 */
	private RelativeLayout emojiCover;
	private LinearLayout footerCover;
	private ImageView btnEmoji;
	private ImageView btnSend;
	/**
	 * Message field. Besides its text it keeps a mention pattern, which sendMessage and
	 * textWatcher strip before checking whether any body is left to send.
	 */
	private LinkEnabledEditText edtComment;

	/**
	 * Match-only controls, hidden by buildSpecifyLayoutForTeamOrMatchChat in team rooms.
	 */
	private RelativeLayout llSoundEffectSelection;
	private RelativeLayout rlSupportTeamSelection;

	/**
	 * Support totals shown as plain integers. updateTeamSupportRatioDisplay,
	 * startTeamSupportAnimation and the support callbacks parse this text with Integer.parseInt,
	 * so only digits may be written here.
	 */
	private TextView txtHomeTeamSupportCount;
	private TextView txtAwayTeamSupportCount;
	private TextView txtLiveChatroomTitle;

	private RelativeLayout btnGoback;
	private RelativeLayout btnChatBoard;
	private RelativeLayout btnHKPLChat;
	private RelativeLayout btnGlobalChat;
	private RelativeLayout btnSetting;
	private RelativeLayout rlBottomSupportBar;
	private ImageView btnTriangleL;
	private ImageView btnTriangleR;
	/**
	 * Sound toggle used in match rooms; its state is read from rat.getSoundEffectPreferences in
	 * buildSpecifyLayoutForTeamOrMatchChat.
	 */
	private ToggleButton btnSoundEffect;
	/**
	 * Notification toggles. Each block that loads the server state sets the checks first and
	 * attaches onChat and onGoal afterwards, so applying that state does not send a setting
	 * request.
	 */
	private ToggleButton btnGoalNoti;
	private ToggleButton btnChatNoti;
	/**
	 * Coloured halves of the support bar; updateTeamSupportRatioDisplay sets their LinearLayout
	 * weights from the two totals and startTeamSupportBlink animates their background colour.
	 */
	private TextView bgBarHomeTeam;
	private TextView bgBarAwayTeam;

	/**
	 * Root view, used as the anchor for both popups and as the source of the window frame that
	 * checkKeyboardHeight measures.
	 */
	private View parent;
	/**
	 * Popup contents inflated once in buildLayout. The photo popup's buttons get listeners there,
	 * and the emoji popup is filled with icon categories by checkChatIconCompleted.
	 */
	private View popUpView;
	private View popUpViewEmoji;
	/**
	 * Settings panel: the background closes the panel when touched, and the content swallows
	 * touches so they do not reach it.
	 */
	private View llAlertBg;
	private View llAlertContent;
	/**
	 * Created by enablePopUpView and enablePopUpViewEmoji; each click that shows one first resets
	 * its height from keyboardHeight.
	 */
	private PopupWindow popupWindow;
	private PopupWindow popupWindowEmoji;

	/**
	 * 3,600,000 and 36,000,000 milliseconds.
	 */
	static final long ONE_HOUR_INMILLIS = 60 * 60 * 1000;
	static final long TEN_HOUR_INMILLIS = 10 * ONE_HOUR_INMILLIS;

	/**
	 * Shared ordering for chat lists, used by the adapter constructor, the delta merge and the
	 * load-more merge.
	 */
	ChatComparator chatComparator;

	/**
	 * Orders chats oldest first by add date. Collections.sort is stable, so chats with equal dates
	 * keep the order they had before sorting.
	 */
	private class ChatComparator implements Comparator<ChatBean> {

		@Override
		public int compare(ChatBean lhs, ChatBean rhs) {
			return lhs.getAddDate().compareTo(rhs.getAddDate());
		}

	}

	/**
	 * MPassportException code that initData treats as non-fatal: once the error dialog is
	 * cancelled, an empty response is used as the content instead of closing the screen.
	 */
	private int CHATROOM_NO_MSG_HANDLING_CODE = 5001;

	/**
	 * Per-request flags, one slot each: 0 chat content, 1 notification setting, 2 live match list,
	 * 4 chat icons, 5 chat delta poll running, 6 team-support poll running, 7 match detail; slot 3
	 * is only logged. isCalling marks a request in flight, and isCalled marks it done or a loop
	 * active.
	 */
	boolean[] isCalling = { false, false, false, false, false, false, false,
			false };
	boolean[] isCalled = { false, false, false, false, false, false, false,
			false };

	/**
	 * Left menu, placed into R.id.menu_frame by onCreate.
	 */
	ChatroomLeftMenuFragment leftMenuFragment = new ChatroomLeftMenuFragment();

	LiveMatchChatListResponse liveMatchChatListResponse;
	/**
	 * Current chat content: a ChatDeltaResponse in match rooms and a ChatListResponse in team
	 * rooms. performAutoRefresh only polls while it is a ChatDeltaResponse, refreshData sets it to
	 * null before reloading, and the mention search reads its chats.
	 */
	_AbstractChatListResponse chatListResponse;
	ChatEventResponse chatEventResponse;
	UpdateMatchSettingResponse updateMatchSettingResponse;
	UpdateTeamSettingResponse updateTeamSettingResponse;

	/**
	 * Mode flags, all set together in onCreate from the extras. In a match room exactly one of the
	 * three From flags is true; in a team room all three are false.
	 */
	private boolean isMatchChatroom = true;
	private boolean isTeamChatroom = false;
	private boolean isMatchChatroomFromGlobal = false;
	private boolean isMatchChatroomFromFanPage = false;
	private boolean isMatchChatroomFromMatch = false;

	/**
	 * -1 until set, and a positive value is needed before most requests. In the global room
	 * intMatchId is replaced by the first live match id in checkGetMatchListCompleted.
	 */
	private long intMatchId = -1;
	private long intTeamId = -1;
	/**
	 * Index of the icon category shown in the emoji popup; -1 until the first category is built.
	 */
	private int intChatIconCatCurIndex = -1;
	/**
	 * Poll periods in seconds, multiplied by 1000 when posted. The event period starts at 2 and
	 * becomes 60 after the first successful event response, so failed event calls retry every 2 s
	 * until one succeeds, and then every 60 s.
	 */
	private int intAutoRefreshChatroomPeriod = 15;
	private int intAutoRefreshTeamSupportPeriod = 5;
	private int intAutoRefreshMatchEventPeriod = 2;
	/**
	 * Page sent with the team content request. It is not reassigned in this class, so initData
	 * asks for page 0, and later pages come from the adapter's intNextPage.
	 */
	private int intCurrentPage = 0;
	/**
	 * Side the user supports, 0 or 1. It decides which support button is visible and is saved per
	 * match through DBHelper.
	 */
	private int intCurrentTeamSupportSide = TEAMSUPPORTSIDE_HOME;
	/**
	 * At most two chat icon posts may be in flight. The count is raised before each request and
	 * lowered in both callbacks, and clicks are ignored while it equals the limit.
	 */
	private int intChatIconCallLimited = 2;
	private int intChatIconCalledCount = 0;
	/**
	 * Keyboard state measured by checkKeyboardHeight. keyboardHeight also sizes the popups and
	 * spacers, and changeKeyboardHeight only stores values above 100 pixels.
	 */
	private boolean isKeyBoardVisible;
	private int keyboardHeight;

	private String matchStatus = "";
	/**
	 * Ad layout for ChatListAdapter, counted in rows from the bottom of the list: the first ad at
	 * index 10 and then one every 11 rows, at 21, 32 and so on.
	 */
	int intAdStartPosition = 10;
	int intAdPerItems = 11;

	/**
	 * Sample ids from soundPool; -1 until the loads posted in onCreate have run.
	 */
	int intSoundId_TeamSupportHit = -1;
	int intSoundId_TeamSupportHot = -1;
	int intSoundId_MatchEventEnd = -1;
	int intSoundId_MatchEventGoal = -1;
	int intSoundId_MatchEventHalf = -1;
	int intSoundId_MatchEventStart = -1;

	Animation aniZoomInAndOut;

	AutoResizeTextView teamChatroomTitle;

	/**
	 * Stops closeAlertPanel from starting its slide-out twice; the settings button clears it
	 * before opening the panel.
	 */
	boolean isClosingAlert = false;

	/**
	 * Text before the latest edit, saved by beforeTextChanged so onTextChanged can tell whether
	 * the first word changed.
	 */
	String previousText = "";
	/**
	 * User id of the mention target, sent with the message; empty means the message is not a
	 * reply. A chosen suggestion or profile dialog result sets it, and it is cleared when the
	 * mention span is removed or a message is sent.
	 */
	String replyid = "";

	/**
	 * Icon categories from the last icon response, null until it arrives; checkChatIconCompleted
	 * builds the emoji popup from them.
	 */
	List<ChatIconCatBean> iconCatList = null;
	/**
	 * Detail of the current match from getMatchDetail, used for the title and for the two choices
	 * in setSupportingTeamPreferences.
	 */
	MatchEventList matchEventList = null;

	View llGoToKO;
	private TextView btnTeamName_Home;
	private TextView btnTeamName_Away;
	Button btnBottomSupportBar_Home;
	Button btnBottomSupportBar_Away;
	ImageView ivBottomSupportBar_Home;
	ImageView ivBottomSupportBar_Away;

	ImageView ivKOProfile;
	TextView tvKODescription;
	ImageView ivTeamChatPromotionBg;
	ImageView ivTeamChatLogo;

	/**
	 * Plays the support and match event sounds; released in onDestroy.
	 */
	SoundPool soundPool;

	/**
	 * Drives mention suggestions and the send button. Code that edits the field itself removes
	 * this watcher first and adds it back afterwards, so those edits do not start a search or
	 * strip the mention.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(final CharSequence s, int start, int before,
				int count) {

			// Suggestions are only searched for a logged-in user; otherwise lvFd is left as it is.
			if (rat.getPassport().isMPassportLogin()) {
				final String keyword;
				// keyword is the first word of the trimmed text. Example: "@fo hi" gives space 3
				// and keyword "@fo"; "@fo" alone gives the whole text.
				int space = s.toString().trim().indexOf(" ");
				if (space > -1) {
					keyword = s.toString().trim().substring(0, space);
				} else {
					keyword = s.toString().trim().substring(0);
				}
				String checkKeyword;
				// The space index comes from the new text and previousText is cut at the same
				// position, or kept whole when it is shorter (a pasted text).
				if (space > -1) {
					checkKeyword = previousText.trim().substring(0, Math.min(space, previousText.trim().length()));
				} else {
					checkKeyword = previousText.trim().substring(0);
				}

				// A search starts only when the first word differs from the one before the edit,
				// the text starts with "@" and there is more than the "@" itself. Typing "@f"
				// searches for "f"; editing later words leaves the first word unchanged and sends
				// nothing.
				if (!checkKeyword.equals(keyword)
						&& s.toString().trim().startsWith("@")
						&& keyword.length() > 1) {

					// Search term without the leading "@".
					String searchKeyword = keyword.toString().trim()
							.substring(1);
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getSimpleName(), "log: keyword:　"
								+ searchKeyword);

					// Both callbacks match the term against nicknames in the loaded chats; on
					// success the server's friend list is added after those local matches.
					rat.getPassport().chatroomFriend(searchKeyword,
							new BasicCallBack<FriendListResponse>() {

								@Override
								public void onFail(Exception ex) {
									// On failure only nicknames from the loaded chats are offered.
									if (ResourceTaker.ISDEBUG)
										Log.d(getClass().getSimpleName(),
												"log: fail");
									ex.printStackTrace();

									String prefixString;
									// The text is read again when the callback runs, and an empty
									// field stops here with the suggestion list unchanged.
									if (s.toString().trim().length() == 0) {
										return;
									}
									// prefixString is the first word without "@", lowercased.
									// Example: "@Fo hi" gives "fo".
									int space = s.toString().trim()
											.indexOf(" ");
									if (space > -1) {
										prefixString = s.toString().trim()
												.substring(1, space)
												.toLowerCase();
									} else {
										prefixString = s.toString().trim()
												.substring(1).toLowerCase();
									}

									final List<ExtendedFriendUserBean> chatBeans;

									List<ExtendedFriendUserBean> chatListsSearched = new ArrayList<ExtendedFriendUserBean>();

									_AbstractChatListResponse currentList = chatListResponse;
									// Chats of the current content; before any content arrives
									// this list is empty and nothing is offered on failure.
									ArrayList<ChatBean> chats = currentList != null ? currentList.chats : new ArrayList<ChatBean>();

									if (ResourceTaker.ISDEBUG)
										Log.i(getClass().getSimpleName(),
												"slog: prefixString: "
														+ prefixString);
									// Each nickname is split on spaces, and the chat is taken once
									// if any of its words starts with the prefix. Example: prefix
									// "fo" matches the nickname "blue fox" through "fox".
									for (int i = 0; i < chats.size(); i++) {
										ChatBean value = chats.get(i);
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
												chatListsSearched
														.add(new ExtendedFriendUserBean(
																value));
												break;
											}
										}

									}

									ArrayList<ExtendedFriendUserBean> beans = new ArrayList<ExtendedFriendUserBean>();
									beans.addAll(chatListsSearched);

									// keep only the first entry for each user id
									chatBeans = new ArrayList<ExtendedFriendUserBean>();
									// Each bean is compared with every kept one and appended only
									// when the inner loop reaches the last kept bean without
									// finding its user id. Example: ids a, b, a keep a and b.
									for (int i = 0; i < beans.size(); i++) {
										if (chatBeans.size() == 0) {
											chatBeans.add(beans.get(0));
										} else {
											for (int j = 0; j < chatBeans
													.size(); j++) {
												if (beans.get(i).userId
														.equals(chatBeans
																.get(j).userId)) {
													break;
												} else {
													if (j == chatBeans
															.size() - 1) {
														chatBeans
																.add(beans
																		.get(i));
													}
												}
											}
										}
									}

									// The list is updated through _Handler: a non-empty result
									// shows lvFd and an empty one hides it.
									_Handler.post(new Runnable() {
										@Override
										public void run() {
											if (chatBeans.size() > 0) {
												lvFd.setVisibility(View.VISIBLE);

												// The first adapter serves both as the list's
												// adapter and as its item click listener; later
												// results only replace its list.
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
												// On an empty result the adapter is emptied as well
												// as the list hidden.
												if (mFDAdapter != null) {
													mFDAdapter
															.setChats(chatBeans);
												}
												lvFd.setVisibility(View.GONE);
											}
										}
									});
								}

								// On success local nickname matches are merged with
								// response.friends.
								@Override
								public void recivedData(
										final FriendListResponse response) {
									if (ResourceTaker.ISDEBUG)
										Log.d(getClass().getSimpleName(),
												"log: success");

									String prefixString;
									if (s.toString().trim().length() == 0) {
										return;
									}
									int space = s.toString().trim()
											.indexOf(" ");
									if (space > -1) {
										prefixString = s.toString().trim()
												.substring(1, space)
												.toLowerCase();
									} else {
										prefixString = s.toString().trim()
												.substring(1).toLowerCase();
									}

									final List<ExtendedFriendUserBean> chatBeans;

									List<ExtendedFriendUserBean> beans = response.friends;

									List<ExtendedFriendUserBean> chatListsSearched = new ArrayList<ExtendedFriendUserBean>();

									_AbstractChatListResponse currentList = chatListResponse;
									ArrayList<ChatBean> chats = currentList != null ? currentList.chats : new ArrayList<ChatBean>();

									if (ResourceTaker.ISDEBUG)
										Log.i(getClass().getSimpleName(),
												"slog: prefixString: "
														+ prefixString);

									// Here the current user's own chats are skipped, so the user
									// is not offered as their own mention.
									for (int i = 0; i < chats.size(); i++) {
										ChatBean value = chats.get(i);
										if (!value.userId.equals(rat
												.getPassport().getUID())) {
											String[] valueTexts = value.userNickName
													.toString()
													.toLowerCase()
													.split(" ");
											for (String valueText : valueTexts) {
												if (ResourceTaker.ISDEBUG)
													Log.i(getClass()
															.getSimpleName(),
															"slog: valueText: "
																	+ valueText);
												if (valueText
														.startsWith(prefixString)) {
													chatListsSearched
															.add(new ExtendedFriendUserBean(
																	value));
													break;
												}
											}
										}
									}

									// Local matches come first, so for a user found both locally
									// and on the server the entry built from the chat is the one
									// kept.
									ArrayList<ExtendedFriendUserBean> beansAll = new ArrayList<ExtendedFriendUserBean>();
									beansAll.addAll(chatListsSearched);
									beansAll.addAll(beans);

									// keep only the first entry for each user id
									chatBeans = new ArrayList<ExtendedFriendUserBean>();
									for (int i = 0; i < beansAll.size(); i++) {
										if (chatBeans.size() == 0) {
											chatBeans.add(beansAll.get(0));
										} else {
											for (int j = 0; j < chatBeans
													.size(); j++) {
												if (beansAll
														.get(i).userId
														.equals(chatBeans
																.get(j).userId)) {
													break;
												} else {
													if (j == chatBeans
															.size() - 1) {
														chatBeans
																.add(beansAll
																		.get(i));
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
												if (mFDAdapter != null) {
													mFDAdapter
															.setChats(chatBeans);
												}
												lvFd.setVisibility(View.GONE);
											}
										}
									});
								}
							});
				} else {
					// When no search is due, for example after the leading "@" has been removed,
					// the suggestion list is hidden.
					lvFd.setVisibility(View.GONE);
				}
			}
		}

		// Saves the text before each change for the comparison in onTextChanged.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			previousText = s.toString();
		}

		// Keeps the mention highlight only while the text still starts with the mention pattern.
		// Once it does not, each BackgroundColorSpan is removed and replyid is cleared, so the
		// message is no longer sent as a reply.
		@Override
		public void afterTextChanged(Editable s) {
			CharSequence content = s;
			if (!s.toString().startsWith(edtComment.getMentionPattern())) {
				// remove span
				SpannableStringBuilder ssb = SpannableStringBuilder
						.valueOf(content);
				BackgroundColorSpan[] oslSpans = ssb.getSpans(0,
						content.length(), BackgroundColorSpan.class);
				if (oslSpans != null && oslSpans.length > 0) {
					// The watcher is removed while spans and text change so that setText below
					// does not call back into this method.
					edtComment.removeTextChangedListener(textWatcher);
					for (int i = 0; i < oslSpans.length; i++) {
						BackgroundColorSpan oslSpan = oslSpans[i];

						ssb.getSpanStart(oslSpan);
						int spanEnd = ssb.getSpanEnd(oslSpan);

						replyid = "";
						ssb.removeSpan(oslSpan);

						// For the last span, when it ends before the pattern's length, the partial
						// mention left at the start is dropped and the rest of the text, trimmed,
						// is kept.
						if (i == (oslSpans.length - 1)
								&& spanEnd <= edtComment.getMentionPattern()
										.toString().length()) {
							if (spanEnd < edtComment.getMentionPattern()
									.toString().length()) {

								String temp = edtComment.getText().toString()
										.substring(spanEnd).trim();
								edtComment.setText(temp);
							}
						}

						lvFd.setVisibility(View.INVISIBLE);
					}
					edtComment.addTextChangedListener(textWatcher);
				}
			}

			// The send button tracks whether any body remains. When replying, the first occurrence
			// of the mention pattern is removed before the check, so a field holding only the
			// mention leaves the button disabled.
			String strComment = edtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(replyid)) {
				strComment = strComment.replaceFirst(
						Pattern.quote(edtComment.getMentionPattern()), "");
			}

			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: " + strComment);

			if (!TextUtils.isEmpty(strComment.trim())) {
				btnSend.setEnabled(true);
			} else {
				btnSend.setEnabled(false);
			}
		}

	};
	private RelativeLayout rlChatContainer;
	ListView lvFd;

	private boolean isAllowSoundEffect;
	AQuery mAquery;

	/**
	 * Stores the sound choice only in match rooms; rat.setSoundEffectPreferences keeps it for the
	 * next time buildSpecifyLayoutForTeamOrMatchChat reads it.
	 */
	CompoundButton.OnCheckedChangeListener btnSounndListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isMatchChatroom) {
				isAllowSoundEffect = isChecked;
				rat.setSoundEffectPreferences(isChecked);
			}
		}
	};
	
	/**
	 * Decides the room mode from the extras, builds the layout for that mode and starts the
	 * loading chain with getMatchList. The mode flags must be set before buildLayout, which hides
	 * or shows views by mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Up to two sounds can play at once on the music stream.
		soundPool=new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
		
		// Sample loading is posted rather than run here, so it happens after onCreate returns; the
		// sound ids stay -1 until then.
		_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				intSoundId_TeamSupportHit = soundPool.load(_self, R.raw.chatroom_support, 1);
				intSoundId_TeamSupportHot = soundPool.load(_self, R.raw.chatroom_supportpeak, 1);
				intSoundId_MatchEventEnd = soundPool.load(_self, R.raw.chatroom_event_end, 1);
				intSoundId_MatchEventGoal = soundPool.load(_self, R.raw.chatroom_event_goal, 1);
				intSoundId_MatchEventStart = soundPool.load(_self, R.raw.chatroom_event_start, 1);
				intSoundId_MatchEventHalf = soundPool.load(_self, R.raw.chatroom_event_half, 1);
				
			}
		});
		
		
		
		mAquery = new AQuery(this);
		
		chatComparator = new ChatComparator();
		
		
		Bundle extras = getIntent().getExtras();
		// Mode table, with a missing extra read as 0: match and team ids give a match room opened
		// from a fan page; a match id alone gives a match room opened from a match; a team id
		// alone gives a team room; neither id, or no extras at all, gives the global match room,
		// which later takes the first live match.
		if(extras!=null){
			//Get bundle & set & setting
			if (extras.getLong("EXTRA_MATCHID") != 0 && extras.getLong("EXTRA_TEAMID")!=0 )
			{
				isMatchChatroomFromGlobal = false;
				isMatchChatroomFromFanPage = true;
				isMatchChatroomFromMatch = false;
				isMatchChatroom = true;
				isTeamChatroom = false;
				intMatchId = extras.getLong("EXTRA_MATCHID");
				intTeamId = extras.getLong("EXTRA_TEAMID");
			}
			else if (extras.getLong("EXTRA_MATCHID") != 0 && extras.getLong("EXTRA_TEAMID")==0 )
			{
				isMatchChatroomFromGlobal = false;
				isMatchChatroomFromFanPage = false;
				isMatchChatroomFromMatch = true;
				isMatchChatroom = true;
				isTeamChatroom = false;
				intMatchId = extras.getLong("EXTRA_MATCHID");
				
			}
			else if (extras.getLong("EXTRA_MATCHID") == 0 && extras.getLong("EXTRA_TEAMID")!=0 )
			{
				isMatchChatroomFromGlobal = false;
				isMatchChatroomFromFanPage = false;
				isMatchChatroomFromMatch  = false;
				isMatchChatroom = false;
				isTeamChatroom = true;
				intTeamId = extras.getLong("EXTRA_TEAMID");
			}
			else
			{
				isMatchChatroomFromGlobal = true;
				isMatchChatroomFromFanPage = false;
				isMatchChatroomFromMatch = false;
				isMatchChatroom = true;
				isTeamChatroom = false;
			}
			
		}
		else
		{
			//global
			isMatchChatroomFromGlobal = true;
			isMatchChatroomFromFanPage = false;
			isMatchChatroomFromMatch = false;
			isMatchChatroom = true;
			isTeamChatroom = false;
		}
		
		// Must follow the mode decision above.
		buildLayout();
		
		// Runs in every mode. For a team room its completion calls initData; for match rooms it
		// leads to getMatchDetail.
		getMatchList();
		
		
		if (isMatchChatroom)
		{
			FlurryAgent.logEvent("Match Chatroom" );
		}
		if ( isTeamChatroom)
		{
			FlurryAgent.logEvent("Team Chatroom" );
		}
		
		
		aniZoomInAndOut = AnimationUtils.loadAnimation(_self, R.anim.zoomin_out);
		
		// The menu fragment is committed before it is given this activity as its listener.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftMenuFragment).commit();
		leftMenuFragment.setOnClickListener(this);
		
		
		// The menu button may be missing from the layout, so it is only wired when found.
		View leftMenu = findViewById(R.id.btnShowLeftMenu);
		if(leftMenu != null)
			setLeftMenuButton(leftMenu);
		
	}
	
	
	
	
	
	
	
	/**
	 * Pauses the support poll. Clearing slot 6 and removing the queued run stops it, and a
	 * response still outstanding does not reschedule because its callback checks slot 6; onResume
	 * sets the slot again and restarts the poll.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if (isMatchChatroom)
		{
			if (intMatchId>0)
			{
				if (isCalled[6])
				{
					isCalled[6] = false;
					_Handler.removeCallbacks(rnTeamSupportThread);
				}
			}
				
		}
		
		// The emoji fragment's timer is stopped only when its frame is visible, matching the
		// reload in onResume.
		Fragment fragmentCheckChatroom = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		
		if(fragmentCheckChatroom instanceof SubChatroomEmojiFragment)
		{
			if(frameLayout.getVisibility()==View.VISIBLE)
				((SubChatroomEmojiFragment)fragmentCheckChatroom).stopTimer();
		}
	}




	/////////////////////////////////
	///	Do the callback function of the item.
	/////////////////////////////////
	CompoundButton.OnCheckedChangeListener onChat = new CompoundButton.OnCheckedChangeListener() {

		// Sends the chat-push choice for the current room. In a match room the goal argument is
		// passed as "NULL" and the choice as "TRUE" or "FALSE".
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			if(isMatchChatroom)
			{
				rat.getPassport().matchSetting(""+intMatchId, "NULL", Boolean.toString(isChecked).toUpperCase(), new BasicCallBack<UpdateMatchSettingResponse>() {

					@Override
					public void recivedData(UpdateMatchSettingResponse response) {
					};

					@Override
					public void onFail(Exception ex) 
					{
					
						// On failure the toggle is put back through _Handler with its listener
						// detached, so the revert does not send another request.
						_Handler.post(new Runnable() {public void run() {
						btnChatNoti.setOnCheckedChangeListener(null);
						btnChatNoti.setChecked(!isChecked);
						btnChatNoti.setOnCheckedChangeListener(onChat);
						}});
						// The first matching exception class picks the message; any other type
						// keeps the generic one. Cancelling the dialog only closes it, so the room
						// stays open.
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} 
						else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} 
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}
						
						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() 
						{

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				});
			}
				
			// In a team room the choice is the third argument of teamSetting and the other two are
			// "NULL".
			if(isTeamChatroom)
			{
				
				FlurryAgent.logEvent("Action-Team Setting-ChatPush");
				
				rat.getPassport().teamSetting("NULL", "NULL", Boolean.toString(isChecked).toUpperCase(), new BasicCallBack<UpdateTeamSettingResponse>() {
					
					@Override
					public void recivedData(UpdateTeamSettingResponse response) {
					};

					@Override
					public void onFail(Exception ex) 
					{
						_Handler.post(new Runnable() {public void run() {
						btnChatNoti.setOnCheckedChangeListener(null);
						btnChatNoti.setChecked(!isChecked);
						btnChatNoti.setOnCheckedChangeListener(onChat);
						}});
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} 
						else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} 
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}
						
						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() 
						{

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				});
			}
		}
	};
	
	/**
	 * Sends the goal-push choice. It mirrors onChat, with the choice in the second matchSetting
	 * argument or the first teamSetting argument, and the same revert on failure.
	 */
	CompoundButton.OnCheckedChangeListener onGoal = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			if(isMatchChatroom)
			{
				rat.getPassport().matchSetting(""+intMatchId, Boolean.toString(isChecked).toUpperCase(), "NULL", new BasicCallBack<UpdateMatchSettingResponse>() {

					@Override
					public void recivedData(UpdateMatchSettingResponse response) {
					};

					@Override
					public void onFail(Exception ex) 
					{
						_Handler.post(new Runnable() {public void run() {
						btnGoalNoti.setOnCheckedChangeListener(null);
						btnGoalNoti.setChecked(!isChecked);
						btnGoalNoti.setOnCheckedChangeListener(onGoal);
						}});
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} 
						else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} 
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}
						
						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() 
						{

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				});
			}
			
			if(isTeamChatroom)
			{
				FlurryAgent.logEvent("Action-Team Setting-MatchPush");
				
				BasicCallBack<UpdateTeamSettingResponse> bc = new BasicCallBack<UpdateTeamSettingResponse>() {
					
					@Override
					public void recivedData(UpdateTeamSettingResponse response) {
					};

					@Override
					public void onFail(Exception ex) 
					{
						_Handler.post(new Runnable() {public void run() {
						btnGoalNoti.setOnCheckedChangeListener(null);
						btnGoalNoti.setChecked(!isChecked);
						btnGoalNoti.setOnCheckedChangeListener(onGoal);
						}});
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;
							strMessage = e.getErrorMessage();
						} 
						else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} 
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}
						
						dismissLoading();
						showError("", strMessage, new DialogInterface.OnCancelListener() 
						{

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				};
				
				rat.getPassport().teamSetting(Boolean.toString(isChecked).toUpperCase(), "NULL", "NULL", bc);
			}
		}
	};
	
	
	//////////////////////////////////////////////////////
	/// Team support
	//////////////////////////////////////////////////////
	int previousHeightDiffrence = 0;
	/**
	 * True while a support request is outstanding.
	 */
	private boolean bnOnTeamSupportCalling = false;
	/**
	 * Taps waiting to be sent and the side they are for. The runnable and forceSubmitTeamSupport
	 * read and reset them under objTeamSupportCoolingLock.
	 */
	private int intOnTeamSupportNextCallSide = 0;
	private int intOnTeamSupportNextCall = 0;
	private Object objTeamSupportCoolingLock = new Object();
	// Sends the pending support count, or refreshes the support figures when nothing is pending
	private Runnable rnTeamSupportThread = new Runnable() {
		
		@Override
		public void run() {
			int intSide;
			int intCount;
			// The side and count are read and the count zeroed in one locked step, so taps made
			// while the request is out start a new batch. Example: three taps on home within one
			// period send a single call with count 3 for "home"; with no taps the current totals
			// are fetched instead. Either callback posts this runnable again while slot 6 is set.
			synchronized (objTeamSupportCoolingLock) {
				intSide = intOnTeamSupportNextCallSide;
				intCount = intOnTeamSupportNextCall;
				intOnTeamSupportNextCall = 0;
			}
			
			if (intCount > 0)
			{
				performTeamSupportCall(intSide, intCount);
			}
			else
			{
				updateTeamSupport();
			}
		}
	};
	/**
	 * True until the first support response has been shown; that response sets the totals without
	 * blinking or the peak sound.
	 */
	private boolean bnFirstTeamSupportUpdate = true;
	
	/**
	 * Finds the views, applies the room mode and wires the listeners of the footer, popups,
	 * support bar and settings panel. changeKeyboardHeight runs before the popups are created, so
	 * they start with the size from the dimension resource.
	 */
	private void buildLayout()
	{
		// The layout must be set before any lookup below.
		setContentView(R.layout.activity_subchatroom);
		frameLayout = (FrameLayout)findViewById(R.id.fragment_place);
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvPullToRefresh);
		btnSend = (ImageView) findViewById(R.id.btnSend);
		btnEmoji = (ImageView) findViewById(R.id.btnEmoji);
		edtComment = (LinkEnabledEditText) findViewById(R.id.edtComment);
		footerCover = (LinearLayout) findViewById(R.id.footerCover);
		emojiCover = (RelativeLayout) findViewById(R.id.emoji_cover);
		rlBottomSupportBar = (RelativeLayout)findViewById(R.id.rlBottomSupportBar);
		parent = findViewById(R.id.parent);
		// Popup contents are inflated without a parent; their size comes from the PopupWindow.
		popUpView = getLayoutInflater().inflate(R.layout.popup_photoadd, null);
		popUpViewEmoji = getLayoutInflater().inflate(R.layout.popup_emojiadd, null);
		
		btnChatNoti = (ToggleButton)findViewById(R.id.btnChatNoti);
		btnGoalNoti = (ToggleButton)findViewById(R.id.btnGoalNoti);
		lvFd = (ListView)findViewById(R.id.lvFd);
		llGoToKO = findViewById(R.id.llGoToKO);
		ivKOProfile = (ImageView)findViewById(R.id.ivKOProfileImage);
		tvKODescription = (TextView)findViewById(R.id.tvKODescription);
		
		btnBottomSupportBar_Home = (Button)findViewById(R.id.btnBottomSupportBar_Home);
		btnBottomSupportBar_Away = (Button)findViewById(R.id.btnBottomSupportBar_Away);
		ivBottomSupportBar_Home = (ImageView)findViewById(R.id.ivBottomSupportBar_Home);
		ivBottomSupportBar_Away = (ImageView)findViewById(R.id.ivBottomSupportBar_Away);
		
		rlChatContainer = (RelativeLayout)findViewById(R.id.rlChatContainer);
		txtHomeTeamSupportCount = (TextView)findViewById(R.id.txtHomeTeamSupportCount);
		txtAwayTeamSupportCount = (TextView)findViewById(R.id.txtAwayTeamSupportCount);
		
		bgBarHomeTeam = (TextView)findViewById(R.id.bgBarHomeTeam);
		bgBarAwayTeam = (TextView)findViewById(R.id.bgBarAwayTeam);
		
		btnGoback = (RelativeLayout)findViewById(R.id.btnBack);
		btnChatBoard = (RelativeLayout)findViewById(R.id.btnChatBoard);
		btnSetting = (RelativeLayout)findViewById(R.id.btnSetting);
		btnTeamName_Home = (TextView)findViewById(R.id.btnTeamName_Home);
		btnTeamName_Away = (TextView)findViewById(R.id.btnTeamName_Away);
		btnTriangleL = (ImageView)findViewById(R.id.btnTriangleL);
		btnTriangleR = (ImageView)findViewById(R.id.btnTriangleR);
		
		ivGlobalChat = (ImageView)findViewById(R.id.ivGlobalChat);
		ivGlobalChat.setVisibility(View.INVISIBLE);//hide the indicator by default
		ivHKPLChat = (ImageView)findViewById(R.id.ivHKPLChat);
		ivHKPLChat.setVisibility(View.INVISIBLE);//hide the indicator by default
		
		
		llSoundEffectSelection = (RelativeLayout)findViewById(R.id.llSoundEffectSelection);
		
		rlSupportTeamSelection = (RelativeLayout)findViewById(R.id.rlSupportTeamSelection);
		lvMatchList = (ListView)findViewById(R.id.lvMatchList);
		matchListContainer = (LinearLayout) findViewById(R.id.matchListContainer);
		llMatchChatEventBar = (LinearLayout) findViewById(R.id.llMatchChatEventBar);
		llTeamChatEventBar = (LinearLayout) findViewById(R.id.llTeamChatEventBar);
		teamChatroomTitle = (AutoResizeTextView) findViewById(R.id.teamChatroomTitle);
		ivTeamChatLogo = (ImageView)findViewById(R.id.ivTeamChatLogo);
		ivTeamChatPromotionBg = (ImageView)findViewById(R.id.ivTeamChatPromotionBg);
		// buildSpecifyLayoutForTeamOrMatchChat, called just below, uses the views found up to
		// here, so it must stay after these lookups.
		txtLiveChatroomTitle = (TextView)findViewById(R.id.txtLiveChatroomTitle);
		/**
		 * Process the layout
		 */
		buildSpecifyLayoutForTeamOrMatchChat();
		
		
		/**
		 * Listener
		 */
		btnTriangleL.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Either triangle shows or hides the live-match list.
				if(matchListContainer.getVisibility() == View.GONE){
					matchListContainer.setVisibility(View.VISIBLE);
				}else{
					matchListContainer.setVisibility(View.GONE);
				}
			}
		});
		
		btnTriangleR.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(matchListContainer.getVisibility() == View.GONE){
					matchListContainer.setVisibility(View.VISIBLE);
				}else{
					matchListContainer.setVisibility(View.GONE);
				}
			}
		});
		
		btnGlobalChat = (RelativeLayout)findViewById(R.id.btnGlobalChat);
		btnGlobalChat.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v)
			{
				// Opens the global chat list on top of this screen without finishing it.
				Intent intent = new Intent(_self, ChatroomActivity.class);
				startActivity(intent);

			}
		});
		
		btnHKPLChat = (RelativeLayout)findViewById(R.id.btnHKPLChat);
		btnHKPLChat.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(_self, SubChatroomActivity_hkpl.class);
				startActivity(intent);

			}
		});
		/*
		 * Select the supported team: Home or Away
		 */
		btnTeamName_Home.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v)
			{
				// Acts only when the other side was selected. The pending taps are sent before the
				// choice is saved, and because they carry their own stored side they are still
				// credited to the side chosen before.
				if(intCurrentTeamSupportSide == 1){
					intCurrentTeamSupportSide = 0;
					btnTeamName_Home.setTextColor(getResources().getColor(R.color.highlight_cyan));
					btnTeamName_Away.setTextColor(getResources().getColor(R.color.white));
					btnBottomSupportBar_Home.setVisibility(View.VISIBLE);
					btnBottomSupportBar_Away.setVisibility(View.GONE);
					ivBottomSupportBar_Home.setVisibility(View.VISIBLE);
					ivBottomSupportBar_Away.setVisibility(View.GONE);
					forceSubmitTeamSupport();
					// The side is saved per match so checkExistingPreference restores it next
					// time.
					DBHelper dbh = new DBHelper(getBaseContext());
					dbh.updateMatchPreference(intMatchId, intCurrentTeamSupportSide);
				}
			}
		});
		btnTeamName_Away.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v)
			{
				// Same as the home button, for the away side.
				if(intCurrentTeamSupportSide == 0){
					intCurrentTeamSupportSide = 1;
					btnTeamName_Away.setTextColor(getResources().getColor(R.color.highlight_cyan));
					btnTeamName_Home.setTextColor(getResources().getColor(R.color.white));
					btnBottomSupportBar_Away.setVisibility(View.VISIBLE);
					btnBottomSupportBar_Home.setVisibility(View.GONE);
					ivBottomSupportBar_Away.setVisibility(View.VISIBLE);
					ivBottomSupportBar_Home.setVisibility(View.GONE);
					forceSubmitTeamSupport();
					DBHelper dbh = new DBHelper(getBaseContext());
					dbh.updateMatchPreference(intMatchId, intCurrentTeamSupportSide);
				}
			}
		});
		btnGoback.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
				btnBottomSupportBar_Home.setOnTouchListener(new View.OnTouchListener()
				{
				
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Pressing starts the blink and the tap sound; releasing restores the
						// background, flies a "+1" to the count and queues the tap. Returning
						// false leaves the button's own touch handling in place.
						switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								
								btnBottomSupportBar_Home.setBackgroundResource(R.drawable.bar_home_team_ontouch);
								startTeamSupportBlink(0);
								//sound
								if(isAllowSoundEffect )
								{
									// Both channels at full volume, priority 0, no loop, normal
									// rate.
									soundPool.play(intSoundId_TeamSupportHit, 1, 1, 0, 0, 1);
								}
								break;
							case MotionEvent.ACTION_MOVE:
								
								break;
							case MotionEvent.ACTION_UP:
								btnBottomSupportBar_Home.setBackgroundResource(R.drawable.bar_home_team);
								startTeamSupportAnimation(0);
								addTeamSupport(0);
								break;
						}
						return false;
					}
				});
				
				btnBottomSupportBar_Away.setOnTouchListener(new View.OnTouchListener()
				{
				
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								btnBottomSupportBar_Away.setBackgroundResource(R.drawable.bar_away_team_ontouch);
								startTeamSupportBlink(1);
								if(isAllowSoundEffect )
								{
									soundPool.play(intSoundId_TeamSupportHit, 1, 1, 0, 0, 1);
								}
								break;
							case MotionEvent.ACTION_MOVE:
								
								break;
							case MotionEvent.ACTION_UP:
								btnBottomSupportBar_Away.setBackgroundResource(R.drawable.bar_away_team);
								startTeamSupportAnimation(1);
								addTeamSupport(1);
								break;
						}
						
						return false;
					}
				});
				
				
				
				popUpView.findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Picking a photo needs login; otherwise the login screen opens and
						// nothing is picked.
						if(rat.getPassport().isMPassportLogin()){
							Map<String, String> mpFlurryParameter = new HashMap<String, String>();
							if(isMatchChatroom)
							{
								mpFlurryParameter.put("Type", "Match");
							}
							if(isTeamChatroom)
							{
								mpFlurryParameter.put("Type", "Team");
							}
							FlurryAgent.logEvent("Action-Chat Photo Album", mpFlurryParameter);
	
							// The result returns to onActivityResult with 4097, the SELECT_FILE
							// value.
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							// request code for picking a photo
							startActivityForResult(Intent.createChooser(intent, "Select File"),4097);
						}else{
							rat.gotoFBLoginActivity(_self, false);
						}
					}
				});
				
				popUpView.findViewById(R.id.btnTaking).setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(rat.getPassport().isMPassportLogin()){
							FlurryAgent.logEvent("Action-Chat Camera");
							// The camera writes to temp.jpg at the root of external storage; the
							// 4096 branch of onActivityResult looks that file up by name.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
									        "temp.jpg")));
							// request code for taking a photo with the camera
							startActivityForResult(intent, 4096);
						}else{
							rat.gotoFBLoginActivity(_self, false);
						}
					}
				});
	
				popUpView.findViewById(R.id.btnWhatscap).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {

						// The event is logged before the login check, so it is recorded for
						// logged-out users as well.
						FlurryAgent.logEvent("Action-Chat Whatscap");
						if(rat.getPassport().isMPassportLogin()){
							try{
								// The pick is sent to one specific external package. When it has
								// no launch intent, or no activity answers, the store page for
								// that package opens instead; results return with 4098.
								if(_self.getPackageManager().getLaunchIntentForPackage("com.centuryrising.whatscap2")!=null){
									Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
									intent.setPackage("com.centuryrising.whatscap2");
									// request code for picking an image through Whatscap
									startActivityForResult(Intent.createChooser(intent, "Select File"),4098);
	
								}else{
									// Falls back to the store page when the package is not
									// installed.
									gotoDownloadWhatscap();
								}
	
							}catch(ActivityNotFoundException anfe){
								gotoDownloadWhatscap();
							}
						}else{
							rat.gotoFBLoginActivity(_self, false);
						}
					}
				});
				
				// settings panel
				llAlertBg = findViewById(R.id.llAlertBg);
				llAlertContent = findViewById(R.id.llAlertContent);
				
				// The optional promotion view is shown only when rat.getPromoConvoy() is true.
				if(findViewById(R.id.vwConvoy) != null)
					findViewById(R.id.vwConvoy).setVisibility(rat.getPromoConvoy() ? View.VISIBLE : View.GONE);
					
					
					// The keyboard's send action sends the message like the send button.
					edtComment.setOnEditorActionListener(new TextView.OnEditorActionListener()
					{
			
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
						{
							boolean handled = false;
							if(actionId==EditorInfo.IME_ACTION_SEND){
								sendMessage();
								handled = true;
							}
							return handled;
						}
					});
					// The watcher is added once here; other code only removes and re-adds it
					// around its own edits.
					edtComment.addTextChangedListener(textWatcher);
					btnSend.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							sendMessage();
							
						}
					});
					// Disabled until textWatcher or a chosen suggestion finds a body to send.
					btnSend.setEnabled(false);
			
					pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
					{
			
						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView)
						{
							FlurryAgent.logEvent("Action-Chat Refresh");
							refreshData();
						}
					});
			
					lvPullToRefresh = pullToRefreshList.getRefreshableView();
					// Rows are stacked from the bottom, so with oldest-first sorting the newest
					// messages sit at the bottom of the screen.
					lvPullToRefresh.setStackFromBottom(true);
					
					// Starting height for the popups and spacers before the real keyboard has been
					// measured.
					float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
					changeKeyboardHeight((int) popUpheight);
					// Toggles the photo popup in the space the keyboard would use.
					findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							
	
							//check if listview bottom
							final boolean bnLast = lvPullToRefresh.getLastVisiblePosition()==mAdapter.getCount() ? true: false;
							
							// The emoji popup is closed first so only one panel is open.
							if (popupWindowEmoji.isShowing()) {
								popupWindowEmoji.dismiss();
								emojiCover.setVisibility(View.GONE);
								
							}
							
							
							// The popup takes the last measured keyboardHeight, and the support
							// bar is hidden while it shows.
							if (!popupWindow.isShowing()) {
								rlBottomSupportBar.setVisibility(View.GONE);
								popupWindow.setHeight(keyboardHeight);
								TranslateAnimation anim;
								// The footer slides up by the spacer's height when the spacer is
								// hidden, or down when it is showing.
								if (footerCover.getVisibility() == View.GONE) {
									anim = new TranslateAnimation(0, 0, footerCover.getHeight(), 0);
									v.setTag(View.GONE);
								} else {
									anim = new TranslateAnimation(0, 0, 0, footerCover.getHeight());
									v.setTag(View.VISIBLE);
								}
								anim.setFillEnabled(true);
								anim.setDuration(200);
								anim.setAnimationListener(new Animation.AnimationListener() {
	
									// With the keyboard closed the spacer appears under the footer
									// as the slide starts, so the footer rests above the popup;
									// with the keyboard open the popup covers the keyboard area
									// and the spacer is hidden when the slide ends.
									@Override
									public void onAnimationStart(Animation animation) {
										if (!isKeyBoardVisible)
											footerCover.setVisibility(View.VISIBLE);
									}
	
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
	
									// When the list was at its end before the panel opened, it is
									// scrolled back to its last row.
									@Override
									public void onAnimationEnd(Animation animation) {
										if (isKeyBoardVisible)
											footerCover.setVisibility(View.GONE);
											
										//listview scroll to last
										if (bnLast) {
											lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
										}
									}
								});
								// The popup's own animation is used only with the keyboard closed;
								// over an open keyboard it appears at once.
								if (!isKeyBoardVisible)
									popupWindow.setAnimationStyle(R.style.AnimationPopup);
								else
									popupWindow.setAnimationStyle(0);
								popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
								if (!isKeyBoardVisible) {
									findViewById(R.id.footerAll).startAnimation(anim);
								}
							} else {
								// A second press closes the popup and brings back the support bar.
								popupWindow.dismiss();
								turnOnBarLayout();
							}
						}
					});
					
					btnChatBoard.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							// Only for a match room with an id set; intMatchId is -1 before that.
							if(isMatchChatroom && intMatchId >= 0)
							{
								FragmentManager fragMgr = getSupportFragmentManager();
								Fragment fragment = fragMgr.findFragmentById(R.id.fragment_place);
								
								// An existing fragment is shown or hidden: hiding stops its timer
								// and showing reloads its images.
								if(fragment instanceof SubChatroomEmojiFragment)
								{
									//if visible, hide it and stop the timer, else show it and reload the emoticons content
									if(frameLayout.getVisibility() == View.VISIBLE)
									{
										frameLayout.setVisibility(View.GONE);
										((SubChatroomEmojiFragment) fragment).stopTimer();
									}else
									{
										frameLayout.setVisibility(View.VISIBLE);
										((SubChatroomEmojiFragment) fragment).reloadImageList();
									}
								}else{
									// The first press creates the fragment with the screen size in
									// pixels.
									Display display = getWindowManager().getDefaultDisplay();
									Point size = new Point();
									display.getSize(size);
									SubChatroomEmojiFragment emojiFragment =SubChatroomEmojiFragment.newInstance(intMatchId, size.x, size.y);
									fragMgr.beginTransaction().add(R.id.fragment_place, emojiFragment).commit();
								}
							}else{
								if(rat.ISDEBUG)Log.d(getClass().getName(), "Invalid status on clicking btnEmoji");
							}
						}
					});
					
					// Shows the emoji fragment and toggles the icon popup, in the same way the add
					// button toggles the photo popup.
					btnEmoji.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							if(isMatchChatroom && intMatchId >= 0)
							{
								FragmentManager fragMgr = getSupportFragmentManager();
								Fragment fragment = fragMgr.findFragmentById(R.id.fragment_place);
								// The fragment is created when missing; otherwise its images are
								// reloaded.
								if(!(fragment instanceof SubChatroomEmojiFragment))
								{
									Display display = getWindowManager().getDefaultDisplay();
									Point size = new Point();
									display.getSize(size);	
									SubChatroomEmojiFragment emojiFragment =SubChatroomEmojiFragment.newInstance(intMatchId, size.x, size.y);
									fragMgr.beginTransaction().add(R.id.fragment_place, emojiFragment).commit();
								}else{
									((SubChatroomEmojiFragment) fragment).reloadImageList();
								}
			
								//check if listview bottom
								final boolean bnLast = lvPullToRefresh.getLastVisiblePosition() == mAdapter.getCount()? true: false;								
								// The photo popup is closed first so only one panel is open.
								if (popupWindow.isShowing()) {
									footerCover.setVisibility(View.GONE);
									popupWindow.dismiss();
								}
								// Unlike the photo popup, showing this one also makes the fragment
								// frame visible.
								if (!popupWindowEmoji.isShowing()) {
									if(frameLayout.getVisibility() == View.GONE){
										frameLayout.setVisibility(View.VISIBLE);
									}
									rlBottomSupportBar.setVisibility(View.GONE);
									popupWindowEmoji.setHeight(keyboardHeight);
									TranslateAnimation anim;
									if (emojiCover.getVisibility() == View.GONE) {
										anim = new TranslateAnimation(0, 0, emojiCover.getHeight(), 0);
										v.setTag(View.GONE);
									} else {
										anim = new TranslateAnimation(0, 0, 0, emojiCover.getHeight());
										v.setTag(View.VISIBLE);
									}
									anim.setFillEnabled(true);
									anim.setDuration(200);
									anim.setAnimationListener(new Animation.AnimationListener() {
			
										@Override
										public void onAnimationStart(Animation animation) {
											if (!isKeyBoardVisible)
												emojiCover.setVisibility(View.VISIBLE);
										}
			
										@Override
										public void onAnimationRepeat(Animation animation) {
										}
			
										@Override
										public void onAnimationEnd(Animation animation) {
												//hide bottom part
											if (isKeyBoardVisible) {
												emojiCover.setVisibility(View.GONE);
											}
											
											//listview scroll down 
											if (bnLast) {
												lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
											}	
		
										}
									});
									if (!isKeyBoardVisible)
										popupWindowEmoji.setAnimationStyle(R.style.AnimationPopup);
									else
										popupWindowEmoji.setAnimationStyle(0);
									popupWindowEmoji.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
									if (!isKeyBoardVisible) {
										findViewById(R.id.footerAll).startAnimation(anim);
									}
								} else {
									popupWindowEmoji.dismiss();
									//restore bar layout
									turnOnBarLayout();
			
								}
							}else{
								if(rat.ISDEBUG)Log.d(getClass().getName(), "Invalid status on clicking btnEmoji");
							}
						}
					});
			
					// Tapping the field closes either popup so it does not stay open next to the
					// keyboard.
					edtComment.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							if (popupWindow.isShowing())
								popupWindow.dismiss();
	
							if (popupWindowEmoji.isShowing())
								popupWindowEmoji.dismiss();
						}
					});
					
					
					// popupwindow
					enablePopUpView();
					// Both popups are created after changeKeyboardHeight above, so their first
					// size comes from the dimension resource.
					enablePopUpViewEmoji();
			
					// Keeps isKeyBoardVisible and keyboardHeight current on every layout pass.
					checkKeyboardHeight(parent);
			
	
					// settings panel
					findViewById(R.id.llAlertContent).setOnTouchListener(new View.OnTouchListener()
					{
			
						// Touches on the panel content are consumed so they do not reach the
						// background, which closes the panel.
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							return true;
						}
					});
					// Touching outside the content closes the panel.
					findViewById(R.id.llAlertBg).setOnTouchListener(new View.OnTouchListener()
					{
			
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							closeAlertPanel();
							return true;
						}
					});
					
					// Hides the keyboard and the photo popup, then opens the settings panel with a
					// slide from the top, or closes it when it is already open.
					btnSetting.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							// Cleared so closeAlertPanel works again after the panel has been
							// reopened.
							isClosingAlert = false;
							InputMethodManager imm = (InputMethodManager) getSystemService(_self.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
							edtComment.clearFocus();
							if (popupWindow.isShowing())
								popupWindow.dismiss();
			
							// The panel counts as open while its background is visible.
							if (llAlertBg.getVisibility() == View.GONE) {
								llAlertBg.setVisibility(View.VISIBLE);
								Animation anim = AnimationUtils.loadAnimation(_self, R.anim.slide_in_top);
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
								llAlertBg.startAnimation(AnimationUtils.loadAnimation(_self,
										R.anim.slide_in_top_alpha));
							} else {
								closeAlertPanel();
							}
						}
					});
					
	}
    
    
    /**
     * Restarts the support poll paused by onPause and refreshes the notification toggles from the
     * server.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// load team support height
    	if(isMatchChatroom && intMatchId>0 && !isCalled[6]){
    		isCalled[6] = true;
    		// A run still queued is removed before posting, so it is not doubled. This only
    		// happens for a match with an id; the first start comes from the initData content
    		// callback.
    		_Handler.removeCallbacks(rnTeamSupportThread);
    		_Handler.post(rnTeamSupportThread);
    	}
    	
    	// Reloads the emoji images when the fragment is visible, matching the stop in onPause.
    	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if(fragment instanceof SubChatroomEmojiFragment){
			if(frameLayout.getVisibility()==View.VISIBLE){
				((SubChatroomEmojiFragment)fragment).reloadImageList();
			}
		}
		
		// Needs login and an id; otherwise both toggles are unchecked and detached, so touching
		// them sends nothing.
		if(rat.getPassport().isMPassportLogin() && (intMatchId>0 || intTeamId>0)){
			if(isMatchChatroom){
		rat.getPassport().matchSetting(""+intMatchId, new BasicCallBack<UpdateMatchSettingResponse>() {

					@Override
					public void recivedData(UpdateMatchSettingResponse response) {
						// The checks are set before the listeners are attached, so applying the
						// server state does not send a setting request.
						updateMatchSettingResponse = response;
						btnChatNoti.setChecked(updateMatchSettingResponse.push_Chat==1);
						btnGoalNoti.setChecked(updateMatchSettingResponse.push_Match==1);
				btnChatNoti.setOnCheckedChangeListener(onChat);
				btnGoalNoti.setOnCheckedChangeListener(onGoal);
					}
					
					@Override
					public void onFail(Exception ex) {
						// A failure here closes the screen once the error dialog is cancelled.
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
			btnChatNoti.setChecked(false);
			btnGoalNoti.setChecked(false);
			btnChatNoti.setOnCheckedChangeListener(null);
			btnGoalNoti.setOnCheckedChangeListener(null);
		}
    };
    /**
     * Slides the settings panel out. The listener that hides llAlertBg is set on anim, the content
     * animation, replacing the empty one set just before, so the background becomes GONE when the
     * content finishes sliding.
     */
    public void closeAlertPanel() {
		//close panel
    	if(!isClosingAlert){
    		// Set before the animations start so a second call during the slide does nothing.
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
    
    /**
     * Creates the photo popup as non-focusable. When it is dismissed the footer slides back, and
     * once the slide ends the spacer is GONE whichever branch ran.
     */
    private void enablePopUpView() {
        popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight,false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Animation animation;
				// The slide direction depends on whether the spacer is showing at the moment of
				// dismissal.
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
				 // With the keyboard open no slide starts, so its listener does not run and the
				 // spacer is left as it is.
				 if(!isKeyBoardVisible){
			findViewById(R.id.footerAll).startAnimation(animation);
				 }
			}
		});
    }
    
    /**
     * Same as enablePopUpView, for the emoji popup and its spacer.
     */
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
     * Compares the root view's height with the bottom of the visible window frame on each layout
     * pass. Example: a 1920-pixel root and a frame bottom of 1180 give 740, taken as an open
     * keyboard 740 pixels high.
     */
    private void checkKeyboardHeight(final View parentLayout) {

        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);
                
                int screenHeight = parentLayout.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                
                
                // A drop of more than 50 pixels since the last pass, such as 740 to 0 when the
                // keyboard closes, dismisses both popups.
                if (previousHeightDiffrence - heightDifference > 50) {
                    popupWindow.dismiss();
                    popupWindowEmoji.dismiss();
                }
                
                previousHeightDiffrence = heightDifference;
                if (heightDifference > 100) {
                
                    // When the keyboard opens while the list is at its end, the last row is
                    // selected after 200 ms so it stays in view.
                    if (!isKeyBoardVisible && lvPullToRefresh!=null && mAdapter!=null && lvPullToRefresh.getLastVisiblePosition() == mAdapter.getCount()) {
						lvPullToRefresh.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
							}
						},200);
					} 

                    // The stored height follows the measured gap each time the keyboard is seen
                    // open; gaps of 100 pixels or less count as closed.
                    isKeyBoardVisible = true;
                    changeKeyboardHeight(heightDifference);

                } else {

                    isKeyBoardVisible = false;

                }
            }});

    }
    /**
     * Heights of 100 pixels or less are ignored; a larger one is stored and applied to both spacer
     * views.
     */
    private void changeKeyboardHeight(int height) {

        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            footerCover.setLayoutParams(params);
            emojiCover.setLayoutParams(params);
        }

    }
	
	/**
	 * Sends the typed message to the match or team room, as a reply when replyid is set; a
	 * logged-out user is sent to the login screen instead.
	 */
	private void sendMessage() {
		if(rat.getPassport().isMPassportLogin()){
			String strComment = edtComment.getText().toString().trim();
			if(!TextUtils.isEmpty(replyid)){
				// When replying, the first match of the mention pattern is removed so only the
				// body is sent. The pattern is matched as literal text.
				strComment = strComment.replaceFirst(Pattern.quote(edtComment.getMentionPattern()), "");
			}
			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: "+strComment);
			// Nothing is sent when no body is left after stripping the mention; the loading dialog
			// is shown only for a real send.
			if (!TextUtils.isEmpty(strComment)) {
				FlurryAgent.logEvent("Action-Send Message");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
				showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_submit), null);
				BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>() {

					@Override
					public void recivedData(PostResponse response) {
						if(ResourceTaker.ISDEBUG){Log.d(getClass().getSimpleName(), "log: success");}
						// On success the field, mention and reply target are cleared and
						// refreshData reloads the content; the loading dialog is closed by
						// checkCompleted after that reload.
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
						showError("", strMessage,new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								arg0.dismiss();
							}
						});
					}
				};
				// replyid is sent even when empty.
				if(isMatchChatroom){
					rat.getPassport().chatroomMatchChat(""+intMatchId, replyid, strComment, bc);
				}
				if(isTeamChatroom){
					rat.getPassport().chatroomTeamChat(""+intTeamId, replyid, strComment, bc);
				}
				
			}
		}else{
			ResourceTaker.gotoFBLoginActivity(_self, false);
		}
	}
	
	/**
	 * Loads the live matches and sets slot 2, after which checkGetMatchListCompleted continues the
	 * chain. On failure the screen closes once the error dialog is cancelled.
	 */
	private void getMatchList() {
		rat.getPassport().matchLiveList(new BasicCallBack<LiveMatchChatListResponse>() {
			
			@Override
			public void recivedData(LiveMatchChatListResponse response) {
				liveMatchChatListResponse = response;
				isCalling[2] = false;
				isCalled[2] = true;
				// The match list is the first link of the loading chain; its completion decides
				// what loads next.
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
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
					}
				});
			}
		});
	}

	/**
	 * Sends the requests whose slots are not yet set: chat content on every call, the notification
	 * setting and chat icons once each. Each response sets its slot and calls checkCompleted or
	 * checkChatIconCompleted, and the loading dialog shown here is closed there or in an error
	 * path.
	 */
	private void initData() {
		Map<String, String> flurryParameter = new HashMap<String, String>();
		flurryParameter.put("Is Load More", "False");
		FlurryAgent.logEvent("Action-Load Message", flurryParameter);
		
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver), null);
		// Marks the content as in flight; the polls skip their requests while it is set.
		isCalling[0] = true;
		
		//CHATROOM
		if (isMatchChatroom) {
			// Without a positive match id no content is requested and slot 0 stays unset.
			if (intMatchId > 0) {
				// The delta endpoint returns the ChatDeltaResponse that performAutoRefresh needs
				// in order to continue from the last event id.
				rat.getPassport().chatroomMatchDelta("" + intMatchId, new BasicCallBack<ChatDeltaResponse>() {
					@Override
					public void recivedData(ChatDeltaResponse response) {
						chatListResponse = response;
						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
						
						// The first content response starts the delta poll and, unless it already
						// runs, the support poll; later reloads find both flags set and do not
						// start them again.
						startAutoRefresh();

						// TEAMSUPPORT
						if (!isCalled[6]) {
							isCalled[6] = true;
							_Handler.post(rnTeamSupportThread);
						}
					}
					
					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom match content", ex);
						
						boolean bnClose = true;
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException){
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						} else if (ex instanceof MPassportException) {
							strMessage = ((MPassportException) ex).getErrorMessage();
							
							// This code keeps the room open: after the dialog an empty
							// ChatDeltaResponse is used as the content and loading continues as on
							// success.
							if (((MPassportException) ex).getErrorCode() == CHATROOM_NO_MSG_HANDLING_CODE) {
								bnClose = false;
							}
						}
						dismissLoading();
						final boolean bnIsCloseAfter = bnClose;
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Any other failure closes the screen once the dialog is
								// cancelled.
								if (bnIsCloseAfter) {
									finish();
								} else {
									chatListResponse = new ChatDeltaResponse();
									isCalling[0] = false;
									isCalled[0] = true;
									checkCompleted();
								
									startAutoRefresh();

									// TEAMSUPPORT
									if (!isCalled[6]) {
										isCalled[6] = true;
										_Handler.post(rnTeamSupportThread);
									}
								}
							}
						});
					}
				});
			} else {
				Log.d(getClass().getName(), "Skipped because the match id is not defined yet");
			}
		}
		
		//TEAM CHAT
		if (isTeamChatroom) {
			// Team content is the paged list starting at intCurrentPage; no delta poll is started
			// for it.
			rat.getPassport().chatroomTeam(
					"" + intTeamId, 
					""+ intCurrentPage, 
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
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom team content", ex);
						
						boolean bnClose = true;
						String strMessage = getResources().getString(R.string.error_unknown);
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof ConnectTimeoutException){
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						} else if (ex instanceof MPassportException) {
							strMessage = ((MPassportException) ex).getErrorMessage();

							if (((MPassportException) ex).getErrorCode() == CHATROOM_NO_MSG_HANDLING_CODE) {
								bnClose = false;
							}
						}
						dismissLoading();
						final boolean bnIsCloseAfter = bnClose;
						showError("", strMessage, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (bnIsCloseAfter) {
									finish();
								} else {
									chatListResponse = new ChatListResponse();
									isCalling[0] = false;
									isCalled[0] = true;
									checkCompleted();
								}
							}
						});
					}
				});
		}
		
		//CHAT NOTIFICATION SETTING
		if (!isCalled[1] && !isCalling[1]) {
			// Requested once per screen, since refreshData does not clear slot 1.
			if (intTeamId > 0 || intMatchId > 0) {
				
				// A logged-out user has no setting to load, so the else branch below marks slot 1
				// done at once.
				if (rat.getPassport().isMPassportLogin()) {
					if (isMatchChatroom) {
						rat.getPassport().matchSetting("" + intMatchId, new BasicCallBack<UpdateMatchSettingResponse>() {
							@Override
							public void recivedData(
									UpdateMatchSettingResponse response) {
								updateMatchSettingResponse = response;
								
								isCalling[1] = false;
								isCalled[1] = true;
								checkCompleted();
							}
							
							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom setting", ex);
								
								String strMessage = getResources().getString(R.string.error_unknown);
								if (ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(R.string.error_no_network);
								} else if (ex instanceof SocketException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof ConnectTimeoutException){
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(R.string.error_server_maintain);
								} else if (ex instanceof MPassportException) {
									strMessage = ((MPassportException) ex).getErrorMessage();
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
					
					// The team setting request takes no id.
					if (isTeamChatroom) {
						rat.getPassport().teamSetting(new BasicCallBack<UpdateTeamSettingResponse>() {
							@Override
							public void recivedData(
									UpdateTeamSettingResponse response) {
								updateTeamSettingResponse = response;
								
								isCalling[1] = false;
								isCalled[1] = true;
								checkCompleted();
							}
							
							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom setting", ex);
								
								String strMessage = getResources().getString(R.string.error_unknown);
								if (ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(R.string.error_no_network);
								} else if (ex instanceof SocketException) {
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof ConnectTimeoutException){
									strMessage = getResources().getString(R.string.error_network_timeout);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(R.string.error_server_maintain);
								} else if (ex instanceof MPassportException) {
									strMessage = ((MPassportException) ex).getErrorMessage();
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
				} else {
					// Slot 1 is marked done so the list can be built without a setting.
					isCalling[1] = false;
					isCalled[1] = true;
					checkCompleted();
				}
			}
		}

		//CHAT ICON
		if (!isCalled[4]) {
			if (isMatchChatroom) {
				// Icons load once and only for match rooms; a failure marks the slot done without
				// categories, so the emoji popup stays empty.
				rat.getPassport().getChatIconsTaker().getData(-1L, new BasicCallBack<ChatIconListResponse>() {
					@Override
					public void recivedData(ChatIconListResponse response) {
						isCalling[4] = false;
						isCalled[4] = true;
						iconCatList = response.iconcatlist;
						checkChatIconCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "get chatroom icon failed", ex);

						isCalling[4] = false;
						isCalled[4] = true;
					}
				});
			}

			// Team rooms have no icons, so the slot is marked done directly.
			if (isTeamChatroom) {
				isCalling[4] = false;
				isCalled[4] = true;
			}
		}
	}
	
	/*
	 * Builds the list once the content, the setting and the third call have all returned.
	 */
	private void checkCompleted()
	{
		// Slot 2 is set by getMatchList before any path reaches initData, so the wait below is in
		// effect on content and setting.
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "checkCompleted: t0" + isCalled[0] + "\n t1" + isCalled[1] + "\n t2" + isCalled[2] + "\n t3" + isCalled[3]);
		
		if (isCalled[0] && isCalled[1] && isCalled[2])
		{
			// Each completion builds a fresh adapter around the current chatListResponse; the
			// adapter is cleared first so the old rows are dropped before the new adapter is
			// attached.
			dismissLoading();
			_Handler.post(new Runnable() {
				public void run() {
					mAdapter = new ChatListAdapter(_self, chatListResponse);
					lvPullToRefresh.setAdapter(null);
					lvPullToRefresh.invalidate();
					lvPullToRefresh.setAdapter(mAdapter);
					// Ends the pull-to-refresh indicator when a pull started this reload.
					pullToRefreshList.onRefreshComplete();

					//SWITCH SETTING
					if (rat.getPassport().isMPassportLogin()) {
						// The checks come from the setting response and are set before onChat and
						// onGoal are attached.
						if (isMatchChatroom) {
							btnChatNoti.setChecked((updateMatchSettingResponse.push_Chat == 1) ? true : false);
							btnGoalNoti.setChecked((updateMatchSettingResponse.push_Match == 1) ? true : false);		
						}

						if (isTeamChatroom) {
							btnChatNoti.setChecked((updateTeamSettingResponse.push_Chat == 1) ? true : false);
							btnGoalNoti.setChecked((updateTeamSettingResponse.push_Match == 1) ? true : false);	
						}

						btnChatNoti.setOnCheckedChangeListener(onChat);
						btnGoalNoti.setOnCheckedChangeListener(onGoal);
					} else{
						// Logged out: both toggles off and detached.
						btnChatNoti.setChecked(false);
						btnGoalNoti.setChecked(false);
						btnChatNoti.setOnCheckedChangeListener(null);
						btnGoalNoti.setOnCheckedChangeListener(null);
					}
				}
			});

			// Each chatroom type starts its own refresh event once all required calls have
			// returned, unless one is already running.
			if (isMatchChatroom && !bnEventPollingStarted) {
				// Set before starting so a later completion does not start a second event loop; it
				// is cleared only when the loop ends on a stopped screen.
				bnEventPollingStarted = true;
				startAutoRefreshEvent();
			}
			
			if (isTeamChatroom && !bnEventPollingStarted) {
				bnEventPollingStarted = true;
				startAutoRefreshEvent_Team();
			}
		}
	}
	
	/**
	 * Turns the live match list into parallel arrays for the match list view and continues the
	 * chain for the current mode: the global room takes the first live match, fan-page and match
	 * rooms load the match detail, and team rooms go straight to initData.
	 */
	private void checkGetMatchListCompleted(){
		if(isCalled[2] )
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					String[] matchid=null,timing=null,teama=null,teamb=null;
					Boolean[] isHot = null;
					
					// A list size is never negative, so the arrays are built for every list,
					// including an empty one.
					if(liveMatchChatListResponse.matchlist.size() >= 0){
						matchid = new String[liveMatchChatListResponse.matchlist.size()];
						timing = new String[liveMatchChatListResponse.matchlist.size()];
						teama = new String[liveMatchChatListResponse.matchlist.size()];
						teamb = new String[liveMatchChatListResponse.matchlist.size()];
						isHot = new Boolean[liveMatchChatListResponse.matchlist.size()];
						
						for(int i=0;i<liveMatchChatListResponse.matchlist.size();i++){							
							matchid[i] =""+ liveMatchChatListResponse.matchlist.get(i).matchid;
							timing[i] = liveMatchChatListResponse.matchlist.get(i).timing;
							teama[i] = liveMatchChatListResponse.matchlist.get(i).teama;
							teamb[i] = liveMatchChatListResponse.matchlist.get(i).teamb;
							isHot[i] = liveMatchChatListResponse.matchlist.get(i).hot;
						}
					}
					
	        		if(isMatchChatroom && isMatchChatroomFromGlobal){
	        			//#3a Show Match Chatroom from Global View
	        			if(matchid.length > 0){
	        				// In the global room the first live match becomes the room's match.
	        				String strLiveMatchTitle = getResources().getString(R.string.btnLiveChat);
	            			txtLiveChatroomTitle.setText(strLiveMatchTitle);
	            			intMatchId = liveMatchChatListResponse.matchlist.get(0).matchid;
	            			
	            			getMatchDetail(intMatchId);
	        			}else{
	        				// With no live match the event bar is hidden and a non-cancelable
	        				// dialog closes the screen on confirm.
	        				llMatchChatEventBar.setVisibility(View.GONE);
	        				
	        				AlertDialog.Builder builder = new AlertDialog.Builder(_self);
	    		            builder.setMessage(getResources().getString(R.string.nolivematch));
	    		            
	    		            builder.setPositiveButton(getResources().getString(R.string.btnConfirm), new DialogInterface.OnClickListener() {
	    					    public void onClick(DialogInterface dialog, int id) {
	    					    	finish();
	    					    }
	    					});
	    		            
	    		            AlertDialog alertDialog = builder.create();
	    		            alertDialog.setCancelable(false);
	    		            alertDialog.show();
	        			}
	        		}else if(isMatchChatroom && isMatchChatroomFromFanPage){
	        			//#3b Show Match Chatroom from FanPage View
	        			getMatchDetail(intMatchId);
	        		}else if(isMatchChatroom && isMatchChatroomFromMatch){
	        			//#3c Show Match Chatroom from Match View
	        			getMatchDetail(intMatchId);
	        		}else if(isTeamChatroom){
	        			//#3d Show Team Chatroom
	        			initData();
	        		}else{
	        			// Reached only when no mode flag matched; confirming leaves through
	        			// onBackPressed.
	        			AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
						builder.setMessage(R.string.error_unknown)
						       .setCancelable(false)
						       .setPositiveButton(getResources().getString(R.string.btnConfirm), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   onBackPressed();
						           }
						       });
		            	AlertDialog alert = builder.create();
		            	alert.show();
	        		}
	        		
	        		final String[] intmatchid = matchid;
	            	MatchSchduleListSingle adapter = new MatchSchduleListSingle(SubChatroomActivity.this, matchid, timing, teama, teamb, isHot);
	            	lvMatchList.setAdapter(adapter);
	            	// Choosing a match opens a new screen with only its match id, which onCreate
	            	// treats as a room opened from a match.
	            	lvMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        			@Override
	        			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
	        				//#1 go to ChatRoom
	        				Intent intent = new Intent(getParentActivity(), SubChatroomActivity.class);
	        				intent.putExtra("EXTRA_MATCHID", Long.parseLong(intmatchid[position]));
	        				startActivity(intent);
	        			}
	        		});
				}
			});
	}

	/**
	 * Builds the emoji popup's category tabs from iconCatList and opens the first category. Each
	 * tab's listener rebuilds the icon grid for its category and moves the highlight colour to
	 * that tab.
	 */
	private void checkChatIconCompleted(){
		if(ResourceTaker.ISDEBUG)Log.d(getClass().getName(), "checkCompleted: " + isCalled[0]);
		if(isCalled[4] && isCalled[4])
			_Handler.post(new Runnable() {
				public void run() {
					// Nothing is built before both the icons and the popup exist.
					if(iconCatList==null || popupWindowEmoji == null)return;
					
					//set icon category name
					final TextView[] catTextView = new TextView[] {
							(TextView) popUpViewEmoji.findViewById(R.id.btnChatIconCat1),
							(TextView) popUpViewEmoji.findViewById(R.id.btnChatIconCat2),
							(TextView) popUpViewEmoji.findViewById(R.id.btnChatIconCat3)
							};
					
					// Tabs beyond the category count are hidden. Example: two categories hide the
					// third tab.
					if(iconCatList.size()<catTextView.length){
						for(int i = iconCatList.size();i<catTextView.length;i++){
							catTextView[i].setVisibility(View.GONE);
						}
					}
					
					if(iconCatList.size() > 0){
						int intIndex = 0;
						for(final ChatIconCatBean iconCat :iconCatList){
							final int intChatIconCatIndex = intIndex;
							View.OnClickListener ocl = new View.OnClickListener() {
								public void onClick(View v) {
									// Pressing the tab already shown does nothing.
									if(intChatIconCatCurIndex != intChatIconCatIndex){
										// Icons are laid out four to a row.
										final int intNumberOfColsPerRow = 4;
										
										//clear scroll view
										ScrollView scView = (ScrollView) popUpViewEmoji.findViewById(R.id.scrollView_emoji);
										scView.removeAllViews();
										LinearLayout llRows = new LinearLayout(_self);
										llRows.setOrientation(LinearLayout.VERTICAL);
										
										int intIndex = 0;
										
										LinearLayout llCol = new LinearLayout(_self);
						                llCol.setOrientation(LinearLayout.HORIZONTAL);
						                llRows.addView(llCol,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										
										for(final ChatIconBean chatIcon :iconCat.iconlist){
											// Weight 1 makes the four cells of a row share its
											// width equally.
											LinearLayout.LayoutParams llImageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											llImageView.weight = 1;
											ImageView imageView = new com.evnevo.AndroidApp.Widget.ImageView(_self);
											imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
											llCol.addView(imageView,llImageView);
											
											mAquery.id(imageView).image(chatIcon.thumbnailurl, true, true);
											imageView.setOnClickListener(new View.OnClickListener() {
												public void onClick(final View v) {
													// An icon is posted only in a match room with a
													// positive id, and only for a logged-in user.
													if(isMatchChatroom && intMatchId > 0){
														if(rat.getPassport().isMPassportLogin()){
															// Clicks beyond the in-flight limit are ignored
															// without a message.
															if(intChatIconCalledCount < intChatIconCallLimited){
																intChatIconCalledCount++;
																
																//icon slide out to fragment
																FragmentManager fragMgr = getSupportFragmentManager();
																// The icon is added to the emoji fragment and
																// animated at once, before the server answers.
																Fragment fragment = fragMgr.findFragmentById(R.id.fragment_place);
																if(fragment instanceof SubChatroomEmojiFragment){
																	((SubChatroomEmojiFragment) fragment).addIcon(chatIcon.url);
																}
																v.startAnimation(AnimationUtils.loadAnimation(_self, R.anim.chaticon_click));
																
																//CALL AS AN ASYNC METHOD
																rat.getPassport().chatroomMatchIconChat("" + intMatchId,chatIcon.chaticonid, new BasicCallBack<ChatIconPostResponse>() {
																	public void recivedData(final ChatIconPostResponse response) {
																		// The slot is freed in both callbacks so later
																		// clicks are accepted again.
																		intChatIconCalledCount--;
																		
																		//get last event id
																		FragmentManager fragMgr = getSupportFragmentManager();
																		Fragment fragment = fragMgr.findFragmentById(R.id.fragment_place);
																		// The response's last event id goes to an existing
																		// fragment; with no fragment one is created instead.
																		if(fragment instanceof SubChatroomEmojiFragment){
																			((SubChatroomEmojiFragment) fragment).setEventId(response.lasteventid);
																		}else{
																			//show emoji frame
																			Display display = getWindowManager().getDefaultDisplay();
																	        Point size = new Point();
																	        display.getSize(size);
																	        
																	        SubChatroomEmojiFragment emojiFragment = SubChatroomEmojiFragment.newInstance(intMatchId, size.x, size.y);
																	        fragMgr.beginTransaction().add(R.id.fragment_place, emojiFragment).commit();
																		}
																	}
																	
																	@Override
																	public void onFail(final Exception ex) {
																		intChatIconCalledCount--;
																		_Handler.post(new Runnable() {
																			@Override
																			public void run() {
																				String strMessage = getResources().getString(R.string.error_unknown);
																				
																				if(ex instanceof MPassportException){
																					MPassportException e = (MPassportException) ex;
																					strMessage = e.getErrorMessage();
																				}else if (ex instanceof SocketTimeoutException) {
																					strMessage = getResources().getString(R.string.error_network_timeout);
																				} else if (ex instanceof UnknownHostException) {
																					strMessage = getResources().getString(R.string.error_no_network);
																				} else if (ex instanceof SocketException){
																					strMessage = getResources().getString(R.string.error_network_timeout);
																				} else if (ex instanceof ConnectTimeoutException){
																					strMessage = getResources().getString(R.string.error_network_timeout);
																				} else if (ex instanceof HttpHostConnectException){
																					strMessage = getResources().getString(R.string.error_server_maintain);
																				}
																				
																				Toast.makeText(_self, strMessage, Toast.LENGTH_SHORT).show();
																			}
																		});
																	}
																});
															}
														}else{
															rat.gotoFBLoginActivity(_self, false);
														}
													}
												}
											});
											
											intIndex++;
											
											// A new row starts after every fourth icon unless that
											// icon was the last. Example: eight icons fill two
											// rows without an empty third.
											if(intIndex % intNumberOfColsPerRow == 0 && iconCat.iconlist.size() != intIndex){
												llCol = new LinearLayout(_self);
												llCol.setOrientation(LinearLayout.HORIZONTAL);
												llRows.addView(llCol,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
											}
										}
										
										//set blank cell for last row
										if(intIndex % intNumberOfColsPerRow != 0){
											// The last row is padded with empty cells so its icons
											// keep the same width. Example: five icons leave 5 % 4
											// = 1 in the last row, so 4 - 1 = 3 blanks are added.
											for(int intFillCount=0;intFillCount<(intNumberOfColsPerRow - (intIndex % intNumberOfColsPerRow));intFillCount++){
												LinearLayout.LayoutParams llImageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
												llImageView.weight = 1;
												ImageView imageView = new com.evnevo.AndroidApp.Widget.ImageView(_self);
												imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
												llCol.addView(imageView,llImageView);
											}
										}
										
										scView.addView(llRows);
										
										//set effect
										if(intChatIconCatCurIndex!=-1 && intChatIconCatCurIndex!=intChatIconCatIndex){
											// The old tab's colour and the new tab's colour are
											// swapped, so the highlight moves with the selection.
											// This only happens after a first selection, since
											// index -1 has no tab.
											int intHighlightedColor = catTextView[intChatIconCatCurIndex].getCurrentTextColor();
											
											catTextView[intChatIconCatCurIndex].setTextColor(catTextView[intChatIconCatIndex].getCurrentTextColor());
											catTextView[intChatIconCatIndex].setTextColor(intHighlightedColor);
										}
										
										// Recorded so pressing this tab again is ignored.
										intChatIconCatCurIndex = intChatIconCatIndex;
									}
								}
							};
							
							catTextView[intIndex].setOnClickListener(ocl);
							catTextView[intIndex].setText(iconCat.name);

							// The first category is opened as soon as its tab is set up.
							if(intIndex == 0){
								ocl.onClick(catTextView[intIndex]);
							}
							intIndex++;
						}
					}
				}
			});
	}
	
	/**
	 * Reloads only the chat content: slot 0 and the response are cleared, while slots 1, 2 and 4
	 * stay set, so initData skips the setting and icons.
	 */
	private void refreshData(){
		if(ResourceTaker.ISDEBUG)Log.d(getClass().getName(), "refreshData called");
		isCalling[0] = false;
		isCalled[0] = false;
		chatListResponse = null;
		initData();
	}

	/**
	 * Only logs the menu's checkbox states.
	 */
	@Override
	public void onCheckChange(boolean isFriends, boolean isUser, boolean isNews) {
		if(ResourceTaker.ISDEBUG)Log.d(this.getClass().getSimpleName(), "log: isAllChecked: " + isFriends + ", " + isUser + ", " + isNews);
	}
    
    /**
     * Handles the results of the image pickers, the camera and the profile dialog; only RESULT_OK
     * is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            // 4098 is the external picker. A path starting with http: or https: is posted as a
            // string; any other path is decoded, resized and posted as image bytes.
            if (requestCode == 4098)
            {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                
                Uri selectedImageUri = data.getData();

                
                // getPath returns null for schemes other than content and file.
                String tempPath = getPath(selectedImageUri, _self);
                
                // remote images are posted by path, local files are decoded and uploaded as bytes
                if (tempPath != null && (tempPath.toLowerCase().startsWith("http:") || tempPath.toLowerCase().startsWith("https:")))
                {
                    BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>()
                    {
                        
                        @Override
                        public void recivedData(PostResponse postResponse)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: SELECT_WHATSCAP:　success");

                            _Handler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    // On success the content is reloaded and any server message is
                                    // shown in a dialog.
                                    refreshData();
                                    
                                    if (!TextUtils.isEmpty(postResponse.getMessage()))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                                        builder.setMessage(postResponse.getMessage());
                                        builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                                
                            });
                        }
                        
                        @Override
                        public void onFail(Exception e)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: SELECT_WHATSCAP:　fail");

                            String strMessage = getResources().getString(R.string.error_unknown);
                            if (e instanceof MPassportException)
                            {
                                MPassportException ex = (MPassportException) e;
                                strMessage = ex.getErrorMessage();
                            } else if (e instanceof SocketTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof UnknownHostException)
                            {
                                strMessage = getResources().getString(R.string.error_no_network);
                            } else if (e instanceof SocketException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof ConnectTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof HttpHostConnectException)
                            {
                                strMessage = getResources().getString(R.string.error_server_maintain);
                            }
                            
                            dismissLoading();
                            showError("", strMessage, new DialogInterface.OnCancelListener()
                            {
                                
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    
                                }
                            });
                        }
                    };
                    
                    // In a match room nothing is posted without a positive match id.
                    if (isMatchChatroom)
                    {
                        if (intMatchId > 0)
                            rat.getPassport().chatroomMatchImageChat(intMatchId + "", tempPath, bc);
                        else if (ResourceTaker.ISDEBUG)
                            Log.d(getClass().getName(), "BUGCHECK, intMatchId lost");
                    }
                    
                    if (isTeamChatroom)
                    {
                        rat.getPassport().chatroomTeamImageChat(intTeamId + "", tempPath, bc);
                        
                    }
                } else
                    try
                    {
                        BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                        // Decoding starts at full size.
                        btmapOptions.inSampleSize = 1;
                        btmapOptions.inJustDecodeBounds = false;
                        btmapOptions.inPurgeable = true;
                        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                        if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
                        {
                            btmapOptions.inMutable = true;
                        }
                        Bitmap bm;
                        // halve the sample size until the bitmap fits in memory
                        while (true)
                        {
                            try
                            {
                                // Each OutOfMemoryError doubles inSampleSize, halving both sides
                                // of the next attempt. Example: a 4000x3000 file is tried at
                                // 4000x3000, then 2000x1500, then 1000x750.
                                bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
                                break;
                            } catch (OutOfMemoryError e)
                            {
                                e.printStackTrace();
                                btmapOptions.inSampleSize *= 2;
                                continue;
                            }
                        }
                        
                        // Only the three rotation tags turn the image; a missing tag counts as
                        // normal and mirrored orientations are left as they are. A tag that is not
                        // a number throws past this catch and ends in the upload error.
                        int nOrientation = 0;
                        try
                        {
                            ExifInterface exif = new ExifInterface(tempPath);
                            
                            String strExifTmp = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                            int nExifTmp = 1;
                            if (strExifTmp != null)
                                nExifTmp = Integer.parseInt(strExifTmp);
                            
                            if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_90)
                                nOrientation = 90;
                            if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_180)
                                nOrientation = 180;
                            if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_270)
                                nOrientation = 270;
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        
                        Matrix matrixRotate = new Matrix();
                        // The rotation is about the centre, and an image wider than 640 pixels is
                        // also scaled to 640, judged by its width before rotation. Example:
                        // 1280x960 with a 90-degree tag gives scale 0.5 and a 480x640 result.
                        matrixRotate.setRotate(nOrientation, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                        // 暫定寬 640
                        if (bm.getWidth() > 640)
                        {
                            float scale = 640f / (float) bm.getWidth();
                            matrixRotate.postScale(scale, scale);
                        }
                        // Filtering is on so the scaled pixels are smoothed.
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
                        
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        
                        BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>()
                        {
                            
                            @Override
                            public void recivedData(PostResponse postResponse)
                            {
                                if (ResourceTaker.ISDEBUG)
                                    Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　success");
                                
                                _Handler.post(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        refreshData();
                                        
                                        if (!TextUtils.isEmpty(postResponse.getMessage()))
                                        {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                                            builder.setMessage(postResponse.getMessage());
                                            builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }
                                    }
                                    
                                });
                            }
                            
                            @Override
                            public void onFail(Exception e)
                            {
                                if (ResourceTaker.ISDEBUG)
                                    Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　fail");
                                
                                String strMessage = getResources().getString(R.string.error_unknown);
                                if (e instanceof MPassportException)
                                {
                                    MPassportException ex = (MPassportException) e;
                                    strMessage = ex.getErrorMessage();
                                } else if (e instanceof SocketTimeoutException)
                                {
                                    strMessage = getResources().getString(R.string.error_network_timeout);
                                    
                                } else if (e instanceof UnknownHostException)
                                {
                                    strMessage = getResources().getString(R.string.error_no_network);
                                } else if (e instanceof SocketException)
                                {
                                    strMessage = getResources().getString(R.string.error_network_timeout);
                                    
                                } else if (e instanceof ConnectTimeoutException)
                                {
                                    strMessage = getResources().getString(R.string.error_network_timeout);
                                    
                                } else if (e instanceof HttpHostConnectException)
                                {
                                    strMessage = getResources().getString(R.string.error_server_maintain);
                                }
                                
                                dismissLoading();
                                showError("", strMessage, new DialogInterface.OnCancelListener()
                                {
                                    
                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        dialog.dismiss();
                                        
                                    }
                                });
                            }
                        };
                        if (isMatchChatroom) {
                            if (this.intMatchId > 0)
                                rat.getPassport().chatroomMatchImageChat("" + this.intMatchId, byteArray, bc);
                            else if (ResourceTaker.ISDEBUG)
                                Log.d(getClass().getName(), "BUGCHECK, intMatchId lost");
                        }
                        
                        if (isTeamChatroom) {
                            rat.getPassport().chatroomTeamImageChat(String.valueOf(intTeamId), byteArray, bc);
                        }

                    } catch (Exception e1)
                    {
                        // Any exception while preparing or sending shows the generic error dialog.
                        e1.printStackTrace();
                        showImageUploadError();
                    }
            
            } else if (requestCode == 4096)
            {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                
                // The camera branch searches external storage for temp.jpg; when it is not there f
                // stays the directory itself, decoding gives no bitmap and the catch below shows
                // the upload error.
                File f = new File(android.os.Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles())
                {
                    if (temp.getName().equals("temp.jpg"))
                    {
                        f = temp;
                        break;
                    }
                }
                
                try
                {
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    btmapOptions.inSampleSize = 1;
                    btmapOptions.inJustDecodeBounds = false;
                    btmapOptions.inPurgeable = true;
                    int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        btmapOptions.inMutable = true;
                    }
                    Bitmap bm;
                    while (true)
                    {
                        try
                        {
                            bm = BitmapFactory.decodeFile(f.getAbsolutePath(), btmapOptions);
                            break;
                        } catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            btmapOptions.inSampleSize *= 2;
                            continue;
                        }
                    }
                    
                    int nOrientation = 0;
                    try
                    {
                        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                        
                        String strExifTmp = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        int nExifTmp = 1;
                        if (strExifTmp != null)
                            nExifTmp = Integer.parseInt(strExifTmp);
                        
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_90)
                            nOrientation = 90;
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_180)
                            nOrientation = 180;
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_270)
                            nOrientation = 270;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    
                    Matrix matrixRotate = new Matrix();
                    matrixRotate.setRotate(nOrientation, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                    // 暫定寬 640
                    if (bm.getWidth() > 640)
                    {
                        float scale = 640f / (float) bm.getWidth();
                        matrixRotate.postScale(scale, scale);
                    }
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    
                    BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>()
                    {
                        
                        @Override
                        public void recivedData(PostResponse postResponse)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: REQUEST_CAMERA:　success");
                            
                            _Handler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    refreshData();
                                    
                                    if (!TextUtils.isEmpty(postResponse.getMessage()))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                                        builder.setMessage(postResponse.getMessage());
                                        builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                                
                            });
                            
                        }
                        
                        @Override
                        public void onFail(Exception e)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: REQUEST_CAMERA:　fail");
                            
                            String strMessage = getResources().getString(R.string.error_unknown);
                            if (e instanceof MPassportException)
                            {
                                MPassportException ex = (MPassportException) e;
                                strMessage = ex.getErrorMessage();
                            } else if (e instanceof SocketTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof UnknownHostException)
                            {
                                strMessage = getResources().getString(R.string.error_no_network);
                            } else if (e instanceof SocketException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof ConnectTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof HttpHostConnectException)
                            {
                                strMessage = getResources().getString(R.string.error_server_maintain);
                            }
                            
                            dismissLoading();
                            showError("", strMessage, new DialogInterface.OnCancelListener()
                            {
                                
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    
                                }
                            });
                        }
                    };

                    if (isMatchChatroom)
                    {
                        if (intMatchId > 0)
                            rat.getPassport().chatroomMatchImageChat(intMatchId + "", byteArray, bc);
                        else if (ResourceTaker.ISDEBUG)
                            Log.d(getClass().getName(), "BUGCHECK, intMatchId lost");
                    }
                    
                    if (isTeamChatroom)
                    {
                        rat.getPassport().chatroomTeamImageChat(intTeamId + "", byteArray, bc);
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    showImageUploadError();
                }
            } else if (requestCode == 4097)
            {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();

                Uri selectedImageUri = data.getData();

                // MEDIA GALLERY
                String tempPath = getPath(selectedImageUri, _self);
                
                // Extras are only logged.
                Bundle bundle = data.getExtras() != null ? data.getExtras() : new Bundle();
                for (String key : bundle.keySet())
                {
                    Object value = bundle.get(key);
                    if (ResourceTaker.ISDEBUG)
                        Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　" + key + ", " + value.toString());
                }
                
                if (ResourceTaker.ISDEBUG)
                    Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　" + selectedImageUri);
                
                try
                {
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    btmapOptions.inSampleSize = 1;
                    btmapOptions.inJustDecodeBounds = false;
                    btmapOptions.inPurgeable = true;
                    int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        btmapOptions.inMutable = true;
                    }
                    Bitmap bm;
                    while (true)
                    {
                        try
                        {
                            bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
                            break;
                        } catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            btmapOptions.inSampleSize *= 2;
                            continue;
                        }
                    }
                    
                    int nOrientation = 0;
                    try
                    {
                        ExifInterface exif = new ExifInterface(tempPath);
                        
                        String strExifTmp = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        int nExifTmp = 1;
                        if (strExifTmp != null)
                            nExifTmp = Integer.parseInt(strExifTmp);
                        
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_90)
                            nOrientation = 90;
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_180)
                            nOrientation = 180;
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_270)
                            nOrientation = 270;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    
                    Matrix matrixRotate = new Matrix();
                    matrixRotate.setRotate(nOrientation, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                    // 暫定寬 640
                    if (bm.getWidth() > 640)
                    {
                        float scale = 640f / (float) bm.getWidth();
                        matrixRotate.postScale(scale, scale);
                    }
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    
                    BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>()
                    {
                        
                        @Override
                        public void recivedData(PostResponse postResponse)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　success");
                            
                            _Handler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    refreshData();
                                    
                                    if (!TextUtils.isEmpty(postResponse.getMessage()))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                                        builder.setMessage(postResponse.getMessage());
                                        builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                                
                            });
                        }
                        
                        @Override
                        public void onFail(Exception e)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　fail");
                            
                            String strMessage = getResources().getString(R.string.error_unknown);
                            if (e instanceof MPassportException)
                            {
                                MPassportException ex = (MPassportException) e;
                                strMessage = ex.getErrorMessage();
                            } else if (e instanceof SocketTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof UnknownHostException)
                            {
                                strMessage = getResources().getString(R.string.error_no_network);
                            } else if (e instanceof SocketException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof ConnectTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof HttpHostConnectException)
                            {
                                strMessage = getResources().getString(R.string.error_server_maintain);
                            }
                            
                            dismissLoading();
                            showError("", strMessage, new DialogInterface.OnCancelListener()
                            {
                                
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    
                                }
                            });
                        }
                    };

                    // Gallery uploads go to the match endpoint with whatever intMatchId holds.
                    if (isMatchChatroom)
                    {
                        rat.getPassport().chatroomMatchImageChat(intMatchId + "", byteArray, bc);
                    }
                    
                    if (isTeamChatroom)
                    {
                        rat.getPassport().chatroomTeamImageChat(intTeamId + "", byteArray, bc);
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    showImageUploadError();
                }
            } else if (requestCode == 8192) {
                // 8192 is the profile dialog; its USERNAME and USERID become the mention and the
                // reply target.
                String usrname = data.getStringExtra("USERNAME");
                // The watcher is removed so inserting the mention neither starts a search nor
                // strips it.
                edtComment.removeTextChangedListener(textWatcher);
                Editable editable = edtComment.getText();
                // replace an existing mention at the start with the newly picked user
                if (!TextUtils.isEmpty(replyid)) {
                    // An earlier mention at the start is deleted first, so only one mention is
                    // kept.
                    if (editable.toString().startsWith(edtComment.getMentionPattern())) {
                        editable.delete(0, edtComment.getMentionPattern().length());
                    }
                }
                edtComment.setMentionPattern(usrname);
                // A space follows the mention unless the text already starts with one. Example:
                // "hi" with user1 becomes "@user1 hi".
                if(editable.toString().startsWith(" ")) {
                    editable.insert(0, "@"+usrname);
                } else {
                    editable.insert(0, "@"+usrname+" ");
                }
                // Rebuilds the link spans so the new mention is highlighted.
                edtComment.gatherLinksForText();
                edtComment.addTextChangedListener(textWatcher);
                lvFd.setVisibility(View.GONE);
                replyid = data.getStringExtra("USERID");
                
                edtComment.post(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(edtComment, InputMethodManager.SHOW_IMPLICIT);
                            // The cursor goes one character before the end, which for a field
                            // holding only "@user1 " is just before the trailing space.
                            edtComment.setSelection(edtComment.getText().toString().length()-1);
                            edtComment.requestFocus();
                        }
                    }

                });
            }
        }
    }

    /**
     * Starts the delta poll for a match room with a positive id; slot 5 keeps it to one loop until
     * scheduleNextAutoRefresh clears it.
     */
    public void startAutoRefresh() {

        if (!isCalled[5]) {
            // Team rooms get no delta poll.
            if (isMatchChatroom && intMatchId > 0) {
                isCalled[5] = true;
                scheduleNextAutoRefresh();
            }
        }

    }

    /**
     * Set by checkCompleted when an event loop starts and cleared when a schedule call finds the
     * screen stopped, so the next completion can start the loop again.
     */
    private boolean bnEventPollingStarted = false;

    /**
     * The first event request is sent at once; later ones are scheduled.
     */
    public void startAutoRefreshEvent() {

        if (intMatchId > 0) {
            performAutoRefreshMatchEvent();
        }

    }

    /**
     * Starts the team event loop once a positive team id is known.
     */
    public void startAutoRefreshEvent_Team() {

        if (intTeamId > 0) {
            performAutoRefreshMatchEvent_Team();
        }

    }


    private void scheduleNextAutoRefreshEvent() {
        // activity status 3 and 4: stopped or destroyed
        if (_self.intActivityStatus==3||_self.intActivityStatus==4) {
            // The loop ends without posting, and clearing the flag lets checkCompleted start it
            // again.
            bnEventPollingStarted = false;
            return;
        }
        _Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performAutoRefreshMatchEvent();
            }
        }, intAutoRefreshMatchEventPeriod*1000);
    }

    /**
     * Team version of scheduleNextAutoRefreshEvent, sharing the same period field and polling
     * flag.
     */
    private void scheduleNextAutoRefreshEvent_Team() {
        if (_self.intActivityStatus==3||_self.intActivityStatus==4) {
            bnEventPollingStarted = false;
            return;
        }
        _Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performAutoRefreshMatchEvent_Team();
            }
        }, intAutoRefreshMatchEventPeriod*1000);
    }

    /**
     * Fetches the match score and status for the event bar; every path, including failures and
     * skipped requests, schedules the next run.
     */
    private void performAutoRefreshMatchEvent() {

        // The screen counts as on if the power service cannot be read; with the screen off the
        // request is skipped but the loop keeps going.
        boolean bnIsScreenOn = true;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            bnIsScreenOn = powerManager.isScreenOn();
        }catch(Exception e){}

        if (!bnIsScreenOn)
        {
            scheduleNextAutoRefreshEvent();
            return;
        }



        // No event request goes out while chat content is loading; the loop just waits one period.
        if (!isCalling[0]) {

            BasicCallBack<ChatEventResponse> bc = new BasicCallBack<ChatEventResponse>() {
                @Override
                public void recivedData(ChatEventResponse response) {

                    chatEventResponse = response;
                    _Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TextView txtMatchChatEventBar_MatchTime = (TextView) findViewById(R.id.txtMatchChatEventBar_MatchTime);
                            // The event line shows the timing alone for an empty status, the
                            // timing with the player and status word for "Goal", and only the
                            // status word for any other status.
                            if ( chatEventResponse.status.equals("") ){
                                txtMatchChatEventBar_MatchTime.setText(chatEventResponse.timing);
                            }else if ( chatEventResponse.status.equals("Goal") ){
                                txtMatchChatEventBar_MatchTime.setText(chatEventResponse.timing+" "+chatEventResponse.playername+chatEventResponse.statusword);
                            }else{
                                txtMatchChatEventBar_MatchTime.setText(chatEventResponse.statusword);
                            }

                            llMatchChatEventBar.setVisibility(View.VISIBLE);

                            TextView txtMatchChatEventBar_HomeTeamName = (TextView) findViewById(R.id.txtMatchChatEventBar_HomeTeamName);
                            txtMatchChatEventBar_HomeTeamName.setText(chatEventResponse.teama_name);

                            TextView txtMatchChatEventBar_AwayTeamName = (TextView) findViewById(R.id.txtMatchChatEventBar_AwayTeamName);
                            txtMatchChatEventBar_AwayTeamName.setText(chatEventResponse.teamb_name);

                            TextView txtMatchChatEventBar_HomeTeamScore = (TextView) findViewById(R.id.txtMatchChatEventBar_HomeTeamScore);
                            txtMatchChatEventBar_HomeTeamScore.setText(""+chatEventResponse.teama_score);

                            TextView txtMatchChatEventBar_AwayTeamScore = (TextView) findViewById(R.id.txtMatchChatEventBar_AwayTeamScore);
                            txtMatchChatEventBar_AwayTeamScore.setText(""+chatEventResponse.teamb_score);




                            // These lookups return the same views as the side-choice fields, so
                            // the choice buttons carry the current team names.
                            TextView btnTeamName_Away = (TextView) findViewById(R.id.btnTeamName_Away);
                            btnTeamName_Away.setText(chatEventResponse.teamb_name);

                            TextView btnTeamName_Home = (TextView) findViewById(R.id.btnTeamName_Home);
                            btnTeamName_Home.setText(chatEventResponse.teama_name);



                            // After the first successful response the period becomes 60 s for the
                            // rest of the loop.
                            intAutoRefreshMatchEventPeriod = 60;

                            scheduleNextAutoRefreshEvent();
                        }
                    }); //  _Handler.post(
                    return;
                }

                @Override
                public void onFail(Exception ex) {
                    if (ResourceTaker.ISDEBUG)
                        Log.e(this.getClass().getName(), "Auto refresh match event failed", ex);
                    scheduleNextAutoRefreshEvent();
                }
            };
            rat.getPassport().chatroomMatchEvent("" + intMatchId, bc);

        } else {
            scheduleNextAutoRefreshEvent();
        }
    }

    /**
     * Team version of the event loop: a response with a positive match id shows the team's current
     * match with a link into that match's room, and any other response hides the bar.
     */
    private void performAutoRefreshMatchEvent_Team() {

        boolean bnIsScreenOn = true;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            bnIsScreenOn = powerManager.isScreenOn();
        }catch(Exception e){}

        if (!bnIsScreenOn)
        {
            scheduleNextAutoRefreshEvent_Team();
            return;
        }



        if (!isCalling[0]) {

            BasicCallBack<ChatEventResponse> bc = new BasicCallBack<ChatEventResponse>() {
                @Override
                public void recivedData(ChatEventResponse response) {

                    chatEventResponse = response;
                    _Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatEventResponse.matchid>0) {
                                TextView txtTeamChatEventBar_MatchTime = (TextView) findViewById(R.id.txtTeamChatEventBar_MatchTime);
                                if (chatEventResponse.status.equals("")) {
                                    txtTeamChatEventBar_MatchTime.setText(chatEventResponse.timing);
                                } else if (chatEventResponse.status.equals("Goal")) {
                                    txtTeamChatEventBar_MatchTime.setText(chatEventResponse.timing + " " + chatEventResponse.playername + chatEventResponse.statusword);
                                } else {
                                    txtTeamChatEventBar_MatchTime.setText(chatEventResponse.statusword);
                                }

                                llTeamChatEventBar.setVisibility(View.VISIBLE);


                                TextView txtTeamChatEventBar_HomeTeamName = (TextView) findViewById(R.id.txtTeamChatEventBar_HomeTeamName);
                                txtTeamChatEventBar_HomeTeamName.setText(chatEventResponse.teama_name);

                                TextView txtTeamChatEventBar_AwayTeamName = (TextView) findViewById(R.id.txtTeamChatEventBar_AwayTeamName);
                                txtTeamChatEventBar_AwayTeamName.setText(chatEventResponse.teamb_name);

                                TextView txtTeamChatEventBar_HomeTeamScore = (TextView) findViewById(R.id.txtTeamChatEventBar_HomeTeamScore);
                                txtTeamChatEventBar_HomeTeamScore.setText("" + chatEventResponse.teama_score);

                                TextView txtTeamChatEventBar_AwayTeamScore = (TextView) findViewById(R.id.txtTeamChatEventBar_AwayTeamScore);
                                txtTeamChatEventBar_AwayTeamScore.setText("" + chatEventResponse.teamb_score);


                                TextView txtTeamChatEventBar_JoinChat = (TextView) findViewById(R.id.txtTeamChatEventBar_JoinChat);

                                // The id is copied here, so the link keeps the match that was
                                // shown when it was set.
                                final long intMatchId = chatEventResponse.matchid;

                                txtTeamChatEventBar_JoinChat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(_self, SubChatroomActivity.class);
                                        intent.putExtra("EXTRA_MATCHID", intMatchId);
                                        SubChatroomActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                                        startActivity(intent);
                                    }
                                });


                                intAutoRefreshMatchEventPeriod = 60;

                                scheduleNextAutoRefreshEvent_Team();
                            } else {
                                llTeamChatEventBar.setVisibility(View.GONE);

                                intAutoRefreshMatchEventPeriod = 60;

                                scheduleNextAutoRefreshEvent_Team();
                            }
                        }
                    }); //  _Handler.post(
                    return;
                }

                @Override
                public void onFail(Exception ex) {
                    if (ResourceTaker.ISDEBUG)
                        Log.e(this.getClass().getName(), "Auto refresh team event failed", ex);
                    scheduleNextAutoRefreshEvent_Team();
                }
            };
            rat.getPassport().chatroomTeamEvent("" + intTeamId, bc);

        } else {
            scheduleNextAutoRefreshEvent_Team();
        }
    }

    public void stopAutoRefresh() {
    }

    /**
     * Ends the delta loop when slot 5 was cleared or the screen is stopped, clearing the slot so
     * startAutoRefresh can start a new loop; otherwise the next poll runs after 15 seconds.
     */
    private void scheduleNextAutoRefresh() {
        if (!isCalled[5] || _self.intActivityStatus==3||_self.intActivityStatus==4) {
            isCalled[5] = false;

            return;
        }
        _Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performAutoRefresh();
            }
        }, intAutoRefreshChatroomPeriod * 1000);
    }

    /**
     * Polls a match room for new chats. With a stored positive last event id the request carries
     * that id, otherwise the plain delta is asked for; new chats are appended to the adapter and
     * the list is sorted again. Every path, including failures and skipped polls, schedules the
     * next run.
     */
    private void performAutoRefresh() {

        boolean bnIsScreenOn = true;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            bnIsScreenOn = powerManager.isScreenOn();
        }catch(Exception e){}

        if (!bnIsScreenOn)
        {
            scheduleNextAutoRefresh();
            return;
        }



        if (!isCalling[0]) {
            if (chatListResponse instanceof ChatDeltaResponse) {
                BasicCallBack<ChatDeltaResponse> bc = new BasicCallBack<ChatDeltaResponse>() {
                    @Override
                    public void recivedData(final ChatDeltaResponse delta) {
                        // The newest event id is stored on the current response, so the next poll
                        // sends it.
                        if (delta.lasteventid != null && delta.lasteventid > 0) { //if lastevent is not null.

                            //first, let's move that to self.
                            ((ChatDeltaResponse)chatListResponse).lasteventid = delta.lasteventid;

                        }

                        if (delta.chats != null && delta.chats.size() > 0) {
                            _Handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // items starts as the same list object as
                                    // chatListResponse.chats, because the adapter constructor
                                    // assigns it, so appended chats are also seen by the mention
                                    // search until a load-more replaces items with a new list.
                                    mAdapter.items.addAll(delta.chats);
                                    Collections.sort(mAdapter.items, chatComparator);

                                    mAdapter.notifyDataSetChanged();
                                    // The next poll is scheduled only after the new rows have been
                                    // applied.
                                    scheduleNextAutoRefresh();

                                }
                            });
                        } else { //else, just do next run.  we are done.
                            // Nothing new arrived, so the next poll is scheduled at once.
                            scheduleNextAutoRefresh();
                        }
                    }

                    @Override
                    public void onFail(Exception ex) {
                        if (ResourceTaker.ISDEBUG)
                            Log.e(this.getClass().getName(), "Auto refresh failed", ex);
                        scheduleNextAutoRefresh();
                    }
                };

                // A null or non-positive id falls back to the plain delta request.
                if (((ChatDeltaResponse)chatListResponse).lasteventid != null && ((ChatDeltaResponse)chatListResponse).lasteventid > 0) {
                    rat.getPassport().chatroomMatchDeltaEvent("" + intMatchId, ((ChatDeltaResponse)chatListResponse).lasteventid.toString(), bc);
                } else {
                    rat.getPassport().chatroomMatchDelta("" + intMatchId, bc);
                }
            } else {
                // Content that is not a ChatDeltaResponse, including the null left by refreshData
                // during a reload, only reschedules.
                if (ResourceTaker.ISDEBUG)
                    Log.e(this.getClass().getName(), "Invalid chatListResponse, it must be ChatDeltaResponse..");
                scheduleNextAutoRefresh();
            }
        } else {
            scheduleNextAutoRefresh();
        }
    }

    /**
     * Turns a picked image's URI into a file path: content URIs through the media DATA column,
     * file URIs directly, and any other scheme gives null.
     */
    public String getPath(Uri uri, Activity act) {
        String selectedImagePath = null;
        // MEDIA GALLERY
        String scheme = uri.getScheme();

        if (scheme.equals("content")) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = act.managedQuery(uri, filePathColumn, null, null, null);
            // A missing cursor or column, or an empty cursor, leaves the result null.
            int column_index = cursor != null ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
            if (column_index >= 0 && cursor.moveToFirst())
                selectedImagePath = cursor.getString(column_index);
        } else if (scheme.equals("file")) {
            selectedImagePath = uri.getPath();
        }

        return selectedImagePath;
    }




    /**
     * Generic error dialog for a failed decode or upload; cancelling only closes it.
     */
    private void showImageUploadError() {
        showError("", getResources().getString(R.string.error_unknown), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    /**
     * Releases the sound pool's resources after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
        }
    }



    /**
     * Back first closes whatever is open, in this order: photo popup, emoji popup, settings panel.
     * Only then does it leave: the global room returns to MainActivity, clearing the activities
     * above it, and any other room goes back normally.
     */
    @Override
    public void onBackPressed() {

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            turnOnBarLayout();
        } else if (popupWindowEmoji.isShowing()) {
            popupWindowEmoji.dismiss();
            turnOnBarLayout();
        } else if (llAlertBg.getVisibility() == View.VISIBLE) {
            closeAlertPanel();
        }else if(isMatchChatroom && isMatchChatroomFromGlobal){
            Intent i = new Intent(_self,MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        }
    }





    /**
     * Opens the store listing of the external picker, first in the store app and, if no activity
     * handles that, in any app that can open the link.
     */
    public void gotoDownloadWhatscap()
    {
        try{
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
            i.setPackage("com.android.vending");
            _self.startActivity(i);
        }catch(ActivityNotFoundException anfex){
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
            _self.startActivity(i);
        }
    }



    /**
     * Flashes one side of the support bar between two fixed colours for one second, repeated three
     * times, so four passes in all.
     */
    private void startTeamSupportBlink(int intSide){


        if (intSide==0){
            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(bgBarHomeTeam,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    0xFF66FFFF,
                    0xFF00C2BF);
            backgroundColorAnimator.setRepeatCount(3);
            backgroundColorAnimator.setDuration(1000);
            backgroundColorAnimator.start();
        }else{

            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(bgBarAwayTeam,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    0xFFFF8533,
                    0xFFE26418);
            backgroundColorAnimator.setRepeatCount(3);
            backgroundColorAnimator.setDuration(1000);
            backgroundColorAnimator.start();

        }

    }

    /**
     * Shows a "+1" label that flies to the chosen side's count over one second and then adds one
     * to that count locally, so the tap shows before the server answers; the next support response
     * overwrites the count with the server's totals.
     */
    private void startTeamSupportAnimation(final int intSide){

        final TextView plusone = new TextView(this);
        plusone.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        plusone.setText("+1");
        plusone.setTextSize(15);

        int[] absolutionLocation=new int[2];
        // The label starts from the home button image whichever side was tapped; on-screen
        // coordinates are applied to a child of the root view.
        ivBottomSupportBar_Home.getLocationOnScreen(absolutionLocation);

        plusone.setX(absolutionLocation[0]);
        plusone.setY(absolutionLocation[1]);

        final ViewGroup rv = (ViewGroup)ivBottomSupportBar_Home.getRootView();
        rv.addView(plusone);


        int[] absolutionLocation2=new int[2];
        // The target is the centre of the chosen count's text.
        if (intSide==0) {
            txtHomeTeamSupportCount.getLocationOnScreen(absolutionLocation2);
            absolutionLocation2[0] += (txtHomeTeamSupportCount.getWidth() / 2);
            absolutionLocation2[1] += (txtHomeTeamSupportCount.getHeight() / 2);
        }
        else{
            txtAwayTeamSupportCount.getLocationOnScreen(absolutionLocation2);
            absolutionLocation2[0] += (txtAwayTeamSupportCount.getWidth() / 2);
            absolutionLocation2[1] += (txtAwayTeamSupportCount.getHeight() / 2);
         }

        plusone.animate()
                .x(absolutionLocation2[0])
                .y(absolutionLocation2[1])
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (intSide == 0) {
                            txtHomeTeamSupportCount.setText("" + ((Integer.parseInt(txtHomeTeamSupportCount.getText().toString())) + 1));
                        }
                        else{
                            txtAwayTeamSupportCount.setText("" + ((Integer.parseInt(txtAwayTeamSupportCount.getText().toString())) + 1));
                        }

                        updateTeamSupportRatioDisplay();

                        plusone.setVisibility(View.GONE);

                        // Removal from the root view is posted rather than done inside the
                        // animation callback.
                        _Handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rv.removeView(plusone);
                            }
                        });



                        super.onAnimationEnd(animation);

                    }
                });
    }
  
  /**
   * Splits the bar by weight: the away half gets away / total and the home half the rest, or 0.5
   * each when that share is zero. Example: 30 home and 10 away give 0.25 to away and 0.75 to home;
   * 5 home and 0 away give 0.5 each.
   */
  private void updateTeamSupportRatioDisplay() {
    int NumberOfhomeSupport = Integer.parseInt(txtHomeTeamSupportCount.getText().toString());
    int NumberOfAwaySupport = Integer.parseInt(txtAwayTeamSupportCount.getText().toString());
   	float fWeightRatio = 0f;
   	if( (NumberOfhomeSupport+NumberOfAwaySupport) !=0){
   		fWeightRatio = (float)NumberOfAwaySupport/(float)(NumberOfhomeSupport+NumberOfAwaySupport); 
   		}
   	
   	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            								  	LinearLayout.LayoutParams.MATCH_PARENT);
		if(fWeightRatio!=0){
    		params2.weight =1 -fWeightRatio;
    		
    		}
    else{
    									params2.weight = 0.5f;
    }
		bgBarHomeTeam.setLayoutParams(params2);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								  	LinearLayout.LayoutParams.MATCH_PARENT);
		if(fWeightRatio!=0){
    		params.weight =fWeightRatio;
    		}
    else{
    									params.weight = 0.5f;
    }
		
		bgBarAwayTeam.setLayoutParams(params);
  }
  
  /**
   * Queues one tap for a match with a positive id. A tap for the side already pending, or when
   * nothing is pending, is counted; a tap for the other side first sends the pending count, so
   * each request carries one side.
   */
  private void addTeamSupport(final int intSide) {
    if (intMatchId > 0) {
      if (intOnTeamSupportNextCallSide == intSide
          || intOnTeamSupportNextCall == 0) {
        synchronized (objTeamSupportCoolingLock) {
          intOnTeamSupportNextCallSide = intSide;
          intOnTeamSupportNextCall++;
        }
      } else {
        // pending supports for the other side are sent first
        forceSubmitTeamSupport();
        synchronized (objTeamSupportCoolingLock) {
          intOnTeamSupportNextCallSide = intSide;
          intOnTeamSupportNextCall++;
        }
      }
    }
  }
  
  /**
   * Fetches both totals without adding taps. A response with status "FAIL" changes nothing and
   * schedules no next poll; any other response updates the counts and schedules the next run while
   * slot 6 is set.
   */
  private void updateTeamSupport() {
    bnOnTeamSupportCalling = true;
    SubChatroomActivity.this.rat.getPassport().chatroomMatchSupport( intMatchId+"", new BasicCallBack<ChatSupportResponse>() {
      
      @Override
      public void recivedData(final ChatSupportResponse a) {
        bnOnTeamSupportCalling = false;
        if (!a.getReturnStatus().equals("FAIL")) {
          _Handler.post(new Runnable() {
            @Override
            public void run() {
              // From the second response on, the peak sound plays when the server total exceeds
              // the displayed total by more than the response's diff, and each side whose number
              // changed blinks. Example: 100 shown, 130 returned and diff 20 give 30 > 20.
              if (!bnFirstTeamSupportUpdate) {
                int intDisplayCount = Integer.parseInt(txtHomeTeamSupportCount.getText().toString())+Integer.parseInt(txtAwayTeamSupportCount.getText().toString());
                if (isAllowSoundEffect && (a.home.intValue()+a.away.intValue())-intDisplayCount > a.diff.intValue()) {
                  soundPool.play(intSoundId_TeamSupportHot, 1, 1, 0, 0, 1f);
                }
                if (!txtHomeTeamSupportCount.getText().equals(a.home+"")) {
                  startTeamSupportBlink(0);
                }
                if (!txtAwayTeamSupportCount.getText().equals(a.away+"")) {
                  startTeamSupportBlink(1);
                }
              }
              txtHomeTeamSupportCount.setText(a.home+"");
              txtAwayTeamSupportCount.setText(a.away+"");
              updateTeamSupportRatioDisplay();
              
              
              // The next poll is scheduled only after a response or a failure, so polls never
              // overlap.
              if (isCalled[6]) {
                _Handler.postDelayed(rnTeamSupportThread, (intAutoRefreshTeamSupportPeriod*1000));
              }
              bnFirstTeamSupportUpdate = false;
            }
          });
        }
      }
      
      @Override
      public void onFail(final Exception ex) {
        bnOnTeamSupportCalling = false;
        _Handler.post(new Runnable() {
          @Override
          public void run() {
            // A failure also schedules the next poll while slot 6 is set, then shows a short
            // toast.
            if (isCalled[6]) {
              _Handler.postDelayed(rnTeamSupportThread, (intAutoRefreshTeamSupportPeriod*1000));
            }
            String  strMessage = getResources().getString(R.string.error_unknown);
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
            
            Toast.makeText(_self, strMessage, Toast.LENGTH_SHORT).show();
          }
        });
        
      }
    });
  }
  
  /**
   * Sends a batch of taps for one side, "home" for 0 and "away" for 1, and handles the returned
   * totals the same way updateTeamSupport does.
   */
  private void performTeamSupportCall(int intSide, int intCount) {
    bnOnTeamSupportCalling = true;
    SubChatroomActivity.this.rat.getPassport().chatroomMatchSupport( intMatchId+"",intCount, ((intSide==0)?"home":"away"), new BasicCallBack<ChatSupportResponse>() {
      
      @Override
      public void recivedData(final ChatSupportResponse a) {
        bnOnTeamSupportCalling = false;
        if (!a.getReturnStatus().equals("FAIL")) {
          _Handler.post(new Runnable() {
            @Override
            public void run() {
              if (!bnFirstTeamSupportUpdate) {
                int intDisplayCount = Integer.parseInt(txtHomeTeamSupportCount.getText().toString())+Integer.parseInt(txtAwayTeamSupportCount.getText().toString());
                if (isAllowSoundEffect && (a.home.intValue()+a.away.intValue())-intDisplayCount > a.diff.intValue()) {
                  soundPool.play(intSoundId_TeamSupportHot, 1, 1, 0, 0, 1f);
                }
                if (!txtHomeTeamSupportCount.getText().equals(a.home+"")) {
                  startTeamSupportBlink(0);
                }
                if (!txtAwayTeamSupportCount.getText().equals(a.away+"")) {
                  startTeamSupportBlink(1);
                }
              }
              txtHomeTeamSupportCount.setText(a.home+"");
              txtAwayTeamSupportCount.setText(a.away+"");
              updateTeamSupportRatioDisplay();
              
              if (isCalled[6]) {
                _Handler.postDelayed(rnTeamSupportThread, (intAutoRefreshTeamSupportPeriod*1000));
              }
              bnFirstTeamSupportUpdate = false;
            }
          });
        }
      }
      
      @Override
      public void onFail(final Exception ex) {
        bnOnTeamSupportCalling = false;
        _Handler.post(new Runnable() {
          @Override
          public void run() {
            if (isCalled[6]) {
              _Handler.postDelayed(rnTeamSupportThread, (intAutoRefreshTeamSupportPeriod*1000));
            }
            String  strMessage = getResources().getString(R.string.error_unknown);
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
            Toast.makeText(_self, strMessage, Toast.LENGTH_SHORT).show();
          }
        });
        
      }
    });
  }
  
  /**
   * Sends the pending taps at once instead of waiting for the poll; nothing is sent when none are
   * pending.
   */
  private void forceSubmitTeamSupport() {
    if (intOnTeamSupportNextCall > 0) {
      int intSide;
      int intCount;
      synchronized (objTeamSupportCoolingLock) {
        intSide = intOnTeamSupportNextCallSide;
        intCount = intOnTeamSupportNextCall;
        intOnTeamSupportNextCall = 0;
      }
      performTeamSupportCall(intSide, intCount);
    }
  }
  
  
  /**
   * Applies the mode to the layout. Team rooms hide the match bar, support bar, emoji and sound
   * controls and load the team's header and background; match rooms show the event bar and read
   * the saved sound choice, and rooms opened from a fan page or a match use the team-style header.
   */
  private void buildSpecifyLayoutForTeamOrMatchChat() {
    //team chatroom
    if(isTeamChatroom){
    	rlBottomSupportBar.setVisibility(View.GONE);
    	RelativeLayout rlMatchBar = (RelativeLayout)findViewById(R.id.rlMatchBar);
      rlMatchBar.setVisibility(View.GONE);
      llMatchChatEventBar.setVisibility(View.GONE);;
      btnChatBoard.setVisibility(View.GONE);
      btnEmoji.setVisibility(View.GONE);
      llSoundEffectSelection.setVisibility(View.GONE);
      rlSupportTeamSelection.setVisibility(View.GONE);
      LinearLayout llGlobalChat = (LinearLayout)findViewById(R.id.llGlobalChat);
  		llGlobalChat.setVisibility(View.GONE);
  		LinearLayout llTeamChat = (LinearLayout)findViewById(R.id.llTeamChat);
  		llTeamChat.setVisibility(View.VISIBLE);
    	getTeamChatAd(intTeamId);
    } 
    if (isMatchChatroom) {
      llMatchChatEventBar.setVisibility(View.VISIBLE);
      llMatchChatEventBar.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getParentActivity(), MatchDetailActivity.class);
          // The match id is passed as an int.
          intent.putExtra("EXTRA_MATCHID", (int)intMatchId);
          
          startActivity(intent);
        }
      });
      btnSoundEffect = (ToggleButton) findViewById(R.id.btnSoundEffect);
      if (rat.getSoundEffectPreferences()) {
        btnSoundEffect.setChecked(true);
        isAllowSoundEffect = true;
      } else {
        btnSoundEffect.setChecked(false);
        isAllowSoundEffect = false;
      }
      
      btnSoundEffect.setOnCheckedChangeListener(btnSounndListener);
      if (isMatchChatroomFromFanPage || isMatchChatroomFromMatch) {
      	LinearLayout llGlobalChat = (LinearLayout)findViewById(R.id.llGlobalChat);
      	llGlobalChat.setVisibility(View.GONE);
      	LinearLayout llTeamChat = (LinearLayout)findViewById(R.id.llTeamChat);
      	llTeamChat.setVisibility(View.VISIBLE);
      	AutoResizeTextView teamChatroomTitle = (AutoResizeTextView) findViewById(R.id.teamChatroomTitle);
      	teamChatroomTitle.setText(getResources().getString(R.string.toolbar_matchchatroom));;
      	// With both triangles hidden, the live-match list cannot be opened from these rooms.
      	btnTriangleL.setVisibility(View.INVISIBLE);
      	btnTriangleR.setVisibility(View.INVISIBLE);
      }
      
    }
    
  }
  
  /**
   * Brings the support bar back after a popup closes; team rooms keep it hidden.
   */
  private void turnOnBarLayout() {
    if (isMatchChatroom) {
    	rlBottomSupportBar.setVisibility(View.VISIBLE);
    } 
    
  }
  
  /**
   * Applies a stored away choice to the buttons; for home nothing changes, so the layout's
   * starting state stands.
   */
  private void supportingTeamSelection() {
    if (intCurrentTeamSupportSide == 1) {
      btnTeamName_Away.setTextColor(getResources().getColor(R.color.highlight_cyan));
      btnTeamName_Home.setTextColor(getResources().getColor(R.color.white));
      
      btnBottomSupportBar_Away.setVisibility(View.VISIBLE);
      btnBottomSupportBar_Home.setVisibility(View.GONE);
      ivBottomSupportBar_Away.setVisibility(View.VISIBLE);
      ivBottomSupportBar_Home.setVisibility(View.GONE);
    }
  }
  
  
  /**
   * Asks which side to support in a dialog that cannot be cancelled. A preference is created with
   * start time "00:00" only when none exists for the match.
   */
  private void setSupportingTeamPreferences(){
	    AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle(R.string.team_selection);
	    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
	    String strTeamAName = getResources().getString(R.string.challenge_home);
	    String strTeamBName = getResources().getString(R.string.challenge_away);
	    String strMatchDate = "";
	    if (matchEventList != null) {
	    strTeamAName = matchEventList.strTeamA;
	    strTeamBName = matchEventList.strTeamB;
	    strMatchDate = matchEventList.strMatchDate;
	    }

	    arrayAdapter.add(strTeamAName);
	    arrayAdapter.add(strTeamBName);
	    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
	    	@Override
	        public void onClick(DialogInterface dialog, int which) {
	    		// The chosen index becomes the side directly; home is added to the list first, so
	    		// index 0 is home and 1 is away.
	    		intCurrentTeamSupportSide = which;
	    		  DBHelper dbh = new DBHelper(getBaseContext());
		  	      MatchPreference mp;
		  	      mp = new MatchPreference();
		  	      mp =  dbh.readMatchPreference(intMatchId);
		  	      if(mp.getMatchId()==0){
		  	    	mp.setMatchId(intMatchId);
			  	    mp.setStartTime("00:00");
		  	    	mp.setSupport(intCurrentTeamSupportSide);
		  	    	dbh.createMatchPreference(mp);
		  	      }
		  	      supportingTeamSelection();  
	    	}
	    });
		AlertDialog teamChooseDialog = builderSingle.create();
		teamChooseDialog.setCancelable(false);
		teamChooseDialog.show();
	 }
  
  /**
   * Uses the stored side when the match has one, otherwise asks for it, then starts initData for a
   * match with a positive id. The dialog does not block, so initData runs before the user answers.
   */
  public void checkExistingPreference(){
	    DBHelper dbh = new DBHelper(getBaseContext());
	    MatchPreference mp;
	    mp = new MatchPreference();
	    mp =  dbh.readMatchPreference(intMatchId);
	    // A preference with match id 0 counts as none stored.
	    if(mp.getMatchId()== 0){
	    	setSupportingTeamPreferences();
	    }else{
	    	intCurrentTeamSupportSide = mp.getSupport();
	    	supportingTeamSelection();
	    }
	    if (intMatchId > 0) {
        initData();
	    }
  }
  
  

  /**
   * Loads the match detail into matchEventList and sets slot 7; a failure closes the screen once
   * the error dialog is cancelled.
   */
  private void getMatchDetail(long intMatchId) {
    rat.getMatchEventListTaker((int)intMatchId).getData(new BasicCallBack<MatchEventList>() {
      
      @Override
      public void recivedData(MatchEventList a) {
        matchEventList = a;
        isCalling[7] = false;
        isCalled[7] = true;
        // Continues the chain with the detail just stored.
        checkGetMatchDetailtCompleted();
      }
      
      @Override
      public void onFail(final Exception ex) {
        if (_AbstractResourceTaker.ISDEBUG) {
          Log.d(getClass().getName(), "get match detail", ex);
        }
        String  strMessage = getResources().getString(R.string.error_unknown);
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
        
        dismissLoading();
        showError("", strMessage, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface arg0) {
              SubChatroomActivity.this.finish();
          }
        });
      }
    });
  }
	
	/**
	 * Sets the title and the supported side for the mode the room was opened from, then starts the
	 * content requests through checkExistingPreference or initData.
	 */
	private void checkGetMatchDetailtCompleted() {
		if (!isCalled[7]) {
			return;
		}

		_Handler.post(new Runnable() {
			@Override
			public void run() {
				if (isMatchChatroomFromGlobal) {

					String strTeamTitle = "";
					if(matchEventList != null){
						strTeamTitle = matchEventList.strTeamA + " - " + matchEventList.strTeamB;
					}
					TextView txtMatchTitle = (TextView) findViewById(R.id.txtMatchTitle);
					txtMatchTitle.setText(strTeamTitle);
					// checkExistingPreference also starts initData.
					checkExistingPreference();

					

				} else if (isMatchChatroomFromFanPage) {

					String strTeamTitle = "";
					long intTeamAId = 0;
					long intTeamBId = 0;
					String strMatchStart = "";
					if(matchEventList != null){
						strTeamTitle = matchEventList.strTeamA + " - " + matchEventList.strTeamB;
						intTeamAId = matchEventList.intTeamAId;
						intTeamBId = matchEventList.intTeamBId;
						strMatchStart = matchEventList.strMatchDate;
					}
					
					TextView txtMatchTitle = (TextView) findViewById(R.id.txtMatchTitle);
					txtMatchTitle.setText(strTeamTitle);
					
					// In a fan-page room the side follows the team the room was opened from: the
					// team A id gives home and any other id away. Example: team 7 against a team A
					// id of 7 gives side 0.
					if (intTeamAId != 0 && intTeamBId != 0) {

						if (intTeamId == intTeamAId)
							intCurrentTeamSupportSide = 0;
						else
							// for team b
							intCurrentTeamSupportSide = 1;

						DBHelper dbh = new DBHelper(getBaseContext());
						MatchPreference mp = new MatchPreference();
						mp = dbh.readMatchPreference(intMatchId);
						// The side is saved only when no preference exists, so an earlier choice
						// stays stored, while the buttons show the side just worked out.
						if (mp.getMatchId() == 0) {
							mp.setMatchId(intMatchId);
							mp.setStartTime(strMatchStart);
							mp.setSupport(intCurrentTeamSupportSide);
							dbh.createMatchPreference(mp);
						}
						
						supportingTeamSelection();
					} else {
						//if cannot find team, do not handle it
						checkExistingPreference();
					}
					
					initData();

				} else if (isMatchChatroomFromMatch) {
					String strTeamTitle = "";
					if(matchEventList != null){
						strTeamTitle = matchEventList.strTeamA + " - " + matchEventList.strTeamB;
					}
					TextView txtMatchTitle = (TextView) findViewById(R.id.txtMatchTitle);
					txtMatchTitle.setText(strTeamTitle);
					checkExistingPreference();
					initData();
					

				}

			}
		});
	}
	
	/**
	 * Loads the team's chat settings and applies its header text, background image and logo.
	 */
	private void getTeamChatAd(long intTeamId){
		rat.getTeamSettingResponseTaker().getData(intTeamId, new BasicCallBack<TeamSettingResponse>(){
			@Override
			public void recivedData(TeamSettingResponse response) {
				if(_AbstractResourceTaker.ISDEBUG ) Log.d(this.getClass().getName()
						, "get next match detail success");
				// The taker answers on its own thread; the views are set on the main one.
				_Handler.post(new Runnable() { public void run() {
				TeamSettingResponse teamSettingResponse = response;

				if (teamSettingResponse != null) {
					if (teamSettingResponse.teamChatHeader != null) {
						// Without a header text the default team-room title is shown.
						teamChatroomTitle.setText(teamSettingResponse.teamChatHeader);
					} else {
						teamChatroomTitle.setText(getResources()
								.getString(R.string.toolbar_teamchatroom));

					}
					// The background is shown only when enabled and its URL is non-empty; enabled
					// with an empty URL leaves the view as it was.
					if (teamSettingResponse.showTeamChatBG) {
						if (teamSettingResponse.teamChatBGImage != null
								&& teamSettingResponse.teamChatBGImage.length() > 0) {
							String strTeamChatBackgroundUrl = teamSettingResponse.teamChatBGImage
									.trim();
							mAquery.id(ivTeamChatPromotionBg).image(
									strTeamChatBackgroundUrl, true, true);
							ivTeamChatPromotionBg.setVisibility(View.VISIBLE);
						}
					} else {
						ivTeamChatPromotionBg.setVisibility(View.GONE);
					}

					// The logo follows the same rule as the background.
					if (teamSettingResponse.showTeamChatHeader) {
						if (teamSettingResponse.teamChatHeaderLogoImage != null
								&& teamSettingResponse.teamChatHeaderLogoImage
										.length() > 0) {
							String strTeamChatLogoUrl = teamSettingResponse.teamChatHeaderLogoImage
									.trim();
							mAquery.id(ivTeamChatLogo).image(strTeamChatLogoUrl,
									true, true);
							ivTeamChatLogo.setVisibility(View.VISIBLE);
						}
					} else {
						ivTeamChatLogo.setVisibility(View.GONE);
					}
				}
				}});
			}

			@Override
			public void onFail(Exception ex) {
				if(_AbstractResourceTaker.ISDEBUG ) Log.d(this.getClass().getName(), "get team setting fail" ,
						ex);
			String strError = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strError = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strError = getResources().getString(R.string.error_no_network);
				} else if (ex instanceof SocketException) {
					strError = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof ConnectTimeoutException) {
					strError = getResources().getString(R.string.error_network_timeout);
				}else if(ex instanceof HttpHostConnectException){
					strError = getResources().getString(R.string.error_server_maintain);
				}
			}
			
		});
	}


	/**
	 * Suggestion list for mentions; it is also the list's click listener, which puts the chosen
	 * user into the message field.
	 */
	class FDListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		LayoutInflater inflater;
		List<ExtendedFriendUserBean> mChats;

		FDListAdapter(List<ExtendedFriendUserBean> chats) {
			inflater = getLayoutInflater();
			mChats = chats;
		}

		/**
		 * Replaces the list and redraws.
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

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listitem_tag_friend, null);
				holder = new Holder();
				holder.ivProfile = (ImageView) convertView
						.findViewById(R.id.ivProfile);
				holder.tvUsername = (TextView) convertView
						.findViewById(R.id.tvUserName);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			// mAquery is recycled for each row so image loads bind to that row's views.
			mAquery = mAquery.recycle(convertView);
			final ExtendedFriendUserBean tempFriend = getItem(position);
			// A missing or failed avatar shows R.drawable.icon.
			mAquery.id(holder.ivProfile).image(
					tempFriend.userImage, true, true, 0, R.drawable.icon, null,
					0, Float.MAX_VALUE);
			holder.tvUsername.setText(tempFriend.userNickName);
			convertView
					.setBackgroundColor(getResources().getColor(R.color.background_bar));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// remove TextChangedListener first
			// get @name from edtComment
			// replace @name with nickname

			String keyword, replaceText;
			// keyword is the first word of the trimmed text, as in textWatcher, so "@fo hi" gives
			// "@fo".
			if (edtComment.getText().toString().trim().indexOf(" ") > -1)
				keyword = edtComment
						.getText()
						.toString()
						.trim()
						.substring(
								0,
								edtComment.getText().toString().trim()
										.indexOf(" "));
			else
				keyword = edtComment.getText().toString().trim().substring(0);

			edtComment.removeTextChangedListener(textWatcher);

			String text = edtComment.getText().toString();

			// If the text after the keyword already starts with a space, no extra space is added.
			// Example: "@jo hi" becomes "@John hi", and "@jo" becomes "@John ". The keyword and
			// the nickname are matched and inserted literally.
			if (text.replaceFirst(Pattern.quote(keyword), "").startsWith(" "))
				replaceText = "@" + getItem(position).userNickName;
			else
				replaceText = "@" + getItem(position).userNickName + " ";
			// The end of the text have space
			text = text.replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement(replaceText));

			edtComment.setMentionPattern(getItem(position).userNickName);

			// Sets the text with its link spans, which highlight the mention.
			edtComment.gatherLinksForText(text);
			// The cursor goes to the length of the replacement, which is just after the mention
			// when the text began with the keyword.
			edtComment.setSelection(replaceText.length());
			lvFd.setVisibility(View.GONE);
			// The chosen user becomes the reply target that sendMessage sends.
			replyid = getItem(position).userId;
			edtComment.addTextChangedListener(textWatcher);


			// The send button is worked out here because the watcher was removed during the edit.
			String strComment = edtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(replyid)) {
				strComment = strComment.replaceFirst(Pattern.quote(edtComment.getMentionPattern()), "");
			}
			if (ResourceTaker.ISDEBUG)Log.i(this.getClass().getSimpleName(), "slog: "+strComment);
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
	 * Chat list adapter. From the top: a load-previous row when more pages exist, chat rows oldest
	 * first with ad rows placed by counting from the bottom, and a refresh row last. View types: 0
	 * load-previous, 1 refresh, 2 event, 3 and 4 own and other text, 5 ad, 6 and 7 own and other
	 * image.
	 */
	class ChatListAdapter extends BaseAdapter implements ABNPView.OnBannerSizeChangeListener {
		LayoutInflater inflater;
		ArrayList<ChatBean> items;
		/**
		 * hasMoreData and intNextPage come from the page response; a negative next page means
		 * there are no more pages.
		 */
		boolean hasMoreData = false;
		boolean bnCallingMore = false;
		Integer intNextPage = -1;
		
		/**
		 * Ad views kept by list position, so a banner is built once per position and refreshed
		 * when shown again.
		 */
		private SparseArray<View> bannerLists = new SparseArray<View>();
		
		Activity act;
		
		/**
		 * Sorts the response's own list in place and keeps a reference to it rather than a copy.
		 */
		public ChatListAdapter(Activity act, _AbstractChatListResponse listResponse) {
			items = listResponse.chats;
			Collections.sort(items, chatComparator);

			hasMoreData = listResponse.nextPage.intValue() >= 0;
			intNextPage = listResponse.nextPage;
			if(_AbstractResourceTaker.ISDEBUG ) Log.d(this.getClass().getName()
					, "hasMoreData: "+hasMoreData);
			this.act = act;
			inflater = act.getLayoutInflater();
		}
		
		@Override
		public int getItemViewType(int position) {
			int nType = 0;
			
			// Row 0 is the load-previous row only when more data exists; otherwise it is an
			// ordinary row.
			if (position == 0 && hasMoreData)
				nType = 0;
			// show load previous in the view[0]

			else if (position == getCount() - 1 )
				nType = 1; // refresh list button

			// Check if we are ad position
			else if ( !isADView(position)) {
				int realPos = getRealPosition(position);
				if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "size: "+getCount()+" /position: "+position +"/ realPos: "+realPos);
				
				// A position that maps outside items is drawn as an ad row.
				if (realPos >= items.size() || realPos < 0 )
					nType = 5; // Banner position
				else {
					ChatBean item = items.get(realPos);
					// Own messages are those whose user id equals the logged-in user's.
					if (item.chatType.equals("EVENT"))
						nType = 2; // Event
					else if (item.chatType.equals("IMAGE"))
						nType = item.userId.equals(
								rat.getPassport().getUID()) ? 6
								: 7; // Image
					else
						nType = item.userId.equals(
								rat.getPassport().getUID()) ? 3
								: 4; // Normal
				}

			} else {
				if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "position: "+position +" is ADView");
				nType = 5;
			}
			
			return nType;
		}
		
		
		@Override
		public int getViewTypeCount() {
			// Must cover the types 0 to 7 returned above.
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

		// items plus ads, the optional header and the footer
		private int getRealCount(){
			int size = 0;
			int listCount = items.size();
			if(listCount < intAdStartPosition){
				//no ads, pure layout
				size = (hasMoreData?1:0) + listCount + 1;
			}else{
				// An ad sits above every 10 items, as isADView places them, while an item is left
				// above it. Example: 25 items with a header gives 2 ads, so 1+2+25+1 = 29 rows.
				int adCount = (listCount - intAdStartPosition - 1) / (intAdPerItems - 1);
				
				// Example: 5 items without more pages give 0 + 5 + 1 = 6 rows. At 10 items adCount
				// is (10 - 10 - 1) / 10, which Java truncates to 0, and the first term is 0, so
				// there is no ad yet; at 11 items the first term adds one ad.
				size = (listCount > intAdStartPosition ? 1 : 0) + adCount + listCount + (hasMoreData?1:0) + 1;
			}
			return size;
		}
		
	    // maps a list position to an index in items, counted back from the end of the list
	    // less the ad rows below it
	    private int getRealPosition(int position){
	        // Example with 25 items and a header, 29 rows: position 27 maps to item 24, positions
	        // 16 and 18 to items 14 and 15 with the ad at 17 between them, and position 1 to item
	        // 0. Without ads the last term is 0 and a row maps to its position less the header.
	        int offset = getCount() - position - 2;
	        return items.size() - 1 - offset + (offset + intAdPerItems - intAdStartPosition - 1) / intAdPerItems;
	    }

	    private boolean isADView(int position) {
	        int index = getCount() - position - 1 - 1;//-1 for header, -1 for loadmore
	        // Counting the row above the footer as index 0, indexes 10, 21, 32 and so on are ads.
	        return (index == intAdStartPosition || ((index > intAdStartPosition) &&
	        		((index - intAdStartPosition) % intAdPerItems == 0)));
	    }

		/**
		 * The banner reports its height, which is applied to its view before the list is redrawn.
		 */
		@Override
		public void onSizeChange(int height, ABNPView abnpView) {
			abnpView.getLayoutParams().height = height;
			notifyDataSetChanged();
		}
		
		
		// reuses convertView when it has the layout of the given view type, otherwise inflates a new one
		private View getNewViewOrReuse(int viewType,View convertView) {
			// A recycled view is reused only if it contains the marker view of the layout this
			// type needs; ad rows are not reused here because getAdItem keeps its own views.
			boolean bnReuseView = false;
			
			
			if(convertView == null){
				bnReuseView = false;
			}else if(viewType == 0){
				if(convertView.findViewById(R.id.btnLoadPrevious) != null){
					bnReuseView = true;
				}
			}else if (viewType == 1) {
				if(convertView.findViewById(R.id.btnRefreshList) != null){
					bnReuseView = true;
				}
			}else if (viewType == 2) {
				if(convertView.findViewById(R.id.txtDetail) != null){
					bnReuseView = true;
				}
			}else if (viewType == 3) {
				if(convertView.findViewById(R.id.llMyChatMessage) != null){
					bnReuseView = true;
				}
			}else if (viewType == 4) {
				if(convertView.findViewById(R.id.llOthersChatMessage) != null){
					bnReuseView = true;
				}
			}else if (viewType == 5) {
				bnReuseView = false;
			}else if (viewType == 6) {
				if(convertView.findViewById(R.id.llMyChatMessage) != null){
					bnReuseView = true;
				}
			}else if (viewType == 7) {
				if(convertView.findViewById(R.id.llOthersChatMessage) != null){
					bnReuseView = true;
				}
			}
			
			if(!bnReuseView){
				if (viewType == 0) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_header_loadprevious,
							null);
				}else if (viewType == 1) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_footer_refreshlist,
							null);
				}else if (viewType == 2) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_event,
							null);
				}else if (viewType == 3) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_mymsg,
							null);
				}else if (viewType == 4) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_chat,
							null);
				}else if (viewType == 5) {
					convertView = inflater.inflate(R.layout.listitem_adbanner, null);
				}else if (viewType == 6) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_mymsg_image,
							null);
				}else if (viewType == 7) {
					convertView = inflater.inflate(R.layout.listitem_chatroom_chat_image,
							null);
				}
				
			}
			return convertView;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int viewType = getItemViewType(position);
	
			View convertItem = null;
			
			// 5: ad banner
			if(viewType == 5)
			{
				// Ad rows ignore convertView and come from the adapter's banner cache.
				convertItem = getAdItem(position);
			}
			else
			{
				convertItem = getNewViewOrReuse(viewType, convertView);
			
				// 0: load previous messages
				if(viewType == 0)
				{
					if(convertItem.findViewById(R.id.btnLoadPrevious) != null)
					{
						convertItem.findViewById(R.id.btnLoadPrevious).setOnClickListener(new View.OnClickListener(){
	
							@Override
							public void onClick(View v)
							{
								if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "bnCallingMore: "+ bnCallingMore + "/hasMoreData: " + hasMoreData);
								
								// The guard stops a second page request while one is pending.
								if(bnCallingMore == false && hasMoreData)
								{
									bnCallingMore = true;
									/* Start - Flurry tracking */
									Map<String, String> flurryParameter = new HashMap<String, String>();
									flurryParameter.put("Is Load More", "True");
									FlurryAgent.logEvent("Action-Load Message", flurryParameter);
									FlurryAgent.logEvent("Action-Chat Load More Chat");	
									/* End - Flurry tracking */	
									
									BasicCallBack<ChatListResponse> bc = new BasicCallBack<ChatListResponse>()
									{
										@Override
										public void recivedData(final ChatListResponse response)
										{
											_Handler.post(new Runnable(){
												
												@Override
												public void run()
												{
													if(response != null)
													{
														// Both page fields come from the new response.
														ChatListAdapter.this.hasMoreData = (response.nextPage >= 0);
														ChatListAdapter.this.intNextPage = response.nextPage;
														ArrayList<ChatBean> temp = response.chats;
														List<Long> chatIdList = new ArrayList<Long>();
														ArrayList<ChatBean> finalList = new ArrayList<ChatBean>();
														// New page first, then the existing items; the first
														// copy of each chat id is kept, so a chat in both
														// takes the new page's version.
														for(ChatBean b : temp)
														{
															if(!chatIdList.contains(b.chatId))
															{
																chatIdList.add(b.chatId);
																finalList.add(b);
															}
														}
														for(ChatBean b : items)
														{
															if(!chatIdList.contains(b.chatId))
															{
																chatIdList.add(b.chatId);
																finalList.add(b);
															}
														}
														
														// Row count before the merge, used to keep the
														// scroll position.
														int listViewSize = getCount();	
														ChatListAdapter.this.items = finalList;
														Collections.sort(items,chatComparator);
														
														int index = lvPullToRefresh.getFirstVisiblePosition();  
														View v = lvPullToRefresh.getChildAt(0);  
														int top = (v == null) ? 0 : v.getTop();  
														if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "index: "+ index + "/ top: " + top);
														
														notifyDataSetChanged();
														int newListViewSize = getCount();	
														if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "listViewSize: "+ listViewSize + "/ newListViewSize: " + newListViewSize);
														// Selecting the count difference at the old top
														// offset puts the row that was first before the
														// merge back at the top. Example: 30 rows growing to
														// 52 selects row 22.
														lvPullToRefresh.setSelectionFromTop(newListViewSize-listViewSize, top);
														
														// On success the guard is cleared here, after a
														// non-null response has been applied.
														bnCallingMore = false;
													}
												}
												
											});
										}
										
										@Override
										public void onFail(Exception ex)
										{
											bnCallingMore = false;
											_Handler.post(new Runnable(){
												@Override
												public void run()
												{
													Toast.makeText(_self, getResources().getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
												}
											});
											
										}
									};
									
									if(isMatchChatroom)
									{
										// Older pages come from the paged endpoint even in match
										// rooms.
										rat.getPassport().chatroomMatch(intMatchId+"", intNextPage.toString(), bc);
									}
									else
									{
										rat.getPassport().chatroomTeam(intTeamId+"", intNextPage.toString(), bc);
									}
								}
								
							}});
					}
				}
				// 1: refresh list
				else if(viewType == 1)
				{
					if(convertItem.findViewById(R.id.btnRefreshList) != null)
					{
						// Refresh is posted through _Handler and then reloads the content like a
						// pull.
						convertItem.findViewById(R.id.btnRefreshList).setOnClickListener(new View.OnClickListener(){
	
							@Override
							public void onClick(View v)
							{
									_Handler.post(new Runnable(){
	
										@Override
										public void run()
										{
											/* Start - Flurry tracking */
											FlurryAgent.logEvent("Action-Chat Refresh");	
											/* End - Flurry tracking */	
											
											refreshData();
										}
										
									});							
							}});
					}
				}
				else
				{
					// Maps the row to its chat with ad rows skipped.
					int realPosition = getRealPosition(position);
					final ChatBean chatBean = items.get(realPosition);
					
					// 2: match event, 3: my message, 4: other's message, 6: my image, 7: other's image
					if(viewType == 2)
					{
						showMatchEvent(chatBean, convertItem);
					}
					else if(viewType == 3)
					{
						showMyMessage(chatBean, convertItem);
					}
					else if(viewType == 4)
					{
						showOtherMessage(chatBean, convertItem);
						
					}
					else if(viewType == 6)
					{
						showMyImageMessage(chatBean, convertItem);
						
					}
					else if(viewType == 7)
					{
						showOtherImageMessage(chatBean, convertItem);
					}
				}
			}
			
			return convertItem;
		}
		
		
		/**
		 * Writes one event line. Goals, own goals and penalties show the minute, team, detail and
		 * score; other types show the detail and score. With no event detail the text is left as
		 * the recycled view had it.
		 */
		private void showMatchEvent(ChatBean chatBean, View convertItem)
		{
			TextView txtDetail = ((TextView)convertItem.findViewById(R.id.txtDetail));	
			
			if(chatBean.eventDetail != null)
			{
				MatchEventBean detailBean = chatBean.eventDetail;
				if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "detailBean.eventType: "+ detailBean.eventType);
				if("Goal".equals(detailBean.eventType))
				{
					// The minute is time divided by 100 with the remainder dropped; for example
					// 4530 gives "45'".
					String time = ((int)(detailBean.time / 100)) +"'";
					String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_goal);
					String status = detailBean.teamAName +" "+  detailBean.scoreA +" vs "+  detailBean.scoreB +" "+  detailBean.teamBName;
					txtDetail.setText(time +" "+ detail +" | "+ status);
				}
				else if("Own Goal".equals(detailBean.eventType))
				{
					String time = ((int)(detailBean.time / 100)) +"'";
					String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_owngoal);
					String status = detailBean.teamAName +" "+  detailBean.scoreA +" vs "+  detailBean.scoreB +" "+  detailBean.teamBName;
					txtDetail.setText(time +" "+ detail +" | "+ status);
				}
				else if("Scored Penalty".equals(detailBean.eventType))
				{
					String time = ((int)(detailBean.time / 100)) +"'";
					String detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_penalty);
					String status = detailBean.teamAName +" "+  detailBean.scoreA +" vs "+  detailBean.scoreB +" "+  detailBean.teamBName;
					txtDetail.setText(time +" "+ detail +" | "+ status);
				}
				else
				{
					String status = detailBean.eventDetail +" "+ detailBean.teamAName +" "+  detailBean.scoreA +" vs "+  detailBean.scoreB +" "+  detailBean.teamBName;
					txtDetail.setText(status);
				}
			}
			
			
		}


		private void showMyMessage(ChatBean chatBean, View convertItem)
		{
			TextView txtTime = ((TextView)convertItem.findViewById(R.id.txtTime));						
			LinkEnabledTextView txtMsg = ((LinkEnabledTextView)convertItem.findViewById(R.id.txtMsg));	
			
	        // The reply name becomes the mention pattern, and "@name " is put before the message
	        // so that pattern is highlighted.
	        txtMsg.setMentionPattern(chatBean.replyusername);
	        txtMsg.setHashTagPattern("");
	        String reply = "";
	        if(!TextUtils.isEmpty(chatBean.replyusername))
	        	reply = "@"+ chatBean.replyusername +" ";
	        txtMsg.gatherLinksForText(reply + chatBean.chatMessage);		

			MovementMethod m = txtMsg.getMovementMethod();
		    // A link movement method is set only when missing, so links in the text respond to
		    // taps.
		    if ((m == null || !(m instanceof LinkMovementMethod)) && txtMsg.getLinksClickable()) 
		    {
		    	txtMsg.setMovementMethod(LinkMovementMethod.getInstance());	
		    }
		    
			String time = getEventDateTime(chatBean);
			txtTime.setText(time);
		}

		
		private void showOtherMessage(final ChatBean chatBean, View convertItem)
		{
			final ImageView ivSource = ((ImageView)convertItem.findViewById(R.id.ivSource));	
			TextView txtUserName = ((TextView)convertItem.findViewById(R.id.txtUserName));	
			TextView txtTime = ((TextView)convertItem.findViewById(R.id.txtTime));						
			LinkEnabledTextView txtMsg = ((LinkEnabledTextView)convertItem.findViewById(R.id.txtMsg));							
			
			txtUserName.setText(chatBean.userNickName);	

	        txtMsg.setMentionPattern(chatBean.replyusername);
	        txtMsg.setHashTagPattern("");
	        String reply = "";
	        if(!TextUtils.isEmpty(chatBean.replyusername))
	        	reply = "@"+ chatBean.replyusername +" ";		        
	        txtMsg.gatherLinksForText(reply + chatBean.chatMessage);		

			MovementMethod m = txtMsg.getMovementMethod();
		    if ((m == null || !(m instanceof LinkMovementMethod)) && txtMsg.getLinksClickable()) 
		    {
		    	txtMsg.setMovementMethod(LinkMovementMethod.getInstance());	
		    }			
	        
			String time = getEventDateTime(chatBean);
			txtTime.setText(time);
			
			mAquery = mAquery.recycle(convertItem);
			mAquery.id(ivSource).image(chatBean.userImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
			
			// Tapping the avatar opens the profile dialog for a result with 8192; onActivityResult
			// turns the choice into a mention.
			ivSource.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(_self, ChatroomDialog.class);
					intent.putExtra("USERID", chatBean.userId);
					intent.putExtra("USERNAME", chatBean.userNickName);
					intent.putExtra("USERIMAGE", chatBean.userImage);
					startActivityForResult(intent, 8192);
					
					if(popupWindow.isShowing())
					{
			        	popupWindow.dismiss();
					}
				}});
		}
		
		
		private void showMyImageMessage(final ChatBean chatBean, View convertItem)
		{
			TextView txtTime = ((TextView)convertItem.findViewById(R.id.txtTime));	
			final ImageView imgMsg = ((ImageView)convertItem.findViewById(R.id.imgChat));						
			
			String time = getEventDateTime(chatBean);
			txtTime.setText(time);
			
			mAquery = mAquery.recycle(convertItem);
			// The image is requested after layout, through post, so the measured width of the
			// image view can be passed as the target width.
			imgMsg.post(new Runnable(){

				@Override
				public void run()
				{
					mAquery.id(imgMsg).image(chatBean.chatImage, true, true, imgMsg.getMeasuredWidth(), 0, null, 0, 1);
				}});

			
			imgMsg.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(_self, ChatroomLargeImageActivity.class);
					intent.putExtra("CHATIMAGE", chatBean.chatImage);
					startActivity(intent);
				}});
		}
		
		
		private void showOtherImageMessage(final ChatBean chatBean, View convertItem)
		{
			final ImageView ivSource = ((ImageView)convertItem.findViewById(R.id.ivSource));	
			TextView txtUserName = ((TextView)convertItem.findViewById(R.id.txtUserName));	
			TextView txtTime = ((TextView)convertItem.findViewById(R.id.txtTime));	
			final ImageView imgMsg = ((ImageView)convertItem.findViewById(R.id.imgChat));							
			
			txtUserName.setText(chatBean.userNickName);	
			
			String time = getEventDateTime(chatBean);
			txtTime.setText(time);
			
			mAquery = mAquery.recycle(convertItem);
			mAquery.id(ivSource).image(chatBean.userImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
			
			ivSource.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(_self, ChatroomDialog.class);
					intent.putExtra("USERID", chatBean.userId);
					intent.putExtra("USERNAME", chatBean.userNickName);
					intent.putExtra("USERIMAGE", chatBean.userImage);
					startActivityForResult(intent, 8192);
				}});
			
			imgMsg.post(new Runnable(){

				@Override
				public void run()
				{
					mAquery.id(imgMsg).image(chatBean.chatImage, true, true, imgMsg.getMeasuredWidth(), 0, null, 0 ,1);
				}});

			
			imgMsg.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(_self, ChatroomLargeImageActivity.class);
					intent.putExtra("CHATIMAGE", chatBean.chatImage);
					startActivity(intent);
				}});
		}
		
		
		
		/**
		 * Shows "h:mm" with am or pm for a chat added today, otherwise "yyyy-MM-dd". Example:
		 * 14:05 today gives "2:05pm". A date later than today also takes the first branch, since
		 * the difference is then negative.
		 */
		private String getEventDateTime(ChatBean event)
		{
			String time = "";

			Date dtNow = new Date();
			Date dtEventAddDate = event.getAddDate();
			long dateDiff = getDayDiff(dtEventAddDate, dtNow);
			
			if((int)dateDiff < 1)
			{
				Calendar clEventAddDate = Calendar.getInstance();
				clEventAddDate.setTime(dtEventAddDate);
				int ampm = clEventAddDate.get(Calendar.AM_PM);
				
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
				// Calendar.AM_PM is 0 before noon, giving "am", and 1 from noon, giving "pm".
				time = sdf.format(dtEventAddDate) + (ampm==0?"am":"pm");
				
			}
			else
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				time = sdf.format(dtEventAddDate);
			}					

			return time;
		}		

		
		/**
		 * Whole calendar days from dtOne to dtTwo: both are set to midnight and the difference is
		 * divided by a day in milliseconds. Example: 23:50 yesterday to 00:10 today gives 1,
		 * though only 20 minutes apart.
		 */
		private long getDayDiff(Date dtOne, Date dtTwo)
		{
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
			
			// 86,400,000 milliseconds.
			long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000; //Milliseconds in a day
			long diff = (clTwo.getTimeInMillis() - clOne.getTimeInMillis())/MILLISECS_PER_DAY;

			return diff;
		} 

		
		/**
		 * Returns the banner for a position: a new one is inflated, given the current ad source
		 * through _Handler and kept in bannerLists, while a kept one is refreshed each time its
		 * row is drawn.
		 */
		public View getAdItem(int position)
		{
			View adBanner;
			
			View currentBanner = bannerLists.get(position);
			
			if(currentBanner == null)
			{	
				ADSourceTaker adsTaker = rat.getADSourceTaker();
				final Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();
				
				adBanner = inflater.inflate(R.layout.listitem_adbanner, null);

				final ADView adView = (ADView) adBanner.findViewById(R.id.adView);

				if(ResourceTaker.ISDEBUG && mpADS != null) Log.d(getClass().getName(), "initalAD: "+ mpADS.get("ADSOURCE") + ": " + mpADS.get("ADPARAM"));
				_Handler.post(new Runnable(){

					@Override
					public void run() {
						// Without ad source data a fixed source written in the code is used.
						if(mpADS != null)
							adView.switchADSource( _self, mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"), mpADS.get("ADSETTING"));
						else
							adView.switchADSource( _self, "MTELAD", "YOUR_AD_APP_ID", null);
					}});
				
				
				bannerLists.put(position, adBanner);
			}
			else
			{
				adBanner = currentBanner;
				ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				adView.refresh();
			}
			
			return adBanner;
		}		

		class NewsHolder
		{
		}
	}

}
