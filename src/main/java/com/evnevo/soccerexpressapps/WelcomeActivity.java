/*
 * Shows a five-page swipeable welcome tutorial with a circle page indicator. onCreate reads the
 * EXTRA_FROM extra, sets the first-time tutorial flag, passes strFrom through
 * CommonUtil.stringRefill and then builds the layout. The start button appears only when
 * EXTRA_FROM equals EXTRADATA_FROM_LOADING. It opens the intent returned by rat, or falls back to
 * MainActivity with a FROM_LOADING extra, and then finishes this activity.
 */
package com.evnevo.soccerexpressapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evnevo.soccerexpressapps.utils.CommonUtil;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends _AbstractFragmentActivity {
	ViewPager pager;
	CirclePageIndicator indicator;
	
	FragmentManager fragmentManager;
	
	TextView txtStartNow;
	
	/**
	 * where this activity was started from
	 */
	public static final String EXTRA_FROM="EXTRA_FROM";
	/**
	 * The EXTRA_FROM value that makes the start button visible.
	 */
	public static final String EXTRADATA_FROM_LOADING="EXTRADATA_FROM_LOADING";
	
	String strFrom="";
	int intCurrentPage = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragmentManager = getSupportFragmentManager();
		
		
		if(getIntent().getExtras()!=null){
			Bundle extras = getIntent().getExtras();
			if(extras.getString(EXTRA_FROM)!=null) {
				strFrom = extras.getString(EXTRA_FROM);
			}
		}
		
		//set is first time opened and show tutorial to be true
		rat.setIsShowFirstTimeTutorial(true);
		
		
		// strFrom keeps its "" default when the extra is missing, and the equals check in
		// buildLayout runs on the value returned here.
		strFrom = CommonUtil.stringRefill(strFrom);
		
		buildLayout();
		
	}
	
	public void buildLayout(){
		setContentView(R.layout.activity_welcome);
		
		pager = (ViewPager)findViewById(R.id.pager);
		
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		
		txtStartNow = (TextView)findViewById(R.id.txtStartNow);
		
		if(strFrom.equals(EXTRADATA_FROM_LOADING)){
			//if display from loading, should show the button link to main menu
			txtStartNow.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					Intent intent = rat.getMainActivityIntentOrFirstInitIntent(_self);
					if(intent!=null){
						startActivity(intent);
						finish();
					}else{
						// Fallback used when rat returns no intent.
						Intent mIntent = new Intent(_self, MainActivity.class);
						mIntent.putExtra("EXTRA_FROM", "FROM_LOADING");
						startActivity(mIntent);
						finish();
					}
					
				}});
		}else{
			//should remove/hide button (that only required from loading)
			txtStartNow.setVisibility(View.GONE);
		}
		
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(fragmentManager);
		pager.setAdapter(pageAdapter);
		
		indicator.setViewPager(pager);
		indicator.setSnap(true);
		
	}
	
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			int intRes = 0;
			
			Bundle bundle = new Bundle();
			bundle.putInt("EXTRA_DRAWABLERES", intRes);
			
			// Creates WelcomeFragment by class name with the bundle as its arguments;
			// FragmentStatePagerAdapter can destroy off-screen pages and recreate them through
			// this method.
			return Fragment.instantiate(_self, WelcomeFragment.class.getName(), bundle); 
		}

		@Override
		public int getCount() {
			// The page count is fixed at five, and the indicator shows one circle per page.
			return 5;
		}
		
		
		
	}
	
}
