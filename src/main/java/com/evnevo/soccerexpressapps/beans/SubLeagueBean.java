package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * A sub-league of a league (subitems/subitem of a league item).
 */
public class SubLeagueBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 when leagueid is missing or not a number.
	 */
	public int intLeagueId = -1;

	public SubLeagueBean(_AbstractSubData qr) {
		super(qr);
		intLeagueId = parseInt(qr.getTagText("leagueid"), -1);
	}
}
