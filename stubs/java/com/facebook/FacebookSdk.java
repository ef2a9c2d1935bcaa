// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point: keeps the application context and loads the
 * access token that an earlier sign-in saved there.
 */
public class FacebookSdk {
	private static Context applicationContext;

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

	/** No Facebook screen of this stand-in shows the app's name. */
	public static void setApplicationName(String name) {
	}
}
