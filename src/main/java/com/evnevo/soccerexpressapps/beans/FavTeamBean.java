/*
 * Serializable holder for one team's id (0 by default) and name.
 */
package com.evnevo.soccerexpressapps.beans;

import java.io.Serializable;

public class FavTeamBean implements Serializable {
	public Long teamid = 0L;
	public String teamname = null;
}
