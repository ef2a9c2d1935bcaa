package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of pre-creating a challenge; no caller reads more than the envelope.
 */
public class PreChallengeResponse extends BasicResponse {
}
