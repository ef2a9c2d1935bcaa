/*
 * Loads the league list XML, parses it through QuickReaderJDOM into a LeagueList, and caches it
 * under a prefix that includes the current language. Stored data is stale six hours after its
 * creation. dataProcess records the language it was given in strLang. freeMemory passes the call
 * on to the currently held LeagueList, if there is one.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.LeagueList;

import java.util.Calendar;

public class LeagueListTaker extends _AbstractHTTPFileCacherTaker<LeagueList> {
    String strLang;
    ResourceTaker rat = null;

    public LeagueListTaker(ResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
        rat = rt;

    }


    protected String getDataKeyPrefix() {
        // The language is read from rt at call time, not taken from a parameter. Example: if it is
        // "en", the prefix is LEAGUELIST-en.
        return "LEAGUELIST-" + rt.getCurrentLang();
    }

    protected String getHTTPUrl(String strLang) {
        // This uses the common parameters with time zone. strLang is not read.
        String strAPI = rat.getMtelSoccerAPIDomain()+ "/java/develop/SoccerAPI/leaguelist.api?"
                + rat.getCommonParameterWithTimeZone();
        if (ISDEBUG) Log.d(this.getClass().getName(), "calling: " + strAPI);
        return strAPI;
    }

    protected boolean isExpired(Calendar gcDataCreationTime) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        // The cutoff is six hours back. A creation time equal to the cutoff is still fresh,
        // because before is strict.
        gcLastModitifyLimited.add(Calendar.HOUR, -6);
        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    protected LeagueList dataProcess(String strLang, String strData) throws Exception {
        QuickReaderJDOM qr = new QuickReaderJDOM(strData);
        LeagueList newData = new LeagueList(qr);
        // This runs only after parsing succeeds, so a parse exception leaves the previous value in
        // place.
        this.strLang = strLang;
        return newData;
    }

    @Override
    protected boolean isRequiredLang() {
        return true;
    }

    @Override
    public void freeMemory() {
        // When no data is loaded, there is nothing to free and the call does nothing.
        if(getCurrentData()!=null)
            getCurrentData().freeMemory();
    }
}
