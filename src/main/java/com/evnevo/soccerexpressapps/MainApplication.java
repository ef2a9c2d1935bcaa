/*
 * Application object that creates the shared ResourceTaker when the process starts and applies its
 * saved language. It also sets AQuery's image cache and temp folders, puts the stored locale back
 * after each configuration change and clears AQuery's bitmap cache when memory runs low.
 */
package com.evnevo.soccerexpressapps;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.Locale;

public class MainApplication extends Application {
	/**
	 * Set in onCreate; null before it runs.
	 */
	public ResourceTaker rat = null;
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onCreate() {
		rat = ResourceTaker.getInstance(this);
		rat.fixCurrentLanguage(getBaseContext().getResources());

		// getExternalCacheDir returns null when shared storage is unavailable, so the internal
		// cache directory is used instead.
		File cacheDir = getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = getCacheDir();
		}

		File cacheFolder = new File(cacheDir, "imagecache");

		File ext = Environment.getExternalStorageDirectory();

		// Folder on external storage, created if missing; the temp folder lives under it, while
		// images go in the app cache directory.
		File appDir = new File(ext, "soccerexpress");
		if (!appDir.isDirectory()) {
			appDir.mkdirs();
		}

		AQUtility.setCacheDir(cacheFolder);

		File tempDir = new File(appDir, "temp");
		AQUtility.setTempDir(tempDir);
	}


	@Override
	public void onConfigurationChanged (Configuration newConfig){

		super.onConfigurationChanged(newConfig);
		if (ResourceTaker.ISDEBUG)
			Log.d(this.getClass().getName(), "onConfigurationChanged......");

		// Below API 16 the incoming configuration's locale is overwritten before it is applied; on
		// all levels the default Locale is set to the stored one.
		if (Build.VERSION.SDK_INT < 16) {
			newConfig.locale = rat.getCurrentLocale();
		}

		Locale.setDefault(rat.getCurrentLocale());

		getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());

		// A second update forces the stored locale into the application resources, so a system
		// language change does not replace the language chosen in the app.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		android.content.res.Configuration conf = getResources().getConfiguration();
		conf.locale = rat.getCurrentLocale();
		getResources().updateConfiguration(conf, dm);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		BitmapAjaxCallback.clearCache();

		super.onLowMemory();
	}

}
