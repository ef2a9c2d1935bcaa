// Stand-in (stubs/java) for ViewPagerIndicator, which no registry serves; not the real library.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Stand-in for the ViewPagerIndicator library's indicator type.
 */
public interface PageIndicator {
	public void setViewPager(ViewPager view);
}
