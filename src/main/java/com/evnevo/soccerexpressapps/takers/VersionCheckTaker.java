/*
 * Requests the app version JSON, passing the application version as ver, and decodes the reply
 * with Gson into a VersionResponse. Stored results are always reported as expired.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.response.VersionResponse;

import java.util.Calendar;

public class VersionCheckTaker extends _AbstractHTTPTaker<VersionResponse> {
ResourceTaker rat ;
	public VersionCheckTaker(ResourceTaker rt) {
		super(rt);
		// Clears the inherited HTTP_USEETAG flag right after super returns.
		HTTP_USEETAG = false;
		this.rat = rt;
	}

	@Override
	protected String getDataKeyPrefix() {
		return "VERISONCHECK"; 
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		return true;
	}
 
	@Override
	protected String getHTTPUrl(String strLang) {
		String api = rat.getMtelSoccerAPIDomain(
				)+"/java/SoccerExpressAPI/apis/app/version.json?" + rt.getCommonParameter() + "&ver=" +
				rt.getApplicationVersion();
		if (ISDEBUG)  Log.d(getClass().getName(), "calling: " + api);
		return api;
	}

	@Override
	protected VersionResponse dataProcess(String strLang, String strData) throws Exception {
		if (ISDEBUG)    Log.d(getClass().getName(),"got data: " + strData);
		 Gson gs = new Gson();
		 // An empty reply makes Gson return null, and malformed JSON makes it throw, which
		 // dataProcess passes to its caller.
		 VersionResponse result =gs.fromJson(strData, new TypeToken<VersionResponse>() {}.getType());
		return result;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

}
