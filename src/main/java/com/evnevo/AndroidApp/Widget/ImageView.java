/*
 * Passes each of the platform ImageView's three constructors straight to the superclass and adds
 * no behaviour, so it acts exactly like the platform view.
 */
package com.evnevo.AndroidApp.Widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The base image view of the library's widgets.
 */
public class ImageView extends android.widget.ImageView {

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
