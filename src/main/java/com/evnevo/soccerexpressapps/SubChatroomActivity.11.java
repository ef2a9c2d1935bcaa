package com.evnevo.soccerexpressapps;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amaze.ad.ABNPView;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.ChatBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatListResponse;
import com.evnevo.soccerexpressapps.sepp.bean.MatchEventBean;
import com.evnevo.soccerexpressapps.widget.LinkEnabledTextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity 
										implements ChatroomLeftMenuFragment.ChatroomTypeListener
{	
	private ListView lvPullToRefresh;
	private PopupWindow popupWindow;	

	/**
	 * Chooses between the match and team chat endpoints. The ids stay -1 until set.
	 */
	private boolean isMatchChatroom = true;
	private long intMatchId = -1;
	private long intTeamId = -1;
	
	AQuery mAquery;	
	ChatComparator chatComparator;
	
	/**
	 * Adapter for the chat list. Row types are 0 load previous, 1 refresh, 2 match event, 3 and 4
	 * my and other text, 5 ad banner, and 6 and 7 my and other image. Button and banner rows are
	 * not chat items, so chat rows go through getRealPosition before indexing items.
	 */
	class ChatListAdapter extends BaseAdapter implements ABNPView.OnBannerSizeChangeListener
	{			
		boolean hasMoreData = false;
		boolean bnCallingMore = false;
		Integer intNextPage = -1;
		private SparseArray<View> bannerLists = new SparseArray<View>();
		ArrayList<ChatBean> items;
		LayoutInflater inflater;
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int viewType = getItemViewType(position);
	
			View convertItem = null;
			
			// 5: ad banner
			if(viewType == 5)
			{
				convertItem = getAdItem(position);
			}
			else
			{
				convertItem = getNewViewOrReuse(viewType, convertView);
			
				// 0: load previous messages
				if(viewType == 0)
				{
					// The view is checked for the button before the click listener is attached,
					// since a reused row may not contain it.
					if(convertItem.findViewById(R.id.btnLoadPrevious) != null)
					{
						convertItem.findViewById(R.id.btnLoadPrevious).setOnClickListener(new View.OnClickListener(){
	
							@Override
							public void onClick(View v)
							{
								if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "bnCallingMore: "+ bnCallingMore + "/hasMoreData: " + hasMoreData);
								
								// bnCallingMore stops a second tap from starting an overlapping
								// request for the same page.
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
														// A negative nextPage means the server has no older
														// page, which hides further loading.
														ChatListAdapter.this.hasMoreData = (response.nextPage >= 0);
														ChatListAdapter.this.intNextPage = response.nextPage;
														// Merge with the fetched page first, so when a
														// chatId is in both lists the fetched copy is kept
														// and the existing one dropped. Existing items not
														// in the page are then appended, and the result is
														// re-sorted.
														ArrayList<ChatBean> temp = response.chats;
														List<Long> chatIdList = new ArrayList<Long>();
														ArrayList<ChatBean> finalList = new ArrayList<ChatBean>();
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
														
														// Row count is taken before the swap so the growth
														// can be measured. For example, 20 rows before and
														// 35 after means 15 older rows were added, and the
														// list jumps to row 15 with the old top offset,
														// keeping the reader on the same message.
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
														lvPullToRefresh.setSelectionFromTop(newListViewSize-listViewSize, top);
														
														// The guard is cleared only here, after a non-null
														// response has been applied.
														bnCallingMore = false;
													}
												}
												
											});
										}
										
										@Override
										public void onFail(Exception ex)
										{
											
										}
									};
									
									// The chatroom kind picks which id and endpoint are used.
									// intNextPage is sent as the page to fetch.
									if(isMatchChatroom)
									{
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
						convertItem.findViewById(R.id.btnRefreshList).setOnClickListener(new View.OnClickListener(){
	
							@Override
							public void onClick(View v)
							{
									// The refresh is posted to the handler instead of running
									// inside the click callback.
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
		
		
		private void showMatchEvent(ChatBean chatBean, View convertItem)
		{
			TextView txtDetail = ((TextView)convertItem.findViewById(R.id.txtDetail));	
			
			if(chatBean.eventDetail != null)
			{
				MatchEventBean detailBean = chatBean.eventDetail;
				if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "detailBean.eventType: "+ detailBean.eventType);
				if("Goal".equals(detailBean.eventType))
				{
					// time is divided by 100 and truncated, so 4512 is shown as "45'".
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
					// Other event types show only the event detail and the score line, without a
					// minute or team prefix.
					String status = detailBean.eventDetail +" "+ detailBean.teamAName +" "+  detailBean.scoreA +" vs "+  detailBean.scoreB +" "+  detailBean.teamBName;
					txtDetail.setText(status);
				}
			}
			
			
		}


		private void showMyMessage(ChatBean chatBean, View convertItem)
		{
			TextView txtTime = ((TextView)convertItem.findViewById(R.id.txtTime));						
			LinkEnabledTextView txtMsg = ((LinkEnabledTextView)convertItem.findViewById(R.id.txtMsg));	
			
	        txtMsg.setMentionPattern(chatBean.replyusername);
	        txtMsg.setHashTagPattern("");
	        // A reply is shown with an "@name " prefix. The same name is passed as the mention
	        // pattern so it is marked as a link.
	        String reply = "";
	        if(!TextUtils.isEmpty(chatBean.replyusername))
	        	reply = "@"+ chatBean.replyusername +" ";
	        txtMsg.gatherLinksForText(reply + chatBean.chatMessage);		

			MovementMethod m = txtMsg.getMovementMethod();
		    // Spans from gatherLinksForText only react to taps under LinkMovementMethod. It is set
		    // only when missing, to avoid replacing it on every bind.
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
			
			// The shared AQuery is rebound to this row before loading, since the row view may be
			// recycled.
			mAquery = mAquery.recycle(convertItem);
			// Float.MAX_VALUE is AQuery's ratio-preserve value, so the avatar keeps its own aspect
			// ratio.
			mAquery.id(ivSource).image(chatBean.userImage, true, true, 0, 0, null, 0, Float.MAX_VALUE);
			
			ivSource.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(_self, ChatroomDialog.class);
					intent.putExtra("USERID", chatBean.userId);
					intent.putExtra("USERNAME", chatBean.userNickName);
					intent.putExtra("USERIMAGE", chatBean.userImage);
					// Opens the user dialog with request code 8192. An open popup is dismissed so
					// it does not stay over the dialog.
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
			// Loading is posted so the view has been measured. getMeasuredWidth would be 0 before
			// layout, and the image is requested at the view's width.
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
		
		
		
		private String getEventDateTime(ChatBean event)
		{
			String time = "";

			Date dtNow = new Date();
			Date dtEventAddDate = event.getAddDate();
			// Both dates are cut to local midnight first, so the result counts calendar days, not
			// 24-hour spans.
			long dateDiff = getDayDiff(dtEventAddDate, dtNow);
			
			// Anything dated today, or a later date (negative difference), shows a clock time.
			// Older messages show the date.
			if((int)dateDiff < 1)
			{
				Calendar clEventAddDate = Calendar.getInstance();
				clEventAddDate.setTime(dtEventAddDate);
				int ampm = clEventAddDate.get(Calendar.AM_PM);
				
				// "h:mm" has no marker, so am or pm is added from AM_PM, where 0 is AM. For
				// example, 13:05 becomes "1:05pm".
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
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
		 * Whole days from dtOne to dtTwo after clearing the time of day. For example, 23:50
		 * yesterday against 00:10 today gives 1.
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
			
			long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000; //Milliseconds in a day
			long diff = (clTwo.getTimeInMillis() - clOne.getTimeInMillis())/MILLISECS_PER_DAY;

			return diff;
		} 

		
		/**
		 * Ad rows ignore convertView. One banner view is kept per position, so scrolling back
		 * reuses it and only refreshes the ad instead of building a new one.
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
				// The ad source is switched on the handler, after the view has been returned to
				// the list. Without current ad data the default source is used.
				_Handler.post(new Runnable(){

					@Override
					public void run() {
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
