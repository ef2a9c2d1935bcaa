/*
 * Supplies a ViewPager with exactly two pages, chosen by index parity. Even indexes get a page
 * with a blue background and odd indexes one with a red background, both inflated from the same
 * matchlist_item layout. FragmentStatePagerAdapter calls getItem whenever it needs a page and may
 * destroy and rebuild pages, so each call creates a new fragment instead of reusing one.
 */
package com.evnevo.soccerexpressapps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MatchlistViewPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Constructor of the class
	 */
	public MatchlistViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int arg0) {
		if (ResourceTaker.ISDEBUG)
			Log.i(getClass().getSimpleName(), "log: arg0:　" + arg0);
		// Since getCount returns 2, index 0 yields the blue fragment and index 1 the red one.
		if (arg0 % 2 == 0)
			return new MatchListInsideFragment();
		else
			return new MatchListRedInsideFragment();
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return 2;
	}

	/**
	 * Page for even indexes. It keeps no state, so the pager can rebuild it from scratch at any
	 * time.
	 */
	public static class MatchListInsideFragment extends Fragment {

		/**
		 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because the pager adds the returned view to the container
			// itself.
			View view = inflater.inflate(R.layout.matchlist_item, container, false);
			 view.setBackgroundColor(Color.BLUE);
			return view;
		}
	}

	/**
	 * Page for odd indexes. It is the same as the blue page except for its background colour.
	 */
	public static class MatchListRedInsideFragment extends Fragment {

		/**
		 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.matchlist_item, container, false);
			view.setBackgroundColor(Color.RED);
			return view;
		}
	}
}
