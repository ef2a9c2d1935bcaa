/*
 * Response wrapping highlights in the list field MatchHighlightlist with a count. The list starts
 * empty and the count at 0.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.util.ArrayList;

public class MatchHighlightListResponse extends BasicResponse {
    public ArrayList<MatchHighlightBean> MatchHighlightlist;
    public Integer count;

    public MatchHighlightListResponse() {
        MatchHighlightlist = new ArrayList<MatchHighlightBean>();
        count = 0;
    }

}
