/*
 * Loads a match list for a caller-chosen set of match ids, parses the XML through QuickReaderJDOM
 * into a MatchList, and caches it under a key built from the same ids. The ids become repeated
 * matchid parameters in list order, so the same ids in a different order produce a different URL
 * and a different key. isExpired always returns true, so the stored copy is reported stale on
 * every check. The rat field keeps the constructor's ResourceTaker for the domain and parameter
 * calls.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.MatchList;

import java.util.Calendar;
import java.util.List;

public class CustomMatchListTaker extends _AbstractHTTPFileCacherKeyTaker<MatchList, List<String>> {
    ResourceTaker rat = null;
    public CustomMatchListTaker(ResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
        rat = rt;
    }

    @Override
    protected String getHTTPUrl(String strLang, List<String> objKey) {
        String targetUrl = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/selectmatchlist2.api?";
        // A null or empty list adds no matchid parameters, which leaves the URL ending in "?".
        if(objKey!=null&&objKey.size()>0){
            for(String matchId:objKey){
                targetUrl = targetUrl+"matchid="+matchId+"&";
            }
        }

        // then add the common parmaeters.
        if (targetUrl.endsWith("?") || targetUrl.endsWith("&")) {
            targetUrl += rat.getCommonParameterWithTimeZone();
        }
        else {
            if (targetUrl.indexOf("?") > -1) {
                targetUrl += "&"+rat.getCommonParameterWithTimeZone();
            }
            else {
                targetUrl += "?"+rat.getCommonParameterWithTimeZone();
            }
        }

        // This log runs on every call and is not gated by ISDEBUG.
        Log.d(this.getClass().getName(), "calling: " + targetUrl);
        return targetUrl;
    }

    protected MatchList dataProcess(String strLang, List<String> objKey, String strData) throws Exception {
        QuickReaderJDOM qr = new QuickReaderJDOM(strData);
        MatchList newData = new MatchList(qr);
        return newData;
    }
    protected String getDataKeyPrefix(List<String> objKey) {
        String strDataKey = "CUSTOMMATCHLIST2";
        // Example: [5, 7] gives CUSTOMMATCHLIST2_5_7, and a null or empty list gives
        // CUSTOMMATCHLIST2. No language is added to this prefix.
        if(objKey!=null&&objKey.size()>0){
            for(String matchId:objKey){
                strDataKey +=("_"+matchId);
            }
        }
        return strDataKey;
    }

    /**
     * no expire and force to update
     * @param gcDataCreationTime
     * @param objKey
     * @return
     */
    protected boolean isExpired(Calendar gcDataCreationTime, List<String> objKey) {
        return true;
    }
    @Override
    protected boolean isRequiredLang() {
        return true;
    }
}
