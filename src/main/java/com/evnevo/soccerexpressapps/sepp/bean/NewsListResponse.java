/*
 * Response wrapping news items with a count. The list starts empty and the count at 0.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import java.util.ArrayList;

public class NewsListResponse extends BasicResponse {
    public ArrayList<NewsBean> newslist;
    public Integer count;

    public NewsListResponse() {
        newslist = new ArrayList<NewsBean>();
        count = 0;
    }

}
