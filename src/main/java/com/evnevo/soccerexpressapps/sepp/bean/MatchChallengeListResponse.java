package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of MatchChallengeList; no caller reads more than the envelope.
 */
public class MatchChallengeListResponse extends BasicResponse {
}
