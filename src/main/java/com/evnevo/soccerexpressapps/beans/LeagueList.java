/*
 * Builds the list in reply order, turning each items/item child into a LeagueBean after the base
 * constructor has read the reply.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The leagues (leaguelist.api, h3goddteamsmsleaguelist.api): one LeagueBean per items/item.
 */
public class LeagueList extends _AbstractBeanList<LeagueBean> {
	private static final long serialVersionUID = 1L;

	public LeagueList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new LeagueBean(sd));
		}
	}
}
