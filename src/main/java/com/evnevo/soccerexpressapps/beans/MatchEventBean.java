package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One event of a match (items/item of match.api); events are ordered by intSort.
 */
public class MatchEventBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * 0 when sort is missing or not a number.
	 */
	public int intSort = 0;
	public String strMinute = null;
	/** Goal, Own Goal, Scored Penalty, Yellow Card... */
	public String strType = null;
	/** A or B: the team the event belongs to. */
	public String strTeam = null;
	public String strPlayer = null;
	public String strDetail = null;
	/** The score after the event. */
	public String strScoreA = null;
	public String strScoreB = null;

	public MatchEventBean(_AbstractSubData qr) {
		super(qr);
		intSort = parseInt(qr.getTagText("sort"), 0);
		strMinute = qr.getTagText("minute");
		strType = qr.getTagText("type");
		strTeam = qr.getTagText("team");
		strPlayer = qr.getTagText("player");
		strDetail = qr.getTagText("detail");
		strScoreA = qr.getTagText("scorea");
		strScoreB = qr.getTagText("scoreb");
	}
}
