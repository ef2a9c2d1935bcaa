/*
 * Fetches player ranking lists (scorers, disciplinary, red cards or assists) as XML over HTTP and
 * parses them into a PlayerRankingList, with the base class keeping results in a file cache. The
 * constructor fixes the league and ranking type, and the cache key, the URL and the parser all
 * read those two fields, so one instance serves one league and one type. Cached data counts as
 * stale after one hour. The key includes the current language, so each language is cached apart.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.PlayerRankingList;

import java.util.Calendar;

public class PlayerRankingListTaker extends _AbstractHTTPFileCacherTaker<PlayerRankingList> {
	/**
	 * A value of 0 or less means no league filter, so both the cache key and the URL then leave
	 * the league id out.
	 */
	int intLeagueId = 0;	
	String strLang, strType;
	ResourceTaker rat;	

	public PlayerRankingListTaker(ResourceTaker rt, String strCachePath, int intLeagueId, String strTagName) {
		super(rt, strCachePath);
		this.intLeagueId = intLeagueId;
		this.strType = strTagName;
		rat = rt;
	}
	
	
	@Override
	protected String getDataKeyPrefix() {
		// Example: type "score" with league 5 gives "PLAYERRANKING-score-5-" followed by the
		// current language; with league 0 the "-5" part is dropped.
		return "PLAYERRANKING-" + strType + (intLeagueId > 0 ? "-" + intLeagueId : "") + "-" + rt.getCurrentLang();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR, -1);
		
		// True once the data was created more than one hour before the current time.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}
	
	@Override
	protected String getHTTPUrl(String strLang) {
		String strCurrLang = rt.getCurrentLang();
		String strAPI;
		
		// strType must not be null here, because equals is called on it directly.
		if (strType.equals("score")) 	
			strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/" + "topsoccer.api" + "?" +  (intLeagueId>0 ? "leagueid=" + intLeagueId + "&" : "") + rt.getCommonParameter();
		else if (strType.equals("yellowcard")) 	
			strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/" + "topdisciplinary.api" + "?" +  (intLeagueId>0 ? "leagueid=" + intLeagueId + "&" : "") + rt.getCommonParameter();
		else if (strType.equals("redcard")) 	
			strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/" + "topred.api" + "?" +  (intLeagueId>0 ? "leagueid=" + intLeagueId + "&" : "") + rt.getCommonParameter();
		else if (strType.equals("assist")) 	
			strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/" + "topassist.api" + "?" +  (intLeagueId>0 ? "leagueid=" + intLeagueId + "&" : "") + rt.getCommonParameter();
		else {
			// Any other type is logged and falls back to the scorer endpoint; dataProcess still
			// passes the original type string to the parser.
			Log.d(this.getClass().getName(), "Unexcepted type: " + strType);
			strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/" + "topsoccer.api" + "?" +  (intLeagueId>0 ? "leagueid=" + intLeagueId + "&" : "") + rt.getCommonParameter();
		}
		
		return strAPI;
	}

	@Override
	protected PlayerRankingList dataProcess(String strLang, 
			String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		// The bean receives the same type string that chose the endpoint.
		PlayerRankingList newData = new PlayerRankingList(qr, strType);
		
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}	



}
