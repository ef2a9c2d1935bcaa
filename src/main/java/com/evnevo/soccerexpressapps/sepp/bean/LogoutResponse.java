package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of pp/user/logout.json; no caller reads more than the envelope.
 */
public class LogoutResponse extends BasicResponse {
}
