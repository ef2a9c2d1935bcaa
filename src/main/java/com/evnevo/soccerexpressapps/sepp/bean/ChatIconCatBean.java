/*
 * Groups chat icons under one category id and name with a count. The list starts empty and the
 * name starts as an empty string rather than null.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatIconCatBean implements Serializable {
    
    public int chaticoncatid;
    public String name;
    public ArrayList<ChatIconBean> iconlist;
    public Integer count;

    public ChatIconCatBean() {
        chaticoncatid = 0;
        name = "";
        iconlist = new ArrayList<ChatIconBean>();
        count = 0;
    }

}
