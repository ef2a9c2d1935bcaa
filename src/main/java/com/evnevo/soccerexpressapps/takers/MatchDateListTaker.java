/*
 * Fetches a match-date list from the soccer API for a MatchListKeyBean and parses the XML reply
 * into a MatchDateList. getHTTPUrl and getDataKeyPrefix read the same three key fields in the same
 * order, league id and then the two select flags. So each distinct key gives a distinct URL and a
 * distinct prefix. isExpired treats data fetched with either select flag set as stale and
 * otherwise ages data out after three hours.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchDateList;

import java.util.Calendar;

public class MatchDateListTaker extends _AbstractHTTPKeyTaker<MatchDateList, MatchListKeyBean> 
{
	ResourceTaker rat;
	public MatchDateListTaker(ResourceTaker rt) {
		super(rt);
		this.rat = rt;
	}

	@Override
	protected String getHTTPUrl(String strLang, MatchListKeyBean objKey) 
	{
		String strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/matchdate.api?";
		if(objKey != null)
		{
			// A null or empty league id adds nothing. Otherwise, for league 12, the query gains
			// "league=12&"; the trailing & lets the common parameters follow directly.
			strAPI += 
					(objKey.strLeagueId != null && !objKey.strLeagueId.equals("")) 
					? "league="		+ objKey.strLeagueId 		+"&"
					: ""
					;
			

			// Null and false both add nothing and only TRUE adds the parameter; the team flag
			// below works the same way.
			strAPI += 
					(objKey.bnShowSelectMatch != null)
					? (objKey.bnShowSelectMatch ? "selectmatch=true&" : "")
					: ""
					;
			strAPI += 
					(objKey.bnShowSelectTeam != null)
					? (objKey.bnShowSelectTeam ? "selectteam=true&" : "")
					: ""
					;
		}
		strAPI += rat.getCommonParameterWithTimeZone();
		if(ISDEBUG) Log.d(getClass().getName(), "calling: " + strAPI);
		return strAPI;
	}

	@Override
	protected MatchDateList dataProcess(String strLang, MatchListKeyBean objKey, String strData) throws Exception 
	{
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		MatchDateList newData = new MatchDateList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() 
	{
		return true;
	}

	@Override
	protected String getDataKeyPrefix(MatchListKeyBean objKey) 
	{
		String dataKey = "MATCHDATELIST";
		if(objKey != null)
		{

			dataKey += 
					(objKey.strLeagueId != null && !objKey.strLeagueId.equals("")) 
					? "-LEAGUE-"		+ objKey.strLeagueId 		
					: ""
					;
			

			dataKey += 
					(objKey.bnShowSelectMatch != null)
					? (objKey.bnShowSelectMatch ? "-SHOWSELECTMATCH" : "")
					: ""
					;
			dataKey += 
					(objKey.bnShowSelectTeam != null)
					? (objKey.bnShowSelectTeam ? "-SHOWSELECTTEAM" : "")
					: ""
					;
		}
		return dataKey;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, MatchListKeyBean objKey) {
		// Here objKey must be non-null. A null flag is treated as false.
		if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "isExpired: " + objKey.bnShowSelectMatch + "|" + objKey.bnShowSelectTeam);
		// Data fetched with a select flag set to TRUE counts as expired on every call.
		if(Boolean.TRUE.equals(objKey.bnShowSelectMatch) || Boolean.TRUE.equals(objKey.bnShowSelectTeam)) return true;
		
		// The cutoff is now minus three hours. At 15:00, data created at 11:59 is expired and data
		// from 12:01 is not.
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR, -3);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}
	
}
