package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.ParseException;

/**
 * The days that have matches, in the server's (ascending) order, with the requested day
 * (matchdate.api).
 */
public class MatchDateList extends _AbstractBeanList<MatchDateBean> {
	private static final long serialVersionUID = 1L;

	public String strReqDate = null;

	public MatchDateList(_AbstractSubData qr) throws ParseException {
		super(qr);
		strReqDate = qr.getTagText("itemsInfo.reqdate");
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new MatchDateBean(sd));
		}
	}
}
