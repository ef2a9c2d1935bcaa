package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One bookmarked match (items/item of selectmatchoperation2.api).
 */
public class SelectedMatchBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 when matchid is missing or not a number.
	 */
	public int intMatchId = -1;

	public SelectedMatchBean(_AbstractSubData qr) {
		super(qr);
		intMatchId = parseInt(qr.getTagText("matchid"), -1);
	}
}
