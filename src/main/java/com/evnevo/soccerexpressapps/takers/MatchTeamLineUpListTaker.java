/*
 * Fetches one match's team line-up from matchteamlineup.api, keyed by a team id, and parses the
 * XML reply into a TeamLineUpList. The match id is fixed per instance, while the team id varies
 * per call. setCurrentData keeps nothing, isExpired always reports stale data, and ETag use is
 * off.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TeamLineUpList;

import java.util.Calendar;

public class MatchTeamLineUpListTaker extends _AbstractHTTPKeyTaker<TeamLineUpList,Long> 
{
	String strLang;			///not use
	int intMatchId = 0;
	ResourceTaker rat;
	
	public MatchTeamLineUpListTaker(ResourceTaker rt, int intMatchId) 
	{
		super(rt);
		this.intMatchId = intMatchId;
		this.rat = rt;
		this.HTTP_USEETAG = false;
	}

	@Override
	protected String getDataKeyPrefix(Long intTeamId) 
	{
		// Ids of zero or less are left out, here and in the URL below. Match 7 and team 3 give
		// MATCHTEAMLINEUP-7-3- plus the current language.
		return "MATCHTEAMLINEUP" 
				+ (intMatchId > 0 ? "-" + intMatchId : "") 
				+ (intTeamId > 0 ? "-" + intTeamId : "") 
				+ "-" + rt.getCurrentLang();
	}

	@Override
	protected void setCurrentData(Long intTeamId, TeamLineUpList data) 
	{
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, Long objKey) 
	{
		return true;
	}
	@Override
	protected String getHTTPUrl(String strLang, Long intTeamId) 
	{
		String strAPI = 
			rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/matchteamlineup.api"
				+ "?" 
				+ (intMatchId > 0 ? "matchid=" + intMatchId + "&" : "")
				+ (intTeamId > 0 ? "teamid=" + intTeamId + "&" : "")
				+ rt.getCommonParameter() 
			;
		if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "calling: " + strAPI);
		return strAPI;
	}
	
	@Override
	protected TeamLineUpList dataProcess(String strLang, Long intTeamId, String strData) throws Exception 
	{
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		return new TeamLineUpList(qr);
	}

	@Override
	protected boolean isRequiredLang() 
	{
		return true;
	}

}
