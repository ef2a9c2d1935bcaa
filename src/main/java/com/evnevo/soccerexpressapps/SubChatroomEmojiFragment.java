/*
 * Shows a rotating ring of six chat icon views for one match, sized and placed from the width and
 * height passed in the arguments. onStart loads the latest icons through rat's passport, fills the
 * URL slots and starts a _Handler timer that polls every intUpdatePeriod seconds for newer icons.
 * New URLs, whether from polling or addIcon, go into a pending queue. Each URL is written into one
 * slot and starts a cycle in which all six views slide one position along. When the cycle ends,
 * the position arrays rotate and the next queued URL is pushed.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconBean;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconDeltaResponse;

import java.util.ArrayList;
import java.util.List;

public class SubChatroomEmojiFragment extends _AbstractFragment{
	public static final String EXTRA_SCREENWIDTH = "SCREEN_WIDTH";
    public static final String EXTRA_SCREENHEIGHT = "SCREEN_HEIGHT";
	public static final boolean ISDEBUG = ResourceTaker.ISDEBUG;
	public int intUpdatePeriod = 15;
	
	// Logic Control
	boolean[] isCalling = new boolean[] {false,false,false, false};
	boolean[] isCalled = new boolean[] {false,false,false, false};
	AQuery aQuery = null;
	
	// Object variables
	long intMatchId=-1;

	
	// Showing Icon index
	int intCurrentIconIndex = 0;
	
	// last event id store here
	long intLastEventId = -1;

	// buffer image for animation
	List<String> vtPendingImage = new ArrayList<String>();
	
	// Display Icon location description;
	View rootView;
	ImageView img1, img2, img3, img4, img5, img6;
	ImageView[] imgArray = new ImageView[6];
	/**
	 * strTargetUrl holds the URL each view should show, and strIVCurUrl the URL that actually
	 * loaded into that view, so unchanged slots are not fetched again.
	 */
	String strTargetUrl[] = {"","","","","",""};
	String strIVCurUrl[] = {"","","","","",""};
	/**
	 * Slot coordinates: view i animates from slot i to slot i+1, and the arrays are rotated after
	 * each cycle so each view's base position follows it.
	 */
	int X_position[] = new int[6];
	int Y_position[] = new int[6];
	
	int width, height;
	int PhotoWidthSize;
	int PhotoHeightSize;
	FrameLayout fragmentBg;
	private LayoutInflater inflater;

	/**
	 * The match id is set directly and also kept in the arguments, which onCreateView reads back;
	 * without arguments, width and height stay 0 and every size and position becomes 0.
	 */
	public static SubChatroomEmojiFragment newInstance(long intMatchId, int intWidth, int intHeight) {
		SubChatroomEmojiFragment fragment = new SubChatroomEmojiFragment();
		fragment.setMatchId(intMatchId);
		Bundle args = new Bundle();
		args.putLong("EXTRA_MATCHID", intMatchId);
		args.putInt(EXTRA_SCREENWIDTH, intWidth);
		args.putInt(EXTRA_SCREENHEIGHT, intHeight);
		fragment.setArguments(args);
		return fragment;
	}
	
	public SubChatroomEmojiFragment() {

	}
	
	public long getMatchId() {
		return intMatchId;
	}
	
	public void setMatchId(long intMatchId) {
		this.intMatchId = intMatchId;
	}
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		aQuery = new AQuery(act);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.getArguments()!=null) {
			Bundle settings = this.getArguments();
			intMatchId = settings.getLong("EXTRA_MATCHID");
			width = settings.getInt(EXTRA_SCREENWIDTH);
			height = settings.getInt(EXTRA_SCREENHEIGHT);
		}
		
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_display_emoji, container, false);
		// The root view is a quarter of the given height; a height of 1920 gives 480.
		rootView.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (height/4)));		
		// Photo sizes must be set before the positions, because the position setters read them.
		setPhotoWidthSize(width);
		setPhotoHeighSize(height);
		setX_postion(width);
		setY_position(height);
		fragmentBg = (FrameLayout)rootView.findViewById(R.id.fragment_bg);
		
		imgArray[0] = img1 = (ImageView)rootView.findViewById(R.id.img1);
		imgArray[1] = img2 = (ImageView)rootView.findViewById(R.id.img2);
		imgArray[2] = img3 = (ImageView)rootView.findViewById(R.id.img3);
		imgArray[3] = img4 = (ImageView)rootView.findViewById(R.id.img4);
		imgArray[4] = img5 = (ImageView)rootView.findViewById(R.id.img5);
		imgArray[5] = img6 = (ImageView)rootView.findViewById(R.id.img6);
		
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the fragment fetches the icons again and restarts
		// the timer.
		initData();
	}
	
	public void reloadImageList() {
		// Clearing the event id makes the next poll ask for the full list instead of only events
		// after the old id.
		intLastEventId = -1;
		initData();
	}
	
	public void setEventId(long intEventId) {
		intLastEventId = intEventId;
	}
	
	public void initData() {
		showLoading(getResources().getString(R.string.loading_win_title), getResources().getString(R.string.loading_msg_submit),null);
		isCalling[0] = true;
		isCalled[0] = false;
		
		
		rat.getPassport().chatroomMatchIconDelta(""+intMatchId, new BasicCallBack<ChatIconDeltaResponse>() {
			public void recivedData(ChatIconDeltaResponse response) {
				dismissLoading();
				isCalling[0] = false;
				isCalled[0] = true;
				// Saved as the cursor for later polls.
				intLastEventId = response.lasteventid;


				
				// Fills at most five of the six slots, newest icon first, starting at the current
				// index: with seven icons and index 0, slots 0 to 4 get icons 6, 5, 4, 3 and 2,
				// and slot 5 keeps its URL.
				for (int intIndex=0; intIndex<(strTargetUrl.length-1 ) && intIndex<response.iconlist.size(); intIndex++) {
					ChatIconBean chatIconBean = response.iconlist.get(response.iconlist.size()-intIndex-1);
					  
					strTargetUrl[(intCurrentIconIndex + intIndex)%strTargetUrl.length] = chatIconBean.url;
				}
				setupFirstPosition();
				displayImage(false);
				startTimer();
			}
			
			public void onFail(Exception ex) {
				dismissLoading();
				isCalling[0] = false;
				isCalled[0] = true;
				// The timer starts even after a failed load, so polling still runs.
				startTimer();
			}
			
		});
		
	}
	
	private final Runnable updateChatIconRunnable = new Runnable() {
		@Override
		public void run() {
			updateChatIcon();
		}
	};
	
	public void startTimer(){
		isCalled[1] = true;
		// Removing first leaves only one pending run, so repeated calls don't stack polling
		// chains; 15 seconds becomes 15000 ms.
		_Handler.removeCallbacks(updateChatIconRunnable);
		_Handler.postDelayed(updateChatIconRunnable, (intUpdatePeriod)*1000);
	}
	
	public void stopTimer(){
		// Only clears the flag; a run already posted still fires but returns at its first check.
		isCalled[1] = false;
	}
	
	
	public void updateChatIcon() {
		if (!isCalled[1]) return; //timer is off
		// If the power service can't be read, the screen counts as on.
		boolean bnIsScreenOn = true;
		try {
			PowerManager pm = (PowerManager) _activity.getSystemService(Context.POWER_SERVICE);
			bnIsScreenOn = pm.isScreenOn();
		} catch(Exception e) {
		}
		
		if (bnIsScreenOn) {
			isCalling[2] = true;
			isCalled[2] = false;
			
			BasicCallBack<ChatIconDeltaResponse> bc = new BasicCallBack<ChatIconDeltaResponse>() {
				public void recivedData(ChatIconDeltaResponse response) {
					dismissLoading();
					isCalling[2] = false;
					isCalled[2] = true;
					
					// The cursor moves only for a positive id, so a response without one keeps the
					// previous cursor.
					if (response.lasteventid > 0) {
						intLastEventId = response.lasteventid;
					}
					
					if (response.iconlist.size()>0) {
						// At most the three newest icons are queued per poll, newest first: with
						// five icons, items 4, 3 and 2 are added.
						final int intShift = (response.iconlist.size()<=3)?response.iconlist.size():3;
						for (int intIndex=0; intIndex<intShift; intIndex++) {
							ChatIconBean chatIconBean = response.iconlist.get(response.iconlist.size()-intIndex-1);
							if (ISDEBUG) Log.d(getClass().getName(), "new icon add in animation queue ("+vtPendingImage.size()+"): "+chatIconBean.url);
							
							vtPendingImage.add(chatIconBean.url);
						}
						
						if (vtPendingImage.size()>0) startAnimation();
		                
					}
					
					postTimerForUpdateChatIcon(intUpdatePeriod);
				}
				
				public void onFail(Exception ex) {
					dismissLoading();
					isCalling[2] = false;
					isCalled[2] = true;
					
					postTimerForUpdateChatIcon(intUpdatePeriod);
				}
				
			};
			
			// With a cursor, asks only for events after it; otherwise it asks for the full list.
			if (intLastEventId>0) {
				rat.getPassport().chatroomMatchIconDeltaEvent(""+intMatchId, ""+intLastEventId, bc);
			} else {
				rat.getPassport().chatroomMatchIconDelta(""+intMatchId, bc);
			}
		} else {
			// Screen off: no request is made, but polling is rescheduled.
			postTimerForUpdateChatIcon(intUpdatePeriod);
		}
	}
		
		private void postTimerForUpdateChatIcon(int intUpdatePeriodInSec) {

			// Reschedules only while attached, visible and with the timer flag on; otherwise the
			// timer is switched off and polling stops until startTimer runs again.
			if ((!_self.isDetached()) &&_self.isVisible() && isCalled[1]) {
				_Handler.removeCallbacks(updateChatIconRunnable);
				_Handler.postDelayed(updateChatIconRunnable, (intUpdatePeriodInSec)*1000);
			}else{
				stopTimer();
			}
	}
	
	public void addIcon(final String strUrl) {
			
		vtPendingImage.add(strUrl);
		startAnimation();
	}
		
	public void startAnimation(){
		
		// Only one cycle runs at a time; URLs queued meanwhile are pushed from the end of the
		// current cycle.
		if ((!isCalling[3]) && vtPendingImage.size()>0) {
			isCalling[3] = true;
			isCalled[3] = false;
			pushAImageFromQueue();
		}
	}
	
	public void pushAImageFromQueue() {
		// The target slot walks downward as the index advances: index 0 writes slot 5, index 1
		// slot 4, and index 5 slot 0.
		strTargetUrl[strTargetUrl.length-intCurrentIconIndex-1] = vtPendingImage.get(0);
		vtPendingImage.remove(0);
		displayImage(true);
	}
	
	
	
	public void displayImage(final boolean bnPerformAnimation) {
		_Handler.post(new Runnable() {
			@Override
			public void run() {

				//Bulk download the image list
				for (int intIndex=0; intIndex<strTargetUrl.length; intIndex++) {
					final int i = intIndex;
					if (strTargetUrl[i] != null && strTargetUrl[i].length()>0) {
						final String strUrl = strTargetUrl[i];
						
						// Only slots whose URL changed since their last successful load are
						// fetched.
						if (!strUrl.equals(strIVCurUrl[i])) {
							aQuery.id(imgArray[i]).image(strUrl, true, true, 0,0, new BitmapAjaxCallback() {
			
		    						public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
		    	    					iv.setImageBitmap(bm);
		    							// The current URL is recorded only for a non-null bitmap,
		    							// so a failed load is tried again on the next display.
		    							if (bm != null) strIVCurUrl[i] = url;
		    						}
		                		});
						}
					} else {
						imgArray[i].setImageDrawable(null);
					}
					
					imgArray[i].getLayoutParams().width = getPhotoWidthSize();
					imgArray[i].getLayoutParams().height = getPhotoHeightSize();
					// Before a new cycle each view jumps to its base position, which after the
					// rotation equals where its previous animation ended.
					if (bnPerformAnimation) {
						imgArray[i].setX(X_position[i]);
						imgArray[i].setY(Y_position[i]);
					}
					imgArray[i].setVisibility(View.VISIBLE);
				}
				
				//set image icon animation starts
				if (bnPerformAnimation)
					renewPosition();
			}
		});
	}
	
	
	  /**
	   * With width 1080 the photo is 360 wide, giving x values 40, 540, 360, 680, 220 and 540 for
	   * slots 0 to 5: slot 2 is centred, and slots 1 and 4 sit half a photo right of slots 2 and
	   * 0.
	   */
	  private void setX_postion(int width) {

	    X_position[2] = width/2 - getPhotoWidthSize()/2;
	    X_position[0] = width/27;
	    X_position[3] = width -  (int) (getPhotoWidthSize()) - X_position[0] ;
	    X_position[1] = X_position[2] + (int)getPhotoWidthSize()/2;
	    X_position[4] = X_position[0] + (int)getPhotoWidthSize()/2;
	    X_position[5] = width/2;
	    
	}
	
	/**
	 * With height 1920 the photo is 213 high, giving y values 51, 190, 48, 51, 190 and 480; slot 5
	 * lies on the bottom edge of the 480-high root.
	 */
	private void setY_position(int height) {
		Y_position[2] = height/40;
	    Y_position[0] = (int) (height/37);
	    Y_position[3] = Y_position[0];
	    Y_position[1] = Y_position[2] + getPhotoHeightSize()*2/3;
	    Y_position[4] = Y_position[2] + getPhotoHeightSize()*2/3;
	    Y_position[5] = height/4;
	}
	
	private void setPhotoWidthSize(int width){
		this.PhotoWidthSize = width/3;
	}
	
	private int getPhotoWidthSize() {
		return PhotoWidthSize;
	}
	
	private void setPhotoHeighSize(int height) {
		this.PhotoHeightSize = (int) (height/9);
	}
	
	private int getPhotoHeightSize() {
		return PhotoHeightSize;
	}
	
	private boolean bnFirstTimeSetPosition = true;
	private void setupFirstPosition() {
		if (bnFirstTimeSetPosition) {
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					if (ISDEBUG) Log.d(getClass().getName(), "setupFirstPosition: Position reset");
					for ( int i = 0; i <imgArray.length; i++) {
						// Each view starts at slot (index + i) mod 6; this runs once per fragment
						// instance, because the flag is cleared right after posting.
						imgArray[i].setX(X_position[(intCurrentIconIndex+i)%X_position.length]);
						imgArray[i].setY(Y_position[(intCurrentIconIndex+i)%X_position.length]);
					}
				}
			});
			
			
			bnFirstTimeSetPosition = false;
		}
	}
	
	
	private void renewPosition() {
		if (ISDEBUG) Log.d(getClass().getName(), "renewPosition: intCurrentIconIndex: "+intCurrentIconIndex+": ");
		for ( int i = 0; i <imgArray.length; i++) {
			startAnimation2(i);
		}
		
		// The index advances once per cycle, wrapping from 5 to 0.
		intCurrentIconIndex ++;
		intCurrentIconIndex = intCurrentIconIndex%imgArray.length;
	}
		
	private void startAnimation2(final int i) {
		final int j; //target postion index
		// The target is the next slot, wrapping from slot 5 back to slot 0.
		if (i+1 < X_position.length) {
			j = i+1;
		} else {
			j = 0;
		}

		int intSpeed =1000; 
		// The duration shrinks as the queue grows: up to 3 pending gives 1000 ms, 10 pending gives
		// 769 ms, 30 pending gives 109 ms, and more than 30 gives a flat 100 ms.
		if (vtPendingImage.size() > 30) {
			intSpeed = 100;
		} else if (vtPendingImage.size() > 3) {
			intSpeed = 1000 - (vtPendingImage.size()-3)*33;
		}		
		TranslateAnimation animation;
		if ( i == X_position.length - 1 ){
			animation  = new TranslateAnimation(0,  X_position[0]-X_position[i],  0, Y_position[0]-Y_position[i]);
		} else {
			animation  = new TranslateAnimation(0,  X_position[j]-X_position[i],  0, Y_position[j]-Y_position[i]);
		}
		
        animation.setDuration(intSpeed);
        // Holds each view at its target after the move until displayImage repositions it for the
        // next cycle.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {
                	
                	// The last view's end shifts both arrays left by one, so slot k takes the
                	// coordinates of old slot k+1 and the last slot gets the old first.
                	if (i+1 >= X_position.length) {
                		// rotate positions: first slot moves to the end
                		int tempX = X_position[0];
                		int tempY = Y_position[0];
                		
                		for (int intTempIndex=0; intTempIndex<(X_position.length-1); intTempIndex++) {
                			X_position[intTempIndex] = X_position[intTempIndex+1];
                			Y_position[intTempIndex] = Y_position[intTempIndex+1];
                		}
                		
                		X_position[X_position.length-1] = tempX;
                		Y_position[X_position.length-1] = tempY;
                	}
                	

                	// View 0's end picks the next step: push another queued URL, or clear the
                	// running flag so startAnimation can begin a later cycle.
                	if (i==0) {
	                	if (vtPendingImage.size()>0) {
	                		pushAImageFromQueue();
	                	} else {
	                		isCalling[3] = false;
	            			isCalled[3] = true;
	                	}
                	}
            	}


                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
                
        });
        
        imgArray[i].startAnimation(animation);
	}
	
	
}
