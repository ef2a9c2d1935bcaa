/*
 * Downloads the mainfavteam.json document and parses it with Gson into a FavLeagueListResponse.
 * The taker takes no key, so one prefix, FAV_LEAGUELIST, covers every request. The URL is built
 * only from the API domain and the common parameters. Stored data becomes stale three hours after
 * its creation time.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.FavLeagueListResponse;

import java.util.Calendar;

public class FavLeagueListTaker extends _AbstractHTTPFileCacherTaker<FavLeagueListResponse> {
    ResourceTaker rat = null;

    public FavLeagueListTaker(ResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
        rat = rt;
    }

    @Override
    protected String getHTTPUrl(String strLang) {
        // strLang is not read. The query string consists only of the common parameters.
        String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/"
                + "pp" + "/team/" + "mainfavteam.json" + "?"
                + rat.getCommonParameter();

        if (ISDEBUG) {
            Log.d(getClass().getName(), "getHTTPUrl: " + api);
        }
        return api;

    }

    @Override
    protected FavLeagueListResponse dataProcess(String strLang, String strData) throws Exception {

        if (ISDEBUG) {
            Log.d(getClass().getName(), "get data: " + strData);
        }
        // Malformed JSON makes fromJson throw, and that exception leaves dataProcess.
        FavLeagueListResponse result = new Gson().fromJson(strData, new TypeToken<FavLeagueListResponse>() {
        }.getType());
        return result;
    }

    @Override
    protected String getDataKeyPrefix() {
        // The prefix is fixed and carries no language or id part.
        return "FAV_LEAGUELIST";
    }



    /**
     * check with last modified date if data is expired.
     *
     * @param gcDataCreationTime
     * @return
     */
    protected boolean isExpired(Calendar gcDataCreationTime) {
        // Example: at 15:00 the limit is 12:00. Data created at 11:59 is expired, but data created
        // at exactly 12:00 is not, because before is strict.
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        gcLastModitifyLimited.add(Calendar.HOUR,-3);
        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    @Override
    protected boolean isRequiredLang() {
        return true;
    }
}
