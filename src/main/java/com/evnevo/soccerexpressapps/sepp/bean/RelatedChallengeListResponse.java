package com.evnevo.soccerexpressapps.sepp.bean;

import java.util.ArrayList;

/**
 * Reply of pp/challenge/list/related/{page}.json: one page of the friends' challenges and the
 * numbers of the pages there are.
 */
public class RelatedChallengeListResponse extends BasicResponse {
	public Integer page;
	public ArrayList<Integer> pages;
	public ArrayList<ChallengeBean> challenges;

	public RelatedChallengeListResponse() {
		page = 0;
		challenges = new ArrayList<ChallengeBean>();
	}
}
