package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point: keeps the application context and loads the
 * access token that an earlier sign-in saved there.
 */
public class FacebookSdk {
	private static Context applicationContext;
	private static String applicationName;

	public static synchronized void sdkInitialize(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (applicationContext != appContext) {
			applicationContext = appContext;
			AccessToken.loadCurrentAccessToken(appContext);
		}
	}

	static synchronized Context getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationName(String name) {
		applicationName = name;
	}
}
