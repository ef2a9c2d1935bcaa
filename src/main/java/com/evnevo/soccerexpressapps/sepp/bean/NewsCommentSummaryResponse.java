package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of the comment summaries (news, challenge, KO); no caller reads more than the envelope.
 */
public class NewsCommentSummaryResponse extends BasicResponse {
}
