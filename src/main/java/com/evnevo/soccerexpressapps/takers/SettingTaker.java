/*
 * Fetches the app settings as JSON and maps them with Gson onto a SettingResponse. The URL adds
 * the application version and app id to the common parameters. isExpired always returns true, so a
 * stored result is never treated as fresh.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.response.SettingResponse;

import java.util.Calendar;

public class SettingTaker extends _AbstractHTTPTaker<SettingResponse> {
	public static final String KEY_FACEBOOK_POSTTOWALL = "FBPOSTWALL";
	public static final String KEY_FEATURE_TVSCHEDULE = "FEATURE_TVSCHEDULE";
	ResourceTaker rat;
	public SettingTaker(ResourceTaker rt) {
		super(rt);
		rat = rt;
	}

	@Override
	protected String getDataKeyPrefix() {
		return "FACEBOOK_SETTING";
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		return true;
	}
	
	@Override
	protected String getHTTPUrl(String strLang) {
		// The result is "setting.json?" followed by the common parameters, then "&ver=" with the
		// application version and "&appid=" with the app id.
		String api = rat.getMtelSoccerAPIDomain() +  "/java/SoccerExpressAPI/apis/app/setting.json?" + rt.getCommonParameter() + "&ver=" + rt.getApplicationVersion() +
				"&appid=" + rat.getAppId();
		if (ISDEBUG)
			Log.d(this.getClass().getName(), "getHTTPUrl: " + api);
		return api;
	}
	
	@Override
	protected SettingResponse dataProcess(String strLang, String strData) throws Exception {
		if (ISDEBUG)
			Log.d(this.getClass().getName(), "get data: " + strData);
		Gson gson = new Gson();
		// A malformed body makes Gson throw, and the exception leaves dataProcess to the base
		// class.
		SettingResponse result = gson.fromJson(strData, new TypeToken<SettingResponse>(){}.getType());
		return result;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

}
