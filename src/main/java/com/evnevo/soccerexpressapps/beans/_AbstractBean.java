package com.evnevo.soccerexpressapps.beans;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

/**
 * Base of the XML beans: built from one element, with the lenient number and text helpers they
 * share.
 */
public abstract class _AbstractBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public _AbstractBean(_AbstractSubData qr) {
	}

	/**
	 * Returns intDef for null, non-numeric or out-of-range text.
	 */
	public static int parseInt(String strData, int intDef) {
		try {
			return Integer.parseInt(strData);
		} catch (Exception e) {
			return intDef;
		}
	}

	/**
	 * Returns lngDef for null, non-numeric or out-of-range text.
	 */
	public static long parseLong(String strData, long lngDef) {
		try {
			return Long.parseLong(strData);
		} catch (Exception e) {
			return lngDef;
		}
	}

	/**
	 * Returns strDef when strData is null.
	 */
	public static String checkStringNull(String strData, String strDef) {
		return strData == null ? strDef : strData;
	}

	/**
	 * Releases what the bean holds beyond its data. Nothing by default.
	 */
	public void freeMemory() {
	}

	/**
	 * Detaches the drawable and recycles its bitmap, if it has one.
	 */
	public void freeDrawableMemory(Drawable dw) {
		if (dw == null) {
			return;
		}
		dw.setCallback(null);
		if (dw instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) dw).getBitmap();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
	}
}
