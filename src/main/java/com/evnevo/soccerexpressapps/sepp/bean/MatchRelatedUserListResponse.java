package com.evnevo.soccerexpressapps.sepp.bean;

import java.util.ArrayList;

/**
 * Reply of pp/match/userlist/byid.json: the related users of each asked match.
 */
public class MatchRelatedUserListResponse extends BasicResponse {
	public ArrayList<MatchRelatedUserListBean> matches;

	public MatchRelatedUserListResponse() {
		matches = new ArrayList<MatchRelatedUserListBean>();
	}
}
