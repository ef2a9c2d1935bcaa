package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of pp/se/profile/user/{userid}.json: the user's profile.
 */
public class SEProfileResponse extends BasicResponse {
	public GuestUserBean userInfo;
}
