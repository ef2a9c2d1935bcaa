package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of a call that the server checks against the passport token.
 */
public class SecrityCheckedResponse extends BasicResponse {
}
