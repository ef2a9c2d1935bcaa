package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One player of a team line-up (items/item of matchteamlineup.api); starting is "true" or a number above 0 for the starting eleven.
 */
public class TeamLineUpBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public long lngPlayerId = 0L;
	public String strName = null;
	public String strShirtNumber = null;
	public String strPosition = null;
	public boolean bnStarting = false;

	public TeamLineUpBean(_AbstractSubData qr) {
		super(qr);
		lngPlayerId = parseLong(qr.getTagText("playerid"), 0L);
		strName = qr.getTagText("name");
		strShirtNumber = qr.getTagText("shirtnumber");
		strPosition = qr.getTagText("position");
		bnStarting = "true".equalsIgnoreCase(qr.getTagText("starting")) || parseInt(qr.getTagText("starting"), 0) > 0;
	}
}
