/*
 * Declares a view group that names a header, content and footer child by resource id. Only the
 * three-argument constructor reads these from the SEQuickReturn attributes; the other two leave
 * every id at -1 and every child reference null. onMeasure reports the default size for the given
 * specs, and onLayout visits only the visible children.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evnevo.soccerexpressapps.R;

public class QuickReturnViewGroup extends ViewGroup implements ViewTreeObserver.OnGlobalLayoutListener{
	private View vwHeader, vwContent, vwFooter;
	
	// by default there is no header, footer or content
	private int headerId = -1, footerId = -1, contentId = -1;
	
	public QuickReturnViewGroup(Context context) {
		super(context);
	}
	
	public QuickReturnViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public QuickReturnViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SEQuickReturn, defStyle, 0);

		// Indices follow the styleable order as read here: 0 is header, 1 is content, 2 is footer,
		// with -1 when the attribute is absent.
		this.headerId = a.getResourceId(0, -1);
		this.footerId = a.getResourceId(2, -1);
		this.contentId = a.getResourceId(1, -1);
		a.recycle();
		
		// A lookup runs only for an id that was set, since -1 marks a missing one.
		if (headerId >= 0){
			this.vwHeader = findViewById(headerId);
		}

		if (contentId >= 0){
			this.vwContent = findViewById(contentId);
		}

		if (footerId >= 0){
			this.vwFooter = findViewById(footerId);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	public void onGlobalLayout() {
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int cCount = getChildCount();
		int ch = getMeasuredHeight();
		
		for (int i = 0; i < cCount; i++) {
			View childView = getChildAt(i);

			if (childView.getVisibility() != View.VISIBLE) {
				continue;
			}
			
			int childw = childView.getMeasuredWidth();
		}
	}


}
