package com.evnevo.AndroidApp.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.evnevo.AndroidApp.Cache.GetCacheDir;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;

/**
 * An ImageResizer whose data are image URLs: the file is downloaded over HTTP (kept in an
 * "http" cache folder) and then decoded to the set size.
 */
public class ImageFetcher extends ImageResizer {

	private static final int HTTP_TIMEOUT = 30000;
	private File mHttpCacheDir;

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
		mHttpCacheDir = new File(GetCacheDir.wrap(context).getExternalCacheDir(), "http");
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String strUrl = String.valueOf(data);
		mHttpCacheDir.mkdirs();
		File fle = new File(mHttpCacheDir, ImageCache.hashKeyForDisk(strUrl));
		try {
			if (!fle.exists()) {
				File fleTmp = new File(fle.getAbsolutePath() + ".part");
				NetUtil.downloadFile(strUrl, fleTmp, HTTP_TIMEOUT);
				if (!fleTmp.renameTo(fle)) return null;
			}
			return decodeSampledBitmapFromFile(fle.getAbsolutePath(), mImageWidth, mImageHeight);
		} catch (Exception e) {
			Log.d(getClass().getName(), "processBitmap fail: " + strUrl + " " + e);
			return null;
		}
	}
}
