package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Stand-in for the ViewPagerIndicator library's indicator type.
 */
public interface PageIndicator {
	public void setViewPager(ViewPager view);
}
