package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of pp/se/profile/throphy/{userid}/{page}.json; no caller reads more than the envelope.
 */
public class SETrophyListResponse extends BasicResponse {
}
