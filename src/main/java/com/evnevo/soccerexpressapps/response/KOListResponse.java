package com.evnevo.soccerexpressapps.response;

/**
 * The full list of KO games (Gson; pp/ko/list/full.json). Nothing reads more than the status yet.
 */
public class KOListResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;
}
