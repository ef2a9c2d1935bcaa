package com.evnevo.soccerexpressapps.response;

/**
 * Reply to a KO bet (Gson): whether the bet was taken, or extra answers are needed first.
 */
public class KOBetSubmitResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;

	public boolean completedBet;
	public boolean requiredAdditionalInfo;
}
