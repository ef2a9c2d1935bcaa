package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of ChallengeItemList; no caller reads more than the envelope.
 */
public class ChallengeItemListResponse extends BasicResponse {
}
