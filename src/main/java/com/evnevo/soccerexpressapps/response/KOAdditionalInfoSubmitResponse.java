package com.evnevo.soccerexpressapps.response;

/**
 * Reply to a KO bet sent with the extra answers (Gson). Nothing reads more than the status.
 */
public class KOAdditionalInfoSubmitResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;
}
