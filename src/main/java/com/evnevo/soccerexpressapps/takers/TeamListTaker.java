/*
 * Fetches a league's team list as XML, parses it with QuickReaderJDOM into a TeamList, and caches
 * it for six hours under a key made from the league id and current language. The league id given
 * to the constructor is read by both the key and the URL builders, and when ISDEBUG is set the
 * request URL, expiry checks and raw response are logged.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamList;

import java.util.Calendar;

public class TeamListTaker extends _AbstractHTTPFileCacherTaker<TeamList> {

	int intLeagueId = 0;
	ResourceTaker rat = null;

	public TeamListTaker(ResourceTaker rt, String strCachePath, int intLeagueId) {
		super(rt, strCachePath);
		this.intLeagueId = intLeagueId;
		rat = (ResourceTaker) rt;
	}

	@Override
	protected String getDataKeyPrefix() {
		// League 3 gives TEAMLIST-3- plus the current language; ids of zero or less drop the
		// league segment.
		return "TEAMLIST"
				+ (this.intLeagueId > 0 ? ("-" + this.intLeagueId) : "") + "-"
				+ rt.getCurrentLang();
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		// The leagueid pair is included only for positive ids, ending in an ampersand ahead of the
		// common parameters.
		String strTargetUrl = rat.getMtelSoccerAPIDomain()
				+ "/java/develop/SoccerAPI/teamlist.api" + "?"
				+ (this.intLeagueId > 0 ? "leagueid=" + this.intLeagueId + "&" : "")
				+ rt.getCommonParameter();

		if (ISDEBUG)
			Log.d(getClass().getName(), "calling: " + strTargetUrl);

		return strTargetUrl;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		// Expiry depends only on age: a copy created more than six hours ago is stale; the
		// language is logged but not compared.
		gcLastModitifyLimited.add(Calendar.HOUR, -6);
		if (ISDEBUG)
			Log.d(getClass().getName(), "isExpired called, CurrentLang:"
					+ rt.getCurrentLang());
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected TeamList dataProcess(String strLang, String strData)
			throws Exception {
		if (ISDEBUG)
			Log.d(getClass().getName(), "got data: " + strData);
		// TeamList builds itself from the reader wrapped around the raw XML.
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);

		TeamList newData = new TeamList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

}
