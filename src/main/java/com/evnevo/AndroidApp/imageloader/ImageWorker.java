/*
 * Loads images into ImageViews. loadImage shows a memory-cached bitmap at once. Otherwise it
 * places an AsyncDrawable holding a BitmapWorkerTask and submits the task to a shared pool. On a
 * pool thread the task tries the disk cache, then processBitmap, and caches any result. It then
 * posts to the main thread, which sets the image only if the view still holds this same task. A
 * view's current load is found through its drawable, which lets a reused view cancel an outdated
 * load or keep a matching one.
 */
package com.evnevo.AndroidApp.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images into ImageViews in the background: the memory cache answers at once, else a
 * worker reads the disk cache or processBitmap (download, decode, resize) and puts the result in
 * the view, unless the view has been given other work meanwhile.
 */
public abstract class ImageWorker {

	private static final int FADE_IN_TIME = 200;
	/**
	 * Three threads are shared by every ImageWorker, so at most three images load at once.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected Context mContext;
	protected Resources mResources;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	/**
	 * Volatile because pool threads and the main-thread post read it.
	 */
	private volatile boolean mExitTasksEarly = false;

	protected ImageWorker(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	/** Produces the image for the data (an URL, a resource id...), or null. */
	protected abstract Bitmap processBitmap(Object data);

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		// Workers naming the same cache folder share one ImageCache.
		mImageCache = ImageCache.getInstance(cacheParams);
	}

	protected void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** While true, running loads stop without setting their image (a page being left). */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	public void flushCache() {
		if (mImageCache != null) mImageCache.flush();
	}

	public void closeCache() {
		if (mImageCache != null) mImageCache.close();
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null || imageView == null) return;
		// The cache key is String.valueOf(data), the same key the task uses.
		Bitmap bmp = mImageCache != null ? mImageCache.getBitmapFromMemCache(String.valueOf(data)) : null;
		if (bmp != null) {
			// Cancelling first stops an older load from replacing this image later.
			cancelWork(imageView);
			imageView.setImageBitmap(bmp);
			return;
		}
		// The same data already loading for this view: keep that load.
		if (!cancelPotentialWork(data, imageView)) return;
		BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
		// The drawable is set before the task is submitted, so getBitmapWorkerTask finds the task
		// from the first run step on.
		imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
		task.future = executor.submit(task);
	}

	/** Stops the load running for the view, if any. */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) task.cancel();
	}

	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (task.data != null && task.data.equals(data)) return false;
			task.cancel();
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) return ((AsyncDrawable) drawable).getTask();
		}
		return null;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		Drawable drawable = new BitmapDrawable(mResources, bitmap);
		if (mFadeInBitmap) {
			// Fades in from a transparent color over FADE_IN_TIME ms.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(0), drawable });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	private class BitmapWorkerTask implements Runnable {
		final Object data;
		/**
		 * A weak reference, so a queued task does not keep a discarded view alive.
		 */
		final WeakReference<ImageView> imageViewReference;
		volatile boolean cancelled = false;
		Future<?> future;

		BitmapWorkerTask(Object data, ImageView imageView) {
			this.data = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		void cancel() {
			cancelled = true;
			// Cancelling before future is assigned only sets the flag, which run checks before
			// each step.
			if (future != null) future.cancel(true);
		}

		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			// A reused view now holding another task's drawable yields null, so this result is
			// dropped.
			return imageView != null && getBitmapWorkerTask(imageView) == this ? imageView : null;
		}

		@Override
		public void run() {
			String strKey = String.valueOf(data);
			Bitmap bitmap = null;
			if (mImageCache != null && !cancelled && !mExitTasksEarly) bitmap = mImageCache.getBitmapFromDiskCache(strKey);
			if (bitmap == null && !cancelled && !mExitTasksEarly) bitmap = processBitmap(data);
			// A bitmap is cached even when the view no longer wants it.
			if (bitmap != null && mImageCache != null) mImageCache.addBitmapToCache(strKey, bitmap);
			final Bitmap result = bitmap;
			// Views may only be changed on the main thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = getAttachedImageView();
					if (result != null && imageView != null && !cancelled && !mExitTasksEarly) {
						setImageBitmap(imageView, result);
					}
				}
			});
		}
	}

	/** The placeholder shown while a load runs; it remembers the load. */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the placeholder does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> taskReference;

		AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}

		BitmapWorkerTask getTask() {
			return taskReference.get();
		}
	}
}
