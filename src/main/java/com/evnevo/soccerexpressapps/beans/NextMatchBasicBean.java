/*
 * Serializable holder for one upcoming match summary: competition, teams with their ids, date and
 * timing text, and a challenge flag.
 */
package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;

public class NextMatchBasicBean implements Serializable {
	public int compid = 0;
	public long matchid = 0L;
	public String comptitle = null;
	public String date = null;
	public String shortdate = null;
	public String timing = null;
	public String teama = null;
	public String teamb = null;
	public long teamaid = 0L;
	public long teambid = 0L;
	public boolean allowchallenge = false;
}
