package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The older news list (smaglist3.api): one TempNewsBean per items/item.
 */
public class TempNewsList extends _AbstractBeanList<TempNewsBean> {
	private static final long serialVersionUID = 1L;

	public TempNewsList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new TempNewsBean(sd));
		}
	}
}
