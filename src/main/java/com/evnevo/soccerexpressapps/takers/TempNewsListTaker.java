/*
 * Fetches a news list as XML for a channel fixed at construction and an optional date passed as
 * the key, parses it through QuickReaderJDOM into a TempNewsList, and caches it per channel, date
 * and language for one hour. getHTTPUrl records the current language in strLang and isExpired
 * compares it with the language current at check time, so isExpired relies on getHTTPUrl having
 * run on this instance first.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.TempNewsList;

import java.util.Calendar;

public class TempNewsListTaker extends
		_AbstractHTTPFileCacherKeyTaker<TempNewsList, String> {

	/**
	 * Set only by getHTTPUrl; read by isExpired.
	 */
	String strLang = null;
	String strChannel = null;
	ResourceTaker rat = null;

	public TempNewsListTaker(ResourceTaker rt, String strCachePath,
			String strChannel) {
		super(rt, strCachePath);
		this.strChannel = strChannel;
		rat = (ResourceTaker) rt;
	}

	@Override
	protected String getDataKeyPrefix(String targetDate) {
		// A null date drops the date segment, so only the channel and language remain; a null
		// channel appears as the text null.
		return "TEMPNEWSLIST" + "-" + strChannel
				+ (targetDate != null ? ("-" + targetDate) : "") + "-"
				+ rt.getCurrentLang();
	}

	@Override
	protected String getHTTPUrl(String strLang, String targetDate) {
		// Records the language at request time, ignoring the strLang argument, so a later language
		// change makes the stored copy expire.
		this.strLang = rt.getCurrentLang();
		// The type and date pairs are each added only when non-null and non-empty, each ending in
		// an ampersand, so an empty channel and date leave only the common parameters.
		String strAPI = rat.getMtelSoccerAPIDomain()
				+ "/java/develop/SoccerAPI/smaglist3.api"
				+ "?"
				+ (strChannel != null && !strChannel.equals("") ? "type="
						+ strChannel + "&" : "")
				+ ((targetDate != null && !targetDate.equals("")) ? "date="
						+ targetDate + "&" : "") + rt.getCommonParameter();

		return strAPI;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, String key) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR, -1);
		if (ISDEBUG)
			Log.d(getClass().getName(), "isExpired called, strLang:"
					+ strLang + ", CurrentLang:" + rt.getCurrentLang());
		// Same language: stale once older than one hour. Different language: expired at once.
		return strLang.equals(rt.getCurrentLang()) ? gcDataCreationTime
				.before(gcLastModitifyLimited) : true;
	}

	@Override
	protected TempNewsList dataProcess(String strLang, String targetDate,
			String strData) throws Exception {
		// TempNewsList builds itself from the reader wrapped around the raw XML.
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);

		TempNewsList newData = new TempNewsList(qr);
		return newData;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

}
