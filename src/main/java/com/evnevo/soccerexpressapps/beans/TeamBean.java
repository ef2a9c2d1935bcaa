package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One team of a team list (items/item of teamlist.api).
 */
public class TeamBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 when teamid is missing or not a number.
	 */
	public int intTeamId = -1;
	public String strName = null;

	public TeamBean(_AbstractSubData qr) {
		super(qr);
		intTeamId = parseInt(qr.getTagText("teamid"), -1);
		strName = qr.getTagText("teamname");
	}
}
