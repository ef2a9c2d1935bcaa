/*
 * Fetches the chat icon list as JSON for an optional match and parses it into a
 * ChatIconListResponse, keyed by a Long match id. The base taker asks this subclass for the data
 * key, URL, expiry check and parser. A match id of zero or less drops the match part from both the
 * key and the query string, so all such ids share one entry. Data older than one hour counts as
 * expired.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.ChatIconListResponse;

import java.util.Calendar;

public class ChatIconTaker extends _AbstractHTTPKeyTaker<ChatIconListResponse, Long> {
    public ChatIconTaker(ResourceTaker rt) {
        super(rt);
    }

    @Override
    protected String getDataKeyPrefix(Long intMatchId) {
        // The id must not be null, since comparing it unboxes it. Example: id 42 with current
        // language "en" gives MATCHCHATCIONLIST-42-en, and id 0 gives MATCHCHATCIONLIST-en.
        return "MATCHCHATCIONLIST" + (intMatchId > 0 ? "-" + intMatchId : "") + "-" + rt.getCurrentLang();
    }

    @Override
    protected String getHTTPUrl(String strLang, Long intMatchId) {
        // The matchid parameter ends with "&" so the common parameters follow directly. strLang is
        // not read here.
        return ((ResourceTaker) rt).getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/"
                + "pp/chatroom/chaticon.json" + "?"
                + (intMatchId > 0 ? "matchid=" + intMatchId + "&" : "")
                + rt.getCommonParameter();
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime, Long objKey) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        // The cutoff is one hour before now, and a creation time before it is stale.
        gcLastModitifyLimited.add(Calendar.HOUR, -1);
        if (ISDEBUG) {
            Log.d(getClass().getName(), "isExpired called, CurrentLang:" + rt.getCurrentLang());
        }
        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    @Override
    protected ChatIconListResponse dataProcess(String strLang, Long objKey, String strData) throws Exception {
        // The TypeToken gives Gson the target type. Malformed JSON makes fromJson throw, and that
        // exception propagates out of dataProcess.
        return new Gson().fromJson(strData, new TypeToken<ChatIconListResponse>() {
        }.getType());
    }

    @Override
    protected boolean isRequiredLang() {
        return true;
    }
}
