/*
 * Downloads a league list from h3goddteamsmsleaguelist.api and parses the XML reply into a
 * LeagueList. The constructor passes a cache path to its file-caching base class. The request
 * takes no key, so one fixed prefix covers it. Data older than one hour is expired.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueList;

import java.util.Calendar;

public class OddsSmsSubLeagueListTaker extends _AbstractHTTPFileCacherTaker<LeagueList> 
{
	String strLang;
	ResourceTaker rat;
	public OddsSmsSubLeagueListTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		rat = rt;
	}

	@Override
	protected String getDataKeyPrefix() {
		
		return "H3GODDSLEAGUELIST";
		
	}



	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		// The cutoff is now minus one hour. At 10:00, data created at 08:59 is expired and data
		// from 09:30 is not.
		gcLastModitifyLimited.add(Calendar.HOUR, -1);
		if(ISDEBUG) Log.d(getClass().getName(), "isExpired called, strLang:" + strLang + ", CurrentLang:" + rt.getCurrentLang());
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	public void freeMemory() {
		// Releases memory held by the current list through LeagueList.freeMemory, but only when a
		// list is loaded.
		if(getCurrentData() != null)
			getCurrentData().freeMemory();
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		return rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/h3goddteamsmsleaguelist.api"
		+ "?" + rt.getCommonParameter()
		;
	}

	@Override
	protected LeagueList dataProcess(String strLang, String strData) throws Exception {
		if(ISDEBUG) Log.d(getClass().getName(), "Odds Sms Sub league list data: " + strData);
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		LeagueList newData = new LeagueList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}


}
