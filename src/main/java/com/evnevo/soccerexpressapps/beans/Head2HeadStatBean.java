package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The stat element of one team in a head-to-head reply. Counts are 0 when missing.
 */
public class Head2HeadStatBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public int intWin = 0;
	public int intDraw = 0;
	public int intLose = 0;
	public int intGoalFor = 0;
	public int intGoalAgainst = 0;

	public Head2HeadStatBean(_AbstractSubData qr) {
		super(qr);
		intWin = parseInt(qr.getTagText("win"), 0);
		intDraw = parseInt(qr.getTagText("draw"), 0);
		intLose = parseInt(qr.getTagText("lose"), 0);
		intGoalFor = parseInt(qr.getTagText("goalfor"), 0);
		intGoalAgainst = parseInt(qr.getTagText("goalagainst"), 0);
	}
}
