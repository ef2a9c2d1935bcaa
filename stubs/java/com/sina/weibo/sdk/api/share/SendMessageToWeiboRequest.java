// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Weibo share request.
 */
public class SendMessageToWeiboRequest {
	public String transaction;
	public WeiboMessage message;
}
