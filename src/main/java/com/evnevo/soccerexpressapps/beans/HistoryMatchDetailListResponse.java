package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.response.BasicResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryMatchDetailListResponse extends BasicResponse implements
		Serializable {
	/**
	 * Starts empty, never null. count starts at 0 and is set separately.
	 */
	public ArrayList<HistoryMatchDetailBean> matchlist = new ArrayList<HistoryMatchDetailBean>();
	public Integer count = 0;
}
