package com.evnevo.soccerexpressapps.utils;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.soccerexpressapps.ResourceTaker;

import org.json.JSONObject;

/**
 * Debug-build tools of the settings screen: adds credits to the signed-in user through the
 * soccer API's develop path (HTTPAPI_DEVELOPMENT_ADDCREDIT on the API domain the app is set to).
 * The reply is JSON; success is status "OK".
 */
public class DevelopmentUtil {

	private final ResourceTaker rat;

	public DevelopmentUtil(ResourceTaker rat) {
		this.rat = rat;
	}

	public void addCredit(final int intCredit, final BasicCallBack<Boolean> cb) {
		new Thread() {
			@Override
			public void run() {
				try {
					String strUrl = rat.getMtelSoccerAPIDomain()
							+ ResourceTaker.HTTPAPI_DEVELOPMENT_ADDCREDIT.replace("===CREDIT===", String.valueOf(intCredit))
							+ "?" + rat.getCommonParameter() + "&" + rat.getPassport().getTokenParameter();
					String strResult = NetUtil.getResult(strUrl, _AbstractResourceTaker.HTTP_TIMEOUT);
					cb.recivedData("OK".equalsIgnoreCase(new JSONObject(strResult).optString("status")));
				} catch (Exception ex) {
					cb.onFail(ex);
				}
			}
		}.start();
	}
}
