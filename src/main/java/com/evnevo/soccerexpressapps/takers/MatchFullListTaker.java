/*
 * Requests the full match list from the soccer API for a MatchListKeyBean and parses the XML reply
 * into a MatchList. The URL carries the league, the two select flags and an optional target date.
 * The data key prefix carries only the first three, so keys that differ only by date share a
 * prefix. isExpired judges freshness by comparing the target date with a "today" that turns over
 * at 06:00.
 */
package com.evnevo.soccerexpressapps.takers;

import android.text.TextUtils;
import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchList;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MatchFullListTaker extends _AbstractHTTPKeyTaker<MatchList, MatchListKeyBean>
{
	ResourceTaker rat;
	public MatchFullListTaker(ResourceTaker rt) {
		super(rt);
		rat = rt;
	}

	@Override
	protected String getHTTPUrl(String strLang, MatchListKeyBean objKey) 
	{
		String strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/matchfull.api?";
		if(objKey != null)
		{
			strAPI += 
					(objKey.strLeagueId != null && !objKey.strLeagueId.equals("")) 
					? "league="		+ objKey.strLeagueId 		+"&"
					: ""
					;
			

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
			if(ISDEBUG) 
				Log.d(getClass().getName(), "bnShowSelectTeam: " + objKey.bnShowSelectTeam);
			// The date is passed through as given. isExpired compares it with a yyyy-MM-dd string,
			// so a date in any other format never matches today.
			if(!TextUtils.isEmpty(objKey.strTargetDate)) {
				strAPI +=
						"date=" + objKey.strTargetDate + "&";
			}
		}
		
		strAPI += rat.getCommonParameterWithTimeZone();
		if(ISDEBUG) 
			Log.d(getClass().getName(), "calling: " + strAPI);
		return strAPI;
	}

	@Override
	protected MatchList dataProcess(String strLang, MatchListKeyBean objKey, String strData) throws Exception 
	{
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		MatchList newData = new MatchList(qr);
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
		String dataKey = "MATCHFULLLIST";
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
		// Defaults to expired: a null key, a missing date or any TRUE select flag leads straight
		// to a refetch.
		boolean bnReturnValue = true;
		// A null flag is treated as false.
		if(objKey != null 
				&& objKey.strTargetDate != null 
				&& !Boolean.TRUE.equals(objKey.bnShowSelectMatch) 
				&& !Boolean.TRUE.equals(objKey.bnShowSelectTeam)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// "today" is taken six hours back, so the day changes at 06:00
			Calendar clNow = Calendar.getInstance();
			clNow.add(Calendar.HOUR_OF_DAY, -6);
			String currentDate = sdf.format(clNow.getTime());
			// Today's list is always refetched, and any other date keeps its data for five
			// minutes. At 03:00 on 2 May the shifted date is 1 May, so a key for 1 May is
			// refetched, while a key for 30 April reuses data under five minutes old.
			if(!currentDate.equals(objKey.strTargetDate)) {
				Calendar gcLastModitifyLimited = Calendar.getInstance();
				gcLastModitifyLimited.add(Calendar.MINUTE, -5);
				bnReturnValue = gcDataCreationTime.before(gcLastModitifyLimited);
			}
		}
		return bnReturnValue;
	}
}
