package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The odds of a match (oddsrate.api). One OddsBean a row (items/item).
 */
public class OddsBeanList extends _AbstractBeanList<OddsBean> {
	private static final long serialVersionUID = 1L;

	public OddsBeanList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new OddsBean(sd));
		}
	}
}
