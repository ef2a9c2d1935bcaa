package com.evnevo.AndroidApp.AD;

import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Which ad network an ad app id shows: GET <api>?appid=<id>&<common parameters>, XML whose first
 * items/item row gives adsource (MTELAD, ADMOB, ADMOBMED, AMAZE, HOTMOB, PIXELAD, VPON,
 * DOUBLECLICK or NOAD), adparam (the network's id) and adsetting (JSON with width and height),
 * returned under the keys ADSOURCE, ADPARAM and ADSETTING. A reply without a row is a failure.
 * Kept for 10 minutes.
 */
public class ADSourceTaker extends _AbstractHTTPTaker<Map<String, String>> {

	protected String strApiUrl;
	protected String strAppId;

	public ADSourceTaker(_AbstractResourceTaker rt, String strApiUrl, String strAppId) {
		super(rt);
		this.strApiUrl = strApiUrl;
		this.strAppId = strAppId;
	}

	@Override
	protected String getDataKeyPrefix() {
		return "ADSOURCE_" + strAppId;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		return gcDataCreationTime == null
				|| System.currentTimeMillis() - gcDataCreationTime.getTimeInMillis() > 10 * 60 * 1000L;
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		return strApiUrl + "?appid=" + strAppId + "&" + rt.getCommonParameter();
	}

	@Override
	protected Map<String, String> dataProcess(String strLang, String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		ArrayList<_AbstractSubData> items = qr.getItems("items", "item");
		if (items.isEmpty() || items.get(0).getTagText("adsource") == null)
			throw new Exception("No ad source for " + strAppId);
		_AbstractSubData item = items.get(0);
		Map<String, String> result = new HashMap<String, String>();
		result.put("ADSOURCE", item.getTagText("adsource").trim());
		result.put("ADPARAM", item.getTagText("adparam"));
		result.put("ADSETTING", item.getTagText("adsetting"));
		return result;
	}
}
