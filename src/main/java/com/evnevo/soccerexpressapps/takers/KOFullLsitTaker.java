/*
 * Downloads the full KO list JSON and parses it with Gson into a KOListResponse under the fixed
 * prefix KO_FULL2. The taker has no key parameter, so all callers share that one entry. The query
 * adds appid from ResourceTaker.PASSBOOKAPPID after the common parameters. isExpired always
 * returns true, so stored data is reported stale on every check.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.response.KOListResponse;

import java.util.Calendar;

public class KOFullLsitTaker extends _AbstractHTTPFileCacherTaker<KOListResponse> {
    ResourceTaker rat = null;
    public KOFullLsitTaker(ResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
        rat = rt;
    }


    @Override
    protected String getHTTPUrl(String strLang) {
        // The URL is built only from constants and ResourceTaker values, and strLang is not read.
        String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/"
                + "pp" + "/ko/" + "list/full.json"+ "?"+ rat.getCommonParameter()
                + "&appid="+ ResourceTaker.PASSBOOKAPPID;

        if (ISDEBUG) {
            Log.d(getClass().getName(), "getHTTPUrl: " + api);
        }
        return api;
    }

    @Override
    protected KOListResponse dataProcess(String strLang, String strData) throws Exception {
        if (ISDEBUG) {
            Log.d(getClass().getName(), "get data: " + strData);
        }
        // Malformed JSON makes fromJson throw, and that exception propagates to the caller.
        KOListResponse  result = new Gson().fromJson(strData, new TypeToken<KOListResponse>() {
        }.getType());
        return result;
    }

    @Override
    protected String getDataKeyPrefix() {
        return "KO_FULL2";
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        gcLastModitifyLimited.add(Calendar.MINUTE, -30);
        // The result is true without comparing any time.
        return true;
    }

    @Override
    protected boolean isRequiredLang() {
        return false;
    }

}
