/*
 * Loads one news item by id from news.api and parses the XML reply into a NewsList. The
 * constructor passes a cache path to its file-caching base class. Data older than five minutes
 * counts as expired.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.NewsList;

import java.util.Calendar;

public class NewsDetailTaker extends _AbstractHTTPFileCacherKeyTaker<NewsList, Long> 
{
	ResourceTaker rat;

	public NewsDetailTaker(ResourceTaker rt, String strCachePath) 
	{
		super(rt, strCachePath);
		this.rat = rt;
	}

	@Override
	protected String getHTTPUrl(String strLang, Long objKey) 
	{
		// The id is appended as it is, so a key of 42 gives newsid=42, followed by & and the
		// common parameters.
		String strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/news.api?"
				+ "newsid=" + objKey
				+ "&" + rat.getCommonParameterWithTimeZone();
		if(ISDEBUG)
			Log.d(getClass().getName(), "call api:" + strAPI);
		return strAPI;
	}

	@Override
	protected NewsList dataProcess(String strLang, Long objKey, String strData) throws Exception 
	{
		// A reply that fails to parse has its stack trace printed and yields null rather than an
		// exception.
		NewsList newData = null;
		try
		{
			QuickReaderJDOM qr = new QuickReaderJDOM(strData);
			newData = new NewsList(qr);
		}catch(Exception e){
			e.printStackTrace();
		}
		return newData;
	}

	@Override
	protected boolean isRequiredLang() 
	{
		return true;
	}

	@Override
	protected String getDataKeyPrefix(Long objKey) 
	{
		return "NEWSDETAIL-" + objKey;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, Long objKey) 
	{
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -5);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

}
