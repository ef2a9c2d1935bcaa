/*
 * A RelativeLayout whose draw and drawChild catch any Throwable, log it and carry on, so one
 * failing child does not stop the others from drawing. A failed child draw returns false.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class HookRelativeLayout extends RelativeLayout {
	
	public HookRelativeLayout(Context context) {
		super(context);
	}

	public HookRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HookRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
			// Unlike the pager, this layout stays visible after a failure.
			ret = false;
		}
		return ret;
	}
}
