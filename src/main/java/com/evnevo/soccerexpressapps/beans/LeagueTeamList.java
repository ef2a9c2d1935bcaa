package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The teams of several leagues (teamlist2.api): one TeamBean per items/item.
 */
public class LeagueTeamList extends _AbstractBeanList<TeamBean> {
	private static final long serialVersionUID = 1L;

	public LeagueTeamList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new TeamBean(sd));
		}
	}
}
