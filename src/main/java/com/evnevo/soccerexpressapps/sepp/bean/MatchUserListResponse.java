package com.evnevo.soccerexpressapps.sepp.bean;

import java.util.ArrayList;

/**
 * Reply of pp/match/userlist/{matchid}.json: the fans of each team of the match.
 */
public class MatchUserListResponse extends BasicResponse {
	public ArrayList<TeamUserList> teams;

	public MatchUserListResponse() {
		teams = new ArrayList<TeamUserList>();
	}
}
