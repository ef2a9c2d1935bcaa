package com.evnevo.AndroidApp.imageloaderHD;

import android.content.Context;

/**
 * The large-image loader: imageloader's ImageFetcher, its cache added without a FragmentManager.
 */
public class ImageFetcher extends com.evnevo.AndroidApp.imageloader.ImageFetcher {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		super.addImageCache(cacheParams);
	}
}
