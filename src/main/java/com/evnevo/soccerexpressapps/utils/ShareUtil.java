/*
 * Builds an ACTION_SEND intent aimed at one package, either text alone or a PNG file with text,
 * and starts it from the stored context. isPackageExist lets a caller first check that the target
 * app is installed.
 */
package com.evnevo.soccerexpressapps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Shares a text or an image straight to one app (by package name, e.g. WhatsApp).
 */
public class ShareUtil {

	private final Context context;

	public ShareUtil(Context context) {
		this.context = context;
	}

	public static boolean isPackageExist(Context context, String strPackage) {
		try {
			// Flags 0 only tests that the package exists; NameNotFoundException means it is not
			// installed.
			context.getPackageManager().getPackageInfo(strPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void shareMessage(String strPackage, String strMessage) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// setPackage sends straight to that app with no chooser, and startActivity throws
		// ActivityNotFoundException if it cannot take the intent.
		intent.setPackage(strPackage);
		intent.putExtra(Intent.EXTRA_TEXT, strMessage);
		start(intent);
	}

	public void shareImage(String strPackage, File fleImage, String strMessage) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.setPackage(strPackage);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fleImage));
		intent.putExtra(Intent.EXTRA_TEXT, strMessage);
		start(intent);
	}

	private void start(Intent intent) {
		// A context that is not an Activity cannot start an activity without
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
