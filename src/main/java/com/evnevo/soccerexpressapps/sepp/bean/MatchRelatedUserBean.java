package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * A user who took part in a match's like game, as the match lists show one.
 */
public class MatchRelatedUserBean extends GuestUserBean {
	private static final long serialVersionUID = 1L;
}
