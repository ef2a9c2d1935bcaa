/*
 * Fetches one team's match history as JSON and parses it with Gson into a
 * HistoryMatchDetailListResponse, keyed by a Long team id. The id replaces the ===TEAMID===
 * placeholder in the path and is also appended to the cache key prefix. isExpired returns true
 * whatever the creation time. isRequiredLang returns false.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.HistoryMatchDetailListResponse;

import java.util.Calendar;

public class HistoryMatchDetailListResponseTaker extends _AbstractHTTPFileCacherKeyTaker<HistoryMatchDetailListResponse, Long> {
    ResourceTaker rat = null;
    public HistoryMatchDetailListResponseTaker(ResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
        rat = rt;
    }


    @Override
    protected String getHTTPUrl(String strLang, Long objKey) {
        String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/"
                + "pp" + "/team/" + "history/===TEAMID===.json";
        // The common parameters go after "?", which is added once the placeholder is replaced.
        // Example: id 88 gives .../pp/team/history/88.json?<common>. A null key becomes the text
        // "null" through String.valueOf.
        api = api.replace("===TEAMID===", String.valueOf(objKey)) + "?"+ rat.getCommonParameter();

        if (ISDEBUG) {
            Log.d(getClass().getName(), "getHTTPUrl: " + api);
        }
        return api;
    }

    @Override
    protected HistoryMatchDetailListResponse dataProcess(String strLang, Long objKey, String strData) throws Exception {
        if (ISDEBUG) {
            Log.d(getClass().getName(), "get data: " + strData);
        }
        // Malformed JSON makes fromJson throw, and that exception propagates to the caller.
        HistoryMatchDetailListResponse  result = new Gson().fromJson(strData, new TypeToken<HistoryMatchDetailListResponse>() {
        }.getType());
        return result;
    }

    @Override
    protected String getDataKeyPrefix(Long objKey) {
        // Example: 88 gives NEXT_MATCHHISTORY_TEAM_88, and a null key gives
        // NEXT_MATCHHISTORY_TEAM_null.
        return "NEXT_MATCHHISTORY_TEAM_"+objKey;
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime, Long objKey) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        gcLastModitifyLimited.add(Calendar.MINUTE, -30);
        // The result is true without comparing any time, so every check reports the stored data as
        // stale.
        return true;
    }

    @Override
    protected boolean isRequiredLang() {
        return false;
    }

}
