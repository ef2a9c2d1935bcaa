// Stand-in (stubs/java) for the kankan android-wheel, which no registry serves; not the real library.
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * Stand-in for the kankan wheel picker: a column of the adapter's items, five rows high, with
 * the current item in the centre row under the centre drawable and shadows at the top and bottom.
 * Dragging moves the items a row at a time and a tap on a row picks it; each change of the
 * current item is reported to the changing listeners. The last drag settles with the
 * interpolator. A cyclic wheel wraps from the last item to the first (its rows do not show the
 * wrap).
 */
public class WheelView extends FrameLayout {
	/**
	 * The row count is fixed at five here; the library's wheel also lets callers change it with
	 * setVisibleItems.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final LinearLayout itemsLayout;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final int touchSlop;
	private AbstractWheelAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private Interpolator interpolator = new DecelerateInterpolator();
	private Drawable centerDrawable = new ColorDrawable(0x30000000);
	private int[] shadowColors = new int[] { 0xAA111111, 0x00AAAAAA, 0x00AAAAAA };
	private float scrollOffset = 0;
	private float downY;
	private float lastY;
	private ValueAnimator settle;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setWillNotDraw(false);
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		viewAdapter = adapter;
		// Every item view is built once here and kept for good. The library instead recycles views
		// for the visible rows and rebuilds them when the adapter reports a data change, so
		// changes to the adapter show here only after this is called again.
		itemsLayout.removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getItem(i, null, itemsLayout);
			itemsLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) return;
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else {
			// Out of range on a non-cyclic wheel, the index is clamped to the nearest end here;
			// the library's wheel ignores such a call and keeps its current item.
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		updatePosition();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** The drawable over the centre row; null for none. */
	public void setCenterDrawable(Drawable centerDrawable) {
		this.centerDrawable = centerDrawable;
		invalidate();
	}

	/** The gradient colours of the top and bottom shadows, from the edge inwards. */
	public void setShadowColor(int[] colors) {
		this.shadowColors = colors;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return itemsLayout.getChildCount() == 0 ? 0 : itemsLayout.getChildAt(0).getMeasuredHeight();
	}

	private int getCenterTop() {
		return (getHeight() - getItemHeight()) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int itemHeight = getItemHeight();
		if (mode != MeasureSpec.EXACTLY && itemHeight > 0) {
			int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			if (mode == MeasureSpec.AT_MOST) height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updatePosition();
	}

	private void updatePosition() {
		itemsLayout.setTranslationY(getCenterTop() - currentItem * getItemHeight() + scrollOffset - itemsLayout.getTop());
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int itemHeight = getItemHeight();
		if (itemHeight == 0) return;
		int centerTop = getCenterTop();
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			centerDrawable.draw(canvas);
		}
		if (shadowColors != null && shadowColors.length >= 2) {
			GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
			topShadow.setBounds(0, 0, getWidth(), centerTop);
			topShadow.draw(canvas);
			GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
			bottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemHeight = getItemHeight();
		if (!isEnabled() || itemHeight == 0) return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (settle != null) settle.cancel();
			downY = lastY = event.getY();
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			while (scrollOffset > itemHeight / 2f && (isCyclic || currentItem > 0)) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset < -itemHeight / 2f && (isCyclic || currentItem < getItemsCount() - 1)) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			updatePosition();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < touchSlop) {
				int rows = Math.round((event.getY() - getCenterTop() - itemHeight / 2f) / itemHeight);
				setCurrentItem(currentItem + rows);
			}
			// A release only settles back to the current row here; the library's wheel also flings
			// on with the speed of the release.
			settle();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** Brings the rows back in line with the centre, through the interpolator. */
	private void settle() {
		settle = ValueAnimator.ofFloat(scrollOffset, 0);
		settle.setInterpolator(interpolator);
		settle.setDuration(300);
		settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollOffset = (Float) animation.getAnimatedValue();
				updatePosition();
			}
		});
		settle.start();
	}
}
