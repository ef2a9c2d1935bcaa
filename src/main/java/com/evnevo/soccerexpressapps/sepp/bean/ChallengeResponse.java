package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of creating a challenge; no caller reads more than the envelope.
 */
public class ChallengeResponse extends BasicResponse {
}
