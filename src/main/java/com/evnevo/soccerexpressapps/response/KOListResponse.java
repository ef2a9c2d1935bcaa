package com.evnevo.soccerexpressapps.response;

/**
 * The full list of KO games (Gson; pp/ko/list/full.json). Nothing reads more than the status yet.
 */
public class KOListResponse extends BasicResponse {
	/** The KO games, as KOFullListActivity lists them. */
	public java.util.List<com.evnevo.soccerexpressapps.beans.KOBaseBean> kos;

	private static final long serialVersionUID = 1L;
}
