package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of PreChallenge; no caller reads more than the envelope.
 */
public class PreChallengeResponse extends BasicResponse {
}
