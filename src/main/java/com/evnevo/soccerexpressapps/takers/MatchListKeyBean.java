package com.evnevo.soccerexpressapps.takers;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Key of MatchFullListTaker and MatchDateListTaker: leagues (comma list), team, day and whether
 * the user's chosen teams and bookmarked matches are added. The two flags are never null.
 */
public class MatchListKeyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String strLeagueId = null;
	public String strTeamId = null;
	/**
	 * "yyyy-MM-dd", or null for the server's day.
	 */
	public String strTargetDate = null;
	public Boolean bnShowSelectTeam = Boolean.FALSE;
	public Boolean bnShowSelectMatch = Boolean.FALSE;

	public MatchListKeyBean(String strLeagueId) {
		this.strLeagueId = strLeagueId;
	}

	public MatchListKeyBean(String strLeagueId, String strTeamId, String strTargetDate) {
		this.strLeagueId = strLeagueId;
		this.strTeamId = strTeamId;
		this.strTargetDate = strTargetDate;
	}

	public MatchListKeyBean(String strLeagueIds, String strTeamId, boolean bnShowSelectTeam, boolean bnShowSelectMatch, String strTargetDate) {
		this(strLeagueIds, strTeamId, strTargetDate);
		this.bnShowSelectTeam = bnShowSelectTeam;
		this.bnShowSelectMatch = bnShowSelectMatch;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MatchListKeyBean && Arrays.equals(fields(), ((MatchListKeyBean) o).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}

	private Object[] fields() {
		return new Object[] { strLeagueId, strTeamId, strTargetDate, bnShowSelectTeam, bnShowSelectMatch };
	}
}
