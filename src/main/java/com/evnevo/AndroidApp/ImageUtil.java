package com.evnevo.AndroidApp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens image files as drawables, scaled down (by powers of two) to about the target size.
 */
public class ImageUtil {

	private static ImageUtil instance;

	private _AbstractResourceTaker rt;
	private int intQuality;
	private int intTargetWidth = 0, intTargetHeight = 0;

	/** The shared instance (quality 1). */
	public static synchronized ImageUtil getInstance(_AbstractResourceTaker rt) {
		if (instance == null) instance = new ImageUtil(rt, 1);
		return instance;
	}

	/** @param intQuality extra down-sampling factor (1 = none) */
	public ImageUtil(_AbstractResourceTaker rt, int intQuality) {
		this.rt = rt;
		this.intQuality = intQuality < 1 ? 1 : intQuality;
	}

	public void setTargetWidth(int intWidth) {
		intTargetWidth = intWidth;
	}

	public void setTargetHeight(int intHeight) {
		intTargetHeight = intHeight;
	}

	/** The image in the file, or null if it cannot be decoded. */
	public Drawable openDrawable(File fle) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(fle, opts);
		int intSample = 1;
		while ((intTargetWidth > 0 && opts.outWidth / (intSample * 2) >= intTargetWidth)
				|| (intTargetHeight > 0 && opts.outHeight / (intSample * 2) >= intTargetHeight)) {
			intSample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = intSample * intQuality;
		Bitmap bmp = decode(fle, opts);
		return bmp == null ? null : new BitmapDrawable(rt.getResources(), bmp);
	}

	private static Bitmap decode(File fle, BitmapFactory.Options opts) {
		try {
			InputStream is = new FileInputStream(fle);
			try {
				return BitmapFactory.decodeStream(is, null, opts);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
