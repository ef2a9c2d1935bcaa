package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * A league table (teamranking.api, teamhomeranking.api, teamawayranking.api). Nothing reads its rows yet.
 */
public class TeamRankingList extends _AbstractBeanList<_AbstractBean> {
	private static final long serialVersionUID = 1L;

	public TeamRankingList(_AbstractSubData qr) {
		super(qr);
	}
}
