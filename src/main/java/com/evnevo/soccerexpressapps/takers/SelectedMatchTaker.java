/*
 * Sends an operation on the selected matches to the server and parses the returned selected match
 * list from XML, through a file-cached key taker. The key bean carries an action and a
 * comma-separated list of match ids. Every key maps to one constant cache key, isExpired always
 * returns true and no language is required.
 */
package com.evnevo.soccerexpressapps.takers;

import android.text.TextUtils;
import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.SelectedMatchList;
import com.evnevo.soccerexpressapps.utils.CommonUtil;

import java.util.Calendar;
import java.util.List;

public class SelectedMatchTaker extends _AbstractHTTPFileCacherKeyTaker<SelectedMatchList, SelectedMatchKeyBean> {
	ResourceTaker rat;

	public SelectedMatchTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		rat = rt;
	}

	@Override
	protected String getHTTPUrl(String strLang, SelectedMatchKeyBean objKey) {
		String strAPI;
		strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/selectmatchoperation2.api?";
		// A null key is replaced by an empty bean, which produces a URL with no op parameter.
		if (objKey == null)
			objKey = new SelectedMatchKeyBean(); 
		// Without an action the ids are ignored and the URL becomes "selectmatchoperation2.api?&"
		// plus the common parameters.
		if (!TextUtils.isEmpty(objKey.strAction) ) {
			strAPI += "op=" + objKey.strAction;
			if (!TextUtils.isEmpty(objKey.strId) ) {
				// Each element of the list built from the comma-separated ids becomes its own
				// parameter, so "11,12" gives "&matchid=11&matchid=12".
				List<String> matchIds = CommonUtil.token2ListArray(objKey.strId, ",");
				for (String id : matchIds) {
					strAPI += "&matchid=" + id;
				}
			} 
		}
		strAPI += "&" + rat.getCommonParameterWithTimeZone(); 
		if (ISDEBUG)
			Log.d(this.getClass().getName(), "calling: " + strAPI);
		return strAPI;
	}

	@Override
	protected SelectedMatchList dataProcess(String strLang, SelectedMatchKeyBean objKey, String data) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(data);
		SelectedMatchList newData = new SelectedMatchList(qr);
		return newData;
	}

	@Override
	protected String getDataKeyPrefix(SelectedMatchKeyBean objKey) {
		// The prefix is the same whatever the action or ids.
		return "SELECTED_MATCH";
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, SelectedMatchKeyBean cachingKeyParameters) {
		return true;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}
}
