package com.evnevo.soccerexpressapps.response;

/**
 * Reply of the version check (Gson). Nothing reads more than the status.
 */
public class VersionResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;
}
