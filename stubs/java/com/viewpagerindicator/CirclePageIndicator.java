// Stand-in (stubs/java) for ViewPagerIndicator, which no registry serves; not the real library.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ViewPagerIndicator circle indicator: one dot a page of the ViewPager, in a
 * centred row, the current page's dot filled. With snap the filled dot jumps when a page is
 * selected; without it, it follows the scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {
	private final Paint pageStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private boolean snap = false;
	private int currentPage;
	private float pageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		pageStroke.setStyle(Paint.Style.STROKE);
		pageStroke.setStrokeWidth(density);
		pageStroke.setColor(Color.GRAY);
		currentFill.setColor(Color.DKGRAY);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager != null) viewPager.removeOnPageChangeListener(this);
		viewPager = view;
		// Unlike the library, which throws IllegalStateException when the pager has no adapter,
		// this takes any pager and draws nothing while it has none.
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		pageOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	private int getPageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius * 2
				+ 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) return;
		float spacing = radius * 4;
		float rowWidth = (count - 1) * spacing;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			canvas.drawCircle(cx, cy, radius, pageStroke);
		}
		float position = snap ? currentPage : currentPage + pageOffset;
		canvas.drawCircle(left + position * spacing, cy, radius, currentFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!snap) {
			currentPage = position;
			pageOffset = positionOffset;
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		pageOffset = 0;
		invalidate();
	}

	/**
	 * The state is dropped here; the library's indicator records it and passes it on to a listener
	 * set with setOnPageChangeListener.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
