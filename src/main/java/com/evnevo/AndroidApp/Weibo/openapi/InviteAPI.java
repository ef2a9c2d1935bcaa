package com.evnevo.AndroidApp.Weibo.openapi;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a Weibo invitation (messages/invite of the Weibo open API) in a background thread. The
 * reply text goes to the listener as it is (it holds "error" on failure); a failed request is a
 * WeiboException.
 */
public class InviteAPI {
	public static final String WEIBOAPI_INVITE = "https://m.api.weibo.com/2/messages/invite.json";

	private Oauth2AccessToken mAccessToken;

	public InviteAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void inviteFd(final long uid, final String strMsg, final String strUrl, final RequestListener listener) {
		new Thread(getClass().getName()) {
			@Override
			public void run() {
				String strResult;
				try {
					JSONObject data = new JSONObject();
					data.put("text", strMsg);
					data.put("url", strUrl);
					Map mpPost = new HashMap();
					mpPost.put("access_token", mAccessToken.getToken());
					mpPost.put("uid", String.valueOf(uid));
					mpPost.put("data", data.toString());
					strResult = NetUtil.getPostResult(WEIBOAPI_INVITE, null, mpPost, _AbstractResourceTaker.HTTP_TIMEOUT);
				} catch (Exception e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
					return;
				}
				listener.onComplete(strResult);
			}
		}.start();
	}
}
