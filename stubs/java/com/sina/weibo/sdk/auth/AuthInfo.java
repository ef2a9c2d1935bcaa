// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo app registration that a sign-in uses (app key, redirect URL, scope).
 */
public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
