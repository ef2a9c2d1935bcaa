/*
 * Runs get, add, delete or set operations on the selected teams and parses the returned team list
 * from XML, through a file-cached key taker. The map key holds the action under PARAMETER_ACTION
 * and comma-separated team ids under PARAMETER_TEAMID. Every key maps to one constant cache key,
 * isExpired always returns true and the language is required.
 */
package com.evnevo.soccerexpressapps.takers;

import android.text.TextUtils;
import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.SelectedTeamList;
import com.evnevo.soccerexpressapps.utils.CommonUtil;

import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

public class SelectedTeamTaker extends _AbstractHTTPFileCacherKeyTaker<SelectedTeamList, Map<String,String>> {
	/**
	 * Names of the entries the caller puts into the key map.
	 */
	public final static String PARAMETER_ACTION = "PARAMETER_ACTION";
	public final static String PARAMETER_TEAMID = "PARAMETER_TEAMID";
	/**
	 * The only action values getHTTPUrl turns into an op parameter.
	 */
	public final static String ACTION_ADD = "add";
	public final static String ACTION_DELETE = "del";
	public final static String ACTION_SET = "set";
	public final static String ACTION_GET = "get";
	ResourceTaker rat;
	
	public SelectedTeamTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
		rat = rt;
	}
	
	@Override
	protected String getHTTPUrl(String strLang, Map<String,String> objKey) {
		String strAPI;
		strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/selectteamoperation2.api?";
		// objKey must not be null. A missing or unknown action leaves "selectteamoperation2.api?&"
		// followed by the common parameters.
		if (objKey.get(PARAMETER_ACTION) != null && (objKey.get(PARAMETER_ACTION).equals(ACTION_GET) ||
				objKey.get(PARAMETER_ACTION).equals(ACTION_ADD) || objKey.get(PARAMETER_ACTION).equals(ACTION_DELETE) ||
				objKey.get(PARAMETER_ACTION).equals(ACTION_SET))) {
			
			strAPI += "op=" + objKey.get(PARAMETER_ACTION);
			// The get action sends no team ids even when some are given. Other actions send one
			// teamid per element, so action "add" with ids "7,9" gives "op=add&teamid=7&teamid=9".
			if (!objKey.get(PARAMETER_ACTION).equals(ACTION_GET) && !TextUtils.isEmpty(objKey.get(PARAMETER_TEAMID)) ) {
				Vector vtTeamIds = CommonUtil.token2Vector(objKey.get(PARAMETER_TEAMID), ",");
				for (int i=0;i < vtTeamIds.size();i ++) {
					String strTeamId = (String)vtTeamIds.elementAt(i);
					strAPI += "&teamid=" + strTeamId;
				}
			}
		}
		strAPI += "&" + rat.getCommonParameterWithTimeZone();
		if (ISDEBUG)
			Log.d(this.getClass().getName(), "calling: " + strAPI);
		return strAPI;
	}

	@Override
	protected SelectedTeamList dataProcess(String strLang, Map<String, String> objKey, 
			String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		SelectedTeamList newData = new SelectedTeamList(qr);	
		
		return newData;
	}

	@Override
	protected String getDataKeyPrefix(Map<String,String> objKey) {
		// The prefix is the same whatever the action or team ids.
		return "SELECTED_TEAM";
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, Map<String,String> objKey) {
		
		
		return true;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

	

}
