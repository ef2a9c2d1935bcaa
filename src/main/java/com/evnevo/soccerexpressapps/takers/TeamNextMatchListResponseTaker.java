/*
 * Fetches a team's upcoming match list as JSON from a path holding the team id, and maps it with
 * Gson onto NextMatchBasicListResponse. The cache key comes from the team id alone with no
 * language part, and isRequiredLang reports false to match; rat serves the domain and
 * common-parameter calls.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.NextMatchBasicListResponse;

import java.util.Calendar;

public class TeamNextMatchListResponseTaker extends
		_AbstractHTTPFileCacherKeyTaker<NextMatchBasicListResponse, Long> {

	ResourceTaker rat = null;

	public TeamNextMatchListResponseTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		rat = (ResourceTaker) rt;
	}

	@Override
	protected String getHTTPUrl(String strLang, Long objKey) {
		String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/match/nextmatchlist/===TEAMID===.json";

		// Team 7 gives a path ending in /nextmatchlist/7.json; the placeholder is replaced before
		// the query is appended, and a null key becomes the text null.
		api = api.replace("===TEAMID===", String.valueOf(objKey));
		api += "?" + ((ResourceTaker) this.rat).getCommonParameter();

		if (ISDEBUG)
			Log.d(getClass().getName(), "getHTTPUrl: " + api);
		return api;
	}

	@Override
	protected NextMatchBasicListResponse dataProcess(String strLang, Long objKey,
			String strData) throws Exception {
		if (ISDEBUG)
			Log.d(getClass().getName(), "get data: " + strData);

		Gson gson = new Gson();
		// Gson reads the target type from the anonymous TypeToken; malformed JSON throws out of
		// dataProcess, and an empty body gives null.
		NextMatchBasicListResponse result = gson.fromJson(
				strData,
				new TypeToken<NextMatchBasicListResponse>() {
				}.getType());

		return result;
	}

	@Override
	protected String getDataKeyPrefix(Long objKey) {
		// Team 7 gives NEXT_MATCHLIST_TEAM_7; a null key yields NEXT_MATCHLIST_TEAM_null.
		return "NEXT_MATCHLIST_TEAM_" + objKey;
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
