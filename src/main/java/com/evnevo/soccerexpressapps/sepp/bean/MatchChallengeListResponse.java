package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of the challenge lists by match or by user; no caller reads more than the envelope.
 */
public class MatchChallengeListResponse extends BasicResponse {
}
