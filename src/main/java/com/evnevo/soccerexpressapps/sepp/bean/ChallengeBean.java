package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One challenge between two users on a match. Sides are 0 (home) or 2 (away); winUser is 1, 2 or
 * -1 for a draw. Dates come as text in the passport's format and are parsed on each call.
 */
public class ChallengeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String challengeId;
	public String teamA;
	public String teamB;
	public int handicap;
	public Integer user1Side;
	public Integer user2Side;
	public String user1Message;
	public String user2Message;
	public GuestUserBean user1Info;
	public GuestUserBean user2Info;
	public boolean completed;
	public boolean confirmed;
	public int winUser;
	public ChallengeItemBean challengeItem;
	public String endDate;
	public String lastUpdateEndDate;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	public ChallengeBean() {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	}

	public Date getDtEndDate() {
		return parse(endDate);
	}

	public Date getLastUpdateEndDate() {
		return parse(lastUpdateEndDate);
	}

	private Date parse(String strDate) {
		if (strDate == null)
			return null;
		try {
			return sdf.parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The bet item: its type is USER (the users' own photos), FIXED or PROMOTION.
	 */
	public static class ChallengeItemBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String type;
		public String listImage;
		public String challengeImage;
		public String user1Image;
		public String user2Image;
	}
}
