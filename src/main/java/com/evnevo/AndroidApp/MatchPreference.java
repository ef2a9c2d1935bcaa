package com.evnevo.AndroidApp;

/**
 * One row of the match preference table: the match, the side the user supports and its start.
 */
public class MatchPreference {

	private long lngMatchId;
	private int intSupport;
	private String strStartTime;

	public MatchPreference() {
	}

	public long getMatchId() {
		return lngMatchId;
	}

	public void setMatchId(long lngMatchId) {
		this.lngMatchId = lngMatchId;
	}

	public int getSupport() {
		return intSupport;
	}

	public void setSupport(int intSupport) {
		this.intSupport = intSupport;
	}

	public String getStartTime() {
		return strStartTime;
	}

	public void setStartTime(String strStartTime) {
		this.strStartTime = strStartTime;
	}
}
