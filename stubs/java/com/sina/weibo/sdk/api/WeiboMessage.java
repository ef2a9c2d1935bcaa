package com.sina.weibo.sdk.api;

/**
 * Stand-in for a Weibo message: its media object.
 */
public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
