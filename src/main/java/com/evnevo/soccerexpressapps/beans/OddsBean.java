package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One line of a match's odds (items/item of oddsrate.api): company, bet type, home/draw/away rates and handicap.
 */
public class OddsBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public String strCompany = null;
	public String strType = null;
	public String strHome = null;
	public String strDraw = null;
	public String strAway = null;
	public String strHandicap = null;
	public String strUpdateTime = null;

	public OddsBean(_AbstractSubData qr) {
		super(qr);
		strCompany = qr.getTagText("company");
		strType = qr.getTagText("type");
		strHome = qr.getTagText("home");
		strDraw = qr.getTagText("draw");
		strAway = qr.getTagText("away");
		strHandicap = qr.getTagText("handicap");
		strUpdateTime = qr.getTagText("updatetime");
	}
}
