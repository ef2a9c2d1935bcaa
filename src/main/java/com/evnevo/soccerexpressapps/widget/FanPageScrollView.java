/*
 * Reports whether the last child is scrolled to its bottom, and decides which touches this view
 * takes from its children. Both overrides compute the gap between the last child's bottom and the
 * viewport's bottom edge; a gap of zero means the bottom is reached. A scroll change calls the
 * matching listener if one is set. Touch interception never takes move or up events, and otherwise
 * takes a touch only away from the bottom and below the top of the last child's last child.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class FanPageScrollView extends ScrollView {

	public interface OnBottomReachListener {
		public void onBottomReach(View view);
	}

	public interface OnNotBottomReachListener {
		public void onNotBottomReach(View view);
	}

	public FanPageScrollView(Context context) {
		super(context);
	}

	public FanPageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FanPageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Either listener may stay null, which skips that callback.
	 */
	private OnBottomReachListener onBottomReachListener = null;
	private OnNotBottomReachListener onNotBottomReachListener = null;

	public void setOnBottomReachListener(OnBottomReachListener onBottomReachListener) {
		this.onBottomReachListener = onBottomReachListener;
	}

	public void setOnNotBottomReachListener(OnNotBottomReachListener onNotBottomReachListener) {
		this.onNotBottomReachListener = onNotBottomReachListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Needs at least one child. Example: last child bottom 2000, height 800 and scrollY 1200
		// give diff 0, so the bottom is reached; scrollY 1000 gives diff 200. A negative diff,
		// such as 500 px of content in an 800 px view, calls neither listener.
		View view = (View) getChildAt(getChildCount() - 1);
		int diff = (view.getBottom() - (getHeight() + getScrollY()));

		if (diff == 0) {
			Log.d("FanPageScrollView", "Bottom has been reached");
			if (this.onBottomReachListener != null) {
				this.onBottomReachListener.onBottomReach(this);
			}
		}

		if (diff > 0) {
			Log.d("FanPageScrollView", "Not Bottom reached");
			if (this.onNotBottomReachListener != null) {
				this.onNotBottomReachListener.onNotBottomReach(this);
			}
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		View view = (View) getChildAt(getChildCount() - 1);
		int diff = (view.getBottom() - (getHeight() + getScrollY()));

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.i("FanPageScrollView", "onInterceptTouchEvent: " + diff + ": " + ev.getY() + " DOWN super false");
			// Passing down and cancel events to ScrollView's own onTouchEvent keeps its touch
			// state in step with the gesture while the view is away from the bottom.
			if (diff != 0) {
				super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i("FanPageScrollView", "onInterceptTouchEvent: " + diff + ": " + ev.getY() + " MOVE false");
			return false;
		case MotionEvent.ACTION_UP:
			Log.i("FanPageScrollView", "onInterceptTouchEvent: " + diff + ": " + ev.getY() + " UP false");
			return false;
		case MotionEvent.ACTION_CANCEL:
			Log.i("FanPageScrollView", "onInterceptTouchEvent: " + diff + ": " + ev.getY() + " CANCEL super false");
			if (diff != 0) {
				super.onTouchEvent(ev);
			}
			break;
		default:
			Log.i("FanPageScrollView", "onInterceptTouchEvent: " + action);
			break;
		}

		if (view instanceof ViewGroup) {
			// The inner group must have a child. Example: last grandchild top 1500 and scrollY
			// 1000 put the boundary at y 500 on screen, so a touch at y 300 goes to the children
			// and one at y 600 is intercepted unless diff is 0.
			View lastLastViewChild = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
			int intLastViewTop = lastLastViewChild.getTop();
			// Touches above the last child of the content are left to the children
			if (ev.getY() < (intLastViewTop - getScrollY())) {
				return false;
			}
			return diff != 0;
		}
		return diff != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Always returns true, so the rest of a gesture keeps arriving here once this view has
		// taken it.
		super.onTouchEvent(ev);
		Log.i("FanPageScrollView", "onTouchEvent. action: " + ev.getAction());
		
		return true;
	}
}
