/*
 * Downloads the KO highlight list JSON and parses it with Gson into a KOHighLightResponse, cached
 * under the fixed prefix KO_HIGHLIGHT2. Its URL has the same form as the full KO list taker's.
 * Unlike that taker, it treats data as fresh for three hours and returns true from isRequiredLang.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.response.KOHighLightResponse;

import java.util.Calendar;

public class KOHighLightResponseTaker extends _AbstractHTTPFileCacherTaker<KOHighLightResponse> {
    ResourceTaker rat = null;
    public KOHighLightResponseTaker(ResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
        rat = rt;
    }


    @Override
    protected String getHTTPUrl(String strLang) {
        // strLang is not read. The appid from ResourceTaker.PASSBOOKAPPID follows the common
        // parameters after an "&".
        String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/"
                + "pp" + "/ko/" + "list/highlight.json"+ "?"+ rat.getCommonParameter()
                + "&appid="+ ResourceTaker.PASSBOOKAPPID;

        if (ISDEBUG) {
            Log.d(getClass().getName(), "getHTTPUrl: " + api);
        }
        return api;
    }

    @Override
    protected KOHighLightResponse dataProcess(String strLang, String strData) throws Exception {
        if (ISDEBUG) {
            Log.d(getClass().getName(), "get data: " + strData);
        }
        // Malformed JSON makes fromJson throw, and that exception leaves dataProcess.
        KOHighLightResponse  result = new Gson().fromJson(strData, new TypeToken<KOHighLightResponse>() {
        }.getType());
        return result;
    }

    @Override
    protected String getDataKeyPrefix() {
        return "KO_HIGHLIGHT2";
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        // Example: at 15:00 the limit is 12:00. Data created at 11:30 is stale, while data created
        // at 12:30 is kept.
        gcLastModitifyLimited.add(Calendar.HOUR, -3);
        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    @Override
    protected boolean isRequiredLang() {
        return true;
    }

}
