package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name some layouts use for ResizeTextView2, the text view that shrinks its text to fit one
 * line.
 */
public class ResizeTextView extends ResizeTextView2 {

	public ResizeTextView(Context context) {
		super(context);
	}

	public ResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
