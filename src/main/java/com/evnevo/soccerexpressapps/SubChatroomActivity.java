package com.evnevo.soccerexpressapps;
import android.media.SoundPool;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Widget.AutoResizeTextView;
import com.evnevo.soccerexpressapps.beans.MatchEventList;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatEventResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconCatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ExtendedFriendUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.FriendListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.LiveMatchChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateMatchSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateTeamSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean._AbstractChatListResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledEditText;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements
		ChatroomLeftMenuFragment.ChatroomTypeListener {

	public static final String EXTRA_MATCHID = "EXTRA_MATCHID";
	public static final String EXTRA_TEAMID = "EXTRA_TEAMID";

	/**
	 * Request codes must stay distinct so each activity result can be told apart.
	 */
	private static final int REQUEST_CAMERA = 4096;
	private static final int MENTION = 8192;
	private static final int SELECT_FILE = 4097;
	private static final int SELECT_WHATSCAP = 4098;

	private static final int TEAMSUPPORTSIDE_HOME = 0;
	private static final int TEAMSUPPORTSIDE_AWAY = 1;

	private PullToRefreshListView pullToRefreshList;
	private ChatListAdapter mAdapter;
	private FDListAdapter mFDAdapter;
	private ListView lvMatchList;
	private LinearLayout llMatchChatEventBar;
	private LinearLayout llTeamChatEventBar;
	private LinearLayout matchListContainer;
	private ImageView ivGlobalChat;
	private ImageView ivHKPLChat;
	private FrameLayout frameLayout;
	private ListView lvPullToRefresh;

	private RelativeLayout emojiCover;
	private LinearLayout footerCover;
	private ImageView btnEmoji;
	private ImageView btnSend;
	private LinkEnabledEditText edtComment;

	private RelativeLayout llSoundEffectSelection;
	private RelativeLayout rlSupportTeamSelection;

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
	private ToggleButton btnSoundEffect;
	private ToggleButton btnGoalNoti;
	private ToggleButton btnChatNoti;
	private TextView bgBarHomeTeam;
	private TextView bgBarAwayTeam;

	private View parent;
	private View popUpView;
	private View popUpViewEmoji;
	private View llAlertBg;
	private View llAlertContent;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowEmoji;

	/**
	 * 60 × 60 × 1000 = 3,600,000 ms; ten hours is 36,000,000 ms.
	 */
	static final long ONE_HOUR_INMILLIS = 60 * 60 * 1000;
	static final long TEN_HOUR_INMILLIS = 10 * ONE_HOUR_INMILLIS;

	ChatComparator chatComparator;

	/**
	 * Orders chats by add date, oldest first.
	 */
	private class ChatComparator implements Comparator<ChatBean> {

		@Override
		public int compare(ChatBean lhs, ChatBean rhs) {
			return lhs.getAddDate().compareTo(rhs.getAddDate());
		}

	}

	private int CHATROOM_NO_MSG_HANDLING_CODE = 5001;

	boolean[] isCalling = { false, false, false, false, false, false, false,
			false };
	boolean[] isCalled = { false, false, false, false, false, false, false,
			false };

	ChatroomLeftMenuFragment leftMenuFragment = new ChatroomLeftMenuFragment();

	LiveMatchChatListResponse liveMatchChatListResponse;
	_AbstractChatListResponse chatListResponse;
	ChatEventResponse chatEventResponse;
	UpdateMatchSettingResponse updateMatchSettingResponse;
	UpdateTeamSettingResponse updateTeamSettingResponse;

	private boolean isMatchChatroom = true;
	private boolean isTeamChatroom = false;
	private boolean isMatchChatroomFromGlobal = false;
	private boolean isMatchChatroomFromFanPage = false;
	private boolean isMatchChatroomFromMatch = false;

	/**
	 * Ids stay at -1 until one is supplied.
	 */
	private long intMatchId = -1;
	private long intTeamId = -1;
	private int intChatIconCatCurIndex = -1;
	private int intAutoRefreshChatroomPeriod = 15;
	private int intAutoRefreshTeamSupportPeriod = 5;
	private int intAutoRefreshMatchEventPeriod = 2;
	private int intCurrentPage = 0;
	private int intCurrentTeamSupportSide = TEAMSUPPORTSIDE_HOME;
	private int intChatIconCallLimited = 2;
	private int intChatIconCalledCount = 0;
	private boolean isKeyBoardVisible;
	private int keyboardHeight;

	private String matchStatus = "";
	int intAdStartPosition = 10;
	int intAdPerItems = 11;

	int intSoundId_TeamSupportHit = -1;
	int intSoundId_TeamSupportHot = -1;
	int intSoundId_MatchEventEnd = -1;
	int intSoundId_MatchEventGoal = -1;
	int intSoundId_MatchEventHalf = -1;
	int intSoundId_MatchEventStart = -1;

	Animation aniZoomInAndOut;

	AutoResizeTextView teamChatroomTitle;

	boolean isClosingAlert = false;

	String previousText = "";
	String replyid = "";

	List<ChatIconCatBean> iconCatList = null;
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

	SoundPool soundPool;

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(final CharSequence s, int start, int before,
				int count) {

			// Mention suggestions are looked up only for a logged-in passport user.
			if (rat.getPassport().isMPassportLogin()) {
				final String keyword;
				int space = s.toString().trim().indexOf(" ");
				if (space > -1) {
					keyword = s.toString().trim().substring(0, space);
				} else {
					keyword = s.toString().trim().substring(0);
				}
				String checkKeyword;
				// The space index comes from the new text but is applied to previousText, so both
				// first words are cut at the same position.
				if (space > -1) {
					checkKeyword = previousText.trim().substring(0, space);
				} else {
					checkKeyword = previousText.trim().substring(0);
				}

				// Search only when the first word differs from the one before the edit, the text
				// starts with "@", and there is at least one character after it. For example, "@jo
				// hi" gives searchKeyword "jo", and a bare "@" never searches.
				if (!checkKeyword.equals(keyword)
						&& s.toString().trim().startsWith("@")
						&& keyword.length() > 1) {

					String searchKeyword = keyword.toString().trim()
							.substring(1);
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getSimpleName(), "log: keyword:　"
								+ searchKeyword);

					rat.getPassport().chatroomFriend(searchKeyword,
							new BasicCallBack<FriendListResponse>() {

								@Override
								public void onFail(Exception ex) {
									// When the server lookup fails, suggestions come only from
									// authors in the loaded chat list.
									if (ResourceTaker.ISDEBUG)
										Log.d(getClass().getSimpleName(),
												"log: fail");
									ex.printStackTrace();

									String prefixString;
									// The prefix is the text between "@" and the first space,
									// lower-cased. For example, "@Jo hi" gives "jo". It is rebuilt
									// here from s when the callback runs.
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

									ArrayList<ChatBean> chats = chatListResponse.chats;

									if (ResourceTaker.ISDEBUG)
										Log.i(getClass().getSimpleName(),
												"slog: prefixString: "
														+ prefixString);
									for (int i = 0; i < chats.size(); i++) {
										ChatBean value = chats.get(i);
										String[] valueTexts = value.userNickName
												.toString().toLowerCase()
												.split(" ");
										// A nickname matches when any of its space-separated words
										// starts with the prefix. The break adds each chat at most
										// once.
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
									for (int i = 0; i < beans.size(); i++) {
										// The first entry goes in unchecked. After that, an entry
										// is appended only once it has been compared with every
										// kept entry without a userId match.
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

									// View changes are posted through _Handler instead of touching
									// lvFd inside the callback.
									_Handler.post(new Runnable() {
										@Override
										public void run() {
											if (chatBeans.size() > 0) {
												lvFd.setVisibility(View.VISIBLE);

												// The adapter is created and wired to the list only
												// once and then reused.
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
												// With no matches, the existing adapter still gets
												// the empty list so old suggestions are cleared
												// before the list is hidden.
												if (mFDAdapter != null) {
													mFDAdapter
															.setChats(chatBeans);
												}
												lvFd.setVisibility(View.GONE);
											}
										}
									});
								}

								@Override
								public void recivedData(
										final FriendListResponse response) {
									if (ResourceTaker.ISDEBUG)
										Log.d(getClass().getSimpleName(),
												"log: success");

									String prefixString;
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

									ArrayList<ChatBean> chats = chatListResponse.chats;

									if (ResourceTaker.ISDEBUG)
										Log.i(getClass().getSimpleName(),
												"slog: prefixString: "
														+ prefixString);

									for (int i = 0; i < chats.size(); i++) {
										ChatBean value = chats.get(i);
										// On success the user's own messages are left out. The
										// failure path has no such check.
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

									ArrayList<ExtendedFriendUserBean> beansAll = new ArrayList<ExtendedFriendUserBean>();
									beansAll.addAll(chatListsSearched);
									// Local chat matches are added before server friends, so
									// during de-duplication a chat author's entry wins over a
									// friend entry with the same userId.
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
					// Any text that does not trigger a search hides the suggestion list.
					lvFd.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The text before the edit is kept so onTextChanged can tell whether the first word
			// changed.
			previousText = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			CharSequence content = s;
			// Once the text no longer begins with the mention pattern, the reply mention is
			// broken: every highlight span is removed and replyid is cleared.
			if (!s.toString().startsWith(edtComment.getMentionPattern())) {
				// remove span
				SpannableStringBuilder ssb = SpannableStringBuilder
						.valueOf(content);
				BackgroundColorSpan[] oslSpans = ssb.getSpans(0,
						content.length(), BackgroundColorSpan.class);
				if (oslSpans != null && oslSpans.length > 0) {
					// Detach the watcher while spans are stripped and the text is reset, so
					// setText does not re-enter afterTextChanged; it is attached again once the
					// loop ends.
					edtComment.removeTextChangedListener(textWatcher);
					for (int i = 0; i < oslSpans.length; i++) {
						BackgroundColorSpan oslSpan = oslSpans[i];

						ssb.getSpanStart(oslSpan);
						int spanEnd = ssb.getSpanEnd(oslSpan);

						replyid = "";
						ssb.removeSpan(oslSpan);

						// Only the last span is checked against the pattern. If it ended before
						// the pattern's full length, the mention was partly deleted, so the
						// leftover text after the span is kept, trimmed, as the new comment.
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

			String strComment = edtComment.getText().toString().trim();
			// While replying, the leading mention does not count as content, so a comment that is
			// only the mention keeps Send disabled.
			if (!TextUtils.isEmpty(replyid)) {
				strComment = strComment.replaceFirst(
						edtComment.getMentionPattern(), "");
			}

			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: " + strComment);

			// Send is enabled only when some non-whitespace text remains.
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

	CompoundButton.OnCheckedChangeListener btnSounndListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The toggle is stored and applied only in a match chatroom; in other chatrooms
			// changing it has no effect here.
			if (isMatchChatroom) {
				isAllowSoundEffect = isChecked;
				rat.setSoundEffectPreferences(isChecked);
			}
		}
	};

}
