/*
 * Builds a request URL from a ThreeKeyBean's operation, league ids, team ids and token, and turns
 * the XML reply into a GoalTeamList. The _AbstractHTTPKeyTaker base class calls these overrides.
 * Any stored result is reported as expired, and a language is required.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.GoalTeamList;

import java.net.URLEncoder;
import java.util.Calendar;

public class ThreeGoalSMSOperationTaker extends _AbstractHTTPKeyTaker<GoalTeamList, ThreeKeyBean> {
/**
 * Holds the same object that is passed to super, kept with its ResourceTaker type so the API
 * domain and the common parameters can be read.
 */
ResourceTaker rat ; 
	public ThreeGoalSMSOperationTaker(ResourceTaker rt) {
		super(rt);
		this.rat = rt;
	}

	@Override
	protected String getHTTPUrl(String strLang, ThreeKeyBean objKey) {
		String targetURL = "";
		// A league id of 0 selects the op2 endpoint and sends no leagueid here. Any other value
		// selects the op endpoint and sends it first, so 5 with team ids 10 and 11 gives
		// ...op.api?op=X&leagueid=5&teamid=10&teamid=11&token=...
		if (objKey.intLeagueId == 0)  {
			targetURL = rat.getMtelSoccerAPIDomain(
					)+"/java/develop/SoccerAPI/h3gliveteamsmsop2.api?op=" + objKey.strOperation;	
		}else {
			targetURL = rat.getMtelSoccerAPIDomain(
					)+"/java/develop/SoccerAPI/h3gliveteamsmsop.api?op=" + objKey.strOperation;
			 targetURL +="&leagueid=" + objKey.intLeagueId;
		}
		
		if ((objKey.vtLeagueId != null) && (objKey.vtLeagueId.size()>0)) {
			for (String strLeagueId : objKey.vtLeagueId) {
				targetURL +="&leagueid=" + strLeagueId;
			}
		}
		
		if ((objKey.vtTeamId != null) && (objKey.vtTeamId.size()>0)) {
			for (String strTeamId : objKey.vtTeamId) {
				targetURL +="&teamid=" + strTeamId;
			}
		}
		
		// URLEncoder.encode throws on a null string, so strEncryptToken must be set, while strTM
		// is appended without encoding.
		targetURL +="&token=" + URLEncoder.encode(objKey.strEncryptToken);
		targetURL +="&tm=" + objKey.strTM;
		
		targetURL +="&" +rat.getCommonParameter();
		
		if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "calling: " + targetURL);
		return targetURL;
	}

	@Override
	protected GoalTeamList dataProcess(String strLang, ThreeKeyBean objKey, String strData) throws Exception 
	{
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		GoalTeamList newData = new GoalTeamList(qr);
		return newData;
	}

	@Override
	protected String getDataKeyPrefix(ThreeKeyBean objKey) {
		return "THREEGOALSMSOPERTATION";
	}
	
	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, ThreeKeyBean objKey) {
		return true;	
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}
}
