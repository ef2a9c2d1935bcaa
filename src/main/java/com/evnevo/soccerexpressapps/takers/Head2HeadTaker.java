/*
 * Fetches head-to-head XML for one match and parses it through QuickReaderJDOM into a
 * Head2HeadDetailBean. The match id is fixed at construction instead of being passed as a key, so
 * each match needs its own taker instance. That id appears in both the URL and the cache key. The
 * constructor sets the inherited HTTP_USEETAG flag to false for this taker. Data is stale three
 * hours after its creation.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.Head2HeadDetailBean;

import java.util.Calendar;

public class Head2HeadTaker extends _AbstractHTTPFileCacherTaker<Head2HeadDetailBean> {
    String strLang;
    int intMatchId = 0;
    ResourceTaker rat = null;

    public Head2HeadTaker(ResourceTaker rt, String fileCachePath, int intMatchId) {
        super(rt, fileCachePath);
        this.intMatchId = intMatchId;
        rat = rt;
        HTTP_USEETAG = false;
    }

    @Override
    protected String getHTTPUrl(String strLang) {
        rt.getCurrentLang();
        // The matchid parameter is always sent, even when the id is zero or less, and the common
        // parameters follow it.
        String strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/h2h.api?"
                + "matchid=" + intMatchId + "&"
                + rt.getCommonParameter();
        if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "calling Head2Head: " + strAPI);
        return strAPI;
    }

    @Override
    protected Head2HeadDetailBean dataProcess(String strLang, String strData) throws Exception {
        if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "data: " + strData);
        QuickReaderJDOM qr = new QuickReaderJDOM(strData);
        Head2HeadDetailBean newData = new Head2HeadDetailBean(qr);

        return newData;
    }

    @Override
    protected String getDataKeyPrefix() {
        // Example: id 1234 gives MATCHHEAD2HEAD-1234. Id 0 gives plain MATCHHEAD2HEAD, while the
        // URL still sends matchid=0.
        return "MATCHHEAD2HEAD" + (intMatchId > 0 ? "-" + intMatchId : "");
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        // The cutoff is three hours back. Data created exactly at the cutoff is still fresh,
        // because before is strict.
        gcLastModitifyLimited.add(Calendar.HOUR, -3);
        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    @Override
    protected boolean isRequiredLang() {
        return true;
    }
}
