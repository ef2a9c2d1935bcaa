/*
 * Defers adapter setup until the pager is attached to a window, and stops drawing errors from
 * propagating. Callers hand the adapter and the indicator to storeAdapter. setAdapter is ignored,
 * so the stored pair is applied through the superclass on each attach. Exceptions thrown while
 * drawing are logged and swallowed, and a failure in a child also hides the pager.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evnevo.soccerexpressapps.ResourceTaker;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class HighlightViewPager extends ViewPager {
	/**
	 * Static, so a failed child draw in any instance sets it for all of them; nothing here clears
	 * it.
	 */
	static boolean bnError = false;
	Handler _Handler = new Handler();
	PagerAdapter mPagerAdapter;
	PageIndicator mPageIndicator;
	ResourceTaker rat;

	public HighlightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		rat = ResourceTaker.getInstance(context);
	}

	public HighlightViewPager(Context context) {
		super(context);
		rat = ResourceTaker.getInstance(context);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(getClass().getName(), "onAttachedToWindow");
		// The stored adapter and indicator are only applied once the view is attached
		if (mPagerAdapter != null) {
			// storeAdapter must run before attach; an adapter stored later takes no effect until
			// the view is attached again.
			super.setAdapter(mPagerAdapter);
			if (mPageIndicator != null) {
				mPageIndicator.setViewPager(this);
				if (mPageIndicator instanceof CirclePageIndicator) {
					((CirclePageIndicator) mPageIndicator).setSnap(true);
				}
			}
		}
	}

	/**
	 *  Call this function with real pager adapter and page indicator.
	 */
	public void storeAdapter(PagerAdapter pagerAdapter, PageIndicator pageIndicator) {
		mPagerAdapter = pagerAdapter;
		mPageIndicator = pageIndicator;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Do nothing
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (Throwable ex) {
			Log.d(getClass().getName(), "Yes it me!", ex);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret = false;
		try {
			ret = super.drawChild(canvas, child, drawingTime);
		} catch (Throwable ex) {
			Log.d(getClass().getName(), "Yes it him!" +child.getClass().getName(), ex);
			ret = false;
			bnError = true;
			// With GONE the pager is no longer drawn, so the failing child is not drawn again.
			setVisibility(GONE);
		}
		return ret;
	}
}
