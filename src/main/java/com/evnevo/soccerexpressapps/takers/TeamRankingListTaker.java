/*
 * Fetches a league's ranking table as XML, parses it through QuickReaderJDOM into a
 * TeamRankingList, and caches it for one hour under a key built from the league id and current
 * language. The league id set in the constructor shapes both the key and the query, and the
 * request URL is logged when ISDEBUG is set.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamRankingList;

import java.util.Calendar;

public class TeamRankingListTaker extends
		_AbstractHTTPFileCacherTaker<TeamRankingList> {
	int intLeagueId = 0;
	ResourceTaker rat = null;

	public TeamRankingListTaker(ResourceTaker rt, String strCachePath,
			int intLeagueId) {
		super(rt, strCachePath);
		this.intLeagueId = intLeagueId;
		rat = (ResourceTaker) rt;
	}

	@Override
	protected String getDataKeyPrefix() {
		// League 5 gives TEAMRANKING-5- followed by the current language; an id of zero or less
		// drops the id segment.
		return "TEAMRANKING"
				+ (this.intLeagueId > 0 ? ("-" + this.intLeagueId) : "") + "-"
				+ rt.getCurrentLang();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		// The cutoff is now minus one hour; any copy created before it is stale.
		gcLastModitifyLimited.add(Calendar.HOUR, -1);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	
	@Override
	protected String getHTTPUrl(String strLang) {
		// oldmode=true always opens the query; leagueid appears only for positive ids, ending in
		// an ampersand before the common parameters.
		String strAPI = rat.getMtelSoccerAPIDomain()
				+ "/java/develop/SoccerAPI/teamranking.api"
				+ "?oldmode=true&"
				+ (this.intLeagueId > 0 ? "leagueid=" + this.intLeagueId + "&"
						: "") + rt.getCommonParameter();

		if (ISDEBUG)
			Log.d(getClass().getName(), "calling: " + strAPI);

		return strAPI;
	}


	@Override
	protected TeamRankingList dataProcess(String strLang, String strData)
			throws Exception {
		// TeamRankingList builds itself from the reader wrapped around the raw XML.
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);

		TeamRankingList newData = new TeamRankingList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

}
