/*
 * Chat and tag push settings as integers, both 0 when built.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

public class ChatSettingResponse extends BasicResponse {
    public Integer push_Chat;
    public Integer push_Tag;

    public ChatSettingResponse() {
        push_Chat = 0;
        push_Tag = 0;
    }
}
