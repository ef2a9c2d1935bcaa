/*
 * Fetches the status JSON for one KO item together with per-request parameters, and parses it with
 * Gson into a KOUserInfoResponse. The KOStatusKeyBean key supplies koId, which is used in both the
 * path and the cache key, and encryptParams, which is appended to the query string. The cache key
 * uses only koId, so keys with the same koId but different encryptParams share one prefix.
 * isExpired always returns true.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.KOStatusKeyBean;
import com.evnevo.soccerexpressapps.response.KOUserInfoResponse;

import java.util.Calendar;

public class KOStatusTaker extends _AbstractHTTPFileCacherKeyTaker<KOUserInfoResponse, KOStatusKeyBean> {
    ResourceTaker rat = null;
    public KOStatusTaker(ResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
        rat = rt;
    }


    @Override
    protected String getHTTPUrl(String strLang, KOStatusKeyBean objKey) {
        String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/"
                + "pp" + "/ko/" + "status/===KOID===.json";
        // objKey must not be null, because its fields are read directly. encryptParams is appended
        // as is after "&", with no encoding here. Example: koId 3 gives
        // .../pp/ko/status/3.json?<common>&appid=<PASSBOOKAPPID>&<encryptParams>.
        api = api.replace("===KOID===", String.valueOf(objKey.koId)) + "?"+ rat.getCommonParameter()+
                "&appid="+ ResourceTaker.PASSBOOKAPPID + "&" + objKey.encryptParams;

        if (ISDEBUG) {
            Log.d(getClass().getName(), "getHTTPUrl: " + api);
        }
        return api;
    }

    @Override
    protected KOUserInfoResponse dataProcess(String strLang, KOStatusKeyBean objKey, String strData) throws Exception {
        if (ISDEBUG) {
            Log.d(getClass().getName(), "get data: " + strData);
        }
        // Malformed JSON makes fromJson throw, and that exception propagates to the caller.
        KOUserInfoResponse  result = new Gson().fromJson(strData, new TypeToken<KOUserInfoResponse>() {
        }.getType());
        return result;
    }

    @Override
    protected String getDataKeyPrefix(KOStatusKeyBean objKey) {
        // Example: koId 3 gives KO_STATUS2_3. encryptParams is not part of the key.
        return "KO_STATUS2_"+objKey.koId;
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime, KOStatusKeyBean objKey) {
        // The result is true without looking at the creation time.
        return true;
    }

    @Override
    protected boolean isRequiredLang() {
        return false;
    }

}
