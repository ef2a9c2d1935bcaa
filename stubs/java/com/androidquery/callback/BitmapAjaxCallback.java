// Stand-in (stubs/java) for android-query: the served 0.24.3 and 0.25.9 lack AQUtility.setTempDir; not the real library.
package com.androidquery.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.util.AQUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for android-query's image callback, and the loader behind AQuery.image: it takes the
 * image at a URL from the memory cache, the file cache (AQUtility's folders) or over HTTP
 * (HttpURLConnection, so the JVM's proxy setting reaches it), scaled down to the target width,
 * and hands it to callback() on the main thread. The default callback shows it in the ImageView,
 * or the fallback image when the load failed; subclasses override callback to do it themselves.
 * A view that was asked for another URL meanwhile (a recycled row) is left alone.
 */
public class BitmapAjaxCallback {
	/** The ratio value that keeps the image's own aspect ratio. */
	public static final float RATIO_PRESERVE = Float.MAX_VALUE;

	private static final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private static final ExecutorService loader = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapAjaxCallback");
			t.setDaemon(true);
			return t;
		}
	});

	private String url;
	private ImageView imageView;
	private View progress;
	private boolean memCacheOn;
	private boolean fileCacheOn;
	private int targetWidth;
	private int fallbackId;
	private Bitmap preset;
	private float ratio;

	public BitmapAjaxCallback url(String url) {
		this.url = url;
		return this;
	}

	public BitmapAjaxCallback imageView(ImageView imageView) {
		this.imageView = imageView;
		return this;
	}

	public BitmapAjaxCallback progress(View progress) {
		this.progress = progress;
		return this;
	}

	public BitmapAjaxCallback memCache(boolean memCacheOn) {
		this.memCacheOn = memCacheOn;
		return this;
	}

	public BitmapAjaxCallback fileCache(boolean fileCacheOn) {
		this.fileCacheOn = fileCacheOn;
		return this;
	}

	public BitmapAjaxCallback targetWidth(int targetWidth) {
		this.targetWidth = targetWidth;
		return this;
	}

	public BitmapAjaxCallback fallback(int fallbackId) {
		this.fallbackId = fallbackId;
		return this;
	}

	public BitmapAjaxCallback preset(Bitmap preset) {
		this.preset = preset;
		return this;
	}

	public BitmapAjaxCallback ratio(float ratio) {
		this.ratio = ratio;
		return this;
	}

	/** Empties the memory cache. */
	public static void clearCache() {
		memCache.evictAll();
	}

	/** A drawable resource as a bitmap, kept in the memory cache. */
	public static Bitmap getResourceBitmap(Context context, int resId) {
		String key = "res:" + resId;
		Bitmap bm = memCache.get(key);
		if (bm == null) {
			bm = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bm != null) memCache.put(key, bm);
		}
		return bm;
	}

	/** Starts the load; a bitmap in the memory cache is delivered at once. */
	public void async(final Context context) {
		final ImageView iv = imageView;
		synchronized (pending) {
			if (iv != null) pending.put(iv, url);
		}
		if (url == null || url.length() == 0) {
			deliver(null, new AjaxStatus(-101, "no url"));
			return;
		}
		final String key = url + "#" + targetWidth;
		Bitmap cached = memCacheOn ? memCache.get(key) : null;
		if (cached != null) {
			deliver(cached, new AjaxStatus(200, "memory"));
			return;
		}
		if (iv != null) {
			if (preset != null) iv.setImageBitmap(preset);
			else iv.setImageDrawable(null);
		}
		if (progress != null) progress.setVisibility(View.VISIBLE);
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				AjaxStatus status;
				try {
					byte[] data = fetch(context);
					bm = decode(data, targetWidth);
					status = bm != null ? new AjaxStatus(200, "OK") : new AjaxStatus(-103, "not an image");
				} catch (HttpStatusException e) {
					status = new AjaxStatus(e.code, e.getMessage());
				} catch (IOException e) {
					AQUtility.debug("image load failed: " + url, e);
					status = new AjaxStatus(-101, String.valueOf(e.getMessage()));
				} catch (RuntimeException e) {
					AQUtility.debug("image load failed: " + url, e);
					status = new AjaxStatus(-101, String.valueOf(e));
				}
				if (bm != null && memCacheOn) memCache.put(key, bm);
				final Bitmap result = bm;
				final AjaxStatus finalStatus = status;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(result, finalStatus);
					}
				});
			}
		});
	}

	private void deliver(Bitmap bm, AjaxStatus status) {
		if (progress != null) progress.setVisibility(View.GONE);
		synchronized (pending) {
			if (imageView != null && !String.valueOf(url).equals(String.valueOf(pending.get(imageView)))) return;
		}
		callback(url, imageView, bm, status);
	}

	/** Shows the image, or the fallback image when there is none. */
	public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
		if (iv == null) return;
		if (bm == null) {
			if (fallbackId > 0) iv.setImageResource(fallbackId);
			return;
		}
		iv.setImageBitmap(bm);
		applyRatio(iv, bm, ratio);
	}

	/**
	 * Keeps the image's own aspect ratio (RATIO_PRESERVE) through the view's bounds, or makes the
	 * view's height its width times a given ratio.
	 */
	public static void applyRatio(ImageView iv, Bitmap bm, float ratio) {
		if (ratio == RATIO_PRESERVE) {
			iv.setAdjustViewBounds(true);
		} else if (ratio > 0 && iv.getWidth() > 0 && iv.getLayoutParams() != null) {
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.height = (int) (iv.getWidth() * ratio);
			iv.setLayoutParams(lp);
		}
	}

	private byte[] fetch(Context context) throws IOException {
		File cacheFile = fileCacheOn ? new File(AQUtility.getCacheDir(context), hash(url)) : null;
		if (cacheFile != null && cacheFile.isFile()) {
			return read(new FileInputStream(cacheFile));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		byte[] data;
		try {
			int code = conn.getResponseCode();
			if (code >= 300) throw new HttpStatusException(code, conn.getResponseMessage());
			data = read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
		if (cacheFile != null) store(context, cacheFile, data);
		return data;
	}

	/** Writes the download into the temp folder, then moves it into the cache. */
	private static void store(Context context, File cacheFile, byte[] data) {
		try {
			File tmp = File.createTempFile("aquery", ".tmp", AQUtility.getTempDir(context));
			write(tmp, data);
			if (!tmp.renameTo(cacheFile)) {
				write(cacheFile, data);
				tmp.delete();
			}
		} catch (IOException e) {
			AQUtility.debug("image cache write failed: " + cacheFile, e);
		}
	}

	private static Bitmap decode(byte[] data, int targetWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (targetWidth > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= targetWidth) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static String hash(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return new BigInteger(1, md.digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return Integer.toHexString(url.hashCode());
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static class HttpStatusException extends IOException {
		private static final long serialVersionUID = 1L;
		final int code;

		HttpStatusException(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
