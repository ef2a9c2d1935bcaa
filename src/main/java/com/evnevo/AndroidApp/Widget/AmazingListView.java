/*
 * Draws a pinned section header over the list. The header view is measured along with the list,
 * laid out at the top and drawn after the rows. Each scroll and each layout asks the
 * AmazingAdapter for the header state of the first visible row, then hides the header, shows it,
 * or slides it up. Setting an AmazingAdapter also makes it the scroll listener, which is how
 * scrolling reaches configureHeaderView.
 */
package com.evnevo.AndroidApp.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose AmazingAdapter's current section header stays pinned on top, pushed up by the
 * next section's header.
 */
public class AmazingListView extends ListView {

	private View vwHeader;
	private boolean bnHeaderVisible = false;
	private int intHeaderWidth, intHeaderHeight;
	private AmazingAdapter adapter;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		vwHeader = view;
		// Setting a header turns the fading edge off; passing null later leaves the length at 0.
		if (vwHeader != null) setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		super.setAdapter(listAdapter);
		// Other adapter types leave the kept adapter and the scroll listener as they were.
		if (listAdapter instanceof AmazingAdapter) {
			adapter = (AmazingAdapter) listAdapter;
			setOnScrollListener(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (vwHeader != null) {
			measureChild(vwHeader, widthMeasureSpec, heightMeasureSpec);
			intHeaderWidth = vwHeader.getMeasuredWidth();
			intHeaderHeight = vwHeader.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (vwHeader != null) {
			vwHeader.layout(0, 0, intHeaderWidth, intHeaderHeight);
			// Every layout places the header again, not only scrolling.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places the pinned header for the row at the top. */
	public void configureHeaderView(int position) {
		if (vwHeader == null || adapter == null) return;
		switch (adapter.getPinnedHeaderState(position)) {
		case AmazingAdapter.PINNED_HEADER_GONE:
			bnHeaderVisible = false;
			break;
		case AmazingAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(vwHeader, position, 255);
			if (vwHeader.getTop() != 0) vwHeader.layout(0, 0, intHeaderWidth, intHeaderHeight);
			bnHeaderVisible = true;
			break;
		case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
			// PUSHED_UP means the top row is the last of its section, so the header is moved up by
			// however much of that row is left on screen.
			View firstView = getChildAt(0);
			int y = intHeaderHeight;
			int alpha = 255;
			if (firstView != null && firstView.getBottom() < intHeaderHeight) {
				y = firstView.getBottom();
				// Example: a 40 px header with the first row ending at 10 px gives y = 10, alpha
				// 255*10/40 = 63 and top -30, so the header slides up and fades.
				alpha = 255 * (intHeaderHeight + y - intHeaderHeight) / intHeaderHeight;
			}
			adapter.configurePinnedHeader(vwHeader, position, alpha);
			int top = y - intHeaderHeight;
			if (vwHeader.getTop() != top) vwHeader.layout(0, top, intHeaderWidth, intHeaderHeight + top);
			bnHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (bnHeaderVisible) drawChild(canvas, vwHeader, getDrawingTime());
	}
}
