package com.evnevo.AndroidApp.Cache;

import android.content.Context;

import java.io.File;

/**
 * The cache folder of the app: the external one where storage is there, else the internal one.
 */
public class GetCacheDir {

	private Context ctx;

	private GetCacheDir(Context ctx) {
		this.ctx = ctx;
	}

	public static GetCacheDir wrap(Context ctx) {
		return new GetCacheDir(ctx);
	}

	public File getExternalCacheDir() {
		File fle = ctx.getExternalCacheDir();
		return fle != null ? fle : ctx.getCacheDir();
	}
}
