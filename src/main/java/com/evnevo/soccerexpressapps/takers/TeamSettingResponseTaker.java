/*
 * Fetches a team's settings as JSON from a path holding the team id and maps them with Gson onto
 * TeamSettingResponse. The URL and cache key depend only on the team id, and isRequiredLang
 * reports false, so strLang plays no part; rat supplies the API domain and common query
 * parameters.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamSettingResponse;

import java.util.Calendar;

public class TeamSettingResponseTaker extends
		_AbstractHTTPFileCacherKeyTaker<TeamSettingResponse, Long> {

	ResourceTaker rat = null;

	public TeamSettingResponseTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		rat = (ResourceTaker) rt;
		
	}

	@Override
	protected String getHTTPUrl(String strLang, Long objKey) {
		String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/team/setting/===TEAMID===.json";

		// Team 42 gives a path ending in /setting/42.json; a null key becomes the text null.
		api = api.replace("===TEAMID===", String.valueOf(objKey));
		// The common parameters are the only query content, after one question mark.
		api += "?" + ((ResourceTaker) this.rat).getCommonParameter();

		if (ISDEBUG)
			Log.d(getClass().getName(), "getHTTPUrl: " + api);
		return api;
	}

	@Override
	protected TeamSettingResponse dataProcess(String strLang, Long objKey,
			String strData) throws Exception {
		if (ISDEBUG)
			Log.d(getClass().getName(), "get data: " + strData);

		Gson gson = new Gson();
		// The anonymous TypeToken hands Gson the target type; malformed JSON throws out of
		// dataProcess, and an empty body gives null.
		TeamSettingResponse result = gson.fromJson(
				strData,
				new TypeToken<TeamSettingResponse>() {
				}.getType());

		return result;
	}

	@Override
	protected String getDataKeyPrefix(Long objKey) {
		// Team 42 gives "TEAM_SETTING_TEAM_42", with no language part.
		return "TEAM_SETTING_TEAM_" + objKey;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, Long objKey) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -30);
		// cached data is always treated as expired
		return true;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

}
