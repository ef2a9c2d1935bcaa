// Stand-in (stubs/java) for the WeChat Android SDK, which no registry serves; not the real library.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's factory and API. isWXAppInstalled asks the package manager for
 * the WeChat app (com.tencent.mm), which this host does not have. sendReq plays WeChat's part of
 * a share that went through: it starts the app's own &lt;package&gt;.wxapi.WXEntryActivity with a
 * success response, which handleIntent hands to onResp. WeChat opening an app message in this
 * app is an intent to WXEntryActivity with EXTRA_APPMESSAGE_EXTINFO (the message's extInfo):
 * handleIntent hands it to onReq as a ShowMessageFromWX.Req with a WXAppExtendObject.
 */
public class WXAPIFactory {
	static final String EXTRA_ERRCODE = "com.tencent.mm.sdk.standin.errCode";
	static final String EXTRA_TRANSACTION = "com.tencent.mm.sdk.standin.transaction";
	public static final String EXTRA_APPMESSAGE_EXTINFO = "com.tencent.mm.sdk.standin.extInfo";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					appContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(appContext, appContext.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERRCODE, 0);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				try {
					appContext.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					Log.w("WXAPIFactory", "no WXEntryActivity to answer", e);
					return false;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent != null && intent.hasExtra(EXTRA_APPMESSAGE_EXTINFO)) {
					WXAppExtendObject appObj = new WXAppExtendObject();
					appObj.extInfo = intent.getStringExtra(EXTRA_APPMESSAGE_EXTINFO);
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.message = new WXMediaMessage(appObj);
					handler.onReq(req);
					return true;
				}
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) return false;
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
