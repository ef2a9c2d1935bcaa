package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * A team's line-up (matchteamlineup.api, teamlineup.api). Nothing reads its rows yet.
 */
public class TeamLineUpList extends _AbstractBeanList<_AbstractBean> {
	private static final long serialVersionUID = 1L;

	public TeamLineUpList(_AbstractSubData qr) {
		super(qr);
	}
}
