package com.evnevo.AndroidApp.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.evnevo.AndroidApp.Cache.GetCacheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The memory (LRU, by bytes) and disk cache of decoded images, one per cache folder and shared by
 * every loader that names it.
 */
public class ImageCache {

	private static final Map<String, ImageCache> mpInstances = new HashMap<String, ImageCache>();

	private final ImageCacheParams params;
	private LruCache<String, Bitmap> memCache;
	private boolean bnDiskReady = false;

	private ImageCache(ImageCacheParams params) {
		this.params = params;
		memCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
		if (params.initDiskCacheOnCreate) initDiskCache();
	}

	/** The cache of params' folder, made on the first call. */
	public static synchronized ImageCache getInstance(ImageCacheParams params) {
		String strKey = params.diskCacheDir.getAbsolutePath();
		ImageCache cache = mpInstances.get(strKey);
		if (cache == null) {
			cache = new ImageCache(params);
			mpInstances.put(strKey, cache);
		}
		return cache;
	}

	public synchronized void initDiskCache() {
		if (!bnDiskReady) {
			params.diskCacheDir.mkdirs();
			bnDiskReady = params.diskCacheDir.isDirectory();
		}
	}

	public Bitmap getBitmapFromMemCache(String strData) {
		return memCache.get(strData);
	}

	/** The image kept on disk for the data, or null. */
	public Bitmap getBitmapFromDiskCache(String strData) {
		initDiskCache();
		File fle = new File(params.diskCacheDir, hashKeyForDisk(strData));
		if (!fle.exists()) return null;
		fle.setLastModified(System.currentTimeMillis());
		return ImageResizer.decodeSampledBitmapFromFile(fle.getAbsolutePath(), 0, 0);
	}

	public void addBitmapToCache(String strData, Bitmap bmp) {
		if (strData == null || bmp == null) return;
		memCache.put(strData, bmp);
		initDiskCache();
		if (!bnDiskReady) return;
		File fle = new File(params.diskCacheDir, hashKeyForDisk(strData));
		if (fle.exists()) return;
		try {
			OutputStream os = new FileOutputStream(fle);
			try {
				bmp.compress(bmp.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, os);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			fle.delete();
		}
		trimDiskCache();
	}

	/** Deletes the least recently used files until the folder fits diskCacheSize. */
	public synchronized void trimDiskCache() {
		File[] files = params.diskCacheDir.listFiles();
		if (files == null) return;
		long lngTotal = 0;
		for (File f : files) lngTotal += f.length();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && lngTotal > params.diskCacheSize; i++) {
			lngTotal -= files[i].length();
			files[i].delete();
		}
	}

	public void flush() {
		trimDiskCache();
	}

	/** Empties the memory part; the disk part stays for later runs. */
	public void close() {
		memCache.evictAll();
	}

	public static String hashKeyForDisk(String strKey) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(strKey.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(strKey.hashCode());
		}
	}

	/** Where and how big the cache is. */
	public static class ImageCacheParams {
		public File diskCacheDir;
		/** memory cache size in KB */
		public int memCacheSize = 5 * 1024;
		/** disk cache size in bytes */
		public int diskCacheSize = 10 * 1024 * 1024;
		public boolean initDiskCacheOnCreate = false;

		public ImageCacheParams(Context context, String strUniqueName) {
			diskCacheDir = new File(GetCacheDir.wrap(context).getExternalCacheDir(), strUniqueName);
		}

		/** Sets the memory cache to this share (0.05 to 0.8) of the app's memory. */
		public void setMemCacheSizePercent(Context context, float fltPercent) {
			if (fltPercent < 0.05f || fltPercent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
			}
			memCacheSize = Math.round(fltPercent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
