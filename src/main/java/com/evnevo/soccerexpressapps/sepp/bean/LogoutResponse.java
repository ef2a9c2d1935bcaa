package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of Logout; no caller reads more than the envelope.
 */
public class LogoutResponse extends BasicResponse {
}
