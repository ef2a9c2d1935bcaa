package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The channels of one televised match (a channellist element). Nothing reads its rows yet.
 */
public class TVSchChannelBeanList extends _AbstractBeanList<_AbstractBean> {
	private static final long serialVersionUID = 1L;

	public TVSchChannelBeanList(_AbstractSubData qr) {
		super(qr);
	}
}
