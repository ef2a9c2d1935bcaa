/*
 * Requests the odds for one match from oddsrate.api and parses the XML reply into an OddsBeanList.
 * The match id is set once at construction, and isExpired always reports stale data.
 */
package com.evnevo.soccerexpressapps.takers;

import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.OddsBeanList;

import java.util.Calendar;

public class OddsTaker extends _AbstractHTTPTaker<OddsBeanList> {

	String strLang;		///not use
	int intMatchId;
	ResourceTaker rat;

	public OddsTaker(ResourceTaker rt, int intMatchId) {
		super(rt);
		this.intMatchId = intMatchId;
		this.rat = rt;
	}

	@Override
	protected String getHTTPUrl(String strLang) 
	{
		// The match id is always sent, even when it is zero or less, unlike in the prefix below.
		String strAPI = 
			rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/oddsrate.api"
				+ "?matchid=" + intMatchId
				+ "&" + rt.getCommonParameter()
			;
		return strAPI;
	}
	
	@Override
	protected OddsBeanList dataProcess(String strLang, String strData) throws Exception 
	{
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		OddsBeanList newData = new OddsBeanList(qr);
		return newData;
	}
	
	@Override
	protected boolean isRequiredLang() 
	{
		return true;
	}
	
	@Override
	protected String getDataKeyPrefix() 
	{
		// For match 9 the prefix is MATCHODDS-9; an id of zero or less gives plain MATCHODDS.
		return "MATCHODDS" + (intMatchId > 0 ? "-" + intMatchId : "");
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) 
	{
		return true;
	}
}
