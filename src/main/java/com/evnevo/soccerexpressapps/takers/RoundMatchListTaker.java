/*
 * Fetches the round match list of one league as XML, with optional order and leg values taken from
 * a string map key. ETag use is off and isExpired always returns true. setCurrentData is
 * overridden to do nothing, so a loaded result goes back to the caller without being stored as
 * current data.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.RoundMatchList;

import java.util.Calendar;
import java.util.HashMap;

public class RoundMatchListTaker extends _AbstractHTTPKeyTaker<RoundMatchList,HashMap<String,String> > {
	
	/**
	 * Map key whose value becomes the order= query parameter and part of the cache key.
	 */
	public final static String KEY_ORDER = "ORDER";
	/**
	 * Map key whose value becomes the leg= query parameter; its string value is "KEG".
	 */
	public final static String KEY_LEG = "KEG";
	
	int intLeagueId = 0;
	String strLang;
	ResourceTaker rat;

	
	public RoundMatchListTaker(ResourceTaker rt, int intLeagueId) {
		super(rt);
		this.intLeagueId = intLeagueId;
		rat = rt;
		HTTP_USEETAG = false;
	}

	// Loaded data is not kept as current data
	@Override
	protected void setCurrentData(HashMap<String, String> mpKey,
			RoundMatchList data) {
	}

	@Override
	protected String getDataKeyPrefix(HashMap<String, String> mpKey) {
		// Example: league 3, order "2", leg "1" gives "MatchResult-3-2--1-" followed by the
		// language; a null map gives "MatchResult-3" followed directly by the language.
		return "MatchResult" + (intLeagueId > 0 ? "-" + intLeagueId : "") + 
				(mpKey == null ? rt.getCurrentLang() : ((mpKey == null ? "" : (mpKey.get(KEY_ORDER) != null ? "-" + mpKey.get(KEY_ORDER) : "") +
						"-" + (mpKey.get(KEY_LEG) != null ? "-" + mpKey.get(KEY_LEG) : "") + "-") + rt.getCurrentLang()));
	}



	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, HashMap<String,String> objKey) {
		return true;
	}	
	
	@Override
	protected String getHTTPUrl(String strLang, HashMap<String,String> mpKey) {
		// Null or empty order and leg values are left out, and each included parameter ends with
		// "&" so the common parameters follow directly. Example: league 3, order "2", no leg gives
		// "roundlist.api?leagueid=3&order=2&" plus the common parameters.
		String strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/" + "roundlist.api" + "?" +  (intLeagueId>0 ? "leagueid=" + intLeagueId + "&" : "") +
				(mpKey == null ? "" :((mpKey.get(KEY_ORDER) == null || mpKey.get(KEY_ORDER).equals("") ? "":  "order=" + mpKey.get(KEY_ORDER) + "&") +
				(mpKey.get(KEY_LEG) == null || mpKey.get(KEY_LEG).equals("") ? "": "leg=" + mpKey.get(KEY_LEG) + "&"))) + rt.getCommonParameter();

		if (_AbstractResourceTaker.ISDEBUG)
			Log.d(this.getClass().getName(), "calling: " + strAPI);
		
		return strAPI;
	}
	
	@Override
	protected RoundMatchList dataProcess(String strLang,
			HashMap<String,String> objKey, String strData)
			throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		RoundMatchList newData = new RoundMatchList(qr);
		
		return newData;		
	}


	@Override
	protected boolean isRequiredLang() {
		return true;
	}
	
	
}
