/*
 * Loads the team list XML for a set of leagues fixed at construction, and parses it through
 * QuickReaderJDOM into a LeagueTeamList. The strLeagueIds string goes unchanged into both the
 * league query parameter and the cache key. A null or empty value leaves it out of both. Stored
 * data is stale six hours after its creation.
 */
package com.evnevo.soccerexpressapps.takers;

import android.text.TextUtils;
import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueTeamList;

import java.util.Calendar;

public class LeagueTeamListTaker extends _AbstractHTTPFileCacherTaker<LeagueTeamList>{
	String strLeagueIds;
	ResourceTaker rat = null;
	
	public LeagueTeamListTaker(ResourceTaker rt, String strCachePath, String strLeagueIds) {
		super(rt, strCachePath);
		this.strLeagueIds = strLeagueIds;
        rat = rt;
	}

	protected String getHTTPUrl(String strLang) {
		// TextUtils.isEmpty treats null and "" alike. Example: a value X gives
		// ...teamlist2.api?league=X&<common>, and an empty value gives ...teamlist2.api?<common>.
		String strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/teamlist2.api"+"?"
				+ (TextUtils.isEmpty(strLeagueIds)?"":"league="+strLeagueIds+"&")
				+ rt.getCommonParameter();

        if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "calling: " + strAPI);
		return strAPI;
	}

	protected LeagueTeamList dataProcess(String strLang, String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		LeagueTeamList newData = new LeagueTeamList(qr);
		
		return newData;
	}

	protected String getDataKeyPrefix() {
		// Example: a value X gives TEAMLISTBYLEAGUES-X, and null or empty gives TEAMLISTBYLEAGUES.
		// This prefix carries no language.
		return "TEAMLISTBYLEAGUES"+(TextUtils.isEmpty(strLeagueIds)?"":"-"+strLeagueIds);
	}

    protected boolean isExpired(Calendar gcDataCreationTime) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        // The cutoff is six hours back. Data created exactly at the cutoff is still fresh, because
        // before is strict.
        gcLastModitifyLimited.add(Calendar.HOUR, -6);
        if (ISDEBUG) {
            Log.d(this.getClass().getName(), "isExpired called, CurrentLang:" + rt.getCurrentLang());
        }
        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    @Override
    protected boolean isRequiredLang() {
        return true;
    }
}
