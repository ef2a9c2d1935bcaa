/*
 * Fetches a team's highlight list as JSON from an API path that embeds the team id, and maps the
 * body with Gson onto TeamHighlightListResponse. Each hook overrides the generic key taker:
 * getHTTPUrl builds the request, dataProcess parses it, getDataKeyPrefix names the cache entry
 * from the id, and isExpired judges a stored copy.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamHighlightListResponse;

import java.util.Calendar;

public class TeamHighlightListResponseTaker extends
		_AbstractHTTPFileCacherKeyTaker<TeamHighlightListResponse, Long> {

	ResourceTaker rat = null;

	public TeamHighlightListResponseTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		// rat keeps the constructor argument typed as ResourceTaker so the domain and
		// common-parameter getters can be called on it.
		rat = (ResourceTaker) rt;
	}

	@Override
	protected String getHTTPUrl(String strLang, Long objKey) {
		String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/pp/team/highlight/===TEAMID===.json";

		// For key 42 the path ends in /highlight/42.json; a null key becomes the text null through
		// String.valueOf.
		api = api.replace("===TEAMID===", String.valueOf(objKey));
		// The common parameters make up the whole query string, after a single question mark.
		api += "?" + ((ResourceTaker) this.rat).getCommonParameter();

		if (ISDEBUG)
			Log.d(getClass().getName(), "getHTTPUrl: " + api);
		return api;
	}

	@Override
	protected TeamHighlightListResponse dataProcess(String strLang, Long objKey,
			String strData) throws Exception {
		if (ISDEBUG)
			Log.d(getClass().getName(), "get data: " + strData);

		Gson gson = new Gson();
		// The anonymous TypeToken subclass carries the target type for Gson; malformed JSON makes
		// fromJson throw, which leaves through the throws clause, and an empty body yields null.
		TeamHighlightListResponse result = gson.fromJson(
				strData,
				new TypeToken<TeamHighlightListResponse>() {
				}.getType());

		return result;
	}

	@Override
	protected String getDataKeyPrefix(Long objKey) {
		// No separator follows the prefix, so team 42 gives TEAM_HIGHLIGHT42.
		return "TEAM_HIGHLIGHT" + objKey;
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
