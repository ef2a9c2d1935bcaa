package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * A top player table of one kind (topsoccer.api, topassist.api, topdisciplinary.api, topred.api). Nothing reads its rows yet.
 */
public class PlayerRankingList extends _AbstractBeanList<_AbstractBean> {
	private static final long serialVersionUID = 1L;

	public PlayerRankingList(_AbstractSubData qr, String strType) {
		super(qr);
	}
}
