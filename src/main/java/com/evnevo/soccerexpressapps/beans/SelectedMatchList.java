/*
 * Builds the bookmark list in reply order, one SelectedMatchBean per items/item; a missing or
 * non-numeric matchid gives -1 rather than failing.
 */
package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The user's bookmarked matches after an operation (selectmatchoperation2.api).
 */
public class SelectedMatchList extends _AbstractBeanList<SelectedMatchBean> {
	private static final long serialVersionUID = 1L;

	public SelectedMatchList(_AbstractSubData qr) {
		super(qr);
		for (_AbstractSubData sd : qr.getItems("items", "item")) {
			add(new SelectedMatchBean(sd));
		}
	}
}
