package com.evnevo.soccerexpressapps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevo.AndroidApp.DBHelper;
import com.evnevo.AndroidApp.Widget.AutoResizeTextView;
import com.evnevo.soccerexpressapps.widget.LinkEnabledEditText;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity  implements ChatroomLeftMenuFragment.ChatroomTypeListener
{
	ImageView ivTeamChatLogo, ivTeamChatPromotionBg;
	private TextView txtLiveChatroomTitle, bgBarHomeTeam, bgBarAwayTeam;
	private RelativeLayout rlChatContainer;
	private LinearLayout llTeamChatEventBar;
	private RelativeLayout rlBottomSupportBar;
	AutoResizeTextView teamChatroomTitle;
	private TextView txtHomeTeamSupportCount, txtAwayTeamSupportCount;
	private TextView btnTeamName_Home, btnTeamName_Away;
	/**
	 * Independent of isTeamChatroom; both flags are checked separately when logging photo picks.
	 */
	private boolean isMatchChatroom = true;//default match chatroom
	private boolean isTeamChatroom = false;
	/**
	 * -1 means no match; the emoji actions run only when this is 0 or more.
	 */
	private long intMatchId = -1;
	
	/**
	 * 0 -- home
	 * 1 -- away
	 */
	private int intCurrentTeamSupportSide = 0;
	private RelativeLayout rlSupportTeamSelection;
	ImageView ivBottomSupportBar_Home, ivBottomSupportBar_Away;
	Button btnBottomSupportBar_Home, btnBottomSupportBar_Away;
		
	private RelativeLayout btnGlobalChat, btnHKPLChat;
	private ImageView btnTriangleL, btnTriangleR;
	private LinearLayout matchListContainer, llMatchChatEventBar;
	//the list view with all the matches
	private ListView lvMatchList;
	private RelativeLayout llSoundEffectSelection;
	private RelativeLayout btnGoback,btnChatBoard, btnSetting;
	private ToggleButton btnChatNoti,btnGoalNoti;
	View llGoToKO;
	private View llAlertBg, llAlertContent;
	ImageView ivKOProfile;
	TextView tvKODescription;
	private ImageView ivGlobalChat,ivHKPLChat;
	ListView lvFd;
	SoundPool soundPool;
	/**
	 * -1 until a sound has been loaded into soundPool.
	 */
	int intSoundId_TeamSupportHit = -1;
	private boolean isAllowSoundEffect;
	
	private FrameLayout frameLayout;
	private PullToRefreshListView pullToRefreshList;
	private ListView lvPullToRefresh;
	private ChatListAdapter mAdapter;
	private ImageView btnSend, btnEmoji;
	private LinkEnabledEditText edtComment;
	private LinearLayout footerCover;
	private RelativeLayout emojiCover;
	private View parent, popUpView, popUpViewEmoji;
	private PopupWindow popupWindow, popupWindowEmoji;
	/**
	 * Height given to both the attachment and the emoji popup.
	 */
	private int keyboardHeight;
	private boolean isKeyBoardVisible;
	boolean isClosingAlert = false;
	
	private void buildLayout()
	{
		// Must run before any findViewById below, which all look up views in this layout.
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
				// Both triangle buttons toggle the same match list.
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
				// Started on top of this activity, which is not finished, so Back returns here.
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
				// Only acts when the side really changes, so tapping the already selected team
				// does not resubmit support or rewrite the stored preference.
				if(intCurrentTeamSupportSide == 1){
					intCurrentTeamSupportSide = 0;
					btnTeamName_Home.setTextColor(getResources().getColor(R.color.highlight_cyan));
					btnTeamName_Away.setTextColor(getResources().getColor(R.color.white));
					btnBottomSupportBar_Home.setVisibility(View.VISIBLE);
					btnBottomSupportBar_Away.setVisibility(View.GONE);
					ivBottomSupportBar_Home.setVisibility(View.VISIBLE);
					ivBottomSupportBar_Away.setVisibility(View.GONE);
					// Runs before the new side is saved to the database.
					forceSubmitTeamSupport();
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
				// Only acts when the side really changes, mirroring the home handler with 0 and 1
				// swapped.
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
						switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								
								btnBottomSupportBar_Home.setBackgroundResource(R.drawable.bar_home_team_ontouch);
								startTeamSupportBlink(0);
								//sound
								if(isAllowSoundEffect )
								{
									soundPool.play(intSoundId_TeamSupportHit, 1, 1, 0, 0, 1);
								}
								break;
							case MotionEvent.ACTION_MOVE:
								
								break;
							// Support is added and animated on release, not on press; press only
							// blinks and plays the sound.
							case MotionEvent.ACTION_UP:
								btnBottomSupportBar_Home.setBackgroundResource(R.drawable.bar_home_team);
								startTeamSupportAnimation(0);
								addTeamSupport(0);
								break;
						}
						// Returning false leaves the event to the Button's own handling; because
						// the Button is clickable it keeps the gesture, so ACTION_UP still reaches
						// this listener after ACTION_DOWN.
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
						// Picking a photo requires login; otherwise the login screen opens
						// instead.
						if(rat.getPassport().isMPassportLogin()){
							Map<String, String> mpFlurryParameter = new HashMap<String, String>();
							// If both chatroom flags are set, "Team" replaces "Match" under the
							// same key; if neither is set, the event is logged with an empty map.
							if(isMatchChatroom)
							{
								mpFlurryParameter.put("Type", "Match");
							}
							if(isTeamChatroom)
							{
								mpFlurryParameter.put("Type", "Team");
							}
							FlurryAgent.logEvent("Action-Chat Photo Album", mpFlurryParameter);
	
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
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Every capture is written to the same temp.jpg in the external
							// storage root, so each one replaces the last.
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

						// Logged before the login check, so this event counts taps from logged-out
						// users too, unlike the photo and camera actions.
						FlurryAgent.logEvent("Action-Chat Whatscap");
						if(rat.getPassport().isMPassportLogin()){
							try{
								// A null launch intent means the package is not installed; that
								// case and a failed chooser launch both lead to the download page.
								if(_self.getPackageManager().getLaunchIntentForPackage("com.centuryrising.whatscap2")!=null){
									Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
									intent.setPackage("com.centuryrising.whatscap2");
									// request code for picking an image through Whatscap
									startActivityForResult(Intent.createChooser(intent, "Select File"),4098);
	
								}else{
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
				
				// The view may be missing from this layout, so it is looked up and null-checked
				// before use.
				if(findViewById(R.id.vwConvoy) != null)
					findViewById(R.id.vwConvoy).setVisibility(rat.getPromoConvoy() ? View.VISIBLE : View.GONE);
					
					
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
					edtComment.addTextChangedListener(textWatcher);
					btnSend.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							sendMessage();
							
						}
					});
					// Send starts disabled; nothing else in this method enables it.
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
					// Stacking from the bottom keeps the newest messages in view as the list
					// fills.
					lvPullToRefresh.setStackFromBottom(true);
					
					// Seeds the panel height from a dimension resource so both popups have a
					// height before any keyboard has been measured; checkKeyboardHeight is called
					// on parent further down.
					float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
					changeKeyboardHeight((int) popUpheight);
					findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							
	
							//check if listview bottom
							final boolean bnLast = lvPullToRefresh.getLastVisiblePosition()==mAdapter.getCount() ? true: false;
							
							// The attachment and emoji panels never show together: opening one
							// dismisses the other.
							if (popupWindowEmoji.isShowing()) {
								popupWindowEmoji.dismiss();
								emojiCover.setVisibility(View.GONE);
								
							}
							
							
							if (!popupWindow.isShowing()) {
								rlBottomSupportBar.setVisibility(View.GONE);
								popupWindow.setHeight(keyboardHeight);
								TranslateAnimation anim;
								// A hidden cover slides up from its own height to 0, a visible one
								// slides down by it; the tag on the button records which state the
								// tap started from.
								if (footerCover.getVisibility() == View.GONE) {
									anim = new TranslateAnimation(0, 0, footerCover.getHeight(), 0);
									v.setTag(View.GONE);
								} else {
									anim = new TranslateAnimation(0, 0, 0, footerCover.getHeight());
									v.setTag(View.VISIBLE);
								}
								anim.setFillEnabled(true);
								// Both panel slides last 200 ms.
								anim.setDuration(200);
								anim.setAnimationListener(new Animation.AnimationListener() {
	
									@Override
									public void onAnimationStart(Animation animation) {
										// With the keyboard hidden, the cover appears under the
										// footer to make room for the popup; with it shown, the
										// popup takes the keyboard's place instead.
										if (!isKeyBoardVisible)
											footerCover.setVisibility(View.VISIBLE);
									}
	
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
	
									@Override
									public void onAnimationEnd(Animation animation) {
										// With the keyboard up there is no slide, so the cover is
										// hidden once the animation ends.
										if (isKeyBoardVisible)
											footerCover.setVisibility(View.GONE);
											
										//listview scroll to last
										if (bnLast) {
											lvPullToRefresh.setSelection(mAdapter.getCount() - 1);
										}
									}
								});
								// The animation style must be set before showAtLocation, because
								// it applies when the window is shown; 0 means no window animation
								// while the keyboard is up.
								if (!isKeyBoardVisible)
									popupWindow.setAnimationStyle(R.style.AnimationPopup);
								else
									popupWindow.setAnimationStyle(0);
								// Anchored to the bottom of parent and sized to keyboardHeight,
								// the panel sits where the soft keyboard would be.
								popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
								if (!isKeyBoardVisible) {
									findViewById(R.id.footerAll).startAnimation(anim);
								}
							} else {
								popupWindow.dismiss();
								// Closing calls turnOnBarLayout; opening hid rlBottomSupportBar.
								turnOnBarLayout();
							}
						}
					});
					
					btnChatBoard.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							// The emoji board needs a match chatroom with a match id; -1 means
							// none is set, and then the tap is only logged in debug builds.
							if(isMatchChatroom && intMatchId >= 0)
							{
								FragmentManager fragMgr = getSupportFragmentManager();
								Fragment fragment = fragMgr.findFragmentById(R.id.fragment_place);
								
								// The first tap adds the fragment; later taps only toggle its
								// container, stopping the timer on hide and reloading the list on
								// show.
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
									Display display = getWindowManager().getDefaultDisplay();
									Point size = new Point();
									display.getSize(size);
									// The fragment is created with the current screen width and
									// height in pixels.
									SubChatroomEmojiFragment emojiFragment =SubChatroomEmojiFragment.newInstance(intMatchId, size.x, size.y);
									fragMgr.beginTransaction().add(R.id.fragment_place, emojiFragment).commit();
								}
							}else{
								if(rat.ISDEBUG)Log.d(getClass().getName(), "Invalid status on clicking btnEmoji");
							}
						}
					});
					
					btnEmoji.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							if(isMatchChatroom && intMatchId >= 0)
							{
								FragmentManager fragMgr = getSupportFragmentManager();
								Fragment fragment = fragMgr.findFragmentById(R.id.fragment_place);
								// Unlike btnChatBoard, this always creates or reloads the emoji
								// list and never hides the container.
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
								if (popupWindow.isShowing()) {
									footerCover.setVisibility(View.GONE);
									popupWindow.dismiss();
								}
								if (!popupWindowEmoji.isShowing()) {
									if(frameLayout.getVisibility() == View.GONE){
										frameLayout.setVisibility(View.VISIBLE);
									}
									rlBottomSupportBar.setVisibility(View.GONE);
									popupWindowEmoji.setHeight(keyboardHeight);
									TranslateAnimation anim;
									// Same slide rule as the attachment panel, using emojiCover's
									// height.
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
			
					edtComment.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							// Tapping the input closes both panels so the keyboard can take their
							// place.
							if (popupWindow.isShowing())
								popupWindow.dismiss();
	
							if (popupWindowEmoji.isShowing())
								popupWindowEmoji.dismiss();
						}
					});
					
					
					// popupwindow
					enablePopUpView();
					enablePopUpViewEmoji();
			
					checkKeyboardHeight(parent);
			
	
					// settings panel
					findViewById(R.id.llAlertContent).setOnTouchListener(new View.OnTouchListener()
					{
			
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							// Consuming every touch on the content stops it from falling through
							// to llAlertBg behind it, which would close the panel.
							return true;
						}
					});
					findViewById(R.id.llAlertBg).setOnTouchListener(new View.OnTouchListener()
					{
			
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							// Any touch on the dimmed background outside the content closes the
							// settings panel.
							closeAlertPanel();
							return true;
						}
					});
					
					btnSetting.setOnClickListener(new View.OnClickListener()
					{
			
						@Override
						public void onClick(View v)
						{
							// Reset before the panel opens.
							isClosingAlert = false;
							// Hides the keyboard and clears focus first, so the settings panel is
							// not covered by the keyboard.
							InputMethodManager imm = (InputMethodManager) getSystemService(_self.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
							edtComment.clearFocus();
							if (popupWindow.isShowing())
								popupWindow.dismiss();
			
							// Toggle: a hidden panel slides its content in from the top while the
							// background fades in; a visible one is closed.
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
}
