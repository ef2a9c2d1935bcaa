/*
 * Shows the user's event feed as a paged list. onCreate builds the layout, then initialData
 * requests the first page with the passport token; the callback stores the response, sets isCalled
 * and calls checkCompleted, which posts to _Handler to fill the list or show the no-data panel.
 * The inner adapter appends a loading row while the server reports a non-negative nextPage, and
 * fetches that page when the row is drawn, merging, de-duplicating and re-sorting newest first. A
 * failed first page shows an error dialog whose cancel finishes the activity, while a failed later
 * page only stops paging.
 */
package com.evnevo.soccerexpressapps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.NotLoginException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.EventBean;
import com.evnevo.soccerexpressapps.sepp.bean.EventListResponse;
import com.evnevo.soccerexpressapps.takers.UserEventListKeyBean;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class UserEventListActivity extends _AbstractADSlideMenuActivity implements _InterfaceActivity{
	ListView listView;
	TextView txtNoData;
	View llNoData;
	/**
	 * Single-element flags: isCalled[0] becomes true once the first page has arrived and is the
	 * only condition checkCompleted checks; isCalling[0] holds what the taker's getData returned
	 * and is cleared when data arrives.
	 */
	boolean[] isCalling = new boolean[]{false};
	boolean[] isCalled = new boolean[]{false};
	/**
	 * First-page response, read by checkCompleted and by the adapter constructor for the paging
	 * state.
	 */
	EventListResponse eventlistResp;
	LayoutInflater inflater;
	EventListAdapter mAdapter;
	/**
	 * Merged, de-duplicated, newest-first events that the adapter indexes by row; each page load
	 * replaces it with a new list.
	 */
	List<EventBean> eventList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// buildLayout must run first because checkCompleted later touches listView, llNoData and
		// txtNoData.
		buildLayout();
		initialData();
		
		FlurryAgent.logEvent("User Event List");
	}
	
	@Override
	public void buildLayout() {
		setContentView(R.layout.activity_usereventlist);
		listView = (ListView)findViewById(R.id.listView);
		
		llNoData = findViewById(R.id.llNoData);
		txtNoData = (TextView)findViewById(R.id.txtNoData);
		
		//set the definition of the back click
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}});
	}
	
	/**
	 * Any exception from reading the passport token propagates, so initialData shows it as an
	 * error and the adapter treats it as the end of paging.
	 */
	private UserEventListKeyBean getKeyBean(int page) throws Exception {
		UserEventListKeyBean key = new UserEventListKeyBean("" + page, rat.getPassport().getTokenParameter());
		return key;
	}

	@Override
	public void initialData() {
		showLoading(getResources().getString(R.string.loading_win_title),
				getResources().getString(R.string.loading_msg_downloadserver), null);
		try {
			// The first request uses page -1; later requests use the nextPage value the server
			// returns.
			UserEventListKeyBean key = getKeyBean(-1);
			
			isCalling[0] = rat.getUserEventListTaker().getData(key, 
					new BasicCallBack<EventListResponse>(){

						@Override
						public void recivedData(EventListResponse data) {
							eventlistResp = data;
							
							isCalling[0] = false;
							isCalled[0] = true;

							checkCompleted();
						}
						
						@Override
						public void onFail(Exception ex) {
							if(_AbstractResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(), "get user event list fail", ex);
							
							// The first matching instanceof branch wins, so the order of the
							// checks decides which message an exception subclass gets; anything
							// unmatched keeps the unknown-error text.
							String strMessage = getResources().getString(R.string.error_unknown);
							if(ex instanceof SocketTimeoutException){
								strMessage = getResources().getString(R.string.error_network_timeout);
							}else if(ex instanceof UnknownHostException){
								strMessage = getResources().getString(R.string.error_no_network);
							}else if(ex instanceof SocketException){
								strMessage = getResources().getString(R.string.error_network_timeout);
							}else if(ex instanceof ConnectTimeoutException){
								strMessage = getResources().getString(R.string.error_network_timeout);
							}else if(ex instanceof HttpHostConnectException){
								strMessage = getResources().getString(R.string.error_server_maintain);
							}
							else if(ex instanceof NotLoginException){
								strMessage = getResources().getString(R.string.error_login_first);
							}
							
							dismissLoading();
							// Cancelling the dialog closes the screen, because nothing can be
							// shown without the first page.
							showError("", strMessage, new DialogInterface.OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}});
						}
						
				});
		} catch (Exception ex) {
			// Catches synchronous failures from getKeyBean or getData and maps them to the same
			// messages as the callback.
			if(_AbstractResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "initialData fail", ex);
			
			String strMessage = getResources().getString(R.string.error_unknown);
			if(ex instanceof SocketTimeoutException){
				strMessage = getResources().getString(R.string.error_network_timeout);
			}else if(ex instanceof UnknownHostException){
				strMessage = getResources().getString(R.string.error_no_network);
			}else if(ex instanceof SocketException){
				strMessage = getResources().getString(R.string.error_network_timeout);
			}else if(ex instanceof ConnectTimeoutException){
				strMessage = getResources().getString(R.string.error_network_timeout);
			}else if(ex instanceof HttpHostConnectException){
				strMessage = getResources().getString(R.string.error_server_maintain);
			}else if(ex instanceof NotLoginException){
				strMessage = getResources().getString(R.string.error_login_first);
			}
			
			dismissLoading();
			showError("", strMessage, new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}});
		}
		
		
	}

	@Override
	public void checkCompleted() {
		// Nothing happens until the first response has been stored.
		if(isCalled[0]){
			_Handler.post(new Runnable(){

				@Override
				public void run() {
					dismissLoading();
					
					// A null response, a null or zero count, or a null or empty event list all
					// fall through to the no-data panel.
					if(eventlistResp!=null && eventlistResp.count!=null && eventlistResp.events!=null
							&& eventlistResp.count>0 && eventlistResp.events.size()>0){
						//show list view and its data
						listView.setVisibility(View.VISIBLE);
						llNoData.setVisibility(View.GONE);
						eventList = mergeEventList(eventlistResp.events);
						
						if(ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "eventlistResp.currentTime: " + eventlistResp.currentTime);
						// The server's current time is saved as the last-seen time only when the
						// response carries one.
						if(eventlistResp.currentTime!=null){
							rat.setUserEventLastTime(eventlistResp.currentTime);
						}
						
						if(ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "rat.getUserEventLastTime(): " + rat.getUserEventLastTime());
						
						// The adapter takes its paging state from this first response and also
						// handles row clicks.
						mAdapter = new EventListAdapter(eventlistResp);
						
						listView.setAdapter(mAdapter);
						listView.setOnItemClickListener(mAdapter);
					}else{
						//set no data layout and show
						listView.setVisibility(View.GONE);
						
						llNoData.setVisibility(View.VISIBLE);
						//show no data msg
						txtNoData.setText(getResources().getString(R.string.usereventlist_nodata));
					}
				}});
			
		}
	}
	
	
	
	//GET DAY DIFFERENCE
    private long getDayDiff(Date dtOne, Date dtTwo) {
    	// Calendar Object
			Calendar clOne = Calendar.getInstance();
			// Each date is truncated to local midnight with the default Calendar, so only calendar
			// days count, not elapsed hours; for example, 23:50 yesterday against 00:10 today
			// gives 1.
			clOne.setTime(dtOne);
			clOne.set(Calendar.SECOND, 0);
			clOne.set(Calendar.HOUR_OF_DAY, 0);
			clOne.set(Calendar.MILLISECOND, 0);
			clOne.set(Calendar.MINUTE, 0);
			
			// Calendar Object
			Calendar clTwo = Calendar.getInstance();
			clTwo.setTime(dtTwo);
			clTwo.set(Calendar.SECOND, 0);
			clTwo.set(Calendar.HOUR_OF_DAY, 0);
			clTwo.set(Calendar.MILLISECOND, 0);
			clTwo.set(Calendar.MINUTE, 0);
			
				// Whole days are found by integer division of the gap between the two midnights;
				// for example, 172,800,000 / 86,400,000 = 2, and a dtTwo earlier than dtOne gives
				// a negative count.
				long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
				
				// Difference between the Date 1 and Date 2
				long diff = (clTwo.getTimeInMillis() - clOne.getTimeInMillis()) / MILLISECS_PER_DAY;
			
			return diff;
		}
	
	/**
	 * Plain concatenation, first list then second, with no de-duplication or sorting.
	 */
	private List<EventBean> merge(List<EventBean> first, List<EventBean> second){
		List<EventBean> full = new ArrayList<EventBean>();
		
		full.addAll(first);
		full.addAll(second);
		
		return full;
	}
	
	/**
	 * Events are keyed by type, action, id and add date joined with "-". Only the first bean with
	 * a given key is kept, and null fields become "null" in the key. The contains check on a list
	 * is linear, so the work grows with the square of the list size.
	 */
	private List<EventBean> mergeEventList(List<EventBean> events) {
		List<String> eventKey = new ArrayList<String>();
		List<EventBean> finalList = new ArrayList<EventBean>();
		
		//drop duplicate events with the same type, action, id and add date
		for(EventBean eventBean: events){
			String key = eventBean.eventType + "-" + eventBean.action + "-" + eventBean.id + "-" + eventBean.addDate;
			if(!eventKey.contains(key)){
				eventKey.add(key);
				finalList.add(eventBean);
			}
		}
		
		// The reversed ascending comparator puts the newest add date first; Collections.sort is
		// stable, so events with equal dates keep their arrival order.
		Collections.sort(finalList, Collections.reverseOrder(new  EventComparator()));
		
		return finalList;
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same slide transition as the on-screen back button.
		super.onBackPressed();
		
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
	
	/**
	 * Shows one row per event, plus a trailing loading row while more pages exist; drawing that
	 * row starts the next page request. callingMore stops the repeated getView calls for that
	 * position from starting a second request.
	 */
	class EventListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		boolean hasMoreData = false;
		int intNextPage;
		View loadingItem;
		boolean callingMore = false;
		
		EventListAdapter(EventListResponse eventlistResp){
			// A null or negative nextPage marks the last page.
			this.hasMoreData = eventlistResp.nextPage!=null && eventlistResp.nextPage>-1;
			this.intNextPage = hasMoreData ? eventlistResp.nextPage : -1;
		}
		
		@Override
		public int getCount() {
			int size = eventList.size();
			// For example, 20 events with more pages to come give 21 rows, and the last one is the
			// loading row.
			return size + (hasMoreData?1:0);
		}

		@Override
		public Object getItem(int position) {
			// Returns null because onItemClick reads eventList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			
			if(hasMoreData && position == this.getCount()-1){
				//last position: show loading, and load more data
				if(loadingItem==null){
					// One loading view is inflated once and reused every time the row is drawn.
					loadingItem = inflater.inflate(R.layout.listitem_loading, null);
				}
				
				//do load more data
				if(!callingMore){
					// Set before the request so that redrawing the loading row while waiting does
					// not fire another request.
					callingMore = true;
					try {
						UserEventListKeyBean key = getKeyBean(intNextPage);
						
						rat.getUserEventListTaker().getData(key, new BasicCallBack<EventListResponse>(){

							@Override
							public void recivedData(final EventListResponse response) {
								// Adapter state and notifyDataSetChanged are updated on _Handler.
								_Handler.post(new Runnable(){

									@Override
									public void run() {
										// Any result clears callingMore; an empty or malformed
										// page ends paging and removes the loading row.
										if(response!=null && response.count!=null && response.events!=null
												&& response.count>0 && response.events.size()>0){
											hasMoreData = response.nextPage!=null && response.nextPage>-1;
											intNextPage = hasMoreData ? response.nextPage : -1;
											
											List<EventBean> temp = new ArrayList<EventBean>();
											// Existing events come first in the merge, so they win
											// over repeats; the re-sort can move rows if the new
											// page holds newer events.
											temp = mergeEventList(eventList,response.events);
											eventList = temp;
											
											callingMore = false;
											
											// The refresh redraws the list; if hasMoreData is
											// still true, the loading row is drawn again and
											// fetches the following page.
											notifyDataSetChanged();
										}else{
											hasMoreData = false;
											callingMore = false;
											
											notifyDataSetChanged();
										}
									}});
								
							}

							@Override
							public void onFail(Exception ex) {
								_Handler.post(new Runnable(){

									@Override
									public void run() {
										// Paging stops for good on this adapter, with no retry,
										// and the loading row disappears.
										hasMoreData = false;
										callingMore = false;
										
										notifyDataSetChanged();
									}});
							}});
					} catch (Exception e) {
						hasMoreData = false;
						callingMore = false;
						
						notifyDataSetChanged();
					}
				}
				
				v = loadingItem;
			}else{
				if(convertView==null){
					convertView = inflater.inflate(R.layout.listitem_userevent, null);
				}else{
					//a recycled view without the event item layout (e.g. the loading item) is inflated again
					if(convertView.findViewById(R.id.llDateTitle)==null){
						convertView = inflater.inflate(R.layout.listitem_userevent, null);
					}
				}

				View llDateTitle = convertView.findViewById(R.id.llDateTitle);
				TextView txtDateTitle = (TextView)convertView.findViewById(R.id.txtDateTitle);
				ImageView imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
				TextView txtHeader = (TextView)convertView.findViewById(R.id.txtHeader);
				TextView txtMsg = (TextView)convertView.findViewById(R.id.txtMsg);
				TextView txtTime = (TextView)convertView.findViewById(R.id.txtTime);
				// Here the position is always below eventList.size, because the loading row was
				// handled above.
				EventBean event = eventList.get(position);
				EventBean lastEvent = null;
				// The previous row's event decides whether this row needs a date header.
				if(position>0){
					try{
						lastEvent = eventList.get(position-1);
					}catch(Exception ex){
						
					}
				}else{
					lastEvent = null;
				}
				
				//if date same as the previous one, no need to show date title, if not same, then show date title
				String strDateTitle = getDateTitle(event, lastEvent);
				
				// A null or empty title hides the header, so rows from the same day share one
				// header.
				if(strDateTitle==null || strDateTitle.equals("")){
					llDateTitle.setVisibility(View.GONE);
				}else{
					llDateTitle.setVisibility(View.VISIBLE);
					txtDateTitle.setText(strDateTitle);
				}
				
				
				if(event.header==null || event.header.equals("")){
					txtHeader.setText("");
				}else{
					txtHeader.setText(event.header);
				}
				
				if(event.message==null || event.message.equals("")){
					txtMsg.setText("");
				}else{
					txtMsg.setText(event.message);
				}
				
				String time = getEventDateTime(event);
				txtTime.setText(time);
				
				
				
				//reset the icon first, to avoid imageview reuse problem which cause icon duplicate
				String strEventType = event.eventType;
				imgIcon.setImageDrawable(null);
				imgIcon.setImageBitmap(null);
				
				//only show the expected icon
				/**
				 *  CHALLENGE: tag_vs;
					COIN: tag_prize;
					CHALLENGE_WIN: tag_win;
					CHALLENGE_LOST: tag_lose;
					CHALLENGE_DRAW: tag_d;
				*/
				imgIcon.setVisibility(View.VISIBLE);
				if("CHALLENGE".equals(strEventType)){
					imgIcon.setImageResource(R.drawable.tag_vs);
				}else if("CHALLENGE_WIN".equals(strEventType)){
					imgIcon.setImageResource(R.drawable.tag_win);
				}else if("CHALLENGE_LOST".equals(strEventType)){
					imgIcon.setImageResource(R.drawable.tag_lose);
				}else if("CHALLENGE_DRAW".equals(strEventType)){
					imgIcon.setImageResource(R.drawable.tag_d);
				}else if("COIN".equals(strEventType)){
					imgIcon.setImageResource(R.drawable.tag_prize);
				}else{
					// Unknown types set INVISIBLE rather than GONE, so the icon keeps its space
					// and the text stays aligned with other rows.
					imgIcon.setImageResource(R.drawable.tag_prize);
					imgIcon.setVisibility(View.INVISIBLE);
				}
				
				v = convertView;
			}
			
			return v;
		}

		/**
		 * Events from today or yesterday, and any future-dated event (its day difference is
		 * negative, so it passes the <= 1 check), show a 12-hour time with am or pm taken from
		 * Calendar.AM_PM, where 0 means AM. For example, 14:05 gives "02:05pm". Older events show
		 * yyyy-MM-dd.
		 */
		private String getEventDateTime(EventBean event) {
			String time;
			
			Date dtNow = new Date();
			//if added today or yesterday, show time as hh:mm (12 hour) with am/pm
			//otherwise show date only as yyyy-mm-dd
			Date dtEventAddDate = event.getDtAddDate();
			long dateDiff = getDayDiff(dtEventAddDate, dtNow);
			if((int) dateDiff <= 1){
				Calendar clEventAddDate = Calendar.getInstance();
				clEventAddDate.setTime(dtEventAddDate);
				int ampm = clEventAddDate.get(Calendar.AM_PM);
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
				time = sdf.format(dtEventAddDate) + (ampm==0?"am":"pm");
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				time = sdf.format(dtEventAddDate);
			}
			
			return time;
		}

		/**
		 * Returns null when the previous row falls on the same calendar day. Otherwise today or
		 * yesterday get the date plus a label. An older event gets the "past" title only when the
		 * previous row is from today or yesterday, or when there is no previous row. For example,
		 * rows from today, yesterday, 3 days ago and 5 days ago get titles, titles, "past"
		 * (previous diff 1) and null (previous diff 3), so "past" appears once at the boundary of
		 * the newest-first list.
		 */
		private String getDateTitle(EventBean event, EventBean eventPast) {
			String dateTitle = null;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dtNow = new Date();
			String strDtNow = sdf.format(dtNow);
			
			Date dtEvent = event.getDtAddDate();
			String strEventAddDate = sdf.format(dtEvent);
			
			// Keeps 0 when there is no previous row, so a first row older than yesterday still
			// gets the "past" title.
			long pastdayDiff = 0;
			if(eventPast!=null){
				//get eventPast's add date get difference between today
				Date dtEventPast = eventPast.getDtAddDate();
				String strEventPastAddDate = sdf.format(dtEventPast);
				
				// Comparing formatted yyyy-MM-dd strings tests for the same local calendar day.
				if(strEventPastAddDate.equals(strEventAddDate)) {
					return null;
				}
				else{
					pastdayDiff = getDayDiff(dtEventPast, dtNow);
				}
			}
			
			//get difference between event
			long eventdayDiff = getDayDiff(dtEvent, dtNow);
			int intEventDayDiff = (int)eventdayDiff;
			
			//if add day is today, show as date (yyyy-mm-dd) + today, else if add day in yesterday, show as date (yyyy-mm-dd) + yesterday
			//otherwise show PAST if the previous event is from today or yesterday
			if(intEventDayDiff == 0){
				dateTitle = strEventAddDate + "(" + getResources().getString(R.string.today) + ")";
			}else if(intEventDayDiff == 1){
				dateTitle = strEventAddDate + "(" + getResources().getString(R.string.yesterday) + ")";
			}
			else if(pastdayDiff < 2){
				dateTitle = getResources().getString(R.string.usereventlist_past);
			}
			
			return dateTitle;
		}
		
		/**
		 * Works like the outer mergeEventList, but runs over the existing list first, so an
		 * existing bean is kept over a new bean with the same key.
		 */
		private List<EventBean> mergeEventList(List<EventBean> first, List<EventBean> second) {
			List<String> eventKey = new ArrayList<String>();
			List<EventBean> finalList = new ArrayList<EventBean>();
			
			//drop duplicate events with the same type, action, id and add date
			for(EventBean eventBean: first){
				String key = eventBean.eventType + "-" + eventBean.action + "-" + eventBean.id + "-" + eventBean.addDate;
				if(!eventKey.contains(key)){
					eventKey.add(key);
					finalList.add(eventBean);
				}
			}
			
			for(EventBean eventBean: second){
				String key = eventBean.eventType + "-" + eventBean.action + "-" + eventBean.id + "-" + eventBean.addDate;
				if(!eventKey.contains(key)){
					eventKey.add(key);
					finalList.add(eventBean);
				}
			}
			
			Collections.sort(finalList, Collections.reverseOrder(new  EventComparator()));
			
			return finalList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//the loading item has no event behind it
			if(position >= eventList.size()){
				return;
			}
			EventBean event = (EventBean)eventList.get(position);
			
			String action = event.action;
			String action_id = event.id;
			
			if(ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "clicked: " + event.eventType + " /action: " + action + " /action_id: " + action_id);
			
			// GCMTargetAction maps the "act" and "id" extras to an activity intent; a null result
			// means the click does nothing.
			Bundle extras = new Bundle();
			extras.putString("act",action);
			extras.putString("id",action_id);
			//create intent and start activity by checking the action and action id
			Intent target = GCMTargetAction.getTargetActivity(_self, extras, false);
			
			if(target!=null){
				// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the
				// target in the task.
				target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(target);
			}
		}
		
	}
	
	/**
	 * Orders events by ascending add date; the callers reverse it to get newest first.
	 */
	private class EventComparator implements Comparator<EventBean> {

		@Override
		public int compare(EventBean lhs, EventBean rhs) {
			return lhs.getDtAddDate().compareTo(rhs.getDtAddDate());
		}
		
	}
}
