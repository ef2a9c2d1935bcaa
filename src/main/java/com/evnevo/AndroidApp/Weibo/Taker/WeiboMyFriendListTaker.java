/*
 * Turns a page number into a friendships/friends request signed with the kept Weibo token. It
 * parses the JSON reply into a WBFriendBean of parallel arrays. Each page is cached under the
 * token and the page value, and entries never expire, so a new login's token starts fresh entries.
 */
package com.evnevo.AndroidApp.Weibo.Taker;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.MtelPassport.MPassportRTPlug;
import com.evnevo.AndroidApp.Weibo.Bean.WBFriendBean;
import com.evnevo.AndroidApp.Weibo._InterfaceWeiboRT;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page (from 1) of the Weibo user's friends (friendships/friends of the Weibo open API),
 * MPassportRTPlug.WEIBO_FD_MAX_COUNT a page; a shorter page is the last one.
 */
public class WeiboMyFriendListTaker extends _AbstractHTTPKeyTaker<WBFriendBean, Integer> {
	public static final String WEIBOAPI_FRIENDS = "https://api.weibo.com/2/friendships/friends.json";

	_InterfaceWeiboRT wbt = null;

	public WeiboMyFriendListTaker(_AbstractResourceTaker rt, _InterfaceWeiboRT wt) {
		super(rt);
		wbt = wt;
	}

	@Override
	protected String getHTTPUrl(String strLang, Integer page) {
		Oauth2AccessToken token = wbt.getRawAccessToken();
		// A null, zero or negative page falls back to page 1. The cursor is an offset: if
		// WEIBO_FD_MAX_COUNT were 50, page 3 would ask for cursor 100.
		int intPage = (page == null || page < 1) ? 1 : page;
		try {
			// Prepending "" turns a null token or uid into the text "null" instead of throwing.
			return WEIBOAPI_FRIENDS + "?access_token=" + URLEncoder.encode("" + token.getToken(), "UTF-8")
					+ "&uid=" + URLEncoder.encode("" + token.getUid(), "UTF-8")
					+ "&count=" + MPassportRTPlug.WEIBO_FD_MAX_COUNT
					+ "&cursor=" + (intPage - 1) * MPassportRTPlug.WEIBO_FD_MAX_COUNT;
		} catch (java.io.UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this only rewraps the checked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected WBFriendBean dataProcess(String strLang, Integer page, String strData) throws Exception {
		if (ISDEBUG) Log.d(getClass().getName(), "friendships/friends: " + strData);
		JSONObject obj = new JSONObject(strData);
		// An error object becomes an exception carrying Weibo's code and text, so a failed call is
		// not taken for an empty page.
		if (obj.has("error"))
			throw new Exception("Weibo Error: " + obj.optInt("error_code") + " - " + obj.optString("error"));

		JSONArray users = obj.optJSONArray("users");
		int count = users == null ? 0 : users.length();
		WBFriendBean bean = new WBFriendBean();
		bean.strWeiboIds = new String[count];
		bean.strNames = new String[count];
		bean.strImageURLs = new String[count];
		bean.strGenders = new String[count];
		for (int i = 0; i < count; i++) {
			JSONObject user = users.getJSONObject(i);
			// The string id is preferred; without it, the numeric id is read as text.
			bean.strWeiboIds[i] = user.optString("idstr", user.optString("id"));
			bean.strNames[i] = user.optString("screen_name");
			bean.strImageURLs[i] = user.optString("profile_image_url");
			bean.strGenders[i] = user.optString("gender");
		}
		return bean;
	}

	@Override
	protected String getDataKeyPrefix(Integer page) {
		return "WEIBO_FRIENDS_" + wbt.getRawAccessToken().getToken() + "_" + page;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, Integer page) {
		return false;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}
}
