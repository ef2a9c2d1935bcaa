/*
 * Shows one challenge's details. On creation it reads a challenge id from the launching intent,
 * shows a loading dialog and requests the detail through the passport client. When the detail
 * arrives it is stored, the first call flag is set, and checkCompleted attaches a one-page adapter
 * whose fragment is built from that detail. A failed request maps the exception to a message and
 * shows an error dialog whose cancellation finishes the activity, as does the top cancel button.
 */
package com.evnevo.soccerexpressapps;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.ChallengeDetailResponse;
import com.evnevo.soccerexpressapps.sepp.bean.CommentsResponse;
import com.evnevo.soccerexpressapps.utils.ShareUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

@SuppressLint("NewApi")
public class ChallengeBetDetailActivity2 extends _AbstractFragmentActivity implements View.OnClickListener {
	/**
	 * Intent key under which callers pass the challenge id; its string value differs from the
	 * constant's name.
	 */
	public static final String EXTRA_CHALLENGEID = "EXTRA_KOID";
	String strChallengeId;
	String strType;
	TextView txtTopTitle;
	View vDetail;
	String[] handicap;
	/**
	 * Index 0 tracks the challenge-detail request: its success callback clears isCalling[0] and
	 * sets isCalled[0].
	 */
	private boolean[] isCalling=new boolean[]{false,false};
	private boolean[] isCalled=new boolean[]{false,false};
	/**
	 * Stays 0 here, so checkCompleted selects the first page.
	 */
	private int NUM_PAGES = 0;
	private ViewPager pager;
	private PagerAdapter mPagerAdapter;
	String[] handicapBall;
	String[] handicapHomeWin;
	String[] handicapAwayWin;
	AQuery mAquery;
	ChallengeDetailResponse challengeDetailResponse;
	CommentsResponse commentList;
	
	private Bitmap bitmap;
	private static final int THUMB_SIZE = 150;
	ShareUtil shareUtil;
	private TextView tvTitleBar;
	/**
	 * Releases the bitmap's pixels, when one is held, before closing; every exit through finish
	 * passes here, including the cancel button and a cancelled error dialog.
	 */
	@Override
	public void finish() {
		if(bitmap!=null)
			bitmap.recycle();
		super.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareUtil=new ShareUtil(_self);
		mAquery=new AQuery(this);
		handicap=getResources().getStringArray(R.array.handicap_detail);
		handicapBall=getResources().getStringArray(R.array.handicap_ball);
		handicapHomeWin=getResources().getStringArray(R.array.handicap_home_win);
		handicapAwayWin=getResources().getStringArray(R.array.handicap_away_win);
		
		strChallengeId = getIntent().getStringExtra(EXTRA_CHALLENGEID);
		// Without an id there is nothing to load, so the activity closes before any layout is
		// built or request is made.
		if (TextUtils.isEmpty(strChallengeId )) {
			finish();
		} else {
			buildLayout();
			initialData();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("PK Challenge - Detail");
	}
	@SuppressWarnings("deprecation")
	public void buildLayout() {
		super.setContentView(R.layout.activity_challenge_betdetail2);
		findViewById(R.id.topCancel).setOnClickListener(this);
		txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		((TextView)findViewById(R.id.topCancel)).setText(" ");
		txtTopTitle.setText(R.string.challenge_look_challenge);

		// The pager's adapter is set once the challenge detail has loaded.
		pager = (ViewPager) findViewById(R.id.pager);
		

	}
	private void initialData(){
		showLoading(getResources().getString(R.string.loading_win_title)
				, getResources().getString(
						R.string.loading_msg_downloadserver), null);
		rat.getPassport().getChallengeDetail(strChallengeId, new BasicCallBack<ChallengeDetailResponse>() {

			@Override
			public void recivedData(ChallengeDetailResponse a) {
				// Assigned before checkCompleted runs, because the adapter's getItem reads this
				// response's detail field.
				challengeDetailResponse=a;
				isCalling[0] = false;
				isCalled[0] = true; 
				checkCompleted();
			}
			@Override
			public void onFail(Exception ex){
				// Starts as the unknown-error text and is replaced by the first exception type
				// that matches; an MPassportException supplies its own message.
				String strMessage = getResources()
						.getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(
							R.string.error_network_timeout);
				
				}else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(
							R.string.error_no_network);
				}else if(ex instanceof java.net.SocketException){
					strMessage = getResources().getString(
							R.string.error_network_timeout);
				}else if (ex instanceof ConnectTimeoutException){
					strMessage = getResources().getString(
							R.string.error_network_timeout);
			
				} else if(ex instanceof HttpHostConnectException) {
					strMessage = getResources()
							.getString(R.string.error_server_maintain);
				} else if( ex instanceof  MPassportException) {
					strMessage = ((MPassportException)ex).getErrorMessage();
				}
				// The loading dialog is removed before the error dialog appears; cancelling the
				// error closes the activity, since there is no detail to show.
				dismissLoading();
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
					}
					});
			}
			
		});
	}
	
	/**
	 * Proceeds only once the detail request has succeeded, so the adapter is never built while
	 * challengeDetailResponse is still unset.
	 */
	private void checkCompleted() {
		if(ResourceTaker.ISDEBUG){
			Log.d(this.getClass().getSimpleName(),"log: checkCompleted: " + isCalled[0] + ", " + isCalled[1]);
		}
		if(isCalled[0]){
			// Adapter setup is posted to _Handler rather than done directly inside the network
			// callback.
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					mPagerAdapter = new ScreenSlidePagerAdapter(
							getSupportFragmentManager());
					pager.setAdapter(mPagerAdapter);
					pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
							
						}
						
						@Override
						public void onPageSelected(int arg0) {
						}
					});
					// With NUM_PAGES at 0 this selects the only page, and the loading dialog is
					// dismissed only after the adapter is attached.
					pager.setCurrentItem(NUM_PAGES, true);
					dismissLoading();			
				}
			});
			
		}
	}	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.topCancel:
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * Created only after the detail has loaded, so getItem can read it without waiting.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The position is passed through unchanged; with a count of 1 it is always 0, and the
			// fragment is built from the loaded detail.
			return ChallengeBetDetailFragment.create(position,challengeDetailResponse.detail);
		}

		@Override
		public int getCount() {
			return 1;
		}
	}
}
