// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Facebook access token. The current token is saved in the app's preferences
 * (when FacebookSdk knows the context), so a sign-in lasts across starts; AccessTokenTracker
 * instances hear each change on the main thread.
 */
public final class AccessToken {
	private static final String PREFS = "com.facebook.standin.AccessToken";

	private static AccessToken currentAccessToken;
	private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, String applicationId, String userId, Collection<String> permissions,
			Date expires) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = permissions == null ? new HashSet<String>() : new HashSet<String>(permissions);
		this.expires = expires;
	}

	public String getToken() {
		return token;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		final AccessToken oldToken;
		final List<AccessTokenTracker> listeners;
		synchronized (AccessToken.class) {
			oldToken = currentAccessToken;
			currentAccessToken = accessToken;
			listeners = new ArrayList<AccessTokenTracker>(trackers);
		}
		save(accessToken);
		if (oldToken == accessToken) return;
		final AccessToken newToken = accessToken;
		// Trackers are called directly from a copy of the list, posted to the main looper, whereas
		// the real SDK sends a local broadcast that each tracker's receiver picks up. The old and
		// new tokens are compared by identity, so setting the same object again notifies no
		// tracker.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AccessTokenTracker tracker : listeners) {
					if (tracker.isTracking()) tracker.onCurrentAccessTokenChanged(oldToken, newToken);
				}
			}
		});
	}

	static synchronized void addTracker(AccessTokenTracker tracker) {
		if (!trackers.contains(tracker)) trackers.add(tracker);
	}

	static synchronized void removeTracker(AccessTokenTracker tracker) {
		trackers.remove(tracker);
	}

	static void loadCurrentAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String strToken = prefs.getString("token", null);
		AccessToken saved = null;
		if (strToken != null) {
			saved = new AccessToken(strToken, prefs.getString("applicationId", null), prefs.getString("userId", null),
					prefs.getStringSet("permissions", null), new Date(prefs.getLong("expires", 0)));
		}
		synchronized (AccessToken.class) {
			currentAccessToken = saved;
		}
	}

	private static void save(AccessToken accessToken) {
		Context context = FacebookSdk.getApplicationContext();
		if (context == null) return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
		if (accessToken != null) {
			editor.putString("token", accessToken.token).putString("applicationId", accessToken.applicationId)
					.putString("userId", accessToken.userId).putStringSet("permissions", accessToken.permissions)
					.putLong("expires", accessToken.expires.getTime());
		}
		editor.commit();
	}

	@Override
	public String toString() {
		return "{AccessToken user:" + userId + " expires:" + expires + "}";
	}
}
