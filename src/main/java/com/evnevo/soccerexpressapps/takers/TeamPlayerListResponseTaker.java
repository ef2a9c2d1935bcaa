/*
 * Fetches a team's player list as JSON from a path holding the team id and maps it with Gson onto
 * TeamPlayerListResponse. The URL and the cache key both come from the team id alone, and
 * isRequiredLang reports false, so strLang is ignored; rat supplies the domain and the common
 * query parameters.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamPlayerListResponse;

import java.util.Calendar;

public class TeamPlayerListResponseTaker extends
		_AbstractHTTPFileCacherKeyTaker<TeamPlayerListResponse, Long> {

	ResourceTaker rat = null;

	public TeamPlayerListResponseTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		rat = (ResourceTaker) rt;
	}

	@Override
	protected String getHTTPUrl(String strLang, Long objKey) {
		String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/pp/team/player/===TEAMID===.json";

		// Team 42 gives a path ending in /player/42.json; a null key becomes the text null.
		api = api.replace("===TEAMID===", String.valueOf(objKey));
		// The common parameters are the only query content, after one question mark.
		api += "?" + ((ResourceTaker) this.rat).getCommonParameter();

		if (ISDEBUG)
			Log.d(getClass().getName(), "getHTTPUrl: " + api);
		return api;
	}

	@Override
	protected TeamPlayerListResponse dataProcess(String strLang, Long objKey,
			String strData) throws Exception {
		if (ISDEBUG)
			Log.d(getClass().getName(), "get data: " + strData);

		Gson gson = new Gson();
		// Gson takes the target type from the anonymous TypeToken; malformed JSON throws out of
		// dataProcess, and an empty body gives null.
		TeamPlayerListResponse result = gson.fromJson(
				strData,
				new TypeToken<TeamPlayerListResponse>() {
				}.getType());

		return result;
	}

	@Override
	protected String getDataKeyPrefix(Long objKey) {
		// Team 42 gives "TEAM_PLAYERLIST_TEAM_42", with no language part.
		return "TEAM_PLAYERLIST_TEAM_" + objKey;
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
