/*
 * Polls pendingstatus.json with the key's encrypted parameters and turns the JSON reply into a
 * PendingEventResponse with Gson. Unlike the XML takers, it needs no language. Data counts as
 * expired after three minutes. The same encrypted parameter string appears in the URL and in the
 * data key prefix, so each distinct string gets its own prefix.
 */
package com.evnevo.soccerexpressapps.takers;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.sepp.bean.PendingEventResponse;

import java.util.Calendar;

public class PendingEventTaker extends _AbstractHTTPKeyTaker<PendingEventResponse, PendingEventKeyBean> {
	ResourceTaker rat;
	
	public PendingEventTaker(ResourceTaker rt) {
		super(rt);
		this.rat = rt;
	}

	@Override
	protected String getHTTPUrl(String strLang,
			PendingEventKeyBean objKey) {
		String api = rat.getMtelSoccerAPIDomain() + "/java/SoccerExpressAPI/apis/pp/user/pendingstatus.json";
		api += "?" + rat.getCommonParameter();
		api += "&appid=" + ResourceTaker.PASSBOOKAPPID + "&" + objKey.getEncryptParams();
		
		// A null or empty last-message date still sends the parameter, with an empty value.
		api += "&lastmsgdated="
				+	 	(TextUtils.isEmpty(objKey.getLastMsgDated()) ? "" : objKey.getLastMsgDated());
		api += "&isphase6firsttime=" + rat.getIsPhase6FirstTime();
		api += "&isphase7firsttime=" + rat.getIsPhase7FirstTime();
		if(ISDEBUG) Log.d(getClass().getName(), "calling: " + api );
		return api;
	}

	@Override
	protected PendingEventResponse dataProcess(String strLang,
			PendingEventKeyBean objKey, String strData)
			throws Exception {
		if(ISDEBUG) Log.d(getClass().getName(), "get data: " + strData);
		// The anonymous TypeToken subclass carries the full target type to Gson.
		PendingEventResponse result = new Gson().fromJson(strData,(new TypeToken<PendingEventResponse>() {}).getType());
		return result;
	}

	@Override
	protected boolean isRequiredLang() 
	{
		return false;
	}

	@Override
	protected String getDataKeyPrefix(PendingEventKeyBean objKey) 
	{
		return "PENDINGEVENT-" + objKey.getEncryptParams();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, PendingEventKeyBean objKey) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -3);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

}
