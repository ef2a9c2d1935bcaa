package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of SETrophyList; no caller reads more than the envelope.
 */
public class SETrophyListResponse extends BasicResponse {
}
