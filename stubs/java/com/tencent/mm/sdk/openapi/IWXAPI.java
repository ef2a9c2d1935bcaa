// Stand-in (stubs/java) for the WeChat Android SDK, which no registry serves; not the real library.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat API (see WXAPIFactory).
 */
public interface IWXAPI {
	public boolean registerApp(String appId);

	public boolean isWXAppInstalled();

	public boolean sendReq(BaseReq req);

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
