package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * A league table (teamranking.api, teamhomeranking.api, teamawayranking.api). One TeamRankingBean a row (items/item).
 */
public class TeamRankingList extends _AbstractBeanList<TeamRankingBean> {
	private static final long serialVersionUID = 1L;

	public TeamRankingList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new TeamRankingBean(sd));
		}
	}
}
