// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.GraphHttp;
import com.facebook.internal.Utility;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook sign-in manager. A sign-in asks the replacement server for a
 * session (GET http://graph.facebook.com/login?app_id=&lt;id&gt;, see GraphRequest), makes its
 * token the current AccessToken and gives the callback registered last a LoginResult, on the main
 * thread; a failed call gives it onError. logOut clears the current token.
 */
public class LoginManager {
	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	/** The callback registered last (that of the screen in front) hears the sign-in. */
	public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
		final Collection<String> granted = permissions == null ? Collections.<String> emptyList() : permissions;
		final String strAppId = Utility.getMetadataApplicationId(activity);
		new Thread("LoginManager") {
			@Override
			public void run() {
				AccessToken token = null;
				Exception failure = null;
				try {
					Map<String, String> query = new LinkedHashMap<String, String>();
					query.put("app_id", strAppId);
					GraphHttp.Reply reply = GraphHttp.get("/login", query);
					if (reply.isError()) {
						throw new FacebookException(reply.getError().optString("message"));
					}
					JSONObject json = reply.json;
					token = new AccessToken(json.getString("access_token"), strAppId, json.optString("user_id"), granted,
							new Date(System.currentTimeMillis() + json.getLong("expires_in") * 1000L));
				} catch (Exception e) {
					failure = e;
				}
				final AccessToken newToken = token;
				final Exception error = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						FacebookCallback<LoginResult> cb;
						synchronized (LoginManager.this) {
							cb = callback;
						}
						if (newToken != null) {
							AccessToken.setCurrentAccessToken(newToken);
							if (cb != null) cb.onSuccess(new LoginResult(newToken));
						} else if (cb != null) {
							cb.onError(error instanceof FacebookException ? (FacebookException) error
									: new FacebookException("Sign-in failed: " + error, error));
						}
					}
				});
			}
		}.start();
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
