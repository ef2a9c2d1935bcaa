package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

import java.text.ParseException;

/**
 * The matches of one stage and leg of a knock-out league (roundlist.api): stage details from
 * itemsInfo, one MatchBean per items/item.
 */
public class RoundMatchList extends _AbstractBeanList<MatchBean> {
	private static final long serialVersionUID = 1L;

	/**
	 * The leg: 1 or 2, 0 when missing.
	 */
	public int intRound = 0;
	public String strStage = null;
	public String strPrevStageId = null;
	public String strNextStageId = null;
	public String strCurrentStageId = null;

	/**
	 * Throws ParseException when a match date does not fit MatchBean.MATCHDATESDF.
	 */
	public RoundMatchList(_AbstractSubData qr) throws ParseException {
		super(qr);
		intRound = _AbstractBean.parseInt(qr.getTagText("itemsInfo.round"), 0);
		strStage = qr.getTagText("itemsInfo.stage");
		strPrevStageId = qr.getTagText("itemsInfo.prevstage");
		strNextStageId = qr.getTagText("itemsInfo.nextstage");
		strCurrentStageId = qr.getTagText("itemsInfo.currentstage");
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new MatchBean(sd));
		}
	}
}
