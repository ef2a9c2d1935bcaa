package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of NewsCommentSummary; no caller reads more than the envelope.
 */
public class NewsCommentSummaryResponse extends BasicResponse {
}
