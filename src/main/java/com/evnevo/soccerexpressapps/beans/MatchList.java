package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.ParseException;

/**
 * The matches of one day (matchfull.api, selectmatchlist2.api): dates from itemsInfo, one
 * MatchBean per items/item.
 */
public class MatchList extends _AbstractBeanList<MatchBean> {
	private static final long serialVersionUID = 1L;

	public String strReqDate = null;
	public String strPrevDate = null;
	public String strNextDate = null;

	/**
	 * Throws ParseException when a match date does not fit MatchBean.MATCHDATESDF.
	 */
	public MatchList(_AbstractSubData qr) throws ParseException {
		super(qr);
		strReqDate = qr.getTagText("itemsInfo.reqdate");
		strPrevDate = qr.getTagText("itemsInfo.predate");
		strNextDate = qr.getTagText("itemsInfo.nextdate");
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new MatchBean(sd));
		}
	}
}
