package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply to rejecting a challenge; the dialog shows getMessage().
 */
public class RejectChallengeResponse extends BasicResponse {
}
