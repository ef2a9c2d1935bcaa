// Stand-in (stubs/java) for android-query: the served 0.24.3 and 0.25.9 lack AQUtility.setTempDir; not the real library.
package com.androidquery.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for android-query's utilities (the served 0.25.9 lacks setTempDir): the image file
 * cache folder, the folder where downloads are staged before they enter it, and the debug log
 * switch.
 */
public class AQUtility {
	private static File cacheDir;
	private static File tempDir;
	private static boolean debug = false;

	public static void setDebug(boolean debug) {
		AQUtility.debug = debug;
	}

	public static void setCacheDir(File dir) {
		cacheDir = dir;
	}

	public static void setTempDir(File dir) {
		tempDir = dir;
	}

	/** The cache folder set, else "aquery" in the app's cache folder; made when missing. */
	public static synchronized File getCacheDir(Context context) {
		File dir = cacheDir != null ? cacheDir : new File(context.getCacheDir(), "aquery");
		if (!dir.isDirectory()) dir.mkdirs();
		return dir;
	}

	/** The temp folder set when it can be made, else the cache folder. */
	public static synchronized File getTempDir(Context context) {
		if (tempDir != null && (tempDir.isDirectory() || tempDir.mkdirs())) return tempDir;
		return getCacheDir(context);
	}

	public static void debug(String message, Throwable e) {
		if (debug) Log.d("AQuery", message, e);
	}
}
