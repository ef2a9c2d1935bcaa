package com.evnevo.AndroidApp.imageloaderHD;

import android.content.Context;

/**
 * Cache settings of the large-image loader: the same cache as imageloader's, with the memory
 * share given without a context.
 */
public class ImageCache {

	public static class ImageCacheParams extends com.evnevo.AndroidApp.imageloader.ImageCache.ImageCacheParams {

		private Context context;

		public ImageCacheParams(Context context, String strUniqueName) {
			super(context, strUniqueName);
			this.context = context;
		}

		public void setMemCacheSizePercent(float fltPercent) {
			setMemCacheSizePercent(context, fltPercent);
		}
	}
}
