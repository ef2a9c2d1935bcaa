/*
 * Shared base for paged chat lists, holding the chat entries, a count, and current and next page
 * numbers. When built, the list is empty and the numbers are 0.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class _AbstractChatListResponse extends BasicResponse implements Serializable
{	
    public ArrayList<ChatBean> chats;   
    public Integer   count;
    public Integer   currentPage;
    public Integer nextPage;
    
    public _AbstractChatListResponse(){
        this.chats = new ArrayList<ChatBean>();
        this.count = 0;
        this.currentPage = 0;
        this.nextPage = 0;
    }
}
