package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The regions of the league picker (regionleaguelist.api): one RegionLeagueBean per items/item.
 */
public class RegionLeagueList extends _AbstractBeanList<RegionLeagueBean> {
	private static final long serialVersionUID = 1L;

	public RegionLeagueList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new RegionLeagueBean(sd));
		}
	}
}
