/*
 * Fetches the away-match team ranking for one league as XML into a file cache and parses it into a
 * TeamRankingList. Data older than one hour is fetched again, and the cache key combines the
 * league and the current language.
 */
package com.evnevo.soccerexpressapps.takers;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamRankingList;

import java.util.Calendar;

public class TeamAwayRankingListTaker extends _AbstractHTTPFileCacherTaker<TeamRankingList> {
	int intLeagueId = 0;	
	ResourceTaker rat;

	public TeamAwayRankingListTaker(ResourceTaker rt, String strCachePath, int intLeagueId) {
		super(rt, strCachePath);
		this.intLeagueId = intLeagueId;
		rat = rt;
	}
	
	@Override
	protected String getDataKeyPrefix() {
		// Example: league 8 gives "TEAMAWAYRANKING-8-" followed by the language; league 0 gives
		// "TEAMAWAYRANKING-" followed by the language.
		return "TEAMAWAYRANKING" + (intLeagueId > 0 ? "-" + intLeagueId : "") + "-" + rt.getCurrentLang();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR, -1);
		
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}	

	@Override
	protected String getHTTPUrl(String strLang) {
		String strAPI;

		
		// oldmode=true is always sent first; league 8 gives
		// "teamawayranking.api?oldmode=true&leagueid=8&" plus the common parameters.
		strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/" + "teamawayranking.api" + "?oldmode=true&" + (intLeagueId>0 ? "leagueid=" + intLeagueId + "&" : "") + rt.getCommonParameter();

		return strAPI;
	}

	@Override
	protected TeamRankingList dataProcess(String strLang,
			String data) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(data);
		TeamRankingList newData = new TeamRankingList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

}
