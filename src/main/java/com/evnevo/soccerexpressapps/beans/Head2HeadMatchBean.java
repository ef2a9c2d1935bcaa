package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One past match of a head-to-head reply (a team's match or a vsrecord record).
 */
public class Head2HeadMatchBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public String strDate = null;
	public String strTitle = null;
	public String strTeamA = null;
	public String strTeamB = null;
	public String strScoreA = null;
	public String strScoreB = null;

	public Head2HeadMatchBean(_AbstractSubData qr) {
		super(qr);
		strDate = qr.getTagText("date");
		strTitle = qr.getTagText("title");
		strTeamA = qr.getTagText("teama");
		strTeamB = qr.getTagText("teamb");
		strScoreA = qr.getTagText("scorea");
		strScoreB = qr.getTagText("scoreb");
	}
}
