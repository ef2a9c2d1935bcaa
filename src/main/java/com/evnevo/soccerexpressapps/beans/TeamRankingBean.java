/*
 * Reads one row of a league table from its element. Each count goes through parseInt or parseLong
 * with 0 as the default, so a missing or non-numeric tag gives 0. The team name and group are kept
 * as read, with no default.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One team of a league table (items/item of teamranking.api and its home and away forms); numbers are 0 when missing.
 */
public class TeamRankingBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public int intRank = 0;
	public long lngTeamId = 0L;
	public String strTeam = null;
	public int intPlayed = 0;
	public int intWin = 0;
	public int intDraw = 0;
	public int intLose = 0;
	public int intGoalFor = 0;
	public int intGoalAgainst = 0;
	public int intPoints = 0;
	public String strGroup = null;

	public TeamRankingBean(_AbstractSubData qr) {
		super(qr);
		// Example: a rank tag of "3" gives 3, while an empty or "abc" tag gives 0, the same as a
		// missing one.
		intRank = parseInt(qr.getTagText("rank"), 0);
		lngTeamId = parseLong(qr.getTagText("teamid"), 0L);
		strTeam = qr.getTagText("team");
		intPlayed = parseInt(qr.getTagText("played"), 0);
		intWin = parseInt(qr.getTagText("win"), 0);
		intDraw = parseInt(qr.getTagText("draw"), 0);
		intLose = parseInt(qr.getTagText("lose"), 0);
		intGoalFor = parseInt(qr.getTagText("goalfor"), 0);
		intGoalAgainst = parseInt(qr.getTagText("goalagainst"), 0);
		intPoints = parseInt(qr.getTagText("points"), 0);
		strGroup = qr.getTagText("group");
	}
}
