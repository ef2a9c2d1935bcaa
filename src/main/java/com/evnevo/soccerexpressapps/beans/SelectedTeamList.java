package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The user's chosen teams in order, main team first (selectteamoperation2.api).
 */
public class SelectedTeamList extends _AbstractBeanList<SelectedTeamBean> {
	private static final long serialVersionUID = 1L;

	public SelectedTeamList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new SelectedTeamBean(sd));
		}
	}
}
