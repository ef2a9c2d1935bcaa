/*
 * Overrides the two pointer-indexed getters to read the given pointer; wrap always returns this
 * class, so callers reach these overrides.
 */
package com.evnevo.AndroidApp.Widget.TouchImageView;

import android.view.MotionEvent;

/**
 * The multi-touch form of WrapMotionEvent: each pointer's position.
 */
public class WrapMotionEventSDK4 extends WrapMotionEvent {

	protected WrapMotionEventSDK4(MotionEvent event) {
		super(event);
	}

	@Override
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	@Override
	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}
