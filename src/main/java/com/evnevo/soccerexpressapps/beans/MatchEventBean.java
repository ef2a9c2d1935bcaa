package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One event of a match (items/item of match.api); events are ordered by intSort.
 */
public class MatchEventBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * 0 when sort is missing or not a number.
	 */
	public int intSort = 0;

	public MatchEventBean(_AbstractSubData qr) {
		super(qr);
		intSort = parseInt(qr.getTagText("sort"), 0);
	}
}
