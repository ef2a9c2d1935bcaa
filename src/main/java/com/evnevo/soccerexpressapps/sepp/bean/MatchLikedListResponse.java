package com.evnevo.soccerexpressapps.sepp.bean;

import java.util.ArrayList;

/**
 * Reply of pp/match/like/you/byid.json: the user's like of each asked match.
 */
public class MatchLikedListResponse extends BasicResponse {
	public ArrayList<MatchLikedBean> matches;

	public MatchLikedListResponse() {
		matches = new ArrayList<MatchLikedBean>();
	}
}
