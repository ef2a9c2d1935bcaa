package com.evnevo.AndroidApp.Widget.TouchImageView;

import android.view.MotionEvent;

/**
 * A MotionEvent seen through the calls the zoom view makes; wrap gives the multi-touch form.
 */
public class WrapMotionEvent {

	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEventSDK4(event);
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getY() {
		return event.getY();
	}

	/** The first pointer only; the multi-touch form reads each pointer. */
	public float getX(int pointerIndex) {
		return event.getX();
	}

	public float getY(int pointerIndex) {
		return event.getY();
	}
}
