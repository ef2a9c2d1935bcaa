// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.api;

/**
 * Stand-in for a Weibo message: its media object.
 */
public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
