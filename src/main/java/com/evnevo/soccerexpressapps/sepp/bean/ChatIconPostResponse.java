/*
 * Post result carrying the last event id as a primitive long, 0 by default.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

public class ChatIconPostResponse extends PostResponse {
    public long lasteventid;

    public ChatIconPostResponse() {
        lasteventid = 0L;
    }
}
