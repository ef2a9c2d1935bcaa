package com.evnevo.soccerexpressapps.response;

import com.evnevo.soccerexpressapps.beans.KOBaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The KO games to promote in the chat room, and how long to wait (seconds) before showing one
 * (Gson; pp/ko/list/highlight.json).
 */
public class KOHighLightResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;

	public List<KOBaseBean> kos = new ArrayList<KOBaseBean>();
	public int displayDelay;
}
