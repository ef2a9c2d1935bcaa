/*
 * Fetches a league's home ranking table as XML, turns it into a TeamRankingList through
 * QuickReaderJDOM, and caches it under a key built from the league id and the current language.
 * The league id, fixed at construction, shapes both the cache key and the query, and a stored copy
 * older than one hour counts as expired.
 */
package com.evnevo.soccerexpressapps.takers;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamRankingList;

import java.util.Calendar;

public class TeamHomeRankingListTaker extends
		_AbstractHTTPFileCacherTaker<TeamRankingList> {
	String strLang = null;
	int intLeagueId = 0;
	ResourceTaker rat = null;

	public TeamHomeRankingListTaker(ResourceTaker rt, String strCachePath,
			int intLeagueId) {
		super(rt, strCachePath);
		this.intLeagueId = intLeagueId;
		rat = (ResourceTaker) rt;
	}

	@Override
	protected String getDataKeyPrefix() {
		// League 5 gives TEAMHOMERANKING-5- followed by the current language; an id of zero or
		// less drops the id segment, so all such ids share one entry per language.
		return "TEAMHOMERANKING"
				+ (this.intLeagueId > 0 ? ("-" + this.intLeagueId) : "") + "-"
				+ rt.getCurrentLang();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		// The cutoff is now minus one hour; data created before it is stale.
		gcLastModitifyLimited.add(Calendar.HOUR, -1);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		// oldmode=true always opens the query; leagueid appears only for positive ids and ends
		// with an ampersand so the common parameters can follow.
		String strAPI = rat.getMtelSoccerAPIDomain()
				+ "/java/develop/SoccerAPI/teamhomeranking.api"
				+ "?oldmode=true&"
				+ (this.intLeagueId > 0 ? "leagueid=" + this.intLeagueId + "&"
						: "") + rt.getCommonParameter();

		return strAPI;
	}

	@Override
	protected TeamRankingList dataProcess(String strLang, String strData)
			throws Exception {
		// The raw XML goes to QuickReaderJDOM, and TeamRankingList builds itself from that reader.
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);

		TeamRankingList newData = new TeamRankingList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

}
