/*
 * Fetches the detail JSON of one KO item, keyed by an Integer id, and parses it with Gson into a
 * KODetailResponse. The id replaces ===KOID=== in the path and is appended to the key prefix
 * KO_DETAIL2_. The query carries the common parameters plus appid set to
 * ResourceTaker.PASSBOOKAPPID. isExpired always returns true, and isRequiredLang returns false.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.response.KODetailResponse;

import java.util.Calendar;

public class KODetailTaker extends _AbstractHTTPFileCacherKeyTaker<KODetailResponse, Integer> {
    ResourceTaker rat = null;
    public KODetailTaker(ResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
        rat = rt;
    }


    @Override
    protected String getHTTPUrl(String strLang, Integer objKey) {
        String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/"
                + "pp" + "/ko/" + "detail/===KOID===.json";
        // The "&" before appid is always added after the common parameters. Example: id 12 gives
        // .../pp/ko/detail/12.json?<common>&appid=<PASSBOOKAPPID>.
        api = api.replace("===KOID===", String.valueOf(objKey)) + "?"+ rat.getCommonParameter()+
                "&appid="+ ResourceTaker.PASSBOOKAPPID;

        if (ISDEBUG) {
            Log.d(getClass().getName(), "getHTTPUrl: " + api);
        }
        return api;
    }

    @Override
    protected KODetailResponse dataProcess(String strLang, Integer objKey, String strData) throws Exception {
        if (ISDEBUG) {
            Log.d(getClass().getName(), "get data: " + strData);
        }
        // Malformed JSON makes fromJson throw, and that exception leaves dataProcess.
        KODetailResponse  result = new Gson().fromJson(strData, new TypeToken<KODetailResponse>() {
        }.getType());
        return result;
    }

    @Override
    protected String getDataKeyPrefix(Integer objKey) {
        // Example: id 12 gives KO_DETAIL2_12, and a null id gives KO_DETAIL2_null.
        return "KO_DETAIL2_"+objKey;
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime, Integer objKey) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        gcLastModitifyLimited.add(Calendar.MINUTE, -30);
        // The result is true whatever the creation time.
        return true;
    }

    @Override
    protected boolean isRequiredLang() {
        return false;
    }

}
