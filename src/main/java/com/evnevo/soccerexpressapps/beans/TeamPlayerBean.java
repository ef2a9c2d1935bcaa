/*
 * Serializable holder for one player's squad entry; the counters start at 0 and the text fields
 * start as null.
 */
package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;

public class TeamPlayerBean implements Serializable {
	public long playerid = 0L;
	public String name = null;
	public String position = null;
	public String shirtnumber = null;
	public int played = 0;
	public int score = 0;
	public int assist = 0;
	public int yellow = 0;
	public int red = 0;
}
