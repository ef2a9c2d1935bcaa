package com.evnevo.AndroidApp.Weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._InterfaceRTPlugin;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;

/**
 * Bridges the Weibo SDK's authorization to this app's listeners, as FacebookRTPlugin does for
 * Facebook. A valid authorization is kept through AccessTokenKeeper before the listeners hear of
 * it; the activity must hand its results to getSsoHandler().authorizeCallBack.
 */
public class WeiboRTPlugin implements _InterfaceRTPlugin, _InterfaceWeiboRT {

	/**
	 * The outcome of weiboLogin, in the form of the SDK's own listener.
	 */
	public interface WeiboAuthCallBack {
		public void onComplete(Bundle values);

		public void onWeiboException(WeiboException e);

		public void onCancel();
	}

	protected _AbstractResourceTaker rat = null;
	private Context context = null;
	private String strAppKey = null;
	private String strRedirectUrl = null;
	private String strPermissions = null;
	private SsoHandler mSsoHandler = null;
	private ArrayList<WeiboAuthCallBack> callbacks = new ArrayList<WeiboAuthCallBack>();

	public WeiboRTPlugin(Activity activity, _AbstractResourceTaker rt, String strAppKey, String strRedirectUrl, String strPermissions) {
		this.rat = rt;
		this.context = activity.getApplicationContext();
		this.strAppKey = strAppKey;
		this.strRedirectUrl = strRedirectUrl;
		this.strPermissions = strPermissions;
	}

	public void addCallback(WeiboAuthCallBack callback) {
		callbacks.add(callback);
	}

	public void removeCallbacks() {
		callbacks.clear();
	}

	/**
	 * Null until weiboLogin has run.
	 */
	public SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

	@Override
	public Oauth2AccessToken getRawAccessToken() {
		return AccessTokenKeeper.readAccessToken(context);
	}

	public boolean isSessionValid() {
		return getRawAccessToken().isSessionValid();
	}

	public void weiboLogin(Activity activity) {
		mSsoHandler = new SsoHandler(activity, new AuthInfo(activity, strAppKey, strRedirectUrl, strPermissions));
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "weibo onComplete");
				if (Oauth2AccessToken.parseAccessToken(values).isSessionValid())
					AccessTokenKeeper.writeAccessToken(context, values);
				for (WeiboAuthCallBack callback : new ArrayList<WeiboAuthCallBack>(callbacks))
					callback.onComplete(values);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "weibo onWeiboException", e);
				for (WeiboAuthCallBack callback : new ArrayList<WeiboAuthCallBack>(callbacks))
					callback.onWeiboException(e);
			}

			@Override
			public void onCancel() {
				for (WeiboAuthCallBack callback : new ArrayList<WeiboAuthCallBack>(callbacks))
					callback.onCancel();
			}
		});
	}

	/**
	 * Forgets the kept token; the passport session is ended separately (mpassportLogout).
	 */
	public void weiboLogout(Activity activity) {
		AccessTokenKeeper.clear(context);
	}
}
