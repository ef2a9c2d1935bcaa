/*
 * Fetches one page of related challenges as JSON and maps it with Gson onto a
 * RelatedChallengeListResponse. The key bean supplies a page and a string of extra query
 * parameters. Both go into the cache key and the URL, so each page and parameter set is stored
 * apart. Results older than five minutes count as expired.
 */
package com.evnevo.soccerexpressapps.takers;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.RelatedChallengeListResponse;

import java.util.Calendar;

public class RelatedChallengeListTaker extends _AbstractHTTPKeyTaker<RelatedChallengeListResponse, RelatedChallengeListKeyBean> {
	ResourceTaker rat;

	public RelatedChallengeListTaker(ResourceTaker rt) {
		super(rt);
		rat = rt;
	}
	
	@Override
	protected String getHTTPUrl(String strLang, RelatedChallengeListKeyBean objKey) {
		// The ===PAGE=== placeholder in the path is replaced by the page value below.
		String api = rat.getMtelSoccerAPIDomain() +  "/java/SoccerExpressAPI/apis/pp/challenge/list/related/===PAGE===.json";
		String strPage = objKey.getPage();
		// An empty or null page becomes "-1", giving a path ending ".../related/-1.json".
		if (TextUtils.isEmpty(strPage)) strPage = "-1";
		api = api.replace("===PAGE===", strPage);
		
		// getEncryptParams is appended unchanged after an ampersand, so it must already be in
		// query-string form.
		api += "?" + rat.getCommonParameter() + "&appid=" + rat.PASSBOOKAPPID + "&" + objKey.getEncryptParams();

		if (ISDEBUG)
			Log.d(this.getClass().getName(), "getHTTPUrl: " + api);
		return api;
	}
	
	@Override
	protected RelatedChallengeListResponse dataProcess(String strLang, RelatedChallengeListKeyBean objKey,
			String strData) throws Exception {
		if (ISDEBUG)
			Log.d(this.getClass().getName(), "get data: " + strData);
		Gson gson = new Gson();
		// A malformed body makes Gson throw, and the exception leaves dataProcess to the base
		// class.
		RelatedChallengeListResponse result = gson.fromJson(strData, new TypeToken<RelatedChallengeListResponse>(){}.getType());
		
		
		return result;
	}
	
	@Override
	protected String getDataKeyPrefix(RelatedChallengeListKeyBean objKey) {
		// An empty page contributes "" here but "-1" in the URL, so an empty page and an explicit
		// "-1" give different keys for the same request.
		return "RELATEDCHALLENGELIST-" + (TextUtils.isEmpty(objKey.getPage()) ? "" : objKey.getPage()) + "-" + 
				objKey.getEncryptParams();
	}
	
	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, RelatedChallengeListKeyBean objKey) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -5);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}
}
