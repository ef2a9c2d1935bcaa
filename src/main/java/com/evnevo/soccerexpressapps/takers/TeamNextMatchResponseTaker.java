/*
 * Fetches the next-match details for a team as JSON from a path holding the team id, and maps them
 * with Gson onto NextMatchDetailListResponse. The cache key is built from the team id alone,
 * without language, matching the false isRequiredLang; rat provides the API domain and the common
 * query parameters.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.NextMatchDetailListResponse;

import java.util.Calendar;

public class TeamNextMatchResponseTaker extends
		_AbstractHTTPFileCacherKeyTaker<NextMatchDetailListResponse, Long> {

	ResourceTaker rat = null;

	public TeamNextMatchResponseTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		rat = (ResourceTaker) rt;
		
	}

	@Override
	protected String getHTTPUrl(String strLang, Long objKey) {
		String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/match/nextmatch/===TEAMID===.json";

		// Team 7 gives a path ending in /nextmatch/7.json; a null key becomes the text null.
		api = api.replace("===TEAMID===", String.valueOf(objKey));
		// Only the common parameters form the query, after one question mark.
		api += "?" + ((ResourceTaker) this.rat).getCommonParameter();

		if (ISDEBUG)
			Log.d(getClass().getName(), "getHTTPUrl: " + api);
		return api;
	}

	@Override
	protected NextMatchDetailListResponse dataProcess(String strLang, Long objKey,
			String strData) throws Exception {
		if (ISDEBUG)
			Log.d(getClass().getName(), "get data: " + strData);

		Gson gson = new Gson();
		// The anonymous TypeToken gives Gson the target type; malformed JSON throws out of
		// dataProcess, and an empty body gives null.
		NextMatchDetailListResponse result = gson.fromJson(
				strData,
				new TypeToken<NextMatchDetailListResponse>() {
				}.getType());

		return result;
	}

	@Override
	protected String getDataKeyPrefix(Long objKey) {
		// Team 7 gives NEXT_MATCH_TEAM_7, distinct from the NEXT_MATCHLIST_TEAM_ prefix used for
		// the match list.
		return "NEXT_MATCH_TEAM_" + objKey;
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
