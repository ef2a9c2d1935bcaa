package com.evnevo.AndroidApp.Weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the values of the last Weibo authorization in the app's preferences, so that the token
 * outlives the screen and the process. readAccessToken never returns null: with nothing kept it
 * gives a token whose session is not valid.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_PREFIX = "WEIBO_";

	public static void writeAccessToken(Context context, Bundle values) {
		if (context == null || values == null)
			return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		for (String strKey : values.keySet()) {
			Object value = values.get(strKey);
			if (value != null)
				editor.putString(KEY_PREFIX + strKey, value.toString());
		}
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		Bundle values = new Bundle();
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			for (String strKey : pref.getAll().keySet()) {
				if (strKey.startsWith(KEY_PREFIX))
					values.putString(strKey.substring(KEY_PREFIX.length()), pref.getString(strKey, null));
			}
		}
		return Oauth2AccessToken.parseAccessToken(values);
	}

	public static void clear(Context context) {
		if (context == null)
			return;
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
