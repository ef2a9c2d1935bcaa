package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One entry of the user's event feed. eventType is CHALLENGE, CHALLENGE_WIN, CHALLENGE_LOST,
 * CHALLENGE_DRAW or COIN; action and id say what a tap opens (as a push message does).
 */
public class EventBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String eventType;
	public String action;
	public String id;
	public String header;
	public String message;
	public String addDate;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	public EventBean() {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	}

	/**
	 * Parses addDate on every call; text that does not match gives null.
	 */
	public Date getDtAddDate() {
		if (addDate == null)
			return null;
		try {
			return sdf.parse(addDate);
		} catch (ParseException e) {
			return null;
		}
	}
}
