// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's open API listener.
 */
public interface RequestListener {
	public void onComplete(String response);

	public void onWeiboException(WeiboException e);
}
