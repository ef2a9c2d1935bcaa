/*
 * Response listing icon categories, each with its own icons, plus a count. The list starts empty
 * and the count at 0.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatIconListResponse extends BasicResponse implements Serializable {
    public ArrayList<ChatIconCatBean> iconcatlist;
    public Integer count;

    public ChatIconListResponse() {
        iconcatlist = new ArrayList<ChatIconCatBean>();
        count = 0;
    }
}
