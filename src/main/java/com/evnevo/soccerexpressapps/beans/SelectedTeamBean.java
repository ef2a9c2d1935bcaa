package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One of the user's chosen teams (items/item of selectteamoperation2.api).
 */
public class SelectedTeamBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 when teamid is missing or not a number.
	 */
	public long intTeamId = -1;
	public String strTeamName = null;

	public SelectedTeamBean(_AbstractSubData qr) {
		super(qr);
		intTeamId = parseLong(qr.getTagText("teamid"), -1);
		strTeamName = qr.getTagText("teamname");
	}
}
