package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The fans of one team of a match. teamId is the team's id, or 1 (home) / 2 (away).
 */
public class TeamUserList implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long teamId;
	public ArrayList<GuestUserBean> users;

	public TeamUserList() {
		teamId = 0L;
		users = new ArrayList<GuestUserBean>();
	}
}
