/*
 * Runs the global chat room screen: it loads the chat list, the user's push settings and a
 * highlight banner in parallel, then shows them in a list with ad rows, a load-previous header and
 * a refresh footer. Messages are sent from the input box. A message can start with an @mention
 * chosen from a suggestion list or from the user dialog. Photos from the gallery, the camera or an
 * outside picker app are rotated, scaled and uploaded. The three loads report through the shared
 * isCalling and isCalled flags, and checkCompleted builds the page once all three are done, then
 * starts a polling loop that keeps the live match bar current. Every successful post or upload
 * calls refreshData, which reloads through the same path.
 */
package com.evnevo.soccerexpressapps;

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
import android.os.PowerManager;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import com.amaze.ad.ABNPView;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.beans.KOBaseBean;
import com.evnevo.soccerexpressapps.response.KOHighLightResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatEventResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChatSettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ExtendedFriendUserBean;
import com.evnevo.soccerexpressapps.sepp.bean.FriendListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchEventBean;
import com.evnevo.soccerexpressapps.sepp.bean.PostResponse;
import com.evnevo.soccerexpressapps.sepp.bean.UpdateSettingResponse;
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

public class ChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener {
	static final String CHANNEL_FRAGMENT_TAG = "channel dialog";
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell apart results
	 * from the user dialog (MENTION), the camera, the gallery and the outside picker.
	 */
	private static final int MENTION = 8192;
	private static final int REQUEST_CAMERA = 4096;
	private static final int SELECT_FILE = 4097;
	private static final int SELECT_WHATSCAP = 4098;

	private PullToRefreshListView pullToRefreshList;
	private ListView lvPullToRefresh;
	private ImageView ivLiveChat;
	private ImageView ivHKPLChat;
	private LinkEnabledEditText edtComment;
	private LinearLayout footerCover;
	private View parent, popUpView;
	private PopupWindow popupWindow;
	/**
	 * Both are set by the global layout listener in checkKeyboardHeight. keyboardHeight starts
	 * from the keyboard_height dimension and only ever takes measured values above 100 px. It
	 * sizes both the photo popup and footerCover.
	 */
	private boolean isKeyBoardVisible;
	private int keyboardHeight;
	private ToggleButton btnReply;
	private ToggleButton btnNoti;
	ListView lvFd;
	
	// For KO Highlight
	View llGoToKO;
	ImageView ivKOProfile;
	TextView tvKODescription;
	
	
	private ChatListAdapter mAdapter;
	private FDListAdapter mFDAdapter;
	AQuery mAquery;

	/**
	 * Status slots for the three loads in initData: index 0 is the chat list, 1 the push settings
	 * and 2 the highlight banner. checkCompleted builds the page only when all three isCalled
	 * entries are true. The match poller skips a round while isCalling[0] is set.
	 */
	boolean isCalling[] = new boolean[] { false, false, false };
	boolean isCalled[] = new boolean[] { false, false, false };
	static final long TEN_HOUR_INMILLIS = 1000 * 60 * 60 * 10;
	static final long ONE_HOUR_INMILLIS = 1000 * 60 * 60;
	
	/**
	 * Seconds between match-bar polls: 2 for the first poll after the page is built, then set to
	 * 60 after each successful poll.
	 */
	private int intAutoRefreshMatchEventPeriod = 2;
	private int intAutoRefreshChatroomPeriod = 15;

	ChatEventResponse chatEventResponse;
	ChatSettingResponse chatSettingResponse;
	KOHighLightResponse koHighLightResponse;

	ChatroomLeftMenuFragment leftMenuFragment = new ChatroomLeftMenuFragment();

	public static final int VIEWTYPE_MATCHES = 1;
	public static final int VEIWTYPE_NEWS = 2;
	public static final int VIEWTYPE_TALK = 3;
	/**
	 * Sent as the text "-1" as the page of the initial chatroomGlobal request; older pages use the
	 * nextPage value of each response instead.
	 */
	private int intCurrentPage = -1;

	private String matchStatus = "";
	_AbstractChatListResponse chatListResponse;
	ChatComparator chatComparator;

	/**
	 * Placement of ad rows, counted upward from the footer: the first ad row has 10 rows below it
	 * above the footer, then one ad follows every 11 rows, so each further ad comes after another
	 * 10 messages.
	 */
	int intAdStartPosition = 10;
	int intAdPerItems = 11;
	/**
	 * Keeps closeAlertPanel from starting the slide-out twice; only the settings button clears it,
	 * just before it opens or closes the panel.
	 */
	boolean isClosingAlert = false;

	Animation aniZoomInAndOut;
	Bitmap bitmap;
	private LinearLayout match_information_bar;
	
	private RelativeLayout btnBack;
	private RelativeLayout btnChatBoard;
	private RelativeLayout btnSetting;
    private RelativeLayout btnLiveChat;
    private RelativeLayout btnHKPLChat;
	
	private View llAlertBg;
	private View llAlertContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// buildLayout must run before initData, because the load callbacks write into the views
		// and popup that buildLayout creates.
		super.onCreate(savedInstanceState);
		mAquery = new AQuery(ChatroomActivity.this);
		chatComparator = new ChatComparator();
		this.buildLayout();
		this.initData();
		FlurryAgent.logEvent("Chat Room");
		aniZoomInAndOut = AnimationUtils.loadAnimation(_self, R.anim.zoomin_out);

		// custom dynamic left menu
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftMenuFragment).commit();
		// The left menu reports its filter changes back through onCheckChange.
		leftMenuFragment.setOnClickListener(this);
		View leftMenu = findViewById(R.id.btnShowLeftMenu);
		if (leftMenu != null) {
			setLeftMenuButton(leftMenu);
		}
	}

	/**
	 * Send button; the text watcher and the suggestion click both keep it disabled while the
	 * message, minus any mention pattern, is empty.
	 */
	private ImageView btnSend;

	/**
	 * Kept in a field so the mention code can detach it while it edits the text itself and
	 * reattach it afterwards, so those edits do not start new lookups or strip spans.
	 */
	TextWatcher textWatcher;
	/**
	 * Text as it was before the current edit, saved by beforeTextChanged so onTextChanged can tell
	 * whether the first word changed.
	 */
	String previousText = "";

	/**
	 * To build this activity page layoutData, attach with controller or
	 * listener
	 */
	private void buildLayout() {

		setContentView(R.layout.activity_chatroom);
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvNews);
		btnSend = (ImageView) findViewById(R.id.btnSend);
		ivLiveChat = (ImageView) findViewById(R.id.ivLiveChat);
		ivLiveChat.setVisibility(View.INVISIBLE);
		ivHKPLChat = (ImageView) findViewById(R.id.ivHKPLChat);
		ivHKPLChat.setVisibility(View.INVISIBLE);
		edtComment = (LinkEnabledEditText) findViewById(R.id.edtComment);
		footerCover = (LinearLayout) findViewById(R.id.footerCover);
		parent = findViewById(R.id.parent);
		popUpView = getLayoutInflater().inflate(R.layout.popup_photoadd, null);
		btnReply = (ToggleButton) findViewById(R.id.btnReply);
		btnNoti = (ToggleButton) findViewById(R.id.btnNoti);
		lvFd = (ListView) findViewById(R.id.lvFd);
		
		// KO Highlight
		llGoToKO = findViewById(R.id.llGoToKO);
		ivKOProfile = (ImageView) findViewById(R.id.ivKOProfileImage);
		tvKODescription = (TextView) findViewById(R.id.tvKODescription);
		
		// For bar
		btnChatBoard = (RelativeLayout) findViewById(R.id.btnChatBoard);
		btnChatBoard.setVisibility(View.GONE);
		btnSetting = (RelativeLayout)findViewById(R.id.btnSetting);
		btnSetting.setVisibility(View.VISIBLE);
		btnLiveChat = (RelativeLayout) findViewById(R.id.btnLiveChat);
		btnHKPLChat = (RelativeLayout)findViewById(R.id.btnHKPLChat);
		btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		match_information_bar = (LinearLayout) findViewById(R.id.match_information_bar);

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnLiveChat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, SubChatroomActivity.class);
				startActivity(intent);
			}
		});
		btnHKPLChat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, SubChatroomActivity_hkpl.class);
				startActivity(intent);
			}
		});
		
		btnSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard and the photo popup first so neither covers the settings
				// panel, and clears isClosingAlert so a later close can run again. The button
				// toggles the panel: if it is already visible, this click closes it.
				isClosingAlert = false;
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
				edtComment.clearFocus();
				if (popupWindow.isShowing())
					popupWindow.dismiss();
				if(llAlertBg.getVisibility() == View.GONE){
					llAlertBg.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(_self, R.anim.slide_in_top);
					anim.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationEnd(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
					});
					llAlertContent.startAnimation(anim);
					llAlertBg.startAnimation(AnimationUtils.loadAnimation(_self, R.anim.slide_in_top_alpha));
				}else{
					closeAlertPanel();
				}
			}
		});
		
		// All three popup buttons require a passport login; without one they open the login screen
		// instead of a picker.
		popUpView.findViewById(R.id.btnPhoto).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin())
				{
					Map<String, String> mpFlurryParameter = new HashMap<String, String>();
					mpFlurryParameter.put("Type", "Global");
					FlurryAgent.logEvent("Action-Chat Photo Album",mpFlurryParameter);
					
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
				}
				else
				{
					ResourceTaker.gotoFBLoginActivity(_self, false);
				}
			}
		});
		
		popUpView.findViewById(R.id.btnTaking).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin())
				{
					FlurryAgent.logEvent("Action-Chat Camera");
					
					// The camera is told to write into temp.jpg on external storage; the
					// REQUEST_CAMERA branch of onActivityResult reads that same file back.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					File f = new File(android.os.Environment.getExternalStorageDirectory(), "temp.jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
					startActivityForResult(intent, REQUEST_CAMERA);
				}
				else
				{
					ResourceTaker.gotoFBLoginActivity(_self, false);
				}
				
			}
		});
		// Opens the image picker of one specific outside app, named by its package. If that app
		// has no launch intent or its picker cannot be started, gotoDownloadWhatscap sends the
		// user to its store page instead.
		popUpView.findViewById(R.id.btnWhatscap).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Action-Chat Whatscap");
				if(rat.getPassport().isMPassportLogin())
				{
					try {
						PackageManager manager = _self.getPackageManager();
						if (manager.getLaunchIntentForPackage("com.centuryrising.whatscap2") != null)
						{
							Intent intent = new Intent(Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							intent.setPackage("com.centuryrising.whatscap2");
							startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_WHATSCAP);
						}
						else
						{
							gotoDownloadWhatscap();
						}
					} catch (ActivityNotFoundException e) {
						gotoDownloadWhatscap();
					} 
					
				}
				else
				{
					ResourceTaker.gotoFBLoginActivity(_self, false);
				}
			}
		});
		
		llAlertBg = findViewById(R.id.llAlertBg);
		llAlertContent = findViewById(R.id.llAlertContent);
		
		// The convoy view may be absent from the layout, so it is only shown or hidden when the
		// lookup finds it.
		if (findViewById(R.id.vwConvoy) != null)
		{
			findViewById(R.id.vwConvoy).setVisibility(rat.getPromoConvoy() ? View.VISIBLE : View.GONE);
		}
		
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Suggestions run only for logged-in users. The keyword is the first word of the
				// trimmed text, and checkKeyword is the same span of the previous text. Going from
				// "@jo" to "@joh" gives keyword "@joh" and checkKeyword "@jo", so a lookup runs
				// for "joh".
				if(rat.getPassport().isMPassportLogin())
				{
					String keyword;
					String checkKeyword;
					int space = s.toString().trim().indexOf(" ");
					if(space>-1){
						keyword = s.toString().trim().substring(0, space);
					}else{
						keyword = s.toString().trim().substring(0);
					}
					if(space>-1){
						checkKeyword = previousText.trim().substring(0, Math.min(space, previousText.trim().length()));
					}else{
						checkKeyword = previousText.trim().substring(0);
					}
					// A lookup starts only when the text begins with @, has at least one character
					// after it, and the first word differs from before. Any other edit hides the
					// suggestion list through the else branch below.
					if(!checkKeyword.equals(keyword) && s.toString().trim().startsWith("@") && keyword.length() > 1){
						keyword = keyword.toString().trim().substring(1);
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getSimpleName(), "log: keyword:　" + keyword );
						// The friend lookup answers asynchronously, so both callbacks read s again
						// rather than reusing keyword, and they return early if the box has been
						// emptied by then.
						rat.getPassport().chatroomFriend(keyword, new BasicCallBack<FriendListResponse>() {

							@Override
							public void recivedData(FriendListResponse friendListResponse) {

								if (ResourceTaker.ISDEBUG)
									Log.d(getClass().getSimpleName(), "log: success" );
								
								if (s.toString().trim().length() == 0) {
									return;
								}
								// prefixString is the current first word without its @, in lower
								// case, and is matched against nickname words.
								int space = s.toString().trim().indexOf(" ");
								String prefixString;
								if(space>-1){
									prefixString = s.toString().trim().substring(1, space).toLowerCase();
								}else{
									prefixString = s.toString().trim().substring(1).toLowerCase();
								}
								
								List<ExtendedFriendUserBean> beans = new ArrayList<ExtendedFriendUserBean>();
								_AbstractChatListResponse currentList = chatListResponse;
								ArrayList<ChatBean> chats = currentList != null ? currentList.chats : new ArrayList<ChatBean>();
								
								if (ResourceTaker.ISDEBUG)
									Log.i(getClass().getSimpleName(), "slog: prefixString: " + prefixString);
								// An author in the loaded chat list, other than the current user,
								// matches when any space-separated word of their nickname starts
								// with the prefix; prefix "jo" matches "Big John" on "john". Each
								// matching message adds one entry, so a user with several messages
								// appears several times until the pass below.
								for(int i = 0;i<chats.size();i++){
									ChatBean value = chats.get(i);
									if (!value.userId.equals(rat.getPassport().getUID())) {
										String[] valueTexts = value.userNickName.toString().toLowerCase().split(" ");
										for (String valueText : valueTexts) {
											if (ResourceTaker.ISDEBUG)
												Log.i(getClass().getSimpleName(), "slog: valueText: " + valueText);
											if(valueText.startsWith(prefixString)){
												beans.add(new ExtendedFriendUserBean(value));
												break;
											}
										}
									}
								}
								// Chat authors come first, then the friends from the server. The
								// loop below keeps the first entry for each userId, so candidates
								// A, B, A give A, B. An entry added at the last j is compared with
								// itself on the next step, which ends the inner loop.
								List<ExtendedFriendUserBean> beansAll = new ArrayList<ExtendedFriendUserBean>();
								beansAll.addAll(beans);
								beansAll.addAll(friendListResponse.friends);
								final List<ExtendedFriendUserBean> chatBeans = new ArrayList<ExtendedFriendUserBean>();
								for(int i = 0;i<beansAll.size();i++){
									if (chatBeans.size() == 0) {
										chatBeans.add(beansAll.get(0));
									}else{
										for (int j = 0; j < chatBeans.size(); j++) {
											if (beansAll.get(i).userId.equals(chatBeans.get(j).userId)) {
												break;
											}
											if (j == chatBeans.size() - 1) {
												chatBeans.add(beansAll.get(i));
											}
										}
									}
								}
								
								// View changes run through _Handler. A non-empty result shows the
								// list, creating the adapter on first use and then only swapping
								// its data. An empty result clears the adapter and hides the list.
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										if (chatBeans.size() > 0) {
											lvFd.setVisibility(View.VISIBLE);
											if (mFDAdapter == null) {
												mFDAdapter = new FDListAdapter(chatBeans);
												lvFd.setAdapter(mFDAdapter);
												lvFd.setOnItemClickListener(mFDAdapter);
											}else {
												mFDAdapter.setChats(chatBeans);
											}
										}else{
											if (mFDAdapter != null)
												mFDAdapter.setChats(chatBeans);
											lvFd.setVisibility(View.GONE);
										}
									}
								});
							}

							@Override
							public void onFail(Exception ex) {
								if (ResourceTaker.ISDEBUG)
									Log.d(getClass().getSimpleName(), "log: fail" );
								
								ex.printStackTrace();
								
								if (s.toString().trim().length() == 0) {
									return;
								}
								int space = s.toString().trim().indexOf(" ");
								String prefixString;
								if(space>-1){
									prefixString = s.toString().trim().substring(1, space).toLowerCase();
								}else{
									prefixString = s.toString().trim().substring(1).toLowerCase();
								}
								
								List<ExtendedFriendUserBean> beans = new ArrayList<ExtendedFriendUserBean>();
								_AbstractChatListResponse currentList = chatListResponse;
								ArrayList<ChatBean> chats = currentList != null ? currentList.chats : new ArrayList<ChatBean>();
								
								if (ResourceTaker.ISDEBUG)
									Log.i(getClass().getSimpleName(), "slog: prefixString: " + prefixString);
								for(int i = 0;i<chats.size();i++){
									ChatBean value = chats.get(i);
									
									String[] valueTexts = value.userNickName.toString().toLowerCase().split(" ");
									for (String valueText : valueTexts) {
										if (ResourceTaker.ISDEBUG)
											Log.i(getClass().getSimpleName(), "slog: valueText: " + valueText);
										if(valueText.startsWith(prefixString)){
											beans.add(new ExtendedFriendUserBean(value));
											break;
										}
									}
								}
								
								List<ExtendedFriendUserBean> beansAll = new ArrayList<ExtendedFriendUserBean>();
								beansAll.addAll(beans);
								final List<ExtendedFriendUserBean> chatBeans = new ArrayList<ExtendedFriendUserBean>();
								for(int i = 0;i<beansAll.size();i++){
									if (chatBeans.size() == 0) {
										chatBeans.add(beansAll.get(0));
									}else{
										for (int j = 0; j < chatBeans.size(); j++) {
											if (beansAll.get(i).userId.equals(chatBeans.get(j).userId)) {
												break;
											}
											if (j == chatBeans.size() - 1) {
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
											}else {
												mFDAdapter.setChats(chatBeans);
											}
										}else{
											if (mFDAdapter != null)
												mFDAdapter.setChats(chatBeans);
											lvFd.setVisibility(View.GONE);
										}
									}
								});
							}
						});
					} else {
						lvFd.setVisibility(View.GONE);
					}
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before every change, so previousText always holds the text from before the
				// edit that onTextChanged is handling.
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// While the text still begins with the mention pattern, nothing is stripped.
				// Otherwise the mention has been edited: every BackgroundColorSpan is removed,
				// replyid is cleared so the message is no longer sent as a reply, and the
				// suggestion list is hidden.
				if(s.toString().startsWith(edtComment.getMentionPattern()) ){
					
				}
				else{
					SpannableStringBuilder tSpannable = SpannableStringBuilder.valueOf(s);
					BackgroundColorSpan[] array_BackgroundColorSpan = tSpannable.getSpans(0, s.length(), BackgroundColorSpan.class);
					
					if(array_BackgroundColorSpan != null &&array_BackgroundColorSpan.length > 0 )
					{
						// The watcher is detached during these edits so that removing spans and
						// resetting the text do not call it again.
						edtComment.removeTextChangedListener(textWatcher);
						for(int i = 0; i < array_BackgroundColorSpan.length ; i++ )
						{
							BackgroundColorSpan span = array_BackgroundColorSpan[i];
							int intSpanStart = tSpannable.getSpanStart(span);
							int intSpanEnd = tSpannable.getSpanEnd(span);
							replyid = "";
							tSpannable.removeSpan(span);
							// When the last span ends before the old pattern's length, the text
							// from the span's end onward, trimmed, replaces the whole box,
							// dropping what is left of the broken mention.
							if ( i == array_BackgroundColorSpan.length - 1
									&& intSpanEnd < edtComment.getMentionPattern().toString().length())
							{
								String text = edtComment.getText().toString().substring(intSpanEnd);
								text = text.trim();
								edtComment.setText(text);
							}
							lvFd.setVisibility(View.INVISIBLE);
						}
						
						edtComment.addTextChangedListener(textWatcher);
					}
				}

				// The send button is enabled only if text remains after trimming and, when
				// replying, after removing the first occurrence of the mention pattern; this
				// matches the check sendMessage makes.
				String strComment = edtComment.getText().toString().trim();

				if (!TextUtils.isEmpty(replyid)) {
					strComment = strComment.replaceFirst(Pattern.quote(edtComment.getMentionPattern()), "");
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
		
		// The keyboard's send action posts the message the same way the send button does.
		edtComment.setOnEditorActionListener(new OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if(actionId == EditorInfo.IME_ACTION_SEND) {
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
		// Starts disabled because the input box starts empty.
		btnSend.setEnabled(false);
		pullToRefreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				FlurryAgent.logEvent("Action-Chat Refresh");
				refreshData();
			}
		});
		
		lvPullToRefresh = pullToRefreshList.getRefreshableView();
		// Stacking from the bottom keeps the newest messages, which sort last, in view.
		lvPullToRefresh.setStackFromBottom(true);
		
		// The popup and cover use this dimension as their height until a real keyboard height is
		// measured.
		float popUpheight = getResources().getDimension(R.dimen.keyboard_height); // height
		changeKeyboardHeight((int) popUpheight);

		findViewById(R.id.btnAdd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Records whether the list was at its end before the popup opens, so the
				// animation's end can scroll back to the newest message.
				final boolean bnLast;
				if(lvPullToRefresh.getLastVisiblePosition() == mAdapter.getCount()){
					bnLast = true;
				}else{
					bnLast = false;
				}
				
				// The add button toggles the photo popup. Before showing, the popup's height is
				// set to the last measured keyboard height so it fills the keyboard's place.
				if (!popupWindow.isShowing()) {
					FlurryAgent.logEvent("Action-Chat PhotoChat");
					
					popupWindow.setHeight(keyboardHeight);

					Animation animation;

					// footerCover is the blank, keyboard-high space below the input. When it is
					// hidden, the footer slides from one cover height down back to rest; otherwise
					// it slides down by that height. The button's tag records which state the
					// click started from.
					if (footerCover.getVisibility() == View.GONE) {
						animation = new TranslateAnimation(0, 0, footerCover.getHeight(), 0);
						v.setTag(View.GONE);
						
					} else {
						animation = new TranslateAnimation(0, 0, 0, footerCover.getHeight());
						v.setTag(View.VISIBLE);
					}
					animation.setFillEnabled(true);
					animation.setDuration(200);
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							if(!isKeyBoardVisible)
								footerCover.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if(isKeyBoardVisible)
								footerCover.setVisibility(View.GONE);
							if(bnLast)
								lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
						}
					});
					// With the keyboard up, the popup takes its place directly, so it shows
					// without animation and the footer is not moved.
					if (!isKeyBoardVisible)
						popupWindow.setAnimationStyle(R.style.AnimationPopup);
					else
						popupWindow.setAnimationStyle(0);

					popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

					if (!isKeyBoardVisible)
						findViewById(R.id.footerAll).startAnimation(animation);

				} else {
					popupWindow.dismiss();
				}

			}
		});
		
		// Tapping the input brings up the keyboard, so the photo popup is closed to keep the two
		// from showing together.
		edtComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing())
					popupWindow.dismiss();

			}
		});
		
		enablePopUpView();
		checkKeyboardHeight(parent);

		// Touches on the panel content are consumed here so they never reach the background, whose
		// listener below closes the panel.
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
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the push settings on every resume so the toggles match the server. A failure
		// shows an error dialog whose cancel finishes the activity.
		rat.getPassport().chatroomSetting(new BasicCallBack<ChatSettingResponse>() {

			@Override
			public void recivedData(ChatSettingResponse response) {
				chatSettingResponse = response;
				// The server uses 1 for on. Each listener is attached only after the checked state
				// has been set from the response.
				btnNoti.setChecked(chatSettingResponse.push_Chat == 1 ? true : false);			
				btnNoti.setOnCheckedChangeListener(onNoti);
				btnReply.setChecked(chatSettingResponse.push_Tag == 1);
				btnReply.setOnCheckedChangeListener(onReply);
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG)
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
	 * Slides the panel content and background out together. The second setAnimationListener call
	 * replaces the first one on the content animation, so the background becomes GONE when the
	 * content's slide-out ends.
	 */
	public void closeAlertPanel(){
		if(!isClosingAlert){
			isClosingAlert = true;
			Animation anim = AnimationUtils.loadAnimation(_self, R.anim.slide_out_top);
			anim.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
			});
			llAlertContent.startAnimation(anim);
			Animation anim2 = AnimationUtils.loadAnimation(_self, R.anim.slide_out_top_alpha);
			anim.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					llAlertBg.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
			});
			llAlertBg.startAnimation(anim2);
		}
	}

	/**
	 * The popup is created not focusable, so it does not take focus from the input box. On
	 * dismiss, the footer animates back only while the keyboard is hidden, and footerCover ends up
	 * GONE in every case.
	 */
	private void enablePopUpView() {
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT, keyboardHeight, false);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Animation animation;
				if (footerCover.getVisibility() == View.GONE) {
					animation = new TranslateAnimation(0, 0, footerCover.getHeight(), 0);
				} else {
					animation = new TranslateAnimation(0, 0, 0, footerCover.getHeight());
				}
				animation.setFillEnabled(true);
				animation.setDuration(200);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						if(isKeyBoardVisible)
							footerCover.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if(!isKeyBoardVisible)
							footerCover.setVisibility(View.GONE);
						footerCover.setVisibility(View.GONE);
					}
				});

				if (!isKeyBoardVisible)
					findViewById(R.id.footerAll).startAnimation(animation);
			}
		});
	}

	int previousHeightDiffrence = 0;

	/**
	 * Detects the soft keyboard from layout changes: the part of the root view below the visible
	 * frame is taken as the keyboard. For a 1920 px root whose visible frame ends at 1100, the
	 * difference of 820 marks the keyboard as shown and becomes the new keyboard height.
	 */
	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom);
				// A drop of more than 50 px since the last layout means the keyboard closed or
				// shrank, so the photo popup closes with it; going from 820 to 20 is such a drop.
				if (previousHeightDiffrence - heightDifference > 50) {
					popupWindow.dismiss();
				}

				previousHeightDiffrence = heightDifference;
				// Differences of 100 px or less are treated as no keyboard.
				if (heightDifference > 100) {
					// keep the list scrolled to the bottom when the keyboard appears
					if(!isKeyBoardVisible)
					{
						// When the keyboard first appears while the list is at its end, the list
						// is moved back to the newest message after 200 ms, once the resize has
						// happened.
						if(lvPullToRefresh != null && mAdapter != null && lvPullToRefresh.getLastVisiblePosition() == mAdapter.getCount())
						{
							lvPullToRefresh.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
									
								}
							}, 200);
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
	 * Heights of 100 px or less are ignored, so a small measured difference never shrinks the
	 * cover or the popup.
	 */
	private void changeKeyboardHeight(int height) {

		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight);
			footerCover.setLayoutParams(params);
		}
	}

	/**
	 * User id of the person being replied to, sent with the message; empty means no mention. It is
	 * set by the suggestion list or the MENTION result, and cleared when the mention is edited
	 * away or the message is sent.
	 */
	String replyid = "";
	/**
	 * Posts the typed text to the global chat, first removing the first occurrence of the mention
	 * pattern when replying. Empty text sends nothing. A user who is not logged in is sent to the
	 * login screen instead.
	 */
	private void sendMessage() {
		if (rat.getPassport().isMPassportLogin()) {
			String strComment = edtComment.getText().toString().trim();
			
			if(!TextUtils.isEmpty(replyid)) {
				strComment = strComment.replaceFirst(Pattern.quote(edtComment.getMentionPattern()), "");
			}
			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: " + strComment);
			if (!TextUtils.isEmpty(strComment)) {
				
				FlurryAgent.logEvent("Action-Send Message");
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
				// The loading dialog stays up on success: refreshData runs initData, which shows
				// it again, and checkCompleted dismisses it.
				showLoading(getResources().getString(R.string.loading_win_title),
						getResources().getString(R.string.loading_msg_submit), null);
				
				rat.getPassport().chatroomGlobalChat(replyid, strComment, new BasicCallBack<PostResponse>() {
					@Override
					public void recivedData(PostResponse response) {
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getSimpleName(), "log: success");
						_Handler.post(new Runnable() {
							@Override
							public void run() {
								// The box, pattern and replyid are reset through _Handler, which
								// ends the reply before the reload starts.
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
							Log.d(getClass().getSimpleName(), "log: fail", ex);

						// Server errors show their own message. Network errors map to the timeout,
						// no-network or maintenance strings, and anything else to the unknown
						// error. Cancelling the dialog only closes it, so the typed text stays for
						// another try.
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
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				});
			}
		}else {
			ResourceTaker.gotoFBLoginActivity(_self, false);
		}
	}

	/**
	 * Starts the three page loads in parallel. Each one marks its slot in isCalled when it
	 * finishes and calls checkCompleted, which acts only once all three slots are done.
	 */
	private void initData() {
		Map<String, String> flurryParameter = new HashMap<String, String>();
		flurryParameter.put("Is Load More", "False");
		FlurryAgent.logEvent("Action-Load Message", flurryParameter);
		
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		// Marks the chat list as loading so the match poller waits for it.
		isCalling[0] = true;
		rat.getPassport().chatroomGlobal("" + intCurrentPage, new BasicCallBack<ChatListResponse>() {

			@Override
			public void recivedData(ChatListResponse response) {
				chatListResponse = response;
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				// A failed chat-list load shows an error whose cancel finishes the activity, so
				// the page is never built without a list.
				if (ResourceTaker.ISDEBUG)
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
				showError("", strMessage, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
		
		// Guests have no settings to load, so their slot is marked done at once.
		if(rat.getPassport().isMPassportLogin())
		{
			rat.getPassport().chatroomSetting(new BasicCallBack<ChatSettingResponse>() {
	
				@Override
				public void recivedData(ChatSettingResponse response) {
					chatSettingResponse = response;
					isCalling[1] = false;
					isCalled[1] = true;
					checkCompleted();
				}

				@Override
				public void onFail(Exception ex) {
					if (ResourceTaker.ISDEBUG)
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
					showError("", strMessage, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				}
			});
		}
		else
		{
			isCalling[1] = false;
			isCalled[1] = true;
			checkCompleted();
		}
		
		// isCalling[2] takes the value returned by getData; the callback sets it to false when
		// data or a failure arrives.
		isCalling[2] = rat.getKOHighLightResponseTaker().getData(new BasicCallBack<KOHighLightResponse>() {
			@Override
			public void recivedData(KOHighLightResponse response) {
				koHighLightResponse = response;
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get KOHighLight list fail", ex);
				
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
				
				// A failed highlight load does not stop the page: the response is cleared and the
				// slot marked done, so checkCompleted simply leaves the banner hidden.
				koHighLightResponse = null;
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}
		});

	}

	/**
	 * Builds the page once all three slots are done. The view work is posted to _Handler, and then
	 * the match poller is started; startAutoRefreshEvent ignores the call while a loop is already
	 * running, so calling it after every load is harmless.
	 */
	private void checkCompleted() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "checkCompleted: " + isCalled[0]);
		if (isCalled[0] && isCalled[1] && isCalled[2]) {
			// This chat list is used once, so the later callbacks of the same round do not build
			// the page again.
			isCalled[0] = false;
			dismissLoading();
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					
					// Only the first highlight is shown. The banner stays for displayDelay seconds
					// plus 500 ms, then fades out and is set to GONE; a delay of 3 gives 3500 ms.
					if (koHighLightResponse != null && koHighLightResponse.kos != null && koHighLightResponse.kos.size() > 0)
					{
						KOBaseBean koBaseBean = koHighLightResponse.kos.get(0);
						AQuery aq = new AQuery(ivKOProfile);
						aq.id(ivKOProfile).image(koBaseBean.profileImage, true, true, 0, R.drawable.icon, null, 0, Float.MAX_VALUE);
						tvKODescription.setText(koBaseBean.description);
						
						final int koId = koBaseBean.koId;
						llGoToKO.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								FlurryAgent.logEvent("Action-Chat KO Banner");
								
								Intent intent = new Intent(_self, KOActivity.class);
								intent.putExtra("EXTRA_KOID", koId);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
							}
						});
						llGoToKO.setVisibility(View.VISIBLE);
						llGoToKO.postDelayed(new Runnable() {
							@Override
							public void run() {
								Animation anim = AnimationUtils.loadAnimation(_self, R.anim.slide_out_top_alpha);
								anim.setAnimationListener(new AnimationListener(){

									@Override
									public void onAnimationEnd(Animation animation) {
										llGoToKO.setVisibility(View.GONE);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}

									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									
								});
								llGoToKO.startAnimation(anim);
								
							}
						}, koHighLightResponse.displayDelay * 1000l + 500);
					}

					// Every load gets a new adapter, which sorts the new list itself;
					// onRefreshComplete then ends the pull-to-refresh state.
					mAdapter = new ChatListAdapter(_self, chatListResponse);
					lvPullToRefresh.setAdapter(null);
					lvPullToRefresh.invalidate();
					lvPullToRefresh.setAdapter(mAdapter);
					pullToRefreshList.onRefreshComplete();
					
					// Guests get both toggles unchecked with no listener, so touching them sends
					// no update.
					if(rat.getPassport().isMPassportLogin())
					{
						btnNoti.setChecked(chatSettingResponse.push_Chat == 1 ? true : false);			
						btnNoti.setOnCheckedChangeListener(onNoti);
						btnReply.setChecked(chatSettingResponse.push_Tag == 1);
						btnReply.setOnCheckedChangeListener(onReply);
					}
					else
					{
						btnNoti.setChecked(false);			
						btnNoti.setOnCheckedChangeListener(null);
						btnReply.setChecked(false);
						btnReply.setOnCheckedChangeListener(null);
					}
				}
			});
			startAutoRefreshEvent();
		}
	}

	/**
	 * Only the chat-list slot is reset. The settings and highlight slots keep their earlier done
	 * state, so checkCompleted can build the page as soon as the new chat list arrives, even
	 * though those two requests also run again.
	 */
	private void refreshData() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "refreshData.......");

		isCalling[0] = false;
		isCalled[0] = false;
		chatListResponse = null;
		initData();
	}

	/**
	 * Sends the reply-notification setting as "TRUE" or "FALSE", with "NULL" for the other
	 * setting. On failure the toggle is set back with its listener removed, so the revert does not
	 * send another update.
	 */
	CompoundButton.OnCheckedChangeListener onReply = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			
			FlurryAgent.logEvent("Action-SetChat Push Tag");
			rat.getPassport().chatroomSetting("NULL", Boolean.toString(isChecked).toUpperCase(), new BasicCallBack<UpdateSettingResponse>() {

				@Override
				public void recivedData(UpdateSettingResponse response) {
					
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
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
				}
			});
			
		}
	};
	
	/**
	 * Works the same way as onReply, but for the push-all setting, which is the first argument of
	 * chatroomSetting; the second is "NULL".
	 */
	CompoundButton.OnCheckedChangeListener onNoti = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			
			FlurryAgent.logEvent("Action-SetChat Push All");
			rat.getPassport().chatroomSetting(Boolean.toString(isChecked).toUpperCase(), "NULL", new BasicCallBack<UpdateSettingResponse>() {

				@Override
				public void recivedData(UpdateSettingResponse response) {
					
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
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
				}
			});
		}
	};

	/**
	 * Filter changes from the left menu are only logged; the list shown does not change.
	 */
	@Override
	public void onCheckChange(boolean isFriends, boolean isUser, boolean isNews) {
		
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getSimpleName(), "log: isAllChecked: " + isFriends+", "+isUser+", "+isNews);
	}
	
	/**
	 * Only RESULT_OK results are handled. The three image branches each close the photo popup, get
	 * a file, decode, rotate and scale the bitmap, then upload it as PNG bytes. A successful
	 * upload reloads the chat and shows any message the server sent back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK)
		{
			if(requestCode == SELECT_WHATSCAP)
			{
				if(popupWindow.isShowing())
					popupWindow.dismiss();
				
				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, _self);
				// The picker may return a web address instead of a file; in that case the address
				// itself is posted and no bitmap is decoded.
				if(tempPath != null && (tempPath.toLowerCase().startsWith("http:") == true || tempPath.toLowerCase().startsWith("https:") == true))
				{
					rat.getPassport().chatroomGlobalImageChat(tempPath, new BasicCallBack<PostResponse>() {
						@Override
						public void recivedData(PostResponse response) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(), "log: SELECT_WHATSCAP:　success");
							_Handler.post(new Runnable() {
								@Override
								public void run() {
									refreshData();
									if(!TextUtils.isEmpty(response.getMessage())) {
										AlertDialog.Builder builder = new AlertDialog.Builder(_self);
										builder.setMessage(response.getMessage());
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
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(), "log: SELECT_WHATSCAP:　fail");
							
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
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
						}
					});
				}
				else
				{
				    try {
						BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
					    btmapOptions.inSampleSize = 1;
					    btmapOptions.inJustDecodeBounds = false;
					    btmapOptions.inPurgeable = true;
					    if(Build.VERSION.SDK_INT >= 11){
					    	btmapOptions.inMutable = true;
					    }
					    Bitmap bm;
					    // Decoding retries after each OutOfMemoryError with inSampleSize doubled,
					    // 1, 2, 4 and so on, each step halving the decoded width and height.
					    while(true) {
					        try {
					        	bm = BitmapFactory.decodeFile (tempPath,btmapOptions);
					            break;
					        } catch(OutOfMemoryError e) {
					            e.printStackTrace();
					            btmapOptions.inSampleSize *= 2;
					        }
					    }
						
						// An EXIF orientation of 90, 180 or 270 becomes that rotation; a missing
						// tag, any other value or an unreadable file leaves the image unrotated.
						int rotationAngle = 0;
						ExifInterface exif;
						try {
							exif = new ExifInterface(tempPath);
							String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
							int orientation;
							if(orientString != null)
								orientation = Integer.parseInt(orientString);
							else
								orientation =  ExifInterface.ORIENTATION_NORMAL;
							if(orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
							if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
							if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// The matrix rotates around the bitmap's centre, then scales any image
						// wider than 640 px down to 640; a 1280 px wide image gets a ratio of 0.5.
						// The width tested is the width before rotation.
						Matrix matrixRotate = new Matrix();
						matrixRotate.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
						
						if(bm.getWidth() > 640)	{
							float wRatioChatImage = (float)640 /(float)bm.getWidth();
							matrixRotate.postScale(wRatioChatImage, wRatioChatImage);
						}
						
						// Rotating Bitmap & convert to ByteArray
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 does not change the
						// output.
						bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArray = stream.toByteArray();
					
						rat.getPassport().chatroomGlobalImageChat(byteArray, new BasicCallBack<PostResponse>() {
							@Override
							public void recivedData(PostResponse response) {
								if (ResourceTaker.ISDEBUG)
									Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　success");
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										refreshData();
										if(!TextUtils.isEmpty(response.getMessage())) {
											AlertDialog.Builder builder = new AlertDialog.Builder(_self);
											builder.setMessage(response.getMessage());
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
								if (ResourceTaker.ISDEBUG)
									Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　fail");
								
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
									public void onCancel(DialogInterface dialog) {
										dialog.dismiss();
									}
								});
							}
						});
				    }
					catch (Exception e) {
						// Any exception while decoding or preparing the upload shows the generic
						// error.
						e.printStackTrace();
						showUnknownError();
					}
				}
				
				
			}
			else if(requestCode == SELECT_FILE)
			{
				if(popupWindow.isShowing())
					popupWindow.dismiss();
				
				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, _self);
				
				// The returned extras are only logged when debug logging is on.
				Bundle bundle = data.getExtras();
				
				if (bundle != null) {
					for (String key : bundle.keySet()) {
						Object value = bundle.get(key);
						if (ResourceTaker.ISDEBUG)
							Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　" + key + ", " + value.toString());
					}
				}
				
				if (ResourceTaker.ISDEBUG)
					Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　" + selectedImageUri );
				
				try
				{
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
				    btmapOptions.inSampleSize = 1;
				    btmapOptions.inJustDecodeBounds = false;
				    btmapOptions.inPurgeable = true;
				    if(Build.VERSION.SDK_INT >= 11){
				    	btmapOptions.inMutable = true;
				    }
				    Bitmap bm;
				    while(true) {
				        try {
				        	bm = BitmapFactory.decodeFile (tempPath,btmapOptions);
				            break;
				        } catch(OutOfMemoryError e) {
				            e.printStackTrace();
				            btmapOptions.inSampleSize *= 2;
				        }
				    }
					
					int rotationAngle = 0;
					ExifInterface exif;
					try {
						exif = new ExifInterface(tempPath);
						String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
						int orientation;
						if(orientString != null)
							orientation = Integer.parseInt(orientString);
						else
							orientation =  ExifInterface.ORIENTATION_NORMAL;
						if(orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
						if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
						if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					Matrix matrixRotate = new Matrix();
					matrixRotate.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
					
					if(bm.getWidth() > 640)	{
						float wRatioChatImage = (float)640 /(float)bm.getWidth();
						matrixRotate.postScale(wRatioChatImage, wRatioChatImage);
					}
					
					// Rotating Bitmap & convert to ByteArray
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
				
					rat.getPassport().chatroomGlobalImageChat(byteArray, new BasicCallBack<PostResponse>() {
						@Override
						public void recivedData(PostResponse response) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　success");
							_Handler.post(new Runnable() {
								@Override
								public void run() {
									refreshData();
									if(!TextUtils.isEmpty(response.getMessage())) {
										AlertDialog.Builder builder = new AlertDialog.Builder(_self);
										builder.setMessage(response.getMessage());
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
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　fail");
							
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
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
						}
					});
			    }
				catch (Exception e) {
					e.printStackTrace();
					showUnknownError();
				}
			}
			else if(requestCode == REQUEST_CAMERA)
			{
				//camera rotating
				if(popupWindow.isShowing())
					popupWindow.dismiss();
				
				// Finds the temp.jpg that the camera intent was asked to write by scanning the
				// external storage directory.
				File f = new File(Environment.getExternalStorageDirectory().toString());
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
				try {
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
				    btmapOptions.inSampleSize = 1;
				    btmapOptions.inJustDecodeBounds = false;
				    btmapOptions.inPurgeable = true;
				    if(Build.VERSION.SDK_INT >= 11){
				    	btmapOptions.inMutable = true;
				    }
				    Bitmap bm;
				    while(true) {
				        try {
				        	bm = BitmapFactory.decodeFile (f.getAbsolutePath(),btmapOptions);
				            break;
				        } catch(OutOfMemoryError e) {
				            e.printStackTrace();
				            btmapOptions.inSampleSize *= 2;
				        }
				    }
					
					int rotationAngle = 0;
					ExifInterface exif;
					try {
						exif = new ExifInterface(f.getAbsolutePath());
						String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
						int orientation;
						if(orientString != null)
							orientation = Integer.parseInt(orientString);
						else
							orientation =  ExifInterface.ORIENTATION_NORMAL;
						if(orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
						if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
						if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					Matrix matrixRotate = new Matrix();
					matrixRotate.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
					
					if(bm.getWidth() > 640)	{
						float wRatioChatImage = (float)640 /(float)bm.getWidth();
						matrixRotate.postScale(wRatioChatImage, wRatioChatImage);
					}
					
					// Rotating Bitmap & convert to ByteArray
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
				
					rat.getPassport().chatroomGlobalImageChat(byteArray, new BasicCallBack<PostResponse>() {
						@Override
						public void recivedData(PostResponse response) {
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(), "log: REQUEST_CAMERA:　success");
							_Handler.post(new Runnable() {
								@Override
								public void run() {
									refreshData();
									if(!TextUtils.isEmpty(response.getMessage())) {
										AlertDialog.Builder builder = new AlertDialog.Builder(_self);
										builder.setMessage(response.getMessage());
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
							if (ResourceTaker.ISDEBUG)
								Log.i(getClass().getSimpleName(), "log: REQUEST_CAMERA:　fail");
							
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
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
						}
					});
			    }
				catch (Exception e) {
					e.printStackTrace();
					showUnknownError();
				}
			}
			else if(requestCode == MENTION)
			{
					// The user dialog returns the chosen name and id. When replying, a mention
					// already at the start of the box is removed first, so only one remains. Then
					// "@name" and a space go at the front, without the space if the text already
					// starts with one; text "hi" with name "Ann" becomes "@Ann hi".
					String name = data.getStringExtra("USERNAME");
					edtComment.removeTextChangedListener(textWatcher);
					Editable text = edtComment.getText();
					
					if(!TextUtils.isEmpty(replyid)) {
						if(text.toString().startsWith(edtComment.getMentionPattern())) { //if includes @mentionPattern
							text.delete(0, edtComment.getMentionPattern().length());
						}
					}
					edtComment.setMentionPattern(name);
					
					if(text.toString().startsWith(" ")) {
						text.insert(0, "@" + name);
					} else {
						text.insert(0, "@" + name + " ");
					}
					edtComment.gatherLinksForText();
					edtComment.addTextChangedListener(textWatcher);
					lvFd.setVisibility(View.GONE);
					replyid = data.getStringExtra("USERID");
					
					// Posted so the keyboard and cursor are set after this change has been
					// applied; the cursor goes before the last character.
					edtComment.post(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.showSoftInput(edtComment, InputMethodManager.SHOW_IMPLICIT);
								edtComment.setSelection(edtComment.getText().toString().length() - 1);
								edtComment.requestFocus();
							}
						}
					});
			}
		}
	}
	
	/**
	 * helper to retrieve the path of an image URI
	 */
	public String getPath(Uri uri, Activity activity) {
	    // content URIs are looked up through the media store's DATA column, and file URIs give
	    // their path directly. Any other scheme, or a content URI with no such row or column,
	    // gives null.
	    String scheme = uri.getScheme();
        String data = null;
	    if(scheme.equals("content")){
		    // look up the file path in the media store
		    String[] projection = { MediaStore.Images.Media.DATA };
		    Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		    int column_index = cursor != null ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
		    if (column_index >= 0 && cursor.moveToFirst())
			    data = cursor.getString(column_index);
		}else if(scheme.equals("file")){
	        data = uri.getPath();
	    }
	    
	    return data;
	}
	
	@Override
	public void finish() {
		// Frees the bitmap field, if it is set, as the activity finishes.
		if(bitmap!=null)
			bitmap.recycle();
		
		super.finish();
	}
	
	/**
	 * Back closes the photo popup first, then the settings panel, and only then returns to
	 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP. That flag clears the activities above an existing
	 * MainActivity instead of stacking a new one.
	 */
	@Override
	public void onBackPressed() {
		if(popupWindow.isShowing())
			popupWindow.dismiss();
		else if(llAlertBg.getVisibility() == View.VISIBLE)
			closeAlertPanel();
		else{
			Intent i = new Intent(_self, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

	/**
	 * Turns the chat list into list rows: messages sorted oldest first, a load-previous header
	 * while older pages exist, ad rows placed by counting from the bottom, and a refresh footer
	 * last. getRealPosition maps a row back to its message.
	 */
	class ChatListAdapter extends BaseAdapter implements ABNPView.OnBannerSizeChangeListener {

		LayoutInflater inflater;
		ArrayList<ChatBean> items;

		Activity act;
		boolean hasMoreData = false;
		boolean bnCallingMore = false;
		Integer intNextPage = -1;
		/**
		 * Ad banner views cached by list position, so a banner scrolled back into view is
		 * refreshed rather than rebuilt.
		 */
		private SparseArray<View> bannerLists = new SparseArray<View>();
		

		public ChatListAdapter(Activity act, _AbstractChatListResponse listResponse) {

			// The response's own list is held and sorted in place.
			this.items = listResponse.chats;
			Collections.sort(this.items, chatComparator);
			// A negative nextPage means there is no older page, which drops the header row.
			this.hasMoreData = listResponse.nextPage >= 0;
			this.intNextPage = listResponse.nextPage;
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "hasMoreData: " + hasMoreData);
			this.act = act;
			inflater = act.getLayoutInflater();
		}

		/*
		 * 0 load previous header, 1 refresh footer, 2 match event,
		 * 3/4 my/other message, 5 ad, 6/7 my/other image message
		 */
		@Override
		public int getItemViewType(int position) {

			// Rows default to the ad type. The header check runs first, so while more data exists,
			// row 0 is always the header. Content rows become event, image or text rows, split by
			// whether the author is the current user; an index outside the list keeps the ad type.
			int viewType = 5;
			if (position == 0 && hasMoreData) {
				viewType = 0;
			} else if (position == getCount() - 1) {
				viewType = 1;
			} else if (isADView(position)) {

				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "position: " + position + " is ADView");

			} else {

				int realPos = getRealPosition(position);
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "size: " + getCount() + " /position: " + position + "/ realPos: " + realPos);
				if (realPos < items.size() && realPos >= 0) {

					ChatBean item = items.get(realPos);
					if (item.chatType.equals("EVENT")) {
						viewType = 2;
					} else if (item.chatType.equals("IMAGE")){
						if (item.userId.equals(rat.getPassport().getUID()))
							viewType = 6;
						else
							viewType = 7;
					} else {
						if (item.userId.equals(rat.getPassport().getUID()))
							viewType = 3;
						else
							viewType = 4;
					}
				}

			}

			return viewType;
		}

		@Override
		public int getViewTypeCount() {
			// Eight view types, 0 to 7, as listed above getItemViewType.
			return 8;
		}

		@Override
		public int getCount() {
			int c = getRealCount();

			return c;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are just the row position; the row's message is found through
			// getRealPosition.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows in the list are the messages, plus ad rows, plus a refresh footer, plus a
		 * load-previous header when hasMoreData is true. Below 10 messages there are no ads.
		 * Otherwise there is an ad above every 10 messages, as isADView places them, while a
		 * message is left above it. For example, 25 messages with more pages give 2 ads, so 27
		 * content rows and 29 rows in total.
		 */
		private int getRealCount() {

			int listCount = this.items.size();
			int realCount;
			if (listCount < intAdStartPosition) {
				realCount = listCount + 1 + (hasMoreData ? 1 : 0); 
			} else {
				int adCount = (listCount - intAdStartPosition - 1) / (intAdPerItems - 1);
				int itemsAndAds = listCount + adCount + (listCount > intAdStartPosition ? 1 : 0);
				realCount = itemsAndAds + 1 + (hasMoreData ? 1 : 0); // Header +
																		// Bottom
			}

			return realCount;
		}

		/**
		 * Maps a list row back to an index into items by counting from the bottom of the list and
		 * taking out the ad rows below it. With 25 messages and a header (29 rows), row 27, just
		 * above the footer, maps to index 24, the newest message.
		 */
		private int getRealPosition(int position) {

			int offset = getCount() - position - 2;
			return items.size() - 1 - offset + (offset + intAdPerItems - intAdStartPosition - 1) / intAdPerItems;
		}

		/**
		 * In a 29-row list, row 17 has offset 10 and row 6 has offset 21, so exactly those two
		 * rows are ads.
		 */
		private boolean isADView(int position) {

			boolean ifADView;

			// counted from the end of the list backwards
			// end-10(intAdStartPosition)-11*n(intAdPerItems)
			int offset = getCount() - position - 1 - 1;
			if (offset == intAdStartPosition || (offset > intAdStartPosition && (offset - intAdStartPosition) % intAdPerItems == 0)) {
				ifADView = true;
			} else {
				ifADView = false;
			}

			return ifADView;
		}

		@Override
		public void onSizeChange(int height, ABNPView abnpView) {
			// A banner that reports a new height gets it on its layout params, and the list
			// redraws so the row takes that height.
			abnpView.getLayoutParams().height = height;
			notifyDataSetChanged();
		}

		/**
		 * A recycled view is used only if it contains an id from the layout of the requested type;
		 * otherwise that layout is inflated. Ad rows always get a fresh layout here, but getView
		 * takes them from getAdItem instead.
		 */
		private View getNewViewOrReuse(int viewType, View convertView) {
			boolean bnReuseView;
			if (convertView == null)
				bnReuseView = false;
			else if (viewType == 0) {
				bnReuseView = convertView.findViewById(R.id.btnLoadPrevious) != null;
			} else if (viewType == 1) {
				bnReuseView = convertView.findViewById(R.id.btnRefreshList) != null;
			} else if (viewType == 2) {
				// Event in list
				bnReuseView = convertView.findViewById(R.id.txtDetail) != null;
			} else if (viewType == 3) {
				bnReuseView = convertView.findViewById(R.id.llMyChatMessage) != null;
			} else if (viewType == 4) {
				bnReuseView = convertView.findViewById(R.id.llOthersChatMessage) != null;
			} else if (viewType == 5) {
				// Ad list
				bnReuseView = false;
			} else if (viewType == 6) {
				bnReuseView = convertView.findViewById(R.id.llMyChatMessage) != null;
			} else if (viewType == 7) {
				bnReuseView = convertView.findViewById(R.id.llOthersChatMessage) != null;
			} else {
				bnReuseView = false;
			}
			if (!bnReuseView) {
				if (viewType == 0) {
					// Show Loading for loading more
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
				}
			}
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Ad rows come from the banner cache, which ignores convertView.
			int viewType = getItemViewType(position);
			if (viewType == 5) {
				convertView = getAdItem(position);
			} else {
				convertView = getNewViewOrReuse(viewType, convertView);
				if (viewType == 0) {
					if (convertView.findViewById(R.id.btnLoadPrevious) != null) {
						// The listener is set each time the header is bound. bnCallingMore keeps
						// repeat taps from starting a second request while one is in progress.
						convertView.findViewById(R.id.btnLoadPrevious).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (ResourceTaker.ISDEBUG)
									Log.d(getClass().getName(), "bnCallingMore: " + bnCallingMore + "/hasMoreData: " + hasMoreData);
								if (!bnCallingMore && hasMoreData) {
									bnCallingMore = true;

									// string params for Action-Load Message 
									// Is Load More
									Map<String, String> flurryParameter = new HashMap<String, String>();
									flurryParameter.put("Is Load More", "True");
									FlurryAgent.logEvent("Action-Load Message", flurryParameter);

									FlurryAgent.logEvent("Action-Chat Load More Chat");
									rat.getPassport().chatroomGlobal(intNextPage.toString(), new BasicCallBack<ChatListResponse>() {

										@Override
										public void recivedData(final ChatListResponse response) {

											_Handler.post(new Runnable() {

												@Override
												public void run() {
													// Messages from the new page come first and then the
													// current ones, skipping any chatId already seen, so
													// a message on both pages is kept once. The merged
													// list is then sorted by date again.
													if (response != null) {
														hasMoreData = response.nextPage >= 0;
														intNextPage = response.nextPage;
														ArrayList<ChatBean> temp = response.chats;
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
														int listViewSize = getCount();
														items = finalList;
														Collections.sort(ChatListAdapter.this.items, chatComparator);

														// The list keeps its place: the difference between
														// the new and old row counts becomes the first row,
														// with the old top offset. Growing from 29 to 51
														// rows selects row 22.
														int index = lvPullToRefresh.getFirstVisiblePosition();
														View v = lvPullToRefresh.getChildAt(0);
														int top = (v == null) ? 0 : v.getTop();
														if (ResourceTaker.ISDEBUG)
															Log.d(getClass().getName(), "index: " + index + "/ top: " + top);
														notifyDataSetChanged();
														int newListViewSize = getCount();
														if (ResourceTaker.ISDEBUG)
															Log.d(getClass().getName(), "listViewSize: " +listViewSize
																				+ "/ newListViewSize: " + newListViewSize);
														lvPullToRefresh.setSelectionFromTop(newListViewSize - listViewSize, top);
														bnCallingMore = false;
													}
												}
											});
										}

										@Override
										public void onFail(Exception ex) {
											// On failure the flag is cleared so the header can be
											// tapped again.
											bnCallingMore = false;
											showUnknownError();

										}
									});
								}
							}
						});
					} 
				} else if (viewType == 1) {
					if (convertView.findViewById(R.id.btnRefreshList) != null) {
						convertView.findViewById(R.id.btnRefreshList).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The footer's refresh runs through _Handler and reloads the whole
								// page, just as a pull does.
								_Handler.post(new Runnable() {
									
									@Override
									public void run() {
										FlurryAgent.logEvent("Action-Chat Refresh");
										refreshData();
									}
								});
							}
						});
					}
				} else {
					// Message rows map the row to a list index; types 2, 3, 4, 6 and 7 each have
					// their own binder below.
					int realPosition = getRealPosition(position);
					final ChatBean chatBean = items.get(realPosition);

					if (viewType == 2) {
						showMatchEvent(chatBean, convertView);
					} else if (viewType == 3) {
						showMyMessage(chatBean, convertView);
					} else if (viewType == 4) {
						showOtherMessage(chatBean, convertView);
					} else if (viewType == 6) {
						showMyImageMessage(chatBean, convertView);
					} else if (viewType == 7) {
						showOtherImageMessage(chatBean, convertView);
					}
				}
			}
			return convertView;
		}

		/**
		 * Goal, own-goal and scored-penalty rows show the minute, team, detail, a suffix and the
		 * score; any other event shows its detail and the score only. The minute is the time value
		 * divided by 100, so 4512 is shown as "45'".
		 */
		private void showMatchEvent(final ChatBean chatBean, View convertView) {
			TextView txtDetail = (TextView) convertView.findViewById(R.id.txtDetail);
			if (chatBean.eventDetail != null) {
				String time;
				String detail;
				String status;
				MatchEventBean detailBean = chatBean.eventDetail;
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "detailBean.eventType: " + detailBean.eventType);
				
				if ("Goal".equals(detailBean.eventType)) {
					time = (detailBean.time / 100) + "'";
					detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_goal);
					status = detailBean.teamAName + " " + detailBean.scoreA + " vs " + detailBean.scoreB + " " + detailBean.teamBName;
					
					txtDetail.setText(time + " " + detail + " | " + status);
					
				} else if ("Own Goal".equals(detailBean.eventType)) {
					time = (detailBean.time / 100) + "'";
					detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_owngoal);
					status = detailBean.teamAName + " " + detailBean.scoreA + " vs " + detailBean.scoreB + " " + detailBean.teamBName;
					
					txtDetail.setText(time + " " + detail + " | " + status);
				} else if ("Scored Penalty".equals(detailBean.eventType)) {
					time = (detailBean.time / 100) + "'";
					detail = detailBean.teamName + detailBean.eventDetail + getResources().getString(R.string.chatroom_matchevent_penalty);
					status = detailBean.teamAName + " " + detailBean.scoreA + " vs " + detailBean.scoreB + " " + detailBean.teamBName;
					
					txtDetail.setText(time + " " + detail + " | " + status);
				} else {
					status = detailBean.eventDetail + " " + detailBean.teamAName + " " + detailBean.scoreA + " vs " + detailBean.scoreB + " " + detailBean.teamBName;
					
					txtDetail.setText(status);
				}
			}
		}

		private void showMyMessage(final ChatBean chatBean, View convertView) {
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			LinkEnabledTextView txtMsg = (LinkEnabledTextView) convertView.findViewById(R.id.txtMsg);
			String reply = "";
			txtMsg.setMentionPattern(chatBean.replyusername);
			txtMsg.setHashTagPattern("");
			if(!TextUtils.isEmpty(chatBean.replyusername))
			{
				reply = "@" + chatBean.replyusername + " ";
			}
			txtMsg.gatherLinksForText(reply + chatBean.chatMessage);
			MovementMethod m = txtMsg.getMovementMethod();
			if ((m == null || !(m instanceof LinkMovementMethod)) && txtMsg.getLinksClickable()) {
				txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
			}
			String time = getEventDateTime(chatBean);

			txtTime.setText(time);
		}

		/**
		 * Works like showMyMessage and adds the author's name and avatar; AQuery is recycled onto
		 * this row before loading. Tapping the avatar opens ChatroomDialog for that user, and its
		 * result comes back as MENTION.
		 */
		private void showOtherMessage(final ChatBean chatBean, View convertView) {
			ImageView ivSource = (ImageView) convertView.findViewById(R.id.ivSource);
			TextView txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			LinkEnabledTextView txtMsg = (LinkEnabledTextView) convertView.findViewById(R.id.txtMsg);
			txtUserName.setText(chatBean.userNickName);
			String reply = "";
			txtMsg.setMentionPattern(chatBean.replyusername);
			txtMsg.setHashTagPattern("");
			if(!TextUtils.isEmpty(chatBean.replyusername))
			{
				reply = "@" + chatBean.replyusername + " ";
			}
			txtMsg.gatherLinksForText(reply + chatBean.chatMessage);
			MovementMethod m = txtMsg.getMovementMethod();
			if ((m == null || !(m instanceof LinkMovementMethod)) && txtMsg.getLinksClickable()) {
				txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
			}

			String time = getEventDateTime(chatBean);
			txtTime.setText(time);

			mAquery = mAquery.recycle(convertView);
			mAquery.id(ivSource).image(chatBean.userImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);

			ivSource.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(_self, ChatroomDialog.class);
					intent.putExtra("USERID", chatBean.userId);
					intent.putExtra("USERNAME", chatBean.userNickName);
					intent.putExtra("USERIMAGE", chatBean.userImage);
					startActivityForResult(intent, MENTION);
					if(popupWindow.isShowing())
						popupWindow.dismiss();
				}
			});
		}
		
		/**
		 * The image is loaded in a posted runnable so the view has been measured by then and its
		 * width can be passed as the target width.
		 */
		private void showMyImageMessage(final ChatBean chatBean, View convertView) {
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			final ImageView imgMsg = (ImageView) convertView.findViewById(R.id.imgChat);

			String time = getEventDateTime(chatBean);

			txtTime.setText(time);
			// set load the image here
			mAquery = mAquery.recycle(convertView);
			imgMsg.post(new Runnable() {
				@Override
				public void run() {
					mAquery.id(imgMsg).image(chatBean.chatImage, true, true, imgMsg.getMeasuredWidth(), 0, null, 0, 1);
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
		}
		private void showOtherImageMessage(final ChatBean chatBean, View convertView) {
			ImageView ivSource = (ImageView) convertView.findViewById(R.id.ivSource);
			TextView txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			final ImageView imgMsg = (ImageView) convertView.findViewById(R.id.imgChat);
			txtUserName.setText(chatBean.userNickName);

			String time = getEventDateTime(chatBean);
			txtTime.setText(time);

			mAquery = mAquery.recycle(convertView);
			mAquery.id(ivSource).image(chatBean.userImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);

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
			// set load the image here
			imgMsg.post(new Runnable() {
				@Override
				public void run() {
					mAquery.id(imgMsg).image(chatBean.chatImage, true, true, imgMsg.getMeasuredWidth(), 0, null, 0, 1);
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
		}


		/**
		 * Messages from today show the time as h:mm with am or pm, so 14:05 shows as "2:05pm";
		 * older ones show the date. A difference below 1, including a negative one for a later
		 * date, counts as today.
		 */
		private String getEventDateTime(ChatBean event) {

			Date dtNow = new Date();
			Date dtEventAddDate = event.getAddDate();
			long dateDiff = getDayDiff(dtEventAddDate, dtNow);
			String time;
			if ((int) dateDiff < 1) {
				Calendar clEventAddDate = Calendar.getInstance();
				clEventAddDate.setTime(dtEventAddDate);
				int ampm = clEventAddDate.get(Calendar.AM_PM);
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
				time = sdf.format(dtEventAddDate) + (ampm == 0 ? "am" : "pm");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				time = sdf.format(dtEventAddDate);
			}

			return time;
		}

		/**
		 * Both dates are moved to midnight in the default time zone, and their difference is
		 * divided by one day in milliseconds and truncated; 23:59 yesterday against 00:01 today
		 * gives 1.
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

			long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
			long diff = ((clTwo.getTimeInMillis() - clOne.getTimeInMillis()) / MILLISECS_PER_DAY);
			return diff;
		}

		/**
		 * Builds one banner per position and caches it. The ad source comes from the ad source
		 * taker's current data, and the source switch is posted through _Handler.
		 */
		public View getAdItem(int position) {
			View adBanner = bannerLists.get(position);
			if (adBanner == null) {
				ADSourceTaker adsTaker = rat.getADSourceTaker();
				final Map<String, String> mpADS = ((Map<String, String>) adsTaker.getCurrentData());

				adBanner = inflater.inflate(R.layout.listitem_adbanner, null);
				final ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				if (ResourceTaker.ISDEBUG && mpADS != null)
					Log.d(getClass().getName(), "initalAD: " + mpADS.get("ADSOURCE") + ": " + mpADS.get("ADPARAM"));
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						if (mpADS != null)
						{
							adView.switchADSource(_self, mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"), mpADS.get("ADSETTING"));
						}
						else 
						{
							adView.switchADSource(_self, "MTELAD", "AD_APP_ID_PLACEHOLDER", null);
						}
					}
				});
				bannerLists.put(position, adBanner);
			} else {
				ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				adView.refresh();
			}
			return adBanner;
		}

		class NewsHolder {

		}
	}

	/**
	 * Sorts by add date ascending, so the newest message is last and sits at the bottom of the
	 * list.
	 */
	private class ChatComparator implements Comparator<ChatBean> {

		@Override
		public int compare(ChatBean b1, ChatBean b2) {

			return b1.getAddDate().compareTo(b2.getAddDate());
		}

	}
	
	/**
	 * Opens the store app first by its package; if that app cannot be found, the same store
	 * address opens in any app that can show it.
	 */
	public void gotoDownloadWhatscap()
	{
		try{
			Intent browser = new Intent(Intent.ACTION_VIEW,
				    Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
			browser.setPackage("com.android.vending");
			_self.startActivity(browser);
		}catch (ActivityNotFoundException e) {
			Intent browser = new Intent(Intent.ACTION_VIEW,
				    Uri.parse("https://play.google.com/store/apps/details?id=com.centuryrising.whatscap2"));
			_self.startActivity(browser);
		} 
	}

	private void showUnknownError() {
		showError("", getResources().getString(R.string.error_unknown), new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * True while a poll is scheduled or running. It keeps checkCompleted, which runs after every
	 * load, from starting a second loop.
	 */
	private boolean isAutoRefreshEventRunning = false;

	public void startAutoRefreshEvent() {
		if (!isAutoRefreshEventRunning) {
			isAutoRefreshEventRunning = true;
			scheduleNextAutoRefreshEvent();
		}
	}

	/**
	 * Schedules the next poll unless _self.intActivityStatus is 3 or 4. In that case the loop ends
	 * and the flag clears, so a later checkCompleted can start it again.
	 */
	private void scheduleNextAutoRefreshEvent() {		
		if (_self.intActivityStatus != 3 && _self.intActivityStatus != 4) {
			_Handler.postDelayed(new Runnable() {
				public void run() {
					performAutoRefreshMatchEvent();
				}
			}, intAutoRefreshMatchEventPeriod * 1000);
		} else {
			isAutoRefreshEventRunning = false;
		}
	}

	private void performAutoRefreshMatchEvent() {

		// If the screen state cannot be read, the screen counts as on.
		boolean bnIsScreenOn = true;
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			bnIsScreenOn = pm.isScreenOn();
		} catch (Exception ex) {
			// assume the screen is on
		}

		// A round is skipped while the screen is off or the chat list is loading, but the loop
		// keeps being rescheduled.
		if (bnIsScreenOn && !isCalling[0]) {
			BasicCallBack<ChatEventResponse> bc = new BasicCallBack<ChatEventResponse>() {
				public void recivedData(ChatEventResponse response) {
					chatEventResponse = response;
					
					_Handler.post(new Runnable(){
						public void run(){
							// A matchid of -1 means no live match, which hides the bar.
							if (chatEventResponse.matchid != -1) {
								TextView tbMatchTime = (TextView) findViewById(R.id.tbMatchTime);
								
								// Showing player name and status word instead of status word only if status is goal
								if (chatEventResponse.status.equals("")) {
									tbMatchTime.setText(chatEventResponse.timing);
								} else if (chatEventResponse.status.equals("Goal")) {
									tbMatchTime.setText(chatEventResponse.timing + " " + chatEventResponse.playername + chatEventResponse.statusword);
								} else {
									tbMatchTime.setText(chatEventResponse.statusword);
								}
								
								match_information_bar.setVisibility(View.VISIBLE);
								TextView teama = (TextView) findViewById(R.id.tbHomeTeam);
								teama.setText(chatEventResponse.teama_name);
								TextView teamb = (TextView) findViewById(R.id.tbAwayTeam);
								teamb.setText(chatEventResponse.teamb_name);
								TextView tbHomeTeamScore = (TextView) findViewById(R.id.tbHomeTeamScore);
								tbHomeTeamScore.setText(chatEventResponse.teama_score + "");
								TextView tbAwayTeamScore = (TextView) findViewById(R.id.tbAwayTeamScore);
								tbAwayTeamScore.setText(chatEventResponse.teamb_score + "");
								final long intMatchId = chatEventResponse.matchid;

								TextView txtJoinChat = (TextView) findViewById(R.id.txtJoinChat);
								txtJoinChat.setOnClickListener(new OnClickListener() {
	
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(_self,
												SubChatroomActivity.class);
										intent.putExtra("EXTRA_MATCHID",
												intMatchId);
	
										overridePendingTransition(R.anim.slide_in_from_left,
												R.anim.slide_out_to_right);
										startActivity(intent);
									}
								});
							} else {
								match_information_bar.setVisibility(View.GONE);
							}
							// After the first success the period becomes 60 s; a failure keeps the
							// current period.
							intAutoRefreshMatchEventPeriod = 60;
							scheduleNextAutoRefreshEvent();
						}
					});
				}
	
				public void onFail(Exception ex) {
					if (ResourceTaker.ISDEBUG)
						Log.e(getClass().getName(), "Auto refresh global event failed", ex);
					scheduleNextAutoRefreshEvent();
				}
			};
			rat.getPassport().chatroomGlobalEvent(bc);
		} else {
			scheduleNextAutoRefreshEvent();
		}
	}
	
	// Fd list
	class FDListAdapter extends BaseAdapter implements OnItemClickListener {

		LayoutInflater inflater;
		List<ExtendedFriendUserBean> mChats;

		class Holder {
			public ImageView ivProfile;
			public TextView tvUsername;
		}

		/**
		 * Holds the candidate list by reference; setChats swaps in a new list and redraws.
		 */
		FDListAdapter(List<ExtendedFriendUserBean> chats) {
			inflater = getLayoutInflater();
			mChats = chats;
		}
		
		public void setChats(List<ExtendedFriendUserBean> chats) {
			this.mChats = chats;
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
		 * Each row keeps its views in a Holder tag, so a recycled row skips the findViewById
		 * calls.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_tag_friend, null);
				holder = new Holder();
				holder.ivProfile = (ImageView) convertView.findViewById(R.id.ivProfile);
				holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUserName);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			mAquery = mAquery.recycle(convertView);
			final ExtendedFriendUserBean tempFriend = getItem(position);
			mAquery.id(holder.ivProfile).image(tempFriend.userImage, true, true, 0, R.drawable.icon, null, 0, Float.MAX_VALUE);
			holder.tvUsername.setText(tempFriend.userNickName);
			convertView.setBackgroundColor(getResources().getColor(R.color.background_bar));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			int space = edtComment.getText().toString().trim().indexOf(" ");
			
			String keyword;
			if(space>-1){
				keyword = edtComment.getText().toString().trim().substring(0, space);
			}else{
				keyword = edtComment.getText().toString().trim().substring(0);
			}
	
			edtComment.removeTextChangedListener(textWatcher);
			
			String text = edtComment.getText().toString();
			String replaceText;
			if (text.replaceFirst(Pattern.quote(keyword), "").startsWith(" ")) {
				replaceText = "@" + getItem(position).userNickName;
			} else {
				replaceText = "@" + getItem(position).userNickName + " ";
			}
			text = text.replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement(replaceText));
			
			edtComment.setMentionPattern(getItem(position).userNickName);
			edtComment.gatherLinksForText(text);
			// The cursor goes right after the inserted mention.
			edtComment.setSelection(replaceText.length());
			lvFd.setVisibility(View.GONE);
			// Choosing a suggestion makes the message a reply to that user.
			replyid = getItem(position).userId;
			
			edtComment.addTextChangedListener(textWatcher);
			
			String strComment = edtComment.getText().toString().trim();

			if (!TextUtils.isEmpty(replyid)) {
				strComment = strComment.replaceFirst(Pattern.quote(edtComment.getMentionPattern()), "");
			}
			
			if (ResourceTaker.ISDEBUG)
				Log.i(getClass().getSimpleName(), "slog: " + strComment);
			if (!TextUtils.isEmpty(strComment.trim())) {
				btnSend.setEnabled(true);
			} else {
				btnSend.setEnabled(false);
			}
		}
	}
}
