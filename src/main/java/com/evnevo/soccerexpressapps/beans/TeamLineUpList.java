package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * A team's line-up (matchteamlineup.api, teamlineup.api). One TeamLineUpBean a row (items/item).
 */
public class TeamLineUpList extends _AbstractBeanList<TeamLineUpBean> {
	private static final long serialVersionUID = 1L;

	public TeamLineUpList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new TeamLineUpBean(sd));
		}
	}
}
