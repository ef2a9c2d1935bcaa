package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of pp/challenge/challengeitem/{matchid}/list.json (the bet items); no caller reads more than the envelope.
 */
public class ChallengeItemListResponse extends BasicResponse {
}
