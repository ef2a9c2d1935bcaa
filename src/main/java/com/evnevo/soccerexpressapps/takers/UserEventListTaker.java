/*
 * Fetches one page of the user's event list as JSON, with the page in the URL path, and decodes it
 * with Gson into an EventListResponse. The _AbstractHTTPFileCacherKeyTaker base, given the cache
 * path, calls these overrides with a UserEventListKeyBean. The data key combines page and
 * encrypted params, and a result counts as expired once it is more than three minutes old.
 */
package com.evnevo.soccerexpressapps.takers;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.EventListResponse;

import java.util.Calendar;

public class UserEventListTaker extends _AbstractHTTPFileCacherKeyTaker<EventListResponse, UserEventListKeyBean>{

	ResourceTaker rat;
	
	public UserEventListTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath );
		this.rat = rt;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

	@Override
	protected String getHTTPUrl(String strLang, UserEventListKeyBean objKey) {
		String api = rat.getMtelSoccerAPIDomain(
				)+"/java/SoccerExpressAPI/apis/pp/user/eventlist/===PAGE===.json";
		String strPage = objKey.getPage();
		// A null or empty page becomes -1, so page 2 gives .../eventlist/2.json and no page gives
		// .../eventlist/-1.json.
		if (TextUtils.isEmpty(strPage))  strPage = "-1";
		api = api.replace("===PAGE===", strPage);
		
		// getEncryptParams is appended unchanged after the common parameters and the passbook app
		// id.
		api +="?" + rat.getCommonParameter() + "&appid="+ ResourceTaker.PASSBOOKAPPID +"&" +objKey.getEncryptParams() ;
		if (ISDEBUG)  Log.d(getClass().getName(), "getHTTPUrl: " + api);
		return api;
	}

	@Override
	protected EventListResponse dataProcess(String strLang, UserEventListKeyBean objKey, String strData) throws Exception {
		if (ISDEBUG)    Log.d(getClass().getName(),"get data: " + strData);
		 Gson gs = new Gson();
		 EventListResponse result =gs.fromJson(strData, new TypeToken<EventListResponse>() {}.getType());
		 return result;
	}

	@Override
	protected String getDataKeyPrefix(UserEventListKeyBean objKey) {
		// An empty page yields USEREVENTLIST--params, which differs from the key for page -1 even
		// though both request the -1 URL.
		return "USEREVENTLIST-"+(TextUtils.isEmpty(objKey.getPage())? "":objKey.getPage())+"-"+objKey.getEncryptParams();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, UserEventListKeyBean objKey) {
		// For data created at 10:00, a check at 10:04 sets the limit to 10:01, so the data is
		// before it and expired; a check at 10:02 leaves it fresh.
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -3);
		return (gcDataCreationTime.before(gcLastModitifyLimited) );
	}

}
