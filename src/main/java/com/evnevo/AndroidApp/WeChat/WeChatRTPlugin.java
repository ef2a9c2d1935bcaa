package com.evnevo.AndroidApp.WeChat;

import android.content.Context;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._InterfaceRTPlugin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Holds the app's WeChat API, registered under the app id, for sharing and for WXEntryActivity.
 */
public class WeChatRTPlugin implements _InterfaceRTPlugin {
	protected _AbstractResourceTaker rat = null;
	private Context context = null;
	private IWXAPI api = null;

	public WeChatRTPlugin(_AbstractResourceTaker rt, Context ctx, String strAppId) {
		this.rat = rt;
		this.context = ctx.getApplicationContext();
		api = WXAPIFactory.createWXAPI(this.context, strAppId);
		api.registerApp(strAppId);
	}

	public IWXAPI getWeChatAPI() {
		return api;
	}

	/**
	 * True when the WeChat app is on the device, as the SDK sees it.
	 */
	public boolean isWeChatInstalled() {
		return api.isWXAppInstalled();
	}

	/**
	 * A transaction id unique to this moment, starting with the kind of message ("img", "webpage"...).
	 */
	public String buildTransaction(String strType) {
		return (strType == null) ? String.valueOf(System.currentTimeMillis()) : strType + System.currentTimeMillis();
	}
}
