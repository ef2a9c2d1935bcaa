package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

/**
 * Which team of a match the user likes. The screens also build these themselves after a tap.
 */
public class MatchLikedBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer matchId;
	public Integer teamId;
	public boolean isLiked;

	public MatchLikedBean() {
		matchId = 0;
		teamId = 0;
		isLiked = false;
	}
}
