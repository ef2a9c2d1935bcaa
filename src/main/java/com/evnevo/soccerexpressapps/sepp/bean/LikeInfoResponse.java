package com.evnevo.soccerexpressapps.sepp.bean;

import java.util.ArrayList;

/**
 * Reply of pp/like/news/you/byids.json: the likes of each asked news item.
 */
public class LikeInfoResponse extends BasicResponse {
	public Integer count;
	public ArrayList<LikeInfoBean> likeitems;

	public LikeInfoResponse() {
		count = 0;
		likeitems = new ArrayList<LikeInfoBean>();
	}
}
