package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of pp/match/like/byid.json; no caller reads more than the envelope.
 */
public class MatchLikeListResponse extends BasicResponse {
}
