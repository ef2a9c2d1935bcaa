/*
 * Decodes images at reduced resolution. Each decode is done twice: once to read only the bounds,
 * then again with a power-of-two sample size chosen from those bounds and the requested size.
 * Resource ids go through the resources, and files are read through a stream. The static file
 * decoder and sample-size helper are also used by ImageCache and ImageFetcher.
 */
package com.evnevo.AndroidApp.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageWorker that decodes images down-sampled to about the set size; its own data are
 * resource ids.
 */
public class ImageResizer extends ImageWorker {

	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageSize) {
		super(context);
		setImageSize(imageSize);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void setImageSize(int size) {
		setImageSize(size, size);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		// A non-numeric string makes parseInt throw.
		int resId = data instanceof Integer ? (Integer) data : Integer.parseInt(String.valueOf(data));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, resId, options);
		options.inSampleSize = calculateInSampleSize(options, mImageWidth, mImageHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(mResources, resId, options);
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only outWidth and outHeight and decodes no pixels.
		decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return decodeFile(filename, options);
	}

	/** Decodes the file through a stream; null if it cannot be read. */
	private static Bitmap decodeFile(String filename, BitmapFactory.Options options) {
		try {
			InputStream is = new FileInputStream(filename);
			try {
				return BitmapFactory.decodeStream(is, null, options);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** The largest power of two that keeps both sides at least the requested size. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A size of 0 or less, as ImageCache passes, decodes at full size.
		if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
		// Example: a 800x1000 image asked at 200x200 tries 2 (400x500), then 4 (200x250), and
		// stops at 8 because 125 < 200, so the result is 4.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
