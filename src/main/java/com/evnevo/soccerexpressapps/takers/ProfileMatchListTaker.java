/*
 * Fetches a match list for a set of leagues as XML, keyed by a league id string, through the base
 * HTTP key taker. ETag use is turned off and isExpired always returns true, so a stored result is
 * never treated as fresh. The URL carries the requested leagues, a minute-precision timestamp and
 * the current date.
 */
package com.evnevo.soccerexpressapps.takers;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.ProfileMatchList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ProfileMatchListTaker extends _AbstractHTTPKeyTaker<ProfileMatchList, String> {
	String strLang;
	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdfTM = new SimpleDateFormat("yyMMddHHmm");
	ResourceTaker rat;

	
	public ProfileMatchListTaker(ResourceTaker rt) {
		super(rt);
		rat = rt;
		HTTP_USEETAG = false;		

		// Only the date format gets the fixed GMT+08:00 zone; sdfTM keeps the device default zone,
		// so tm and date may be computed in different zones.
		sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	}
	

	
	@Override
	protected String getDataKeyPrefix(String strLeagueIds) {
		// The league ids are not part of the key, so different league sets share one key per
		// language.
		return "PROFILEMATCH-" + rt.getCurrentLang();
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, String strLeagueIds) {
		return true;
	}	
	
	@Override
	protected String getHTTPUrl(String strLang, String strLeagueIds) {
		String strCurrLang = rt.getCurrentLang();
		// Example: leagues "1,2" give
		// "matchchoice.api?league=1,2&selectmatch=true&selectteam=true&tm=..."; the ids are
		// inserted exactly as given, and tm in yyMMddHHmm form changes every minute.
		String strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/" + "matchchoice.api" + "?league=" + strLeagueIds + 
				"&selectmatch=true&selectteam=true&tm=" + sdfTM.format(new Date()) + "&appid=" + rat.PASSBOOKAPPID + "&date=" + sdfDate.format(new Date()) + "&" + rt.getCommonParameter();
		return strAPI;
	}

	@Override
	protected ProfileMatchList dataProcess(String strLang, String strLeagueIds, 
			String strData) throws Exception {
		
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		ProfileMatchList newData = new ProfileMatchList(qr);
		
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}
	

}
