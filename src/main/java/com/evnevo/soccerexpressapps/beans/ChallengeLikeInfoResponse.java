/*
 * count and likeitems start as 0 and an empty list rather than null; Gson fills them from the
 * reply fields of the same names.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.response.BasicResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Like details of several challenges (Gson; pp/like/challenge/you/byids.json).
 */
public class ChallengeLikeInfoResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;

	public int count = 0;
	public List<ChallengeLikeInfoBean> likeitems = new ArrayList<ChallengeLikeInfoBean>();
}
