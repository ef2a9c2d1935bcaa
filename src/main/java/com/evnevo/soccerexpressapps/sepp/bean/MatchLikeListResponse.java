package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of MatchLikeList; no caller reads more than the envelope.
 */
public class MatchLikeListResponse extends BasicResponse {
}
