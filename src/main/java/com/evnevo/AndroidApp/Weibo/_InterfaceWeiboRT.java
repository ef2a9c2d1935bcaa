package com.evnevo.AndroidApp.Weibo;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Token access shared by the Weibo plugin and the Weibo data takers.
 */
public interface _InterfaceWeiboRT {
	public Oauth2AccessToken getRawAccessToken();
}
