/*
 * Keeps one line of text inside the view's width. It steps the pixel size down from the size set
 * at construction until the text fits or reaches 8, and it fits again on each text change and each
 * width change.
 */
package com.evnevo.AndroidApp.Widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text size until the text fits its width.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8f;
	private float fltMaxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fltMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fltMaxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) fit(w);
	}

	private void fit(int intWidth) {
		int intAvailable = intWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Width is 0 before layout, and the max is still 0 while the superclass constructor runs,
		// so both cases return early.
		if (intAvailable <= 0 || fltMaxTextSize <= 0) return;
		TextPaint paint = new TextPaint(getPaint());
		String strText = getText().toString();
		float fltSize = fltMaxTextSize;
		paint.setTextSize(fltSize);
		// Steps are 1 px; text still too wide at 8 stays at 8.
		while (fltSize > MIN_TEXT_SIZE && paint.measureText(strText) > intAvailable) {
			fltSize -= 1f;
			paint.setTextSize(fltSize);
		}
		if (fltSize != getTextSize()) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fltSize);
	}
}
