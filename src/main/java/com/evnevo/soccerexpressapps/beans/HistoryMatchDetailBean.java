package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;

/**
 * Plain serializable holder. Every field starts at 0 or null until assigned.
 */
public class HistoryMatchDetailBean implements Serializable {
	public int compid = 0;
	public long matchid = 0L;
	public String comptitle = null;
	public String date = null;
	public String teama = null;
	public String teamb = null;
	public long teamaid = 0L;
	public long teambid = 0L;
	public int scorea = 0;
	public int scoreb = 0;
}
