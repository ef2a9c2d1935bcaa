package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of pp/challenge/detail/{id}.json: the challenge.
 */
public class ChallengeDetailResponse extends BasicResponse {
	public ChallengeBean detail;
}
