package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of Challenge; no caller reads more than the envelope.
 */
public class ChallengeResponse extends BasicResponse {
}
