package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of posting a comment; no caller reads more than the envelope.
 */
public class PostCommentResponse extends BasicResponse {
}
