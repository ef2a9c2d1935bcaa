package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One team chosen for the operator's odds alert SMS (items/item of h3goddteamsmsop.api, h3goddteamsmsop2.api).
 */
public class OddsTeamBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 when teamid or leagueid is missing or not a number.
	 */
	public int intTeamId = -1;
	public int intLeagueId = -1;
	public String strName = null;
	public String strLeagueName = null;

	public OddsTeamBean(_AbstractSubData qr) {
		super(qr);
		intTeamId = parseInt(qr.getTagText("teamid"), -1);
		intLeagueId = parseInt(qr.getTagText("leagueid"), -1);
		strName = qr.getTagText("teamname");
		strLeagueName = qr.getTagText("leaguename");
	}
}
