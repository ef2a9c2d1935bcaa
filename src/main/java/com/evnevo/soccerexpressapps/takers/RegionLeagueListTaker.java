/*
 * Fetches the list of regions and their leagues as XML and parses it into a RegionLeagueList,
 * which the base class keeps in a file cache. Cached data is reused for six hours, and the cache
 * key varies only by the current language. The request takes no league or page input and uses the
 * common parameters that include the time zone.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.RegionLeagueList;

import java.util.Calendar;

public class RegionLeagueListTaker extends _AbstractHTTPFileCacherTaker<RegionLeagueList> {
	ResourceTaker rat;
	
	public RegionLeagueListTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		rat = rt;
	}
	
	@Override
	protected String getHTTPUrl(String strLang) {
		
		String strAPI;
		// The URL is the same for every call apart from what the common parameters contribute.
		strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/regionleaguelist.api?" + rat.getCommonParameterWithTimeZone();
		if (ISDEBUG)
			Log.d(this.getClass().getName(), "calling: " + strAPI);
		return strAPI;
	}

	@Override
	protected RegionLeagueList dataProcess(String strLang, 
			String strData) throws Exception {
		
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		RegionLeagueList newData = new RegionLeagueList(qr);	
		
		return newData;
	}

	@Override
	protected String getDataKeyPrefix() {
		return "REGIONLEAGUELIST-" + rt.getCurrentLang();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR, -6);
		
		// Example: data created at 09:00 is still fresh at 14:59 and becomes stale just after
		// 15:00.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

	

}
