// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Weibo share SDK: there is no Weibo app on this host, so the share API
 * registers at once, writes each share to the log and reports it sent.
 */
public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMessageToWeiboRequest request) {
				Log.i("WeiboShareSDK", "shared for app " + appKey + ", transaction " + request.transaction + ": "
						+ (request.message == null ? null : request.message.mediaObject));
				return true;
			}
		};
	}
}
