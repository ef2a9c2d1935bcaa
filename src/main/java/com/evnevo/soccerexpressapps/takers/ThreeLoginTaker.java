/*
 * Builds a login request URL from either a token or a username and password, and parses the XML
 * reply into a ThreeLoginBean through the _AbstractHTTPKeyTaker hooks. Results are always reported
 * as expired and no language is needed.
 */
package com.evnevo.soccerexpressapps.takers;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.ResourceTaker;
import com.evnevo.soccerexpressapps.beans.ThreeLoginBean;

import java.net.URLEncoder;
import java.util.Calendar;

public class ThreeLoginTaker extends _AbstractHTTPKeyTaker<ThreeLoginBean, ThreeLoginKeyBean> {
	ResourceTaker rat ;
	public ThreeLoginTaker(ResourceTaker rt) {
		super(rt);
		this.rat = rt;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime, ThreeLoginKeyBean key) {
		return true;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected String getHTTPUrl(String strLang, ThreeLoginKeyBean objKey) {
		String strUrl =""; 
		strUrl = rat.getMtelSoccerAPIDomain(
			)+"/java/develop/SoccerAPI/h3glogin.api?";
		// A token takes precedence over username and password. If there is no token and either
		// credential is null, no credential is sent and the query begins with &tm.
		if (objKey.strToken!=null) {
			strUrl += "token=" + URLEncoder.encode(objKey.strToken);
		} else if ((objKey.strUsername!=null) &&(objKey.strPassword!=null)){
			strUrl += "username=" + URLEncoder.encode(objKey.strUsername) + "&password="+ URLEncoder.encode(objKey.strPassword) ;
		}
		// strTM is added without encoding, followed by the shared common parameters.
		strUrl += "&tm="+ objKey.strTM + "&" + rat.getCommonParameter();
		return strUrl;
	}

	@Override
	protected ThreeLoginBean dataProcess(String strLang, ThreeLoginKeyBean objKey, String strData) throws Exception {
		if (ISDEBUG) Log.d(getClass().getName(), "got data: " + strData); 
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		ThreeLoginBean newData = new ThreeLoginBean(qr);
		return newData;
	}

	@Override
	protected String getDataKeyPrefix(ThreeLoginKeyBean objKey) {
		return "THREELOGIN";
	}

}
