/*
 * Builds the match.api request for one match and parses the XML reply into a MatchEventList. No
 * current copy is kept, because setCurrentData does nothing and isExpired always reports stale
 * data. The match id is fixed at construction, and the constructor switches ETag use off.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchEventList;

import java.util.Calendar;

public class MatchEventListTaker extends _AbstractHTTPTaker<MatchEventList> 
{
	String strLang;		///not use
	int intMatchId = 0;
	ResourceTaker rat;
	
	public MatchEventListTaker(ResourceTaker rt, int intMatchId) 
	{
		super(rt);
		this.intMatchId = intMatchId;
		this.rat = rt;
		this.HTTP_USEETAG = false;
	}

	@Override
	protected String getDataKeyPrefix() 
	{
		// A match id of zero or less is left out. For match 5 the prefix is MATCHEVENT-5- plus the
		// current language; without an id it is MATCHEVENT- plus the language.
		return "MATCHEVENT" + (intMatchId > 0 ? "-" + intMatchId : "") + "-" + rt.getCurrentLang();
	}

	@Override
	protected void setCurrentData(MatchEventList data) 
	{
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) 
	{
		return true;
	}
	@Override
	protected String getHTTPUrl(String strLang) 
	{
		strLang = rt.getCurrentLang();
		String strAPI = 
			rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/match.api"
				+ "?" + (intMatchId > 0 ? "matchid=" + intMatchId + "&" : "")
				+ rt.getCommonParameter() 
			;
		Log.d(getClass().getName(), "URL: " + strAPI);
		return strAPI;
	}
	
	@Override
	protected MatchEventList dataProcess(String strLang, String strData) throws Exception 
	{
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		return new MatchEventList(qr);
	}

	@Override
	protected boolean isRequiredLang() 
	{
		return true;
	}

}
