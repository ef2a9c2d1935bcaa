/*
 * Fetches a team's line-up as XML, parses it into a TeamLineUpList through QuickReaderJDOM, and
 * caches it for up to six hours under a key built from the team id and current language.
 * dataProcess records in strLang the language the data was parsed under, and isExpired compares
 * that with the current language, so a language switch after parsing invalidates the stored copy.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamLineUpList;

import java.util.Calendar;

public class TeamLineUpListTaker extends
		_AbstractHTTPFileCacherTaker<TeamLineUpList> {
	/**
	 * Null until dataProcess runs; while null, isExpired applies only the six-hour age test.
	 */
	String strLang = null;
	long intTeamId = 0;
	ResourceTaker rat = null;

	public TeamLineUpListTaker(ResourceTaker rt, String strCachePath,
			long intTeamId) {
		super(rt, strCachePath);
		this.intTeamId = intTeamId;
		rat = (ResourceTaker) rt;
	}

	@Override
	protected String getDataKeyPrefix() {
		// Team 42 gives TEAMLINEUP-42- followed by the current language; a team id of zero or less
		// drops the id segment.
		return "TEAMLINEUP"
				+ (this.intTeamId > 0 ? ("-" + this.intTeamId) : "") + "-"
				+ rt.getCurrentLang();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR, -6);
		if (ISDEBUG)
			Log.d(getClass().getName(), "isExpired called, strLang:"
					+ strLang + ", CurrentLang:" + rt.getCurrentLang());
		// The data expires at once when strLang is set and differs from the current language.
		// Otherwise it lasts six hours.
		return (strLang == null || strLang.equals(rt.getCurrentLang())) ? gcDataCreationTime
				.before(gcLastModitifyLimited) : true;
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		// Without a positive team id the query carries only the common parameters.
		String strAPI = rat.getMtelSoccerAPIDomain()
				+ "/java/develop/SoccerAPI/teamlineup.api"
				+ "?"
				+ (this.intTeamId > 0 ? "teamid=" + this.intTeamId + "&" : "")
				+ rt.getCommonParameter();

		return strAPI;
	}

	@Override
	protected TeamLineUpList dataProcess(String strLang, String strData)
			throws Exception {
		// Stored for isExpired to compare against the current language on later checks.
		this.strLang = strLang;
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);

		TeamLineUpList newData = new TeamLineUpList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

}
