package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Passport reply of PostComment; no caller reads more than the envelope.
 */
public class PostCommentResponse extends BasicResponse {
}
