/*
 * Loads the user's own profile inside loadingData itself, instead of through a URL hook. It reads
 * the kept token, calls users/show with the token and uid, and maps the JSON reply into a
 * WBMyInfoBean. The cache key embeds the token, so a fresh login gets a fresh entry.
 */
package com.evnevo.AndroidApp.Weibo.Taker;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._AbstractTaker;
import com.evnevo.AndroidApp.Weibo.Bean.WBMyInfoBean;
import com.evnevo.AndroidApp.Weibo._InterfaceWeiboRT;
import com.evnevo.Tools.Net.NetUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the logged-in Weibo user's profile (users/show of the Weibo open API), as MyInfoTaker
 * does for Facebook. Each token has its own cache entry, which never expires.
 */
public class WeiboMyInfoTaker extends _AbstractTaker<WBMyInfoBean> {
	public static final String WEIBOAPI_USERSHOW = "https://api.weibo.com/2/users/show.json";

	_InterfaceWeiboRT wbt = null;

	public WeiboMyInfoTaker(_AbstractResourceTaker rt, _InterfaceWeiboRT wt) {
		super(rt);
		wbt = wt;
	}

	@Override
	protected String getDataKeyPrefix() {
		return "WEIBO_MYINFO_" + wbt.getRawAccessToken().getToken();
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		return false;
	}

	@Override
	protected WBMyInfoBean loadingData(String strLang) throws Exception {
		Oauth2AccessToken token = wbt.getRawAccessToken();
		// Without a valid session, no request is sent; this throws before any network call.
		if (!token.isSessionValid())
			throw new Exception("Weibo Error: no valid session");

		Map mpQuery = new HashMap();
		mpQuery.put("access_token", token.getToken());
		mpQuery.put("uid", token.getUid());
		String strData = NetUtil.getResult(WEIBOAPI_USERSHOW, mpQuery, _AbstractResourceTaker.HTTP_TIMEOUT);
		if (ISDEBUG) Log.d(getClass().getName(), "users/show: " + strData);

		JSONObject obj = new JSONObject(strData);
		// A reply holding "error" becomes an exception with Weibo's code and text, rather than
		// being read as a profile of empty fields.
		if (obj.has("error"))
			throw new Exception("Weibo Error: " + obj.optInt("error_code") + " - " + obj.optString("error"));

		WBMyInfoBean bean = new WBMyInfoBean();
		// The string id is preferred; the numeric id, read as text, is the fallback.
		bean.strId = obj.optString("idstr", obj.optString("id"));
		bean.strName = obj.optString("screen_name");
		bean.strGender = obj.optString("gender");
		// The large avatar is preferred; profile_image_url is used only when avatar_large is
		// absent.
		bean.strImageURL = obj.optString("avatar_large", obj.optString("profile_image_url"));
		return bean;
	}
}
