/*
 * Draws the layout's children through an offscreen layer at a stored alpha, so setAlphaIndex fades
 * the whole child tree as one image; at 255 no layer is made and drawing is unchanged.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children are drawn at an alpha from 0 (hidden) to 255 (opaque, the
 * default).
 */
public class FadingLinearLayout extends LinearLayout {

	private int intAlpha = 255;

	public FadingLinearLayout(Context context) {
		super(context);
	}

	public FadingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FadingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAlphaIndex(int intAlpha) {
		// Out-of-range values are clamped, not rejected: 300 stores 255 and -5 stores 0;
		// invalidate() makes dispatchDraw run again with the new value.
		this.intAlpha = Math.max(0, Math.min(255, intAlpha));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Skipping the layer when fully opaque avoids allocating an offscreen buffer on every
		// frame.
		if (intAlpha >= 255) {
			super.dispatchDraw(canvas);
			return;
		}
		// The children draw into one layer that is blended at intAlpha when restored, so
		// overlapping children fade together instead of each showing through the other.
		int intSave = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), intAlpha);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(intSave);
	}
}
