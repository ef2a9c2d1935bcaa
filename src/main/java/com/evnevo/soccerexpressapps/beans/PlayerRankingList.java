package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * A top player table of one kind (topsoccer.api, topassist.api, topdisciplinary.api, topred.api). One PlayerRankingBean a row (items/item).
 */
public class PlayerRankingList extends _AbstractBeanList<PlayerRankingBean> {
	private static final long serialVersionUID = 1L;

	public PlayerRankingList(_AbstractSubData qr, String strType) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new PlayerRankingBean(sd, strType));
		}
	}
}
