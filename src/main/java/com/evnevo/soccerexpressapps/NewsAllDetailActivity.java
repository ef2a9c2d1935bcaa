/*
 * Shows the items of the app's shared feed list as swipeable detail pages, opening at the index
 * passed in the intent. The class of each item picks both the fragment for its page and the text
 * of the title bar. Once the layout is built, like counts are fetched for one news id per request.
 * Each successful response is merged into a shared map, the pager is refreshed, and the next id
 * not yet asked for is requested, until every unique id has been asked for. News fragments receive
 * that map when they are created.
 */
package com.evnevo.soccerexpressapps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.beans.ChallengeLikeInfoBean;
import com.evnevo.soccerexpressapps.beans.NewsBean;
import com.evnevo.soccerexpressapps.beans.NewsList;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeBean;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoBean;
import com.evnevo.soccerexpressapps.sepp.bean.LikeInfoResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAllDetailActivity extends _AbstractFragmentActivity 
{
	static final boolean bnHaveAD = false;
	/**
	 * Intent extra key holding the index of the item to open first, not a count.
	 */
	public static String EXTRA_POS = "pos";
	private ViewPager pager = null;
	private PagerAdapter mPagerAdapter = null;
	
	private LinkEnabledTextView tvTitleBar;
	
	boolean[] isCalling = new boolean[]{false,false,false,false};
	boolean[] isCalled = new boolean[]{false,false,false,false};
	NewsList newsList;
	NewsList articleList;
	/**
	 * Raw list that may hold beans.NewsBean, sepp ChallengeBean and sepp NewsBean items; every
	 * branch below tests the class with instanceof.
	 */
	List ltNewsBean = new ArrayList();
	Map<Integer,NewsList> mpNewsListByPage = new HashMap<Integer,NewsList>();
	Map<Integer,NewsList> mpArticleListByPage = new HashMap<Integer,NewsList>();
	Map<Integer,List<ChallengeBean>> mpChallengeListByPage = new HashMap<Integer,List<ChallengeBean>>();

	/**
	 * Like info keyed by the news id as a string. Only checkLikeInfo fills it, and both news
	 * fragment kinds receive it in getItem.
	 */
	HashMap<String, LikeInfoBean> mpNewsLikeInfo = new HashMap<String, LikeInfoBean>();
	/**
	 * Ids already sent in a request. An id is added before its answer arrives, so an id whose
	 * request failed is not asked for again.
	 */
	List<String> gotLikeInfoNewsId = new ArrayList<String>();
	/**
	 * Unique ids of the beans.NewsBean items only. Its size is the target the like-info chain
	 * counts up to.
	 */
	List<String> ltNewsIdList = new ArrayList<String>();
	
	Map<String, ChallengeLikeInfoBean> mpChallengeLikeInfo = new HashMap<String, ChallengeLikeInfoBean>();
	List<String> gotLikeInfoChallengeId = new ArrayList<String>();
	List<String> ltChallengeIdList = new ArrayList<String>();
	/**
	 * Despite the name, holds the start index from EXTRA_POS (default 0), not a page count.
	 */
	private int NUM_PAGES = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The adapter, the page listener and the like-info requests all read this list. Page
		// positions are indexes into it. It is a copy: the feed behind keeps adding its next pages
		// to its own list, which the pager must not see change under it.
		ltNewsBean = new ArrayList(rat.ltNewsBean);
		// The contains check drops duplicates, so two list entries with the same id count once
		// toward the like-info target.
		for (Object obj : ltNewsBean)
		{
			if (obj instanceof NewsBean && !ltNewsIdList.contains(((NewsBean) obj).intNewsId + ""))
			{
				ltNewsIdList.add(((NewsBean) obj).intNewsId + "");
			}
		}
		
		NUM_PAGES = getIntent().getIntExtra(EXTRA_POS, 0);
		
		buildLayout();
		initData();
	}
	
	private void buildLayout() 
	{
		setContentView(R.layout.activity_newsalldetail);
		tvTitleBar = (LinkEnabledTextView)findViewById(R.id.tvNewsTitleBar);

		pager = (ViewPager) findViewById(R.id.pager);
		
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(mPagerAdapter);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int arg0) 
			{
				
				FlurryAgent.logEvent("Action-News Detail Swipe");
				
				// Position arg0 is an index into ltNewsBean, the same list the adapter counts.
				Object object = ltNewsBean.get(arg0);
				if( object instanceof NewsBean )
				{
					NewsBean bean = (NewsBean)object;
					// A beans.NewsBean whose source_type is neither "columns" nor "news" leaves
					// the previous title in place.
					if ("columns".equals(bean.source_type))
					{
						tvTitleBar.gatherLinksForText( getString(R.string.article_title));
					}
					else if ("news".equals(bean.source_type))
					{
						tvTitleBar.gatherLinksForText( getString(R.string.news_title));
					}
				}
				else if( object instanceof ChallengeBean )
				{
					tvTitleBar.gatherLinksForText( getString(R.string.challenge_look_challenge));
				}
				else if( object instanceof com.evnevo.soccerexpressapps.sepp.bean.NewsBean )
				{
					tvTitleBar.gatherLinksForText( getString(R.string.news_title));
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// The extra must be a valid index into the copied list, because the get on the next line
		// throws otherwise.
		pager.setCurrentItem(NUM_PAGES, true);
		
		// Sets the title for the starting page with the same class mapping the page listener uses.
		Object object = ltNewsBean.get(NUM_PAGES);
		if( object instanceof NewsBean )
		{
			NewsBean bean = (NewsBean)object;
			if ("columns".equals(bean.source_type))
			{
				tvTitleBar.gatherLinksForText( getString(R.string.article_title));
			}
			else if ("news".equals(bean.source_type))
			{
				tvTitleBar.gatherLinksForText( getString(R.string.news_title));
			}
		}
		else if( object instanceof ChallengeBean )
		{
			tvTitleBar.gatherLinksForText( getString(R.string.challenge_look_challenge));
		}
		else if( object instanceof com.evnevo.soccerexpressapps.sepp.bean.NewsBean )
		{
			tvTitleBar.gatherLinksForText( getString(R.string.news_title));
		}
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// Starts the like-info chain. Any exception is swallowed, so the pager still shows without
		// like counts.
		try
		{	
			getUserLike( ltNewsBean );
		}
		catch( Exception e)
		{
			if(rat.ISDEBUG) e.printStackTrace();
		}
		
	}//buildLayout end
	
	
	private void initData()
	{
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_downloadserver),null);	
        
        dismissLoading();
        
	}
	
	// Requests like info for the next news id that has not been requested yet
	private synchronized void getUserLike(List newsList) throws Exception
	{
		  
        if( newsList != null && newsList.size() > 0 )
      	{
      		List<String> dumpList = new ArrayList<String>();
      		// Stops at the first id not yet requested, so dumpList ends with one id or, once every
      		// id has been requested, none.
      		for (Object obj : newsList)
            {
      			if( obj instanceof NewsBean )
      			{
      				NewsBean item = (NewsBean)obj;
	            	String strID = item.intNewsId + "";
					if ( !gotLikeInfoNewsId.contains(strID) )
					{
						dumpList.add( strID );
	  					gotLikeInfoNewsId.add(strID);
		 	    	}
      			}//if( obj instanceof NewsBean )
	            if( dumpList.size() == 1)
	            {
	            	break;
	            }
            }//for (Object obj : newsList)
      		
      		String strNewsIds[] = new String[dumpList.size()];
      		int num = 0;
      		for( String newsid : dumpList )
      		{
      			strNewsIds[num] = newsid;
      			num++;
      		}
      		
      		// With no id left, the request is still sent, with a zero-length array.
      		getUserLike( strNewsIds );
      		
      	}
		
	}//getUserLike end
	
	private void getUserLike(String[] strNewsId) throws Exception
	{
		if(rat.ISDEBUG) Log.d(this.getClass().getName(), "getUserLike: ids size" + strNewsId.length);
		rat.getPassport().getLikeByNewsIDs(
				strNewsId, new BasicCallBack<LikeInfoResponse>() {
					@Override
					public void recivedData(LikeInfoResponse response) {						
						if(response != null) {
							// A null response ends the chain here; no further id is requested.
							checkLikeInfo(response);
						}
					}
					@Override
					public void onFail(Exception ex) {
						// Only logged. The id stays marked as requested and nothing triggers the
						// next request, so the chain ends at this id.
						if(rat.ISDEBUG) Log.d(this.getClass().getName(), "fail to get news like info", ex);
					}
				}
				);
	}
	

	private synchronized void checkLikeInfo(LikeInfoResponse likeInfoResp)
	{
		// A response with count zero also ends the chain, since the follow-up request is posted
		// only inside this branch.
		if( likeInfoResp != null && likeInfoResp.count > 0 )
		{
			for( LikeInfoBean infoBean : likeInfoResp.likeitems )
			{
				if(rat.ISDEBUG) Log.d(this.getClass().getName(), "NewsId: " + infoBean.newsId.toString() + " has " + infoBean.totalLikes + " like");
				mpNewsLikeInfo.put(infoBean.newsId.toString(), infoBean);
				
			}
			
			// The adapter refresh and the follow-up request run from _Handler rather than from the
			// network callback. Example with three unique ids: A is requested (1 < 3), then B (2 <
			// 3), then C, after which 3 < 3 fails and the chain stops.
			_Handler.post( new Runnable(){
				@Override
				public void run() {
					mPagerAdapter.notifyDataSetChanged();
					if(rat.ISDEBUG) Log.d(this.getClass().getName(), "try to check to get likeinfo: " + gotLikeInfoNewsId.size() + " < " + ltNewsIdList.size());
					if( gotLikeInfoNewsId.size() < ltNewsIdList.size() )
					{
						try
						{	
							getUserLike( ltNewsBean );
						}
						catch(Exception e)
						{
							if(rat.ISDEBUG) Log.d(this.getClass().getName(), "fail to get more like info", e);
						}
					}
				}}); 
		}//if like count > 0 
	}//checkLikeInfo end
	
		
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		public ScreenSlidePagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}
	
		@Override
		public Fragment getItem(int position) 
		{
			// Each position maps straight to an item in the copied list, and the item's class
			// picks the fragment type.
			Object object = ltNewsBean.get(position);
			if( object instanceof NewsBean )
			{
				return NewsDetailFragment.create(position, (NewsBean) object, mpNewsLikeInfo );
			}
			else if( object instanceof ChallengeBean )
			{
				return ChallengeBetDetailFragment.create(position, (ChallengeBean) object );
			}
			else if( object instanceof com.evnevo.soccerexpressapps.sepp.bean.NewsBean )
			{
				return MatchNewsDetailFragment.create(position, (com.evnevo.soccerexpressapps.sepp.bean.NewsBean) object, mpNewsLikeInfo);
			}
			else 
				return NewsDetailFragment.create(position);
		}
	
		@Override
		public int getCount() {
			// The page count is fixed at the size of the copy taken in onCreate.
			return ltNewsBean.size();
		}
	}//ScreenSlidePagerAdapter end

	@Override
	public void finish() 
	{
		
		FlurryAgent.logEvent("Action-News Detail Back");
		
		super.finish();
		// Called right after super.finish() so that this pair of animations plays as the activity
		// closes.
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	} 

         
}
