/*
 * Fills in the hooks of _AbstractHTTPTaker for one ad app id. These give the URL to fetch, a cache
 * key, a request that needs no language, a freshness check, and the parse of the reply into ADBean
 * objects.
 */
package com.evnevo.AndroidApp.AD;

import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The banners of one ad app id: GET <api>?appid=<id>&<common parameters>, an XML list of
 * items/item rows (ADBean). Kept for 10 minutes.
 */
public class ADTaker extends _AbstractHTTPTaker<List<ADBean>> {

	protected String strApiUrl;
	protected String strAppId;

	public ADTaker(_AbstractResourceTaker rt, String strApiUrl, String strAppId) {
		super(rt);
		this.strApiUrl = strApiUrl;
		this.strAppId = strAppId;
	}

	@Override
	protected String getDataKeyPrefix() {
		// The app id is part of the key, so each id keeps its own list, apart from the ADSOURCE_
		// entry that ADSourceTaker keeps for the same id.
		return "ADLIST_" + strAppId;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		// A null creation time counts as expired, so data of unknown age is fetched again.
		return gcDataCreationTime == null
				|| System.currentTimeMillis() - gcDataCreationTime.getTimeInMillis() > 10 * 60 * 1000L;
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		return strApiUrl + "?appid=" + strAppId + "&" + rt.getCommonParameter();
	}

	@Override
	protected List<ADBean> dataProcess(String strLang, String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		List<ADBean> result = new ArrayList<ADBean>();
		// Each row becomes one ADBean, in reply order. A reply with no rows gives an empty list
		// rather than the failure ADSourceTaker raises.
		for (_AbstractSubData item : qr.getItems("items", "item")) {
			result.add(new ADBean(item));
		}
		return result;
	}
}
