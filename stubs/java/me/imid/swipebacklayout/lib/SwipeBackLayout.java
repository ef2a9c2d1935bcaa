// Stand-in (stubs/java) for SwipeBackLayout, which no registry serves; not the real library.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SwipeBackLayout library's layout: attachToActivity puts the activity's
 * content inside it; while the gesture is on, a swipe to the right that starts at the left edge
 * and crosses a third of the width slides the content along and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
	private final int edgeSize;
	private final int touchSlop;
	private Activity activity;
	private boolean enableGesture = true;
	private boolean dragging = false;
	private float downX;

	public SwipeBackLayout(Context context) {
		super(context);
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableGesture(boolean enable) {
		enableGesture = enable;
	}

	/** Moves the activity's decor content into this layout, so that it can be swiped away. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableGesture || activity == null) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = downX <= edgeSize && ev.getX() - downX > touchSlop;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging || getChildCount() == 0) return super.onTouchEvent(ev);
		float dx = Math.max(0, ev.getX() - downX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			getChildAt(0).setTranslationX(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
				activity.finish();
			} else {
				getChildAt(0).setTranslationX(0);
			}
			return true;
		default:
			return true;
		}
	}
}
