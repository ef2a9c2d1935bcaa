package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The teams chosen for the operator's odds alert SMS after an operation (h3goddteamsmsop.api, h3goddteamsmsop2.api).
 */
public class OddsTeamList extends _AbstractBeanList<OddsTeamBean> {
	private static final long serialVersionUID = 1L;

	public OddsTeamList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new OddsTeamBean(sd));
		}
	}
}
