/*
 * Concrete form of the paged chat list with no added fields.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

public class ChatListResponse extends _AbstractChatListResponse implements Serializable{
    public ChatListResponse(){
    }
}
