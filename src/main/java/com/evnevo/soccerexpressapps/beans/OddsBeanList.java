package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The odds of a match (oddsrate.api). Nothing reads its rows yet.
 */
public class OddsBeanList extends _AbstractBeanList<_AbstractBean> {
	private static final long serialVersionUID = 1L;

	public OddsBeanList(_AbstractSubData qr) {
		super(qr);
	}
}
