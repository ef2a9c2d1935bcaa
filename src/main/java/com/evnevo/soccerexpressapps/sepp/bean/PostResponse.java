package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply to a chat post; the chat screens show getMessage() after an image post.
 */
public class PostResponse extends BasicResponse {
}
