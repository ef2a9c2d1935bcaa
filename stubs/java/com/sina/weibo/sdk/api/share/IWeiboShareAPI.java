// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share API.
 */
public interface IWeiboShareAPI {
	public boolean registerApp();

	public boolean sendRequest(SendMessageToWeiboRequest request);
}
