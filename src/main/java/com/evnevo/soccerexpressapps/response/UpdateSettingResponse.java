package com.evnevo.soccerexpressapps.response;

/**
 * Reply to a change of the user's settings (Gson). Nothing reads more than the status.
 */
public class UpdateSettingResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;
}
