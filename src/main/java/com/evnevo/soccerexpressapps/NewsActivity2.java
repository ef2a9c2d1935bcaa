/*
 * Shows a feed that merges the "global" news channel, the "columns" channel and related challenges
 * into one list sorted newest first, with ad rows and a trailing loading row. initData fires up to
 * four requests; each callback marks its slot in isCalled and calls checkCompleted, which builds
 * the page index and first page only once all four slots are done. Paging walks ltAllPageList, the
 * sorted union of reported page numbers, downward: getMoreData fetches the next lower page and
 * checkMoreCompleted returns the merged items for NewsListAdapter to append. Like counts load in
 * batches after each load; refreshData clears state through cleanData and reruns initData.
 */
package com.evnevo.soccerexpressapps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amaze.ad.ABNPView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.NotLoginException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.beans.ChallengeLikeInfoBean;
import com.evnevo.soccerexpressapps.beans.ChallengeLikeInfoResponse;
import com.evnevo.soccerexpressapps.beans.NewsBean;
import com.evnevo.soccerexpressapps.beans.NewsKeyBean;
import com.evnevo.soccerexpressapps.beans.NewsList;
import com.evnevo.soccerexpressapps.response.SettingResponse;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeBean;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoBean;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoResponse;
import com.evnevo.soccerexpressapps.sepp.bean.RelatedChallengeListResponse;
import com.evnevo.soccerexpressapps.takers.RelatedChallengeListKeyBean;
import com.evnevo.soccerexpressapps.widget.FadingLinearLayout;
import com.evnevo.soccerexpressapps.widget.FadingRelativeLayout;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackADActivity;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Uses the inherited rat, _self, _Handler, fragmentManager and the loading and error dialogs. List
 * and adapter updates that follow a network callback are posted through _Handler rather than run
 * inside the callback.
 */
public class NewsActivity2 extends SwipeBackADActivity {

	/**
	 * View type codes for highlightTopButton; buildLayout marks VIEWTYPE_NEWS on this screen.
	 */
	public static final int VIEWTYPE_MATCHES = 1;
	public static final int VIEWTYPE_NEWS = 2;
	public static final int VIEWTYPE_RANK = 3;

	/**
	 * Menu codes for bottomMenuButton; buildLayout selects MENU_MATCHES.
	 */
	public static final int MENU_MATCHES = 1;
	public static final int MENU_FANS = 2;
	public static final int MENU_CHAT = 3;
	public static final int MENU_SETTING = 4;

	static final String CHANNEL_FRAGMENT_TAG = "channel dialog";

	/**
	 * Thresholds for getPassTimeString: below one hour the text shows minutes, below ten hours
	 * whole hours. Both products are computed in int, 36,000,000 at most, before being widened to
	 * long.
	 */
	static final long TEN_HOUR_INMILLIS = 1000 * 3600 * 10;
	static final long ONE_HOUR_INMILLIS = 1000 * 3600;

	static final boolean bnHaveAD = true;

	/**
	 * Shared AQuery instance; getView re-targets it at each row with recycle(convertView) before
	 * loading that row's images.
	 */
	AQuery mAquery;
	
	RelativeLayout btnMatch;
	RelativeLayout btnNews;
	RelativeLayout btnRank;
	RelativeLayout btnChannel;
	RelativeLayout btnRefresh;
	
	TextView txtMatch;
	TextView txtNews;
	TextView txtRank;

	ImageView ivMatch;
	ImageView ivNews;
	ImageView ivRank;
	
	LinearLayout btnMatches;
	LinearLayout btnFans;
	LinearLayout btnChat;
	LinearLayout btnSetting;
	
	TextView txtMatches;
	TextView txtFans;
	TextView txtChat;
	TextView txtSetting;

	ImageView ivMatches;
	ImageView ivFans;
	ImageView ivChat;
	ImageView ivSetting;
	
	ListView lvPullToRefresh;
	PullToRefreshListView pullToRefreshList;
	
	Animation aniZoomInAndOut;
	
	/**
	 * Request slots: index 0 is the settings call, 1 the news channel, 2 the columns channel and 3
	 * the related challenge list. isCalled[i] is set true by slot i's success callbacks, skip
	 * branches and the settings and challenge failure handlers; the news and columns failure
	 * handlers leave it false. checkCompleted needs all four, checkMoreCompleted only 1 to 3.
	 */
	boolean[] isCalling = { false, false, false, false };
	boolean[] isCalled = { false, false, false, false };

	/**
	 * Which sources feed the list. initChannel reloads them from rat at the start of each
	 * initData, and getNewsDataListByPage leaves out a disabled source even when its data is
	 * cached.
	 */
	boolean isNewsEnable = true;
	boolean isArticleEnable = true;
	boolean isFriendActivityEnable = true;

	/**
	 * True while an earlier page remains (intCurrentPagePosition > 0); getRealCount and getView
	 * use it to add the trailing loading row.
	 */
	boolean hasMoreData = true;

	NewsListAdapter mAdapter;

	/**
	 * First-page responses from initData, read by checkCompleted only after every slot is done;
	 * cleanData sets them back to null.
	 */
	NewsList newsList;
	NewsList articleList;
	RelatedChallengeListResponse relatedChallengeList;

	NewsKeyBean newsKeyBean = new NewsKeyBean();
	NewsKeyBean articleKeyBean = new NewsKeyBean();

	List<ItemKey> listData = new ArrayList<ItemKey>();
	Map<Long, NewsBean> newsMap = new HashMap<Long, NewsBean>();
	Map<Long, NewsBean> articleMap = new HashMap<Long, NewsBean>();

	Dialog mDialog;

	/**
	 * Index of intCurrentPage in ltAllPageList. getMoreData decrements it, and -1, set by
	 * cleanData or when indexOf finds nothing, means no earlier page is available.
	 */
	int intCurrentPagePosition;

	/**
	 * Ad row layout read by NewsListAdapter's position formulas; the settings response overwrites
	 * these, and a settings failure falls back to 3, 7 and 10.
	 */
	int intAdStartPosition = 3;
	int intADSecondPosition = 10;
	int intAdPerItems = 10;

	String nextNewsPage = null;
	String nextArticlePage = null;

	/**
	 * ltAllPageList is the ascending union of every page number the three sources report. The
	 * per-source lists decide which sources getMoreData asks for a given page.
	 */
	List<Integer> ltAllPageList = new ArrayList<Integer>();
	List<Integer> ltNewsPageList = new ArrayList<Integer>();
	List<Integer> ltArticlePageList = new ArrayList<Integer>();
	List<Integer> ltFriendActivityPageList = new ArrayList<Integer>();
	/**
	 * The page shown last. -9999 sits below any real page number, so the Math.max calls in
	 * checkCompleted take the first real value.
	 */
	Integer intCurrentPage = -9999;
	
	/**
	 * Raw list mixing NewsBean and ChallengeBean rows in display order; the adapter reads this
	 * field directly, not the list passed to its constructor.
	 */
	List ltNewsBean = new ArrayList();

	/**
	 * Items cached per page number and per source; getNewsDataListByPage merges the entries of one
	 * page across sources.
	 */
	Map<Integer, NewsList> mpNewsListByPage = new HashMap<Integer, NewsList>();
	Map<Integer, NewsList> mpArticleListByPage = new HashMap<Integer, NewsList>();

	/**
	 * Challenge rows per page, kept as bare lists because only the challenges are taken from each
	 * response.
	 */
	Map<Integer, List<ChallengeBean>> mpChallengeListByPage = new HashMap<Integer, List<ChallengeBean>>();

	/**
	 * Server like info keyed by id string, merged at bind time with the user's own entries from
	 * rat. gotLikeInfoNewsId holds the ids already requested and ltNewsIdList every news id seen
	 * so far; while the first is shorter, checkLikeInfo asks for another batch.
	 */
	Map<String, LikeInfoBean> mpNewsLikeInfo = new HashMap<String, LikeInfoBean>();
	List<String> gotLikeInfoNewsId = new ArrayList<String>();
	List<String> ltNewsIdList = new ArrayList<String>();

	/**
	 * Same bookkeeping for challenge likes, which are requested one id per call.
	 */
	Map<String, ChallengeLikeInfoBean> mpChallengeLikeInfo = new HashMap<String, ChallengeLikeInfoBean>();
	List<String> gotLikeInfoChallengeId = new ArrayList<String>();
	List<String> ltChallengeIdList = new ArrayList<String>();

	/**
	 * Results of the current load-more round, reset by getMoreData; null means the source was
	 * skipped or failed in this round.
	 */
	NewsList moreNewsList = null;
	NewsList moreArticleList = null;
	RelatedChallengeListResponse moreFriendActivityList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryAgent.logEvent("News Page");

		// Turns off the swipe-back gesture on this screen.
		getSwipeBackLayout().setEnableGesture(false);
		// buildLayout has to run before initData, whose completion handlers write to
		// lvPullToRefresh and pullToRefreshList.
		buildLayout();
		initData();

		// Loaded after the requests start; only like clicks use it, and they check it for null
		// first.
		aniZoomInAndOut = AnimationUtils.loadAnimation(_self,
				R.anim.zoomin_out);
	}

	/**
	 * Receives the channel choice from SelectNewsActivity, which the btnChannel listener starts
	 * with request code 2300; result code 2301 carries the three source flags.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Check which request we're responding to
		if (requestCode == 2300) {
			// Make sure the request was successful
			if (resultCode == 2301) {
			     // Posting defers the channel change to _Handler, so it runs after
			     // onActivityResult has returned.
			     _Handler.post(new Runnable() {

					@Override
					public void run() {
						// Each flag defaults to true when its extra is missing, so extras without
						// flags keep all three sources on; with no extras at all nothing changes.
						if (data.getExtras() != null) {
							Bundle dataExtras = data.getExtras();
							boolean bnSelectedNews = dataExtras
									.getBoolean(
											"EXTRA_SELECTNEWS",
											true);
							boolean bnSelectedArticle = dataExtras
									.getBoolean(
											"EXTRA_SELECTARTICLE",
											true);
							boolean bnSelectedActivity = dataExtras
									.getBoolean(
											"EXTRA_SELECTFRIENDSNEWS",
											true);
							onChannelChanged(bnSelectedNews, 
									bnSelectedArticle,  bnSelectedActivity );
						}
					}
		     });
				
			}
		}
		 
	}
	
	/**
	 * Inflates activity_news, finds the top and bottom menu views and the pull-to-refresh list,
	 * and registers the click and refresh handlers; it loads no data itself.
	 */
	private void buildLayout() {
		setContentView(R.layout.activity_news);
		View vwTopMenu = findViewById(R.id.match_topmenu);
		btnMatch = (RelativeLayout) vwTopMenu.findViewById(R.id.btnMatch);
		btnNews = (RelativeLayout) vwTopMenu.findViewById(R.id.btnNews);
		btnRank = (RelativeLayout) vwTopMenu.findViewById(R.id.btnRank);		
		txtMatch = (TextView) vwTopMenu.findViewById(R.id.txtMatch);
		txtNews = (TextView) vwTopMenu.findViewById(R.id.txtNews);
		txtRank = (TextView) vwTopMenu.findViewById(R.id.txtRank);
		ivMatch = (ImageView) vwTopMenu.findViewById(R.id.imageMatch);
		ivNews = (ImageView) vwTopMenu.findViewById(R.id.imageNews);
		ivRank = (ImageView) vwTopMenu.findViewById(R.id.imageRank);
		
		View vwBottomMenu = findViewById(R.id.bottom_menubar);
		btnMatches = (LinearLayout) vwBottomMenu.findViewById(R.id.btnMatches);
		btnFans = (LinearLayout) vwBottomMenu.findViewById(R.id.btnFans);
		btnChat = (LinearLayout) vwBottomMenu.findViewById(R.id.btnChat);
		btnSetting = (LinearLayout) vwBottomMenu.findViewById(R.id.btnSetting);
		txtMatches = (TextView) vwBottomMenu.findViewById(R.id.txtMatches);
		txtFans = (TextView) vwBottomMenu.findViewById(R.id.txtFans);
		txtChat = (TextView) vwBottomMenu.findViewById(R.id.txtChat);
		txtSetting = (TextView) vwBottomMenu.findViewById(R.id.txtSetting);
		ivMatches = (ImageView) vwBottomMenu.findViewById(R.id.ivMatches);
		ivFans = (ImageView) vwBottomMenu.findViewById(R.id.ivFans);
		ivChat = (ImageView) vwBottomMenu.findViewById(R.id.ivChat);
		ivSetting = (ImageView) vwBottomMenu.findViewById(R.id.ivSetting);
		
		btnChannel = (RelativeLayout) vwTopMenu.findViewById(R.id.btnFilter);
		btnRefresh = (RelativeLayout) vwTopMenu.findViewById(R.id.btnRefreshList);
		
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lvNews);
		// An empty pull label hides the text under the pull gesture. The empty view shows while
		// the list has no adapter or no rows.
		pullToRefreshList.getLoadingLayoutProxy().setPullLabel("");		
		pullToRefreshList.setEmptyView(findViewById(R.id.tvEmptyMsg));

		// The top bar marks News and the bottom bar Matches as the selected entries.
		highlightTopButton(VIEWTYPE_NEWS);
		bottomMenuButton(MENU_MATCHES);
		
		// Going back to matches clears the activities above MainActivity in the task and finishes
		// this screen.
		btnMatch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(_self, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		
		btnRank.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, LeagueInfoActivity.class);
				startActivity(intent);
			}
		});
		
		// Fans and Settings start with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an
		// existing instance in the task; Chat starts normally and slides in from the bottom.
		btnFans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, FansPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
			}
		});

		btnChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self, ChatroomActivity.class);
				startActivity(intent);
			
			    overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold); 
			
			}
		});
		
		btnSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(_self, SettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
			}
		});
		
		// The refresh button and the pull gesture both run refreshData, which wipes every cached
		// page and all like data before reloading.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
		
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});

		// The inner ListView that receives the adapter; the wrapper only supplies the
		// pull-to-refresh behaviour.
		lvPullToRefresh = pullToRefreshList.getRefreshableView();

		// Opens the channel picker; its answer comes back through onActivityResult under request
		// code 2300.
		btnChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(_self, SelectNewsActivity.class);
				startActivityForResult(i, 2300);

			}
		});
		
		// The null check lets a layout without vwConvoy pass; otherwise rat.getPromoConvoy()
		// decides whether it is shown.
		if (findViewById(R.id.vwConvoy) != null) { 
			findViewById(R.id.vwConvoy).setVisibility(
					rat.getPromoConvoy() ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Resets all three top buttons to grey text with hidden markers, then marks only the one
	 * matching viewtype; an unknown code leaves all three unmarked.
	 */
	private void highlightTopButton(int viewtype) {
		ivMatch.setVisibility(View.INVISIBLE);
		ivNews.setVisibility(View.INVISIBLE);
		ivRank.setVisibility(View.INVISIBLE);		
		txtMatch.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtNews.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtRank.setTextColor(getResources().getColor(R.color.toolbar_grey));
		
		if (viewtype == VIEWTYPE_MATCHES) {
			ivMatch.setVisibility(View.VISIBLE);			
			txtMatch.setTextColor(getResources().getColor(R.color.toolbar_cyan));

			
		} else if (viewtype == VIEWTYPE_NEWS) {
			ivNews.setVisibility(View.VISIBLE);			
			txtNews.setTextColor(getResources().getColor(R.color.toolbar_cyan));

		} else if (viewtype == VIEWTYPE_RANK) {
			ivRank.setVisibility(View.VISIBLE);			
			txtRank.setTextColor(getResources().getColor(R.color.toolbar_cyan));
			
		}
	}
	
	/**
	 * Flurry event parameters: whether the news and columns feeds are on and whether this is a
	 * load-more call. The friend activity flag is not recorded.
	 */
	private Map<String, String> getFlurryParameter(boolean isLoadMore) {
		Map<String, String> mpParameter = new HashMap<String, String>();
		mpParameter.put("News Feed", isNewsEnable ? "True" : "False");
		mpParameter.put("Columns Feed", isArticleEnable ? "True" : "False");
		mpParameter.put("Is Load More", isLoadMore ? "True" : "False");
		return mpParameter;
	}

	/**
	 * Starts a full load: reloads the channel flags and ad data, clears the four request slots,
	 * shows the loading dialog and fires the settings request plus one request per enabled source.
	 * Disabled sources are marked done at once, so checkCompleted still sees four finished slots.
	 */
	private void initData() {
		mAquery = new AQuery(this);

		initChannel();
		initalADData();

		// Clearing every slot first keeps checkCompleted from acting on flags left over from an
		// earlier load or a load-more round.
		isCalling[0] = false;
		isCalled[0] = false;

		isCalling[1] = false;
		isCalled[1] = false;

		isCalling[2] = false;
		isCalled[2] = false;

		isCalling[3] = false;
		isCalled[3] = false;
		
		// Logged as a first load, with Is Load More set to False.
		Map<String, String> parameter = getFlurryParameter(false);
		FlurryAgent.logEvent("Action-Load News", parameter); 

		// The dialog stays up until checkCompleted's posted build or one of the failure handlers
		// dismisses it.
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver),
				null);

		// Settings only tune ad placement, so success and failure both mark slot 0 done and the
		// list is built either way.
		isCalling[0] = rat.getSettingTaker().getData(new BasicCallBack<SettingResponse>() {

			@Override
			public void recivedData(SettingResponse response) {
				intAdStartPosition = response.newslist_FirstPosition;
				intADSecondPosition = response.newslist_SecondPosition;
				intAdPerItems = response.newslist_ADPerItems;

				isCalling[0] = false;
				isCalled[0] = true;

				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "getSetting fail", ex);
				intAdStartPosition = 3;
				intADSecondPosition = 7;
				intAdPerItems = 10;

				isCalling[0] = false;
				isCalled[0] = true;

				checkCompleted();
			}
		});

		if (isNewsEnable) {
			// getNewsKey(null) leaves key.page as NewsKeyBean sets it. The response's
			// intCurrentPage and pageList then seed the page index in checkCompleted.
			isCalling[1] = rat.getNewsListTaker().getData(getNewsKey(null),
					new BasicCallBack<NewsList>() {

						@Override
						public void recivedData(NewsList list) {
							if (_AbstractResourceTaker.ISDEBUG)
								Log.d(getClass().getName(),
										"get news list: " +
										(null != list ? list.size() 
										+"/"+list.intCurrentPage+"/"+list.pageList.size() : "null"));
							// Only stored here; checkCompleted reads it once every slot is done,
							// so the order in which the sources answer does not matter.
							newsList = list;

							isCalling[1] = false;
							isCalled[1] = true;

							checkCompleted();
						}

						// The first matching instanceof test picks the message, so the order of
						// the tests matters; any other exception keeps the unknown-error text.
						// Slot 1 is not marked done here, so checkCompleted never builds the list,
						// and cancelling the error dialog finishes the activity.
						@Override
						public void onFail(Exception ex) {
							if (_AbstractResourceTaker.ISDEBUG)
								Log.d(getClass().getName(), "get news list fail", ex);
							String strMessage = 
									getResources().getString(R.string.error_unknown);
							if (ex instanceof SocketTimeoutException) {
								strMessage = 
										getResources().getString(R.string.error_network_timeout);
							} else if (ex instanceof UnknownHostException) {
								strMessage = 
										getResources().getString(R.string.error_no_network);
							} else if (ex instanceof SocketException) {
								strMessage = 
										getResources().getString(R.string.error_network_timeout);
							} else if (ex instanceof ConnectTimeoutException) {
								strMessage = 
										getResources().getString(R.string.error_network_timeout);
							} else if (ex instanceof HttpHostConnectException) {
								strMessage = 
										getResources().getString(R.string.error_server_maintain);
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
		} else {
			isCalling[1] = false;
			isCalled[1] = true;
			checkCompleted();
		}

		if (isArticleEnable) {
			isCalling[2] = rat.getNewsListTaker().getData(getArticleKey(null),
					new BasicCallBack<NewsList>() {

						@Override
						public void recivedData(NewsList list) {
							if (_AbstractResourceTaker.ISDEBUG)
								Log.d(getClass().getName(),
										"get article list: " + (null != list ? list.size() 
										+"/"+list.intCurrentPage+"/"+list.pageList.size() : "null"));
							articleList = list;

							isCalling[2] = false;
							isCalled[2] = true;

							checkCompleted();
						}

						// Handled like the news failure: an error dialog whose cancel finishes the
						// activity, with slot 2 left unfinished.
						@Override
						public void onFail(Exception ex) {
							if (_AbstractResourceTaker.ISDEBUG)
								Log.d(getClass().getName(), "get article list fail", ex);
							String strMessage = 
									getResources().getString(R.string.error_unknown);
							if (ex instanceof SocketTimeoutException) {
								strMessage = 
										getResources().getString(R.string.error_network_timeout);
							} else if (ex instanceof UnknownHostException) {
								strMessage = 
										getResources().getString(R.string.error_no_network);
							} else if (ex instanceof SocketException) {
								strMessage = 
										getResources().getString(R.string.error_network_timeout);
							} else if (ex instanceof ConnectTimeoutException) {
								strMessage = 
										getResources().getString(R.string.error_network_timeout);
							} else if (ex instanceof HttpHostConnectException) {
								strMessage = 
										getResources().getString(R.string.error_server_maintain);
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
		} else {
			isCalling[2] = false;
			isCalled[2] = true;
			checkCompleted();
		}

		if (isFriendActivityEnable) {
			try {
				// Page -1 becomes the string "-1" in the key. getChallengeListKey declares
				// NotLoginException, and the catch below marks slot 3 done on any exception, so
				// the news list still loads without challenges.
				RelatedChallengeListKeyBean key = getChallengeListKey(-1);
				isCalling[3] = rat.getRelatedChallengeListTaker().getData(key, 
						new BasicCallBack<RelatedChallengeListResponse>() {

							@Override
							public void recivedData(RelatedChallengeListResponse response) {

								relatedChallengeList = response;

								isCalling[3] = false;
								isCalled[3] = true;

								checkCompleted();
							}

							// A challenge failure drops only that source: slot 3 is marked done
							// and the list is built from the other two.
							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG)
									Log.d(getClass().getName(), "get RelatedChallengeList fail", ex);
								dismissLoading();

								isCalling[3] = false;
								isCalled[3] = true;
								checkCompleted();
							}
						});
			} catch (Exception e) {
				isCalling[3] = false;
				isCalled[3] = true;
				checkCompleted();
			}
		} else {
			isCalling[3] = false;
			isCalled[3] = true;
			checkCompleted();
		}
	}

	/**
	 * Builds the key from the page number as a string plus the passport's token parameter; the
	 * declared NotLoginException is left for callers to catch.
	 */
	private RelatedChallengeListKeyBean getChallengeListKey(Integer intPage)
			throws NotLoginException {
		RelatedChallengeListKeyBean key = new RelatedChallengeListKeyBean("" + intPage,
				rat.getPassport().getTokenParameter());
		return key;
	}

	/**
	 * Key for the "global" channel; a null page leaves key.page as NewsKeyBean sets it.
	 */
	private NewsKeyBean getNewsKey(Integer intPage) {
		NewsKeyBean key = new NewsKeyBean();
		key.channel = "global";
		if (intPage != null)
			key.page = intPage;
		return key;
	}

	/**
	 * Key for the "columns" channel, with the same null-page rule as getNewsKey.
	 */
	private NewsKeyBean getArticleKey(Integer intPage) {
		NewsKeyBean key = new NewsKeyBean();
		key.channel = "columns";
		if (intPage != null)
			key.page = intPage;
		return key;
	}

	/**
	 * Called after each slot finishes but acts only when all four are done; the build itself is
	 * posted to _Handler.
	 */
	private void checkCompleted() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "checkCompleted: " + (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]));

		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]) {
			_Handler.post(new Runnable() {

				@Override
				public void run() {

					// For each source, its reported pages join ltAllPageList without duplicates,
					// its response is cached under its own current page, and intCurrentPage
					// becomes the highest current page across sources. Example: news at page 7
					// with pages [5, 6, 7] and columns at page 6 with pages [4, 5, 6] give [4, 5,
					// 6, 7] after sorting and intCurrentPage 7, so the columns response cached
					// under 6 appears only when paging reaches page 6.
					if (newsList != null && newsList.pageList != null
							&& newsList.pageList.size() > 0) {
						ltNewsPageList = newsList.pageList;
						for (Integer page : ltNewsPageList) {
							if (!ltAllPageList.contains(page))
								ltAllPageList.add(page);
						}
						mpNewsListByPage.put(newsList.intCurrentPage, newsList);
						
						intCurrentPage = Math.max(intCurrentPage, newsList.intCurrentPage);
					}

					if (articleList != null && articleList.pageList != null
							&& articleList.pageList.size() > 0) {
						ltArticlePageList = articleList.pageList;
						for (Integer page : ltArticlePageList) {
							if (!ltAllPageList.contains(page))
								ltAllPageList.add(page);
						}

						mpArticleListByPage.put(articleList.intCurrentPage,
								articleList);
						
						intCurrentPage = Math.max(intCurrentPage, articleList.intCurrentPage);
					}

					// A challenge response without a page list is treated as listing just its own
					// page, so it still joins the page index.
					if (relatedChallengeList != null) {
						if (relatedChallengeList.pages == null
								|| relatedChallengeList.pages.size() == 0) {
							relatedChallengeList.pages = new ArrayList<Integer>();
							relatedChallengeList.pages
									.add(relatedChallengeList.page);
						}

						if (relatedChallengeList.pages != null
								&& relatedChallengeList.pages.size() > 0) {
							ltFriendActivityPageList = relatedChallengeList.pages;
							for (Integer page : ltFriendActivityPageList) {
								if (!ltAllPageList.contains(page))
									ltAllPageList.add(page);
							}

							mpChallengeListByPage.put(
									relatedChallengeList.page,
									relatedChallengeList.challenges);
							
							intCurrentPage = Math.max(intCurrentPage, relatedChallengeList.page);
						}
					}

					// Sorted ascending, the newest page lies near the end and paging moves toward
					// index 0. With [4, 5, 6, 7] and page 7 the position is 3; if no source
					// answered, intCurrentPage stays -9999 and indexOf gives -1.
					Collections.sort(ltAllPageList);

					intCurrentPagePosition = ltAllPageList.indexOf(intCurrentPage);
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "intCurrentPage: "
								+ intCurrentPage);

					// Collects every news and challenge id on the first page so the like batches
					// know how many ids are still unrequested.
					ltNewsBean = getNewsDataListByPage(intCurrentPage);
					for (Object bean : ltNewsBean) {
						if (bean instanceof NewsBean) {
							String strID = "" + ((NewsBean) bean).intNewsId;
							if (!ltNewsIdList.contains(strID)) {
								ltNewsIdList.add(strID);
							}
						} 
						// News ids are kept as strings of intNewsId, matching the keys of
						// mpNewsLikeInfo.
						if (bean instanceof ChallengeBean) {
							String strID = ((ChallengeBean) bean).challengeId;
							if (!ltChallengeIdList.contains(strID)) {
								ltChallengeIdList.add(strID);
							}
						}
					}

					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "ltAllPageList: "
								+ ltAllPageList.size() + " /intCurrentPage: "
								+ intCurrentPage + " /intCurrentPagePosition: "
								+ intCurrentPagePosition);
					for (int i = 0; i < ltAllPageList.size(); i++) {
						Integer p = ltAllPageList.get(i);
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "ltAllPageList has: "
									+ p + " in position "
									+ i);
					}

					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "ltNewsBean: "
								+ ltNewsBean.size());

					// With rows, like info is requested in the background and the adapter is built
					// right away; with none, the adapter is removed so the empty message shows,
					// and the pull indicator is stopped.
					if (ltNewsBean != null && ltNewsBean.size() > 0) {
						try {							
							getUserLike(ltNewsBean);
							getUserChallengeLike(ltNewsBean);
							
						} catch (Exception ex) {
							if (ResourceTaker.ISDEBUG)
								Log.d(getClass().getName(),
										"fail to get news like info", ex);
						}

						showNewsList();
					} else {
						lvPullToRefresh.setAdapter(null);
						lvPullToRefresh.invalidate();
						pullToRefreshList.onRefreshComplete();
					}
					// The loading dialog closes in both cases.
					dismissLoading();
				}
			});
		}
	}

	/**
	 * Merges the cached items of the enabled sources for one page and sorts them newest first; a
	 * page a source never returned adds nothing.
	 */
	private List getNewsDataListByPage(int page) {
		List tempList = new ArrayList();
		if (isNewsEnable && mpNewsListByPage.get(page) != null) {
			tempList.addAll(mpNewsListByPage.get(page));
		}
		if (isArticleEnable && mpArticleListByPage.get(page) != null) {
			tempList.addAll(mpArticleListByPage.get(page));
		}
		if (isFriendActivityEnable && mpChallengeListByPage.get(page) != null) {
			tempList.addAll(mpChallengeListByPage.get(page));
		}

		// NewsComparator orders oldest first, so reverseOrder puts the newest item at index 0.
		Collections.sort(tempList, Collections.reverseOrder(new NewsComparator()));

		return tempList;
	}

	/**
	 * hasMoreData is set before the adapter exists because getRealCount reads it. A new adapter
	 * starts with empty banner and loading-row caches.
	 */
	private void showNewsList() {
		hasMoreData = intCurrentPagePosition > 0;
		mAdapter = new NewsListAdapter(ltNewsBean);
		lvPullToRefresh.setAdapter(null);
		lvPullToRefresh.invalidate();
		pullToRefreshList.onRefreshComplete();
		lvPullToRefresh.setAdapter(mAdapter);
	}

	/**
	 * Takes up to 10 news ids from the list that have not been requested yet and asks for their
	 * like info. Ids are marked requested before the answer arrives, so a failed batch is not
	 * asked for again. Example: 25 news ids go out as 10, then 10, then 5, each later batch
	 * started from checkLikeInfo.
	 */
	private synchronized void getUserLike(final List newsList)
			throws Exception {

		if (newsList != null && newsList.size() > 0) {
			List<String> dumpList = new ArrayList<String>();
			for (Object bean : newsList) {
				if (bean instanceof NewsBean) {
					String strID = "" + ((NewsBean) bean).intNewsId;
					if (!gotLikeInfoNewsId.contains(strID)) {
						dumpList.add(strID);
						gotLikeInfoNewsId.add(strID);
					}
				} 
				// The batch limit is tested after every element, challenge rows included, and ends
				// the scan once 10 ids are gathered.
				if (dumpList.size() == 10) {
					break;
				} 

			}

			// The batch is copied into an array for the passport call; when every id was already
			// requested the array is empty.
			String[] strNewsIds = new String[dumpList.size()];

			int index = 0;
			for (String id : dumpList) {
				strNewsIds[index] = id;
				index++;
			}

			getUserLike(strNewsIds);

		} else {
			return;
		}

	}

	/**
	 * Sends the ids through rat's passport; a null response or a failure is only logged, so no
	 * further batch follows it.
	 */
	private void getUserLike(String[] strNewsId) throws Exception {

		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "getUserLike: ids size"
					+ strNewsId.length);
		rat.getPassport().getLikeByNewsIDs(strNewsId,
				new BasicCallBack<LikeInfoResponse>() {

					@Override
					public void recivedData(LikeInfoResponse response) {
						if (response != null) {
							checkLikeInfo(response);
						}
					}

					@Override
					public void onFail(Exception ex) {
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"fail to get news like info", ex);
					}

				});
	}

	/**
	 * Stores each returned entry by news id, then on the handler refreshes the adapter and, while
	 * fewer ids have been requested than are known, starts the next batch from ltNewsBean. A
	 * response with count 0 stores nothing and ends the chain.
	 */
	private synchronized void checkLikeInfo(LikeInfoResponse likeInfoResp) {
		if (likeInfoResp != null && likeInfoResp.count > 0) {
				for (LikeInfoBean infoBean : likeInfoResp.likeitems) {
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(),
								"NewsId: " + infoBean.newsId.toString()
										+ " has " + infoBean.totalLikes
										+ " like");
					// Keyed by newsId as a string to match the ids built from intNewsId.
					mpNewsLikeInfo.put(infoBean.newsId.toString(), infoBean);
				}

				_Handler.post(new Runnable() {

					@Override
					public void run() {
						// ListView wraps the adapter in a HeaderViewListAdapter when header or
						// footer views are present, so the real BaseAdapter is unwrapped before it
						// is notified.
						if (lvPullToRefresh.getAdapter() instanceof HeaderViewListAdapter) {

							((BaseAdapter) (((HeaderViewListAdapter) lvPullToRefresh
									.getAdapter()).getWrappedAdapter())).notifyDataSetChanged();
						} else
							((BaseAdapter) lvPullToRefresh.getAdapter())
									.notifyDataSetChanged();
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"try to check to get likeinfo: "
											+ gotLikeInfoNewsId.size() + " < "
											+ ltNewsIdList.size());
						// gotLikeInfoNewsId grows with each batch, so the chain stops once it has
						// caught up with ltNewsIdList.
						if (gotLikeInfoNewsId.size() < ltNewsIdList.size()) {
							try {
								getUserLike(ltNewsBean);
							}
							catch (Exception ex) {
								if (ResourceTaker.ISDEBUG)
									Log.d(getClass().getName(),
											"fail to get more like info", ex);
							}
						}
					}
				});
		} 
	}
	
	
	/**
	 * Same batching as getUserLike but with one challenge id per request, so 3 challenge ids take
	 * three requests in a row.
	 */
	private synchronized void getUserChallengeLike(final List newsList)
			throws Exception {

		if (newsList != null && newsList.size() > 0) {
			List<String> dumpList = new ArrayList<String>();
			for (Object bean : newsList) {
				if (bean instanceof ChallengeBean) {
					String strID = ((ChallengeBean) bean).challengeId;
					if (!gotLikeInfoChallengeId.contains(strID)) {
						dumpList.add(strID);
						gotLikeInfoChallengeId.add(strID);
					}
				} 
				if (dumpList.size() == 1) {
					break;
				} 
			}

			String[] strChallengeIds = new String[dumpList.size()];

			int index = 0;
			for (String id : dumpList) {
				strChallengeIds[index] = id;
				index++;
			}

			getUserChallengeLike(strChallengeIds);

		} else {
			return;
		}

	}

	private void getUserChallengeLike(String[] strChallengeId) throws Exception {

		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "getUserLike: ids size"
					+ strChallengeId.length);
		rat.getPassport().getLikeByChallengeIDs(strChallengeId,
				new BasicCallBack<ChallengeLikeInfoResponse>() {

					@Override
					public void recivedData(ChallengeLikeInfoResponse response) {
						if (response != null) {
						checkChallengeLikeInfo(response);
						}
					}

					@Override
					public void onFail(Exception ex) {
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"fail to get news like info", ex);
					}

				});
	}

	/**
	 * Mirrors checkLikeInfo for challenges: stores entries by challenge id, refreshes the adapter
	 * and requests the next single id while any remain.
	 */
	private synchronized void checkChallengeLikeInfo(ChallengeLikeInfoResponse likeInfoResp) {
		if (likeInfoResp != null && likeInfoResp.count > 0) {
				for (ChallengeLikeInfoBean infoBean : likeInfoResp.likeitems) {
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(),
								"ChallengeId: " + infoBean.challengeId.toString()
										+ " has " + infoBean.totalLikes
										+ " like");
					mpChallengeLikeInfo.put(infoBean.challengeId.toString(), infoBean);
				}

				_Handler.post(new Runnable() {

					@Override
					public void run() {
						if (lvPullToRefresh.getAdapter() instanceof HeaderViewListAdapter) {

							((BaseAdapter) (((HeaderViewListAdapter) lvPullToRefresh
									.getAdapter()).getWrappedAdapter()))
									.notifyDataSetChanged();
						} else
							((BaseAdapter) lvPullToRefresh.getAdapter())
									.notifyDataSetChanged();
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"try to check to get likeinfo: "
											+ gotLikeInfoChallengeId.size() + " < "
											+ ltChallengeIdList.size());
						if (gotLikeInfoChallengeId.size() < ltChallengeIdList.size()) {
							try {
								getUserChallengeLike(ltNewsBean);
							}
							catch (Exception ex) {
								if (ResourceTaker.ISDEBUG)
									Log.d(getClass().getName(),
											"fail to get more like info", ex);
							}
						}
					}
				});
			}
	}

	/**
	 * cleanData has to come first: initData only adds to ltAllPageList and the page maps, so old
	 * pages would otherwise mix into the new index.
	 */
	private void refreshData() {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "refreshData.......");
		cleanData();
		initData();
	}

	/**
	 * Moves one step down ltAllPageList and fetches that page from each enabled source whose own
	 * page list contains it; the others are marked done at once. Example: [4, 5, 6, 7] at position
	 * 3 moves to position 2, page 6. With position 0 or below nothing is fetched and bc is never
	 * called; the loading row that triggers this exists only while the position is above 0.
	 */
	private synchronized void getMoreData(final BasicCallBack<List> bc) {
		// Cleared so checkMoreCompleted sees null for a source that is skipped or fails in this
		// round.
		moreNewsList = null;
		moreArticleList = null;
		moreFriendActivityList = null;
		
		// Slot 0 (settings) takes no part in a load-more round; checkMoreCompleted checks only
		// slots 1 to 3.
		isCalling[1] = false;
		isCalled[1] = false;

		isCalling[2] = false;
		isCalled[2] = false;

		isCalling[3] = false;
		isCalled[3] = false;

		int intNextPagePosition = intCurrentPagePosition - 1;
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "getMoreData: intNextPagePosition: " + intNextPagePosition);

		Map<String, String> parameter = getFlurryParameter(true);
		FlurryAgent.logEvent("Action-Load News", parameter);
	
		if (intNextPagePosition > -1) {
			intCurrentPagePosition = intNextPagePosition;
			// ltAllPageList is ascending, so a lower index means a lower page number.
			Integer intNextPage = ltAllPageList.get(intNextPagePosition);
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "getMoreData: pageid: "
						+ intNextPage);

			// intCurrentPage moves before any request is sent, because checkMoreCompleted files
			// the results under it.
			intCurrentPage = intNextPage;
			// A page that only some sources list is fetched only from those sources; the rest
			// count as done straight away.
			if (isNewsEnable && ltNewsPageList.contains(intNextPage)) {
				isCalling[1] = rat.getNewsListTaker().getData(
						getNewsKey(intNextPage),
						new BasicCallBack<NewsList>() {

							@Override
							public void recivedData(NewsList list) {
								moreNewsList = list;

								isCalling[1] = false;
								isCalled[1] = true;

								checkMoreCompleted(bc);
							}

							@Override
							public void onFail(Exception ex) {
								// A failure counts as done with moreNewsList still null, so the
								// page is built from whatever else arrived.
								isCalling[1] = false;
								isCalled[1] = true;

								checkMoreCompleted(bc);
							}
						});
			} else {
				isCalling[1] = false;
				isCalled[1] = true;
				checkMoreCompleted(bc);
			}

			if (isArticleEnable && ltArticlePageList.contains(intNextPage)) {
				isCalling[2] = rat.getNewsListTaker().getData(
						getArticleKey(intNextPage),
						new BasicCallBack<NewsList>() {

							@Override
							public void recivedData(NewsList list) {
								moreArticleList = list;

								isCalling[2] = false;
								isCalled[2] = true;

								checkMoreCompleted(bc);
							}

							@Override
							public void onFail(Exception ex) {
								isCalling[2] = false;
								isCalled[2] = true;

								checkMoreCompleted(bc);
							}
						});
			} else {
				isCalling[2] = false;
				isCalled[2] = true;
				checkMoreCompleted(bc);
			}

			// The challenge key can throw for a signed-out user; the catch marks slot 3 done so
			// the round still completes.
			if (isFriendActivityEnable
					&& ltFriendActivityPageList.contains(intNextPage)) {
				try {
					RelatedChallengeListKeyBean key = getChallengeListKey(intNextPage);
					isCalling[3] = rat.getRelatedChallengeListTaker().getData(key,
							new BasicCallBack<RelatedChallengeListResponse>() {

								@Override
								public void recivedData(RelatedChallengeListResponse response) {

									moreFriendActivityList = response;

									isCalling[3] = false;
									isCalled[3] = true;

									checkMoreCompleted(bc);
								}

								@Override
								public void onFail(Exception ex) {
									if (_AbstractResourceTaker.ISDEBUG)
										Log.d(getClass().getName(), "get RelatedChallengeList fail", ex);

									isCalling[3] = false;
									isCalled[3] = true;

									checkMoreCompleted(bc);
								}
							});
				} catch (Exception e) {
					isCalling[3] = false;
					isCalled[3] = true;
					checkMoreCompleted(bc);
				}
			} else {
				isCalling[3] = false;
				isCalled[3] = true;
				checkMoreCompleted(bc);
			}
		} 
	}

	/**
	 * Acts once slots 1 to 3 are done: caches each non-empty result under intCurrentPage, then on
	 * the handler merges the page, records its ids for the like batches and passes the list to bc.
	 * Failures reach bc only as a shorter or empty list; bc.onFail is never called here.
	 */
	private void checkMoreCompleted(final BasicCallBack<List> bc) {
		if (isCalled[1] && isCalled[2] && isCalled[3]) {
			// Only non-empty results are cached, so a failed refetch leaves an older entry for
			// that page in use, such as a columns response that initData cached under page 6.
			if (moreNewsList != null && moreNewsList.size() > 0) {
				mpNewsListByPage.put(intCurrentPage, moreNewsList);
			}

			if (moreArticleList != null && moreArticleList.size() > 0) {
				mpArticleListByPage.put(intCurrentPage, moreArticleList);
			}
			
			if (moreFriendActivityList != null && moreFriendActivityList.challenges.size() > 0){
				mpChallengeListByPage.put(intCurrentPage, moreFriendActivityList.challenges);
			}
			
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					// This local list shadows the ltNewsBean field; the adapter's callback appends
					// it to the field.
					List ltNewsBean = getNewsDataListByPage(intCurrentPage);
					for (int i=0 ;i < ltNewsBean.size(); i++) {
						if (ltNewsBean.get(i) instanceof NewsBean) {
							NewsBean bean = (NewsBean)ltNewsBean.get(i);
							String strID = "" + bean.intNewsId;
							if (!ltNewsIdList.contains(strID)) {
								ltNewsIdList.add(strID);
							}
						} else if (ltNewsBean.get(i) instanceof ChallengeBean) {
							ChallengeBean bean = (ChallengeBean)ltNewsBean.get(i);
							String strID = bean.challengeId;
							if (!ltChallengeIdList.contains(strID)) {
								ltChallengeIdList.add(strID);
							}
						}
					}
					
					// bc runs inside this posted runnable, after the new ids have been recorded.
					bc.recivedData(ltNewsBean);					
				}
			});
			
		}
	}

	/**
	 * Resets paging, page caches and like state before a reload. intCurrentPage returns to the
	 * -9999 sentinel and intCurrentPagePosition to -1, so no earlier page counts as available.
	 */
	private void cleanData() {
		listData.clear();
		newsMap.clear();
		articleMap.clear();

		ltAllPageList = new ArrayList<Integer>();
		ltNewsPageList = new ArrayList<Integer>();
		ltArticlePageList = new ArrayList<Integer>();
		ltFriendActivityPageList = new ArrayList<Integer>();
		intCurrentPage = -9999;
		intCurrentPagePosition = -1;
		
		// A new list rather than clear(), so a list already handed to ResourceTaker.ltNewsBean
		// stays intact. The adapter counts this field, so it is told of the empty list (with no
		// loading row) until showNewsList gives the list a new adapter.
		ltNewsBean = new ArrayList();
		// With hasMoreData false no loading row is bound, so the notify below cannot start a
		// load-more round against the cleared page index.
		hasMoreData = false;
		if (mAdapter != null) mAdapter.notifyDataSetChanged();

		newsList = null;
		articleList = null;
		relatedChallengeList = null;

		// Replacing the page maps drops every cached page, so the next initData builds its index
		// from the fresh responses only.
		mpNewsListByPage = new HashMap<Integer, NewsList>();
		mpArticleListByPage = new HashMap<Integer, NewsList>();
		mpChallengeListByPage = new HashMap<Integer, List<ChallengeBean>>();

		mpNewsLikeInfo = new HashMap<String, LikeInfoBean>();
		gotLikeInfoNewsId = new ArrayList<String>();
		ltNewsIdList = new ArrayList<String>();
		
		mpChallengeLikeInfo = new HashMap<String, ChallengeLikeInfoBean>();
		gotLikeInfoChallengeId = new ArrayList<String>();
		ltChallengeIdList = new ArrayList<String>();
		
	}

	/**
	 * Reads the three source flags from rat; initData calls this first on every load.
	 */
	private void initChannel() {
		isNewsEnable = rat.isNewsEnable();
		isArticleEnable = rat.isArticleEnable();
		isFriendActivityEnable = rat.isFriendActivityEnable();
	}

	/**
	 * Stores the chosen flags and puts the list into its refreshing state; the reload runs through
	 * the refresh listener registered in buildLayout. When that reload runs, initData's
	 * initChannel reads the flags from rat again.
	 */
	public void onChannelChanged(boolean isNewsEnable,
			boolean isArticleEnable, boolean isFriendEnable) {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "onChannelChanged: " + isNewsEnable
					+ "/" + isArticleEnable + "/" + isFriendEnable);

		this.isNewsEnable = isNewsEnable;
		this.isArticleEnable = isArticleEnable;
		this.isFriendActivityEnable = isFriendEnable;

		pullToRefreshList.setRefreshing();
	}

	/**
	 * Formats how long ago a time was. Under one hour: whole minutes, so 45 min 30 s gives 45 plus
	 * the minute text. Under ten hours: whole hours, so 3 h 59 min gives 3. Later: today or
	 * yesterday plus the 24-hour time, else a date. A future time gives a negative difference and
	 * so negative minutes.
	 */
	private String getPassTimeString(Date time) {
		Calendar calendar = Calendar.getInstance();
		long passTime = calendar.getTimeInMillis() - time.getTime();

		String s;

		if (passTime < ONE_HOUR_INMILLIS) {
			s = passTime / 60000 + getString(R.string.minute);
		} else if (passTime < TEN_HOUR_INMILLIS) {
			s = passTime / (ONE_HOUR_INMILLIS) + getString(R.string.hour);
		} else {
			// Truncating the calendar to midnight gives the start of today for the first test;
			// add(DATE, -1) then moves it to the start of yesterday.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			if (calendar.getTimeInMillis() <= time.getTime()) {
				s = getString(R.string.today) + String.format("%tR", time);
			} else {
				calendar.add(Calendar.DATE, -1);
				if (calendar.getTimeInMillis() > time.getTime()) {
					// Prints a two-digit day, month and year, each conversion reading the same
					// time argument.
					s = String.format("%td/%tm/%ty", time, time, time);
				} else {
					s = getString(R.string.yesterday)
							+ String.format("%tR", time);
				}
			}
		}
		return s;
	}

	/**
	 * View holder stored as the tag of listitem_news rows, which lets getView tell a reusable news
	 * row from other row views.
	 */
	class NewsHolder {
		public TextView tvNewsTitle;
		public TextView tvShortContent;
		public TextView tvPublishTime;
		public TextView tvLikeCounter;
		public TextView tvCommentCounter;
		public TextView tvSourceTitle;
		public TextView btnWriteComment;
		
		public ImageView ivLike;
		public ImageView ivPhoto;
		public ImageView ivSource;
		public ProgressBar pbLoading;

		/**
		 * Sets visibility for the two known source types; any other type keeps the recycled row's
		 * visibility. Columns rows have tvShortContent shown again later in getView.
		 */
		public void setType(String type) {
			if ("news".equals(type)) {
				ivPhoto.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.INVISIBLE);
				tvShortContent.setVisibility(View.GONE);
			} else if ("columns".equals(type)) {
				ivPhoto.setVisibility(View.GONE);
				pbLoading.setVisibility(View.GONE);
				tvShortContent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Element type of listData, which cleanData empties.
	 */
	class ItemKey {
		public long publishtime;
		public long id;
		public String type;
	}

	/**
	 * Compares by date: publish_time for NewsBean, getLastUpdateEndDate for ChallengeBean and the
	 * current time for anything else, so an unknown object sorts as if just published.
	 */
	private class NewsComparator implements Comparator {

		public int compare(Object lhs, Object rhs) {
			Date ldate = new Date(); 
			Date rdate = new Date();
			if (lhs instanceof NewsBean) {
				ldate = ((NewsBean) lhs).publish_time;
			} 
			
			if (lhs instanceof ChallengeBean) {
				ldate = ((ChallengeBean) lhs).getLastUpdateEndDate();
			} 
			
			if (rhs instanceof NewsBean) {
				rdate = ((NewsBean) rhs).publish_time;
			}
			if (rhs instanceof ChallengeBean) {
				rdate = ((ChallengeBean) rhs).getLastUpdateEndDate();
			}
			return ldate.compareTo(rdate);
		}
	}

	/**
	 * Maps list positions to three row kinds: the trailing loading row while hasMoreData holds, ad
	 * banners where isADView matches, and item rows that read ltNewsBean through getRealPosition.
	 * It also serves as a banner size listener that resizes the banner and notifies.
	 */
	class NewsListAdapter extends BaseAdapter implements
			ABNPView.OnBannerSizeChangeListener {

		/**
		 * callingMore blocks a second load-more while one is in flight; it clears only when
		 * getMoreData's data callback runs.
		 */
		boolean callingMore = false;
		boolean calledMore = false;

		/**
		 * A single loading row view, created on first use and reused for every load-more round.
		 */
		View loadingItem;
		/**
		 * Banners cached by list position, so returning to a position shows the same banner,
		 * refreshed, instead of a new one.
		 */
		private SparseArray<View> bannerLists = new SparseArray<View>();

		LayoutInflater inflater;
		List<View> backUpItems;
		List<View> adItems;

		{
			// The instance initializer runs before the constructor body, so inflater and the lists
			// are ready for every adapter method.
			inflater = getLayoutInflater();
			backUpItems = new ArrayList<View>();
			adItems = new ArrayList<View>();
		}

		/**
		 * The argument is ignored; rows come from the activity's ltNewsBean field, which
		 * showNewsList has just set.
		 */
		public NewsListAdapter(List newsList) {
		}

		// item count plus inserted ad rows, plus the trailing loading row when more pages exist
		private int getRealCount() {
			// Counts rows for the activity's ltNewsBean. Every item gets a row. One ad goes at
			// intAdStartPosition, one at intADSecondPosition, and one more every intAdPerItems
			// rows after that. The loading row is added when hasMoreData is set. With 3/10/10 and
			// 25 items: 25 + 1 + (25 - 10) / 9 + 1 = 28 rows, with ads at 3, 10 and 20; with
			// more pages to load the count is 29. Math.floor changes nothing here because the
			// division is already integer division. This formula, getRealPosition and isADView
			// must describe the same layout.
			int listCount = ltNewsBean.size();
			int count;
			
			if (listCount < intAdStartPosition) {
				count = listCount;
			} else if (listCount < intADSecondPosition) {
				count = listCount + 1;
			} else {
				count = listCount
						+ 1
						+ (int) Math.floor((listCount - intADSecondPosition)
								/ (intAdPerItems - 1)) + 1;
			}

			return hasMoreData ? count + 1 : count;
		}

		/**
		 * Turns a list position into an index in ltNewsBean, or -1 for loading and ad rows. With
		 * 3/10/10, positions 0 to 2 map to 0 to 2, position 4 to 3, position 11 to 9 (11 - 0 - 2)
		 * and position 21 to 18 (21 - 1 - 2).
		 */
		private int getRealPosition(int position) {
			int realPosition;
			// The loading row is tested first, so it wins where an ad position also matches: with
			// 9 items, 3/10/10 and more pages, the count is 11 and the loading row sits at 10, the
			// second ad position.
			if (hasMoreData && position == (getRealCount() - 1)) {
				realPosition = -1;
			} else if (isADView(position)) {
				realPosition = -1;
			} else if (position < intAdStartPosition) {
				realPosition = position;
			} else if (position < intADSecondPosition) {
				realPosition = position - 1;
			} else {
				realPosition = position
						- (int) Math.floor((position - intADSecondPosition)
								/ intAdPerItems)
						- 2;
			}

			return realPosition;
		}
		
		// ads sit at the start position, the second position and every intAdPerItems rows after that
		private boolean isADView(int position) {
			// With 3/10/10 the ad rows are 3, 10, 20, 30 and so on. intAdPerItems must be above
			// one: zero makes the modulo here and the division in getRealPosition throw
			// ArithmeticException, and one the division by intAdPerItems - 1 in getRealCount.
			// intAdStartPosition must stay below intADSecondPosition for the three formulas to
			// agree.
			return position == intAdStartPosition
					|| position == intADSecondPosition
					|| (position > intADSecondPosition
							&& (position - intADSecondPosition) % intAdPerItems == 0);
		}

		/**
		 * Inflates a news row and stores a NewsHolder of its views as the tag; getView reuses only
		 * rows whose tag is a NewsHolder.
		 */
		public View getBackNewsItem() {
			View backItem = inflater.inflate(R.layout.listitem_news, null);

			NewsHolder newsHolder = new NewsHolder();
			newsHolder.tvNewsTitle = (TextView) backItem
					.findViewById(R.id.tvNewsTitle);
			newsHolder.tvPublishTime = (TextView) backItem
					.findViewById(R.id.tvPassTime);

			newsHolder.tvLikeCounter = (TextView) backItem
					.findViewById(R.id.tvLikeCounter);

			newsHolder.tvCommentCounter = (TextView) backItem
					.findViewById(R.id.tvCommentCounter);

			newsHolder.ivLike = (ImageView) backItem
					.findViewById(R.id.ivLike);

			newsHolder.ivPhoto = (ImageView) backItem
					.findViewById(R.id.ivNewsPhoto);
			newsHolder.pbLoading = (ProgressBar) backItem
					.findViewById(R.id.pbLoading);
			newsHolder.tvShortContent = (TextView) backItem
					.findViewById(R.id.tvShortContent);
			newsHolder.btnWriteComment = (TextView)backItem
					.findViewById(R.id.btnWriteComment);
			
			newsHolder.ivSource = (ImageView) backItem
					.findViewById(R.id.ivSource);
			newsHolder.tvSourceTitle = (TextView) backItem
					.findViewById(R.id.tvSourceTitle);

			backItem.setTag(newsHolder);

			if (ResourceTaker.ISDEBUG) {
				Log.d("NewsAapter", "NewsAdapter --> new BackUpItem");
			}
			return backItem;
		}
		
		/**
		 * Builds the banner for a position once and caches it; later calls refresh the cached
		 * ADView. The ad source comes from the ad source taker's current data, or a fixed fallback
		 * source when that data is null.
		 */
		public View getAdItem(int position) {
			View adBanner = bannerLists.get(position);
			if (adBanner == null) {
				ADSourceTaker adsTaker = rat.getMegaADSourceTaker();
				final Map<String, String> mpADS = adsTaker.getCurrentData();
				adBanner = inflater.inflate(R.layout.listitem_adbanner, null);
				final ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				// When the banner reports its height, its layout height is set and the adapter
				// notified so the list measures the row again.
				adView.setBannerInList(true, new ABNPView.OnBannerSizeChangeListener() {

					@Override
					public void onSizeChange(int height, ABNPView view) {
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "ABNPView got height: " + height);
						
						view.getLayoutParams().height = height;
						
						NewsListAdapter.this.notifyDataSetChanged();
					}
				});
				
				if (ResourceTaker.ISDEBUG && mpADS != null)
					Log.d(getClass().getName(), 
						"initalAD: " + mpADS.get("ADSOURCE") + ": " + mpADS.get("ADPARAM"));
				// The source is applied on the handler, after this method has returned the
				// inflated banner.
				_Handler.post(new Runnable() {
							
							@Override
							public void run() {
								if (mpADS != null) {
									adView.switchADSource(_self, 
											mpADS.get("ADSOURCE"),
											mpADS.get("ADPARAM"),
											mpADS.get("ADSETTING"));
								} else {
									adView.switchADSource(_self, 
											"MTELAD", "APP_00000000-0000-0000-0000-000000000000", null);
								}
								
							}
						});
				// Cached before it is returned, so the next bind of this position takes the
				// refresh branch.
				bannerLists.put(position, adBanner);
			} else {
				ADView adView = (ADView) adBanner.findViewById(R.id.adView);
				if (adView != null) {
					adView.refresh();
				}
			}
			return adBanner;
		}

		/**
		 * Same resize as the listener that getAdItem gives each banner.
		 */
		@Override
		public void onSizeChange(int height, ABNPView abnpView) {
			abnpView.getLayoutParams().height = height;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return getRealCount();
		}

		@Override
		public Object getItem(int position) {

			Object item = null;
			// Ad and loading rows have real position -1, so getItem returns null for them.
			int realPosition = getRealPosition(position);

			if (realPosition != -1) {
				item = ltNewsBean.get(realPosition);
			}

			return item;
		}

		/**
		 * Ad and loading rows report id -1.
		 */
		@Override
		public long getItemId(int position) {
			return getRealPosition(position);
		}

		/**
		 * Chooses the row kind in the same order as getRealPosition: loading row first, then ad,
		 * then item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Holds whichever row view is chosen and returned, not only the loading row.
			View loadingItem;

			if (hasMoreData && position == getCount() - 1) {
				// Get loading view;
				if (this.loadingItem == null) {
					this.loadingItem = inflater
							.inflate(R.layout.listitem_loading, null);
					if (ResourceTaker.ISDEBUG) {
						Log.d("NewsAapter",
								"NewsAdapter --> new LoadingView;position="
										+ position + ";count=" + getRealCount()
										+ ";parent="
										+ this.loadingItem.getParent());
					}
				} else {
					if (ResourceTaker.ISDEBUG) {
						Log.d("NewsAapter",
								"NewsAdapter --> reused LoadingView;position="
										+ position + ";count=" + getRealCount()
										+ ";parent="
										+ this.loadingItem.getParent());
					}
				}

				// Only the first bind of the loading row per round starts getMoreData. Its
				// callback appends the page, requests like info for the new ids, recomputes
				// hasMoreData, notifies, and only then clears callingMore. onFail is empty because
				// getMoreData reports through recivedData alone.
				if (!callingMore) {
					callingMore = true;

					getMoreData(new BasicCallBack<List>() {

						@Override
						public void recivedData(final List items) {
							_Handler.post(new Runnable() {

								@Override
								public void run() {
									// A null or empty page appends nothing but still recomputes
									// hasMoreData, so paging moves past a page that brought no
									// rows.
									if (items != null && items.size() > 0) {
										ltNewsBean.addAll(items);
									    try {
									    	getUserLike(ltNewsBean);
									    	getUserChallengeLike(ltNewsBean);
									    }
									    catch (Exception ex) {
									    	if (ResourceTaker.ISDEBUG)
												Log.d(getClass().getName(),
														"fail to get news like info", ex);
									    }
									}
									// Position 0 is the lowest page, so once paging reaches it the
									// next notify drops the loading row.
									hasMoreData = intCurrentPagePosition > 0;
									NewsListAdapter.this.notifyDataSetChanged();
									callingMore = false;
								}
							});
						}

						@Override
						public void onFail(Exception ex) {
						}
					});

				}

				loadingItem = this.loadingItem;

			} 
			else if (isADView(position)) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "position: "+ position + " is adview");
				// Ad rows ignore convertView and return the cached banner for their position.
				loadingItem = getAdItem(position);
			} 
			else {

				int realPosition = getRealPosition(position);
				if (realPosition != -1) {
					
					final Object objBean = ltNewsBean.get(realPosition);
					if (objBean instanceof NewsBean) {
						// The adapter reports a single view type, so convertView may be an ad
						// banner, the loading row or a challenge row. It is reused for news only
						// when its tag is a NewsHolder and it contains the photo view; otherwise a
						// new row is inflated.
						if (convertView == null || convertView.getTag() == null) {
							convertView = getBackNewsItem();
						} else if ( (convertView != null && convertView.getTag() != null) 
								&& !(convertView.getTag() instanceof NewsHolder) ) {
							convertView = getBackNewsItem();
						} else if ( (convertView != null && convertView.findViewById(R.id.ivNewsPhoto) == null) ) {
							convertView = getBackNewsItem();
						} 
					} else if (objBean instanceof ChallengeBean) {						
						// A view is reused for a challenge only when it has a tag and contains
						// bgAera2; otherwise item_challenge is inflated.
						if (convertView == null || convertView.getTag() == null) {
							convertView = inflater.inflate(
									R.layout.item_challenge, null);
						} else if ( (convertView != null && convertView
								.findViewById(R.id.bgAera2) == null)){
							convertView = inflater.inflate(
									R.layout.item_challenge, null);
						}
						
					}	
					
					// recycle points mAquery at this row, so the id(...) image calls below load
					// into this row's views.
					mAquery = mAquery.recycle(convertView);
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "position: "+ position + " /realPosition: " + realPosition + "/ ltNewsBean size: " + ltNewsBean.size());
										
					if (objBean instanceof NewsBean) {
						NewsHolder newsHolder = (NewsHolder) convertView.getTag();
						final NewsBean newsItem = (NewsBean) objBean;						
						// The id string keys both like maps and is what the like and comment calls
						// receive.
						final String strNewsId = "" + newsItem.intNewsId;
						// The like count is the server total plus one when the user's own like is
						// held (isLiked) in getUserLikedInfoMap; a server total of 4 plus a local
						// like shows 5, and a failed like, stored with isLiked false, shows 4. The local entries are then merged over mpNewsLikeInfo, so the icon
						// below follows the local liked state.
						int likeCount = 0;
						if (mpNewsLikeInfo.get(strNewsId) != null) {
							LikeInfoBean likeInfo = mpNewsLikeInfo.get(strNewsId);
							likeCount = likeInfo.totalLikes;						
						} 
						Map<String, LikeInfoBean> mpUserLikedInfoMap = rat.getUserLikedInfoMap();
						if (mpUserLikedInfoMap.get(strNewsId) != null && mpUserLikedInfoMap.get(strNewsId).isLiked) {
							likeCount += 1;
						}
						if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "newsid: " + newsItem.intNewsId + " has " + likeCount + " like......");
						
						mpNewsLikeInfo.putAll(mpUserLikedInfoMap);
						
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"realPosition for(" + position + "): "
											+ realPosition
											+ " /newsItem.source_type: "
											+ newsItem.source_type
											+ "/newsItem.title: "
											+ newsItem.strTitle);
						
						newsHolder.setType(newsItem.source_type);
						newsHolder.tvNewsTitle.setText(newsItem.strTitle);
						newsHolder.tvPublishTime.setText(getPassTimeString(newsItem.publish_time));
						
						if (likeCount == 0) {
							newsHolder.tvLikeCounter.setVisibility(View.INVISIBLE);
						} else {
							newsHolder.tvLikeCounter.setVisibility(View.VISIBLE);
							newsHolder.tvLikeCounter.setText("" + likeCount);
						}
							
						newsHolder.tvCommentCounter.setText(newsItem.commentarticle);
						
						newsHolder.tvSourceTitle.setText(newsItem.source_name);

						// Columns rows show the first 30 characters plus "...": a 45-character
						// text shows characters 0 to 29 and the ellipsis, while 30 characters or
						// fewer are shown whole.
						if ("columns".equals(newsItem.source_type)) {
							newsHolder.tvShortContent.setVisibility(View.VISIBLE);
							String strContent = newsItem.strContent;

							if (strContent.length() > 30) {
								strContent = strContent.subSequence(0, 30) + "...";
							}
							newsHolder.tvShortContent.setText(strContent);
						}
						final String strSourceIconUrl = newsItem.source_icon;

						((AQuery) mAquery.id(newsHolder.ivSource)).image(
								strSourceIconUrl, true, true, 0, 0, null, 0,
								Float.MAX_VALUE);

						// News photos span the screen width at a 1.6 to 1 ratio, so a 1080-pixel
						// screen gives a 675-pixel-high photo; rows without photos hide the image
						// and its progress bar.
						if (newsItem.source_type.equals("news")) {
							int sw = rat.getScreenWidth();
							int imageHeight = (int) (sw / 1.6f);
							
							ViewGroup.LayoutParams lp = newsHolder.ivPhoto
									.getLayoutParams();
							lp.height = imageHeight;
							lp.width = sw;
							newsHolder.ivPhoto.setLayoutParams(lp);
							
							if (newsItem.lstPhotos != null
									&& newsItem.lstPhotos.size() > 0) {
								newsHolder.ivPhoto.setVisibility(View.VISIBLE);
								((AQuery) mAquery
										.id(newsHolder.ivPhoto)
										.progress(
												newsHolder.pbLoading))
										.image(newsItem.lstPhotos.get(0),
												true, true, 0, 0,
												new BitmapAjaxCallback() {
													@Override
													public void callback(
															String url,
															ImageView iv,
															Bitmap bm,
															AjaxStatus status) {
														iv.setImageBitmap(bm);
													}
												});
							} else {
								newsHolder.ivPhoto.setVisibility(View.GONE);
								newsHolder.pbLoading.setVisibility(View.GONE);
							}
						} else {
							newsHolder.ivPhoto.setVisibility(View.GONE);
							newsHolder.pbLoading.setVisibility(View.GONE);
						}

						// Photo and title both open NewsAllDetailActivity with the bean, its index
						// in ltNewsBean, and the whole list placed in the static
						// ResourceTaker.ltNewsBean.
						newsHolder.ivPhoto
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(_self,NewsAllDetailActivity.class);
										intent.putExtra(
												"newskey",
												newsItem);
										intent.putExtra(
												NewsAllDetailActivity.EXTRA_POS,
												ltNewsBean.indexOf(newsItem));
										ResourceTaker.ltNewsBean = ltNewsBean;

										startActivity(intent);
									}
								});

						newsHolder.tvNewsTitle
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(_self,NewsAllDetailActivity.class);
										intent.putExtra(
												"newskey",
												newsItem);
										intent.putExtra(
												NewsAllDetailActivity.EXTRA_POS,
												ltNewsBean.indexOf(newsItem));
										ResourceTaker.ltNewsBean = ltNewsBean;

										startActivity(intent);
									}
								});
						
						// The icon is reset first because the row may be recycled from a liked
						// item.
						newsHolder.ivLike.setImageResource(R.drawable.like_button_off_right);
						if (mpNewsLikeInfo.get(strNewsId) != null) {
							LikeInfoBean likebean = mpNewsLikeInfo.get(strNewsId);
							if (likebean.isLiked) {
								newsHolder.ivLike.setImageResource(R.drawable.like_button_on_right);
							} 
						}

						newsHolder.ivLike.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "click like: " + newsItem.strTitle);
								
								// Only a logged-in passport user can like; anyone else is sent to
								// the login activity.
								if (rat.getPassport().isMPassportLogin()) {

									final boolean allowToLike;
									
									// A tap is ignored only when an entry exists and is marked
									// liked; a missing entry allows the like.
									if (mpNewsLikeInfo.get(strNewsId) != null) {
										LikeInfoBean likebean = mpNewsLikeInfo.get(strNewsId);
										allowToLike = !likebean.isLiked;
									} else {
										allowToLike = true;
									}
									if (!allowToLike) {
										return;
									}

									FlurryAgent.logEvent("Action-Like News"); 									
									// Optimistic step: a copy of the current info with isLiked
									// true goes into rat's liked map and mpNewsLikeInfo, and the
									// icon animates. The copy keeps the server totalLikes, so the
									// user's own like is added only once when the row is drawn.
									_Handler.post(new Runnable() {

										@Override
										public void run() {
											LikeInfoBean likebean = mpNewsLikeInfo.get(strNewsId);
											LikeInfoBean dump = new LikeInfoBean();
											
											if (likebean != null) {
												dump.isFriendList = likebean.isFriendList;
												dump.isLiked = true;
												dump.newsId = likebean.newsId;
												dump.totalLikes = likebean.totalLikes;
												dump.totalUsers = likebean.totalUsers;
												dump.users = likebean.users;
											} else {
												dump.isLiked = true;
												// The id string was built from intNewsId, so it
												// parses back to an Integer.
												dump.newsId = new Integer(strNewsId);
												dump.totalLikes = 0;
												dump.totalUsers = 0;											
											}
											rat.putUserLikedInfoBean(strNewsId,
													dump);
											mpNewsLikeInfo.put(strNewsId, dump);
											v.clearAnimation();
											if (aniZoomInAndOut != null)
												v.startAnimation(aniZoomInAndOut);
										}
									});

									// The server answer overwrites the optimistic entry: true
									// keeps it liked, while false or a failure stores isLiked
									// false so the count and icon fall back. Each case then
									// notifies the adapter.
									rat.getPassport().likeNews(strNewsId,
										new BasicCallBack<Boolean>() {

											@Override
											public void recivedData(
													Boolean liked) {

												if (liked != null
														&& liked.booleanValue()) {

													_Handler.post(new Runnable() {

														@Override
														public void run() {
															LikeInfoBean likebean = mpNewsLikeInfo.get(strNewsId);
															LikeInfoBean dump = new LikeInfoBean();
															
															if (likebean != null) {
																dump.isFriendList = likebean.isFriendList;
																dump.isLiked = true;
																dump.newsId = likebean.newsId;
																dump.totalLikes = likebean.totalLikes;
																dump.totalUsers = likebean.totalUsers;
																dump.users = likebean.users;
															} else {
																dump.isLiked = true;
																dump.newsId = new Integer(strNewsId);
																dump.totalLikes = 0;
																dump.totalUsers = 0;											
															}
															rat.putUserLikedInfoBean(strNewsId,
																dump);
															NewsListAdapter.this.notifyDataSetChanged();
														}
													});
												} else {
													_Handler.post(new Runnable() {

														@Override
														public void run() {
															LikeInfoBean likebean = mpNewsLikeInfo.get(strNewsId);
															LikeInfoBean dump = new LikeInfoBean();
															
															if (likebean != null) {
																dump.isFriendList = likebean.isFriendList;
																dump.isLiked = false;
																dump.newsId = likebean.newsId;
																dump.totalLikes = likebean.totalLikes;
																dump.totalUsers = likebean.totalUsers;
																dump.users = likebean.users;
															} else {
																dump.isLiked = false;
																dump.newsId = new Integer(strNewsId);
																dump.totalLikes = 0;
																dump.totalUsers = 0;											
															}
															rat.putUserLikedInfoBean(strNewsId,
																dump);
															NewsListAdapter.this.notifyDataSetChanged();
														}
													});
												} 
											}

											@Override
											public void onFail(Exception ex) {
												if (ResourceTaker.ISDEBUG) 
													Log.d(getClass().getName(), "like news("+ strNewsId + ") " + newsItem.strTitle + " fail");
												_Handler.post(new Runnable() {

													@Override
													public void run() {
														LikeInfoBean likebean = mpNewsLikeInfo.get(strNewsId);
														LikeInfoBean dump = new LikeInfoBean();
														
														if (likebean != null) {
															dump.isFriendList = likebean.isFriendList;
															dump.isLiked = false;
															dump.newsId = likebean.newsId;
															dump.totalLikes = likebean.totalLikes;
															dump.totalUsers = likebean.totalUsers;
															dump.users = likebean.users;
														} else {
															dump.isLiked = false;
															dump.newsId = new Integer(strNewsId);
															dump.totalLikes = 0;
															dump.totalUsers = 0;											
														}
														rat.putUserLikedInfoBean(strNewsId,
															dump);
														NewsListAdapter.this.notifyDataSetChanged();
													}
												});
											}
										});

								} else {
									ResourceTaker.gotoFBLoginActivity(_self, false);
								}
							}
						});

						// The comment counter opens NewsCommentDialog for this news id.
						newsHolder.tvCommentCounter.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								NewsCommentDialog.getInstance(strNewsId).show(fragmentManager, "comment dialog");
							}
						});
										
					} else if (objBean instanceof ChallengeBean) {						
						TextView txtLeft = (TextView) convertView
								.findViewById(R.id.txtLeft);
						TextView txtTeamLeft = (TextView) convertView
								.findViewById(R.id.txtTeamLeft);
						TextView txtNameLeft = (TextView) convertView
								.findViewById(R.id.txtNameLeft);
						TextView txtRight = (TextView) convertView
								.findViewById(R.id.txtRight);
						TextView txtTeamRight = (TextView) convertView
								.findViewById(R.id.txtTeamRight);
						TextView txtNameRight = (TextView) convertView
								.findViewById(R.id.txtNameRight);
						TextView txtWinHandicap = (TextView) convertView
								.findViewById(R.id.txtWinHandicap);
						TextView txtBetName = (TextView) convertView
								.findViewById(R.id.txtBetName);
						
						TextView tvSourceTitle = (TextView) convertView
								.findViewById(R.id.tvSourceTitle);
						
						TextView tvPublishTime = (TextView) convertView
								.findViewById(R.id.tvPassTime);

						ImageView imgProfileLeft = (ImageView) convertView
								.findViewById(R.id.imgProfileLeft);
						ImageView imgProfileRight = (ImageView) convertView
								.findViewById(R.id.imgProfileRight);
						ImageView imgBetItem = (ImageView) convertView
								.findViewById(R.id.imgBetItem);
						ImageView bgProfile = (ImageView) convertView
								.findViewById(R.id.bgProfile);
						
						ImageView ivSource = (ImageView) convertView
								.findViewById(R.id.ivSource);
						
						TextView tvLikeCounter = (TextView) convertView.findViewById(R.id.tvLikeCounter);
						ImageView ivLike = (ImageView) convertView.findViewById(R.id.ivLike);

						RelativeLayout rlUserItem = (RelativeLayout) convertView
								.findViewById(R.id.rlUserItem);
						ImageView imgUserItem1 = (ImageView) convertView
								.findViewById(R.id.imgUserItem1);
						ImageView imgUserItem2 = (ImageView) convertView
								.findViewById(R.id.imgUserItem2);

						TextView txtLeftComment = (TextView) convertView
								.findViewById(R.id.txtLeftComment);

						TextView txtRightComment = (TextView) convertView
								.findViewById(R.id.txtRightComment);

						ViewGroup rlRightBottom = (ViewGroup) convertView
								.findViewById(R.id.rlRightBottom);

						RelativeLayout layout = (RelativeLayout) convertView
								.findViewById(R.id.bgAera2);

						ImageView imgLeftBottomItem = (ImageView) convertView
								.findViewById(R.id.imgLeftBottomItem);
						ImageView imgRightTopItem = (ImageView) convertView
								.findViewById(R.id.imgRightTopItem);

						TextView txtLeftBottomItem = (TextView) convertView
								.findViewById(R.id.txtLeftBottomItem);
						TextView txtRightTopItem = (TextView) convertView
								.findViewById(R.id.txtRightTopItem);
						final ChallengeBean bean = ( ChallengeBean)objBean;					
						
						// The source title and source icon show the first user's name and picture.
						txtNameLeft.setText(bean.user1Info.strName);
						
						tvSourceTitle.setText(bean.user1Info.strName);
			
						txtNameRight.setText(bean.user2Info.strName);
						txtTeamLeft.setText(bean.teamA);
						txtTeamRight.setText(bean.teamB);
						txtBetName.setText(bean.challengeItem.name);
						
						// A challenge without an end date shows an empty time instead of a
						// pass-time.
						if (bean.getDtEndDate() != null) {
							tvPublishTime.setText(getPassTimeString(bean.getDtEndDate()));
						} else {
							tvPublishTime.setText("");
						}
						
						final String strChallengeId = bean.challengeId;
						int likeCount = 0;
						if (mpChallengeLikeInfo.get(strChallengeId) != null) {
							
							ChallengeLikeInfoBean likeInfo = mpChallengeLikeInfo.get(strChallengeId);
							likeCount = likeInfo.totalLikes;						
						} 
						// Counted as for news rows, from mpChallengeLikeInfo plus one for a local
						// liked entry in rat's challenge map.
						Map<String, ChallengeLikeInfoBean> mpUserLikedInfoMap = rat.getUserChallengeLikedInfoMap();
						if (mpUserLikedInfoMap.get(strChallengeId) != null && mpUserLikedInfoMap.get(strChallengeId).isLiked) {
							likeCount += 1;
						}
						if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "challengeid: " + bean.challengeId + " has " + likeCount + " like......");
						
						mpChallengeLikeInfo.putAll(mpUserLikedInfoMap);
						
						if (likeCount == 0) {
							tvLikeCounter.setVisibility(View.INVISIBLE);
						} else {
							tvLikeCounter.setVisibility(View.VISIBLE);
							tvLikeCounter.setText("" + likeCount);
						}

						// Reset first because the row may come from a liked challenge.
						ivLike.setImageResource(R.drawable.like_button_off_right);
						if (mpChallengeLikeInfo.get(strChallengeId) != null) {
							ChallengeLikeInfoBean likebean = mpChallengeLikeInfo.get(strChallengeId);
							if (likebean.isLiked) {
								ivLike.setImageResource(R.drawable.like_button_on_right);
							} 
						} 

						ivLike.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								if (rat.getPassport().isMPassportLogin()) {

									final boolean allowToLike;
									
									if (mpChallengeLikeInfo.get(strChallengeId) != null) {
										ChallengeLikeInfoBean likebean = mpChallengeLikeInfo.get(strChallengeId);
										allowToLike = !likebean.isLiked;
									} else {
										allowToLike = true;
									}
									if (!allowToLike) {
										return;
									}

									FlurryAgent.logEvent("Action-Like News"); 									
									// Unlike the news path, this optimistic step writes only to
									// rat's map; mpChallengeLikeInfo picks the entry up through
									// the putAll on the next bind.
									_Handler.post(new Runnable() {

										@Override
										public void run() {
											ChallengeLikeInfoBean likebean = mpChallengeLikeInfo.get(strChallengeId);
											ChallengeLikeInfoBean dump = new ChallengeLikeInfoBean();
											
											if (likebean != null) {
												dump.isFriendList = likebean.isFriendList;
												dump.isLiked = true;
												dump.challengeId = likebean.challengeId;
												dump.totalLikes = likebean.totalLikes;
												dump.totalUsers = likebean.totalUsers;
												dump.users = likebean.users;
											} else {
												dump.isLiked = true;
												dump.challengeId = strChallengeId;
												dump.totalLikes = 0;
												dump.totalUsers = 0;											
											}
											rat.putUserChallengeLikedInfoBean(strChallengeId,
													dump);
											v.clearAnimation();
											if (aniZoomInAndOut != null)
											v.startAnimation(aniZoomInAndOut);
										}
									});

									// The answer is handled as for news: true keeps the like,
									// false or a failure stores isLiked false, then the adapter is
									// notified.
									rat.getPassport().likeChallenge(strChallengeId,
										new BasicCallBack<Boolean>() {

											@Override
											public void recivedData(
													Boolean liked) {

												if (liked != null
														&& liked.booleanValue()) {

													_Handler.post(new Runnable() {

														@Override
														public void run() {
															ChallengeLikeInfoBean likebean = mpChallengeLikeInfo.get(strChallengeId);
															ChallengeLikeInfoBean dump = new ChallengeLikeInfoBean();
															
															if (likebean != null) {
																dump.isFriendList = likebean.isFriendList;
																dump.isLiked = true;
																dump.challengeId = likebean.challengeId;
																dump.totalLikes = likebean.totalLikes;
																dump.totalUsers = likebean.totalUsers;
																dump.users = likebean.users;
															} else {
																dump.isLiked = true;
																dump.challengeId = strChallengeId;
																dump.totalLikes = 0;
																dump.totalUsers = 0;											
															}
															rat.putUserChallengeLikedInfoBean(strChallengeId,
																dump);
															NewsListAdapter.this.notifyDataSetChanged();
														}
													});
												} else {
													_Handler.post(new Runnable() {

														@Override
														public void run() {
															ChallengeLikeInfoBean likebean = mpChallengeLikeInfo.get(strChallengeId);
															ChallengeLikeInfoBean dump = new ChallengeLikeInfoBean();
															
															if (likebean != null) {
																dump.isFriendList = likebean.isFriendList;
																dump.isLiked = false;
																dump.challengeId = likebean.challengeId;
																dump.totalLikes = likebean.totalLikes;
																dump.totalUsers = likebean.totalUsers;
																dump.users = likebean.users;
															} else {
																dump.isLiked = false;
																dump.challengeId = strChallengeId;
																dump.totalLikes = 0;
																dump.totalUsers = 0;											
															}
															rat.putUserChallengeLikedInfoBean(strChallengeId,
																dump);
															NewsListAdapter.this.notifyDataSetChanged();
														}
													});
												} 
											}

											@Override
											public void onFail(Exception ex) {
												_Handler.post(new Runnable() {

													@Override
													public void run() {
														ChallengeLikeInfoBean likebean = mpChallengeLikeInfo.get(strChallengeId);
														ChallengeLikeInfoBean dump = new ChallengeLikeInfoBean();
														
														if (likebean != null) {
															dump.isFriendList = likebean.isFriendList;
															dump.isLiked = false;
															dump.challengeId = likebean.challengeId;
															dump.totalLikes = likebean.totalLikes;
															dump.totalUsers = likebean.totalUsers;
															dump.users = likebean.users;
														} else {
															dump.isLiked = false;
															dump.challengeId = strChallengeId;
															dump.totalLikes = 0;
															dump.totalUsers = 0;											
														}
														rat.putUserChallengeLikedInfoBean(strChallengeId,
															dump);
														NewsListAdapter.this.notifyDataSetChanged();
													}
												});
											}
										});

								} else {
									ResourceTaker.gotoFBLoginActivity(_self, false);
								}
							}
						});
						
						((AQuery) mAquery.id(imgProfileLeft)).image(
								bean.user1Info.strUserImage, true, true, 0, 0, null, 0,
								Float.MAX_VALUE);
						((AQuery) mAquery.id(ivSource)).image(
								bean.user1Info.strUserImage, true, true, 0, 0, null, 0,
								Float.MAX_VALUE);
						((AQuery) mAquery.id(imgProfileRight)).image(
								bean.user2Info.strUserImage, true, true, 0, 0, null, 0,
								Float.MAX_VALUE);
						// The left comment gets its hint and background cleared on every bind.
						txtLeftComment.setText(bean.user1Message);
						txtLeftComment.setHint("");
						txtLeftComment.setBackgroundDrawable(null);

						// Side text for the first user: side "0" uses teamA and the home-win text,
						// "2" teamB and the away-win text. The home text keeps the handicap's sign
						// and the away text flips it, so a handicap of 2 reads with a plus sign
						// for home and a minus sign for away. Other side values leave the recycled
						// text unchanged.
						if (String.valueOf(bean.user1Side).equals("0")) {
							txtTeamLeft.setText(bean.teamA);
							if (bean.handicap == 0) {
								txtLeft.setText(getString(R.string.challenge_home_win));
							} else if (bean.handicap > 0) {						
								txtLeft.setText(String
										.format(getString(R.string.challenge_bet_detail_side1),
												"+" + bean.handicap,
												getString(R.string.challenge_home_win)));
							} else {
								txtLeft.setText(String
										.format(getString(R.string.challenge_bet_detail_side1),
												"" + bean.handicap,
												getString(R.string.challenge_home_win)));
							}
						} else if (String.valueOf(bean.user1Side).equals("2")) {
							txtTeamLeft.setText(bean.teamB);
							if (bean.handicap == 0) {
								txtLeft.setText(getString(R.string.challenge_away_win));
							} else if (bean.handicap > 0) {
								txtLeft.setText(String
										.format(getString(R.string.challenge_bet_detail_side1),
												"-" + bean.handicap,
												getString(R.string.challenge_away_win)));
							} else {
								txtLeft.setText(String
										.format(getString(R.string.challenge_bet_detail_side1),
												"+" + (bean.handicap * -1),
												getString(R.string.challenge_away_win)));
							}
						}

						// Same rule for the second user, using the side2 format string.
						if (String.valueOf(bean.user2Side).equals("0")) {
							txtTeamRight.setText(bean.teamA);
							if (bean.handicap == 0) {
								txtRight.setText(getString(R.string.challenge_home_win));
							} else if (bean.handicap > 0) {
								txtRight.setText(String
										.format(getString(R.string.challenge_bet_detail_side2),
												"+" + bean.handicap,
												getString(R.string.challenge_home_win)));
							} else {
								txtRight.setText(String
										.format(getString(R.string.challenge_bet_detail_side2),
												"" + bean.handicap,
												getString(R.string.challenge_home_win)));
							}
						} else if (String.valueOf(bean.user2Side).equals("2")) {
							txtTeamRight.setText(bean.teamB);
							if (bean.handicap == 0) {
								txtRight.setText(getString(R.string.challenge_away_win));
							} else if (bean.handicap > 0) {
								txtRight.setText(String
										.format(getString(R.string.challenge_bet_detail_side2),
												"-" + bean.handicap,
												getString(R.string.challenge_away_win)));
							} else {
								txtRight.setText(String
										.format(getString(R.string.challenge_bet_detail_side2),
												"+" + (bean.handicap * -1),
												getString(R.string.challenge_away_win)));
							}
						}
						// USER items show each user's own item image; other types use the shared
						// listImage or challengeImage.
						String strType = bean.challengeItem.type;
						// A completed challenge hides the bet and comment areas and shows the
						// result parts: winUser 1 shows bgHostWin, the second user's picture in
						// bgProfile and the right-top item; 2 shows bgInvitedUserWin, the first
						// user's picture and the left-bottom item; -1 shows bgDraw with both
						// items. Any other value leaves every result part hidden.
						if (bean.completed) {
							rlUserItem.setVisibility(View.INVISIBLE);
							imgBetItem.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.imgRightTop)
									.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.rlLeftBottom)
									.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.rlLeftComment)
									.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.rlRightComment)
									.setVisibility(View.INVISIBLE);

							convertView.findViewById(R.id.llLeftBottomItem)
									.setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.llRightTopItem)
									.setVisibility(View.VISIBLE);

							convertView.findViewById(R.id.bgHostWin)
									.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.bgInvitedUserWin)
									.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.bgDraw).setVisibility(
									View.INVISIBLE);

							bgProfile.setVisibility(View.INVISIBLE);

							txtLeftBottomItem.setVisibility(View.INVISIBLE);
							imgLeftBottomItem.setVisibility(View.INVISIBLE);
							txtRightTopItem.setVisibility(View.INVISIBLE);
							imgRightTopItem.setVisibility(View.INVISIBLE);

							if (bean.winUser == 1) {
								txtRightTopItem.setVisibility(View.VISIBLE);
								imgRightTopItem.setVisibility(View.VISIBLE);

								convertView.findViewById(R.id.bgHostWin)
										.setVisibility(View.VISIBLE);
								convertView.findViewById(R.id.bgInvitedUserWin)
										.setVisibility(View.INVISIBLE);
								convertView.findViewById(R.id.bgDraw)
										.setVisibility(View.INVISIBLE);

								bgProfile.setVisibility(View.VISIBLE);
								((AQuery) mAquery.id(bgProfile))
										.image(bean.user2Info.strUserImage,
												true, true, 0, 0, null, 0,
												Float.MAX_VALUE);

								if (strType.equals("USER")) {
									((AQuery) mAquery.id(imgRightTopItem))
											.image(bean.challengeItem.user2Image,
													true, true, 0, 0, null, 0,
													Float.MAX_VALUE);
								} else {
									((AQuery) mAquery.id(imgRightTopItem))
											.image(bean.challengeItem.listImage,
													true, true, 0, 0, null, 0,
													Float.MAX_VALUE);
								}

								txtRightTopItem
										.setText(String
												.format(getString(R.string.challenge_item_lose),
														bean.challengeItem.name));
								// The subtitle names user1 when winUser is 1 and user2 when it is
								// 2.
								txtWinHandicap
										.setText(String
												.format(getString(R.string.challenge_item_subtitle_complete),
														bean.user1Info.strName));
							} else if (bean.winUser == 2) {
								txtLeftBottomItem.setVisibility(View.VISIBLE);
								imgLeftBottomItem.setVisibility(View.VISIBLE);

								convertView.findViewById(R.id.bgHostWin)
										.setVisibility(View.INVISIBLE);
								convertView.findViewById(R.id.bgInvitedUserWin)
										.setVisibility(View.VISIBLE);
								convertView.findViewById(R.id.bgDraw)
										.setVisibility(View.INVISIBLE);

								bgProfile.setVisibility(View.VISIBLE);
								((AQuery) mAquery.id(bgProfile))
										.image(bean.user1Info.strUserImage,
												true, true, 0, 0, null, 0,
												Float.MAX_VALUE);

								if (strType.equals("USER")) {
									((AQuery) mAquery.id(imgLeftBottomItem))
											.image(bean.challengeItem.user1Image,
													true, true, 0, 0, null, 0,
													Float.MAX_VALUE);
								} else {
									((AQuery) mAquery.id(imgLeftBottomItem))
											.image(bean.challengeItem.listImage,
													true, true, 0, 0, null, 0,
													Float.MAX_VALUE);
								}

								txtLeftBottomItem
										.setText(String
												.format(getString(R.string.challenge_item_lose),
														bean.challengeItem.name));

								txtWinHandicap
										.setText(String
												.format(getString(R.string.challenge_item_subtitle_complete),
														bean.user2Info.strName));
							} else if (bean.winUser == -1) {
								convertView.findViewById(R.id.bgHostWin)
										.setVisibility(View.INVISIBLE);
								convertView.findViewById(R.id.bgInvitedUserWin)
										.setVisibility(View.INVISIBLE);
								convertView.findViewById(R.id.bgDraw)
										.setVisibility(View.VISIBLE);

								bgProfile.setVisibility(View.INVISIBLE);

								txtLeftBottomItem.setVisibility(View.VISIBLE);
								imgLeftBottomItem.setVisibility(View.VISIBLE);

								txtRightTopItem.setVisibility(View.VISIBLE);
								imgRightTopItem.setVisibility(View.VISIBLE);

								if (strType.equals("USER")) {
									((AQuery) mAquery.id(imgLeftBottomItem))
											.image(bean.challengeItem.user1Image,
													true, true, 0, 0, null, 0,
													Float.MAX_VALUE);
									((AQuery) mAquery.id(imgRightTopItem))
											.image(bean.challengeItem.user2Image,
													true, true, 0, 0, null, 0,
													Float.MAX_VALUE);
								} else {
									((AQuery) mAquery.id(imgLeftBottomItem))
											.image(bean.challengeItem.listImage,
													true, true, 0, 0, null, 0,
													Float.MAX_VALUE);
									((AQuery) mAquery.id(imgRightTopItem))
											.image(bean.challengeItem.listImage,
													true, true, 0, 0, null, 0,
													Float.MAX_VALUE);
								}

								txtLeftBottomItem.setText(String.format(
										getString(R.string.challenge_item_draw),
										bean.challengeItem.name));

								txtRightTopItem.setText(String.format(
										getString(R.string.challenge_item_draw),
										bean.challengeItem.name));
								
								txtWinHandicap
										.setText(R.string.challenge_item_subtitle_draw);
								
							}
						} else {
							// An open challenge hides the result backgrounds and shows the bet
							// item and both comment areas.
							convertView.findViewById(R.id.bgHostWin)
									.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.bgInvitedUserWin)
									.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.bgDraw)
									.setVisibility(View.INVISIBLE);

							bgProfile.setVisibility(View.INVISIBLE);

							convertView.findViewById(R.id.imgRightTop)
									.setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.rlLeftBottom)
									.setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.rlLeftComment)
									.setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.rlRightComment)
									.setVisibility(View.VISIBLE);

							convertView.findViewById(R.id.llLeftBottomItem)
									.setVisibility(View.INVISIBLE);
							convertView.findViewById(R.id.llRightTopItem)
									.setVisibility(View.INVISIBLE);

							bgProfile.setVisibility(View.INVISIBLE);
							// USER items show both users' item images in rlUserItem; other types
							// hide it and show challengeImage in imgBetItem.
							if (strType.equals("USER")) {
								rlUserItem.setVisibility(View.VISIBLE);
								imgBetItem.setVisibility(View.INVISIBLE);
								((AQuery) mAquery.id(imgUserItem1)).image(
										bean.challengeItem.user1Image, true,
										true, 0, 0, null, 0, Float.MAX_VALUE);
								
								// The second user's item image is loaded only when its URL is not
								// empty.
								if (!TextUtils.isEmpty(bean.challengeItem.user2Image)) {
									((AQuery) mAquery.id(imgUserItem2))
									.image(bean.challengeItem.user2Image,
											true, true, 0, 0, null, 0,
											Float.MAX_VALUE);
								}
							} else {
								rlUserItem.setVisibility(View.INVISIBLE);
								imgBetItem.setVisibility(View.VISIBLE);
								((AQuery) mAquery.id(imgBetItem)).image(
										bean.challengeItem.challengeImage, true,
										true, 0, 0, null, 0, Float.MAX_VALUE);
							}

							if (String.valueOf(bean.user1Side).equals("0")) {
								String teamA = bean.teamA;
								String teamB = bean.teamB;
								if (bean.handicap == 0) {

								} else if (bean.handicap > 0) {
									teamB = teamB + " " + (bean.handicap);
								} else {
									teamA = teamA + " "
											+ (bean.handicap * -1);
								}
							} else if (String.valueOf(bean.user1Side).equals("2")) {
								String teamA = bean.teamA;
								String teamB = bean.teamB;
								if (bean.handicap == 0) {

								} else if (bean.handicap > 0) {
									teamA = teamA + " " + (bean.handicap);
								} else {
									teamB = teamB + " "
											+ (bean.handicap * -1);
								}
							}

							// The subtitle replaces a name with the "you" strings when the viewer
							// is either user, matched by passport UID.
							if (bean.user1Info.strUserId.equals(rat
									.getPassport().getUID())) {
								txtWinHandicap
										.setText(String
												.format(getString(R.string.challenge_who_to_who),
														getString(R.string.challenge_big_you), bean.user2Info.strName));
							} else if (bean.user2Info.strUserId.equals(rat
									.getPassport().getUID())) {
								txtWinHandicap
										.setText(String
												.format(getString(R.string.challenge_who_to_who),
														 bean.user1Info.strName, getString(R.string.challenge_small_you)));
							} else {
								txtWinHandicap
										.setText(String
												.format(getString(R.string.challenge_who_to_who),
														 bean.user1Info.strName, bean.user2Info.strName));
							}
						}

						// dim the invited side until the challenge is confirmed
						if (!bean.confirmed) {
							// Math.round(255 * 0.3f) is 77 of 255. Both fading layout types are
							// checked because rlRightBottom is typed only as ViewGroup.
							if (rlRightBottom instanceof FadingLinearLayout)
								((FadingLinearLayout) rlRightBottom)
										.setAlphaIndex(Math.round(255 * 0.3f));
							if (rlRightBottom instanceof FadingRelativeLayout)
								((FadingRelativeLayout) rlRightBottom)
										.setAlphaIndex(Math.round(255 * 0.3f));
						} else {
							if (rlRightBottom instanceof FadingLinearLayout)
								((FadingLinearLayout) rlRightBottom)
										.setAlphaIndex(255);
							if (rlRightBottom instanceof FadingRelativeLayout)
								((FadingRelativeLayout) rlRightBottom)
										.setAlphaIndex(255);
						}

						// The second user sees a comment hint on white while the challenge is
						// unconfirmed; everyone else sees user2Message.
						if (bean.user2Info.strUserId.equals(rat
								.getPassport().getUID()) && !bean.confirmed) {
							txtRightComment
									.setHint(R.string.challenge_bet_detail_commnet_hint);
							txtRightComment.setBackgroundColor(Color.WHITE);
							txtRightComment.setTextColor(Color.LTGRAY);
						} else {
							txtRightComment.setText(bean.user2Message);
							txtRightComment.setHint("");
						}

						// Tapping the challenge body opens NewsAllDetailActivity with EXTRA_KOID
						// set to the challenge id, plus its index and the shared list.
						convertView.findViewById(R.id.bgAera2)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(_self,NewsAllDetailActivity.class);
										intent.putExtra(
												"EXTRA_KOID",
												bean.challengeId);
										intent.putExtra(
												NewsAllDetailActivity.EXTRA_POS,
												ltNewsBean.indexOf(bean));
										ResourceTaker.ltNewsBean = ltNewsBean;
										startActivity(intent);
									}
								});
					}
				} 
				loadingItem = convertView;
			}

			return loadingItem;
		}
	}

	void showNewsView(NewsBean newsBean) {

	}
	
	/**
	 * Resets all four bottom buttons to the normal background, off icon and grey text, then marks
	 * the one matching viewtype with the selected colours; an unknown code leaves none marked.
	 */
	private void bottomMenuButton(int viewtype) {
		btnMatches.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
		btnFans.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
		btnChat.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
		btnSetting.setBackgroundColor(getResources().getColor(R.color.toolbar_normal));
		
		ivMatches.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_match_off));
		ivFans.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_fans_off));
		ivChat.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_chatroom_off));
		ivSetting.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_personal_off));
		
		txtMatches.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtFans.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtChat.setTextColor(getResources().getColor(R.color.toolbar_grey));
		txtSetting.setTextColor(getResources().getColor(R.color.toolbar_grey));
		
		if (viewtype == MENU_MATCHES) {
			btnMatches.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
			ivMatches.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_match_on));
			txtMatches.setTextColor(getResources().getColor(R.color.white));
			

			
		} else if (viewtype == MENU_FANS) {
			btnFans.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
			ivFans.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_fans_on));
			txtFans.setTextColor(getResources().getColor(R.color.white));
			

		} else if (viewtype == MENU_CHAT) {
			btnChat.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
			ivChat.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_chatroom_on));
			txtChat.setTextColor(getResources().getColor(R.color.white));
			
		} else if (viewtype == MENU_SETTING) {
			btnSetting.setBackgroundColor(getResources().getColor(R.color.toolbar_selected));
			ivSetting.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_personal_on));
			txtSetting.setTextColor(getResources().getColor(R.color.white));
			
		}
	}
}
