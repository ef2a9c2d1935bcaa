/*
 * Fetches a page of a news channel from smaglist3.api through a file-caching base class and parses
 * the XML reply into a NewsList. The key's channel, next and page fields shape both the request
 * and the data key prefix. isExpired always reports stale data, so every call asks for fresh data.
 * getHTTPUrl records the current language in strLang, and isExpired only logs it.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.NewsKeyBean;
import com.evnevo.soccerexpressapps.beans.NewsList;

import java.util.Calendar;

public class NewsListTaker extends _AbstractHTTPFileCacherKeyTaker<NewsList, NewsKeyBean> 
{
	String strLang;		/// language of the last request, for debug logging
		ResourceTaker rat;
	
	public NewsListTaker(ResourceTaker rt, String strCachePath) 
	{
		super(rt, strCachePath);
		this.rat = rt;
	}

	@Override
	protected String getDataKeyPrefix(NewsKeyBean objKey) 
	{
		// objKey must be non-null, since its channel is read unconditionally. Next and page are
		// appended only when non-null, so channel 2 with page 3 and no next gives NEWSLIST_2_3.
		return "NEWSLIST_" + objKey.channel 
				+ (objKey.next != null ? "_" + objKey.next : "") 
				+ (objKey.page != null ? "_" + objKey.page : "");
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, NewsKeyBean objKey) 
	{
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -5);
		if(ISDEBUG)
			Log.d(getClass().getName(), "isExpired called, strLang:" + strLang + ", CurrentLang:" + rt.getCurrentLang());
		return true;
	}
	@Override
	protected String getHTTPUrl(String strLang, NewsKeyBean objKey) 
	{
		this.strLang = rt.getCurrentLang();
		// Page goes before the common parameters and next goes after them.
		String strAPI = rat.getMtelSoccerAPIDomain() + "/java/develop/SoccerAPI/smaglist3.api"
			+ "?type=" + objKey.channel
			+ (objKey.page != null ? "&page=" + objKey.page : "")
			+ "&" + rat.getCommonParameterWithTimeZone()
			+ (objKey.next != null ? "&next=" + objKey.next : "");
		if(ISDEBUG)
			Log.d(getClass().getName(), "calling api:" + strAPI);
		return strAPI;
	}

	@Override
	protected NewsList dataProcess(String strLang, NewsKeyBean objKey, String strData) throws Exception 
	{
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		NewsList newData = new NewsList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() 
	{
		return true;
	}

}
