// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.GraphHttp;
import com.facebook.internal.Utility;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook sign-in manager. A sign-in asks the replacement server for a
 * session (GET http://graph.facebook.com/login?app_id=&lt;id&gt;, see GraphRequest) in place of
 * the SDK's sign-in screen, makes its token the current AccessToken and, as that screen does,
 * ends with an activity result (REQUEST_CODE) to the activity that asked, on the main thread: the
 * activity hands it to its CallbackManager, whose registered callback gets a LoginResult, or
 * onError when the call failed. logOut clears the current token.
 */
public class LoginManager {
	/** The request code of the sign-in's activity result, as the SDK's. */
	public static final int REQUEST_CODE = 64206;
	private static final String EXTRA_ERROR = "com.facebook.standin.error";

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	/** The callback hears the sign-ins whose activity results reach this callback manager. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				AccessToken token = AccessToken.getCurrentAccessToken();
				if (resultCode == Activity.RESULT_OK && token != null) {
					callback.onSuccess(new LoginResult(token));
				} else if (data != null && data.hasExtra(EXTRA_ERROR)) {
					callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
				} else {
					callback.onCancel();
				}
				return true;
			}
		});
	}

	public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
		final Collection<String> granted = permissions == null ? Collections.<String> emptyList() : permissions;
		final String strAppId = Utility.getMetadataApplicationId(activity);
		new Thread("LoginManager") {
			@Override
			public void run() {
				AccessToken token = null;
				String error = null;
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
					error = "Sign-in failed: " + e;
				}
				final AccessToken newToken = token;
				final Intent data = new Intent();
				if (error != null) data.putExtra(EXTRA_ERROR, error);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (newToken != null) AccessToken.setCurrentAccessToken(newToken);
						deliver(activity, newToken != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
					}
				});
			}
		}.start();
	}

	/** Ends the sign-in as its screen does: the asking activity's onActivityResult. */
	private static void deliver(Activity activity, int resultCode, Intent data) {
		try {
			Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(activity, REQUEST_CODE, resultCode, data);
		} catch (Exception e) {
			Log.w("LoginManager", "no activity result for the sign-in", e);
		}
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
