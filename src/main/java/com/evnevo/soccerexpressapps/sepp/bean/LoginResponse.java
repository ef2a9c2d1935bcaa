package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of the passport login: the session token and the passport user id.
 */
public class LoginResponse extends BasicResponse {
	public String token;
	public String userId;
}
