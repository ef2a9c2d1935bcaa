package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply to accepting a challenge; the dialog shows getMessage().
 */
public class AcceptChallengeResponse extends BasicResponse {
}
