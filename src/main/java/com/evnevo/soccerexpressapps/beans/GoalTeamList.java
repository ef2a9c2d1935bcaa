package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The teams chosen for the operator's goal alert SMS after an operation (h3gliveteamsmsop.api, h3gliveteamsmsop2.api).
 */
public class GoalTeamList extends _AbstractBeanList<GoalTeamBean> {
	private static final long serialVersionUID = 1L;

	public GoalTeamList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new GoalTeamBean(sd));
		}
	}
}
