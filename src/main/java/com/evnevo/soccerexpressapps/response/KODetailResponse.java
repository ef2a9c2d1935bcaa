package com.evnevo.soccerexpressapps.response;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One KO game: its question, two options with their counts and rates, prize and result (Gson;
 * pp/ko/detail/{id}.json).
 */
public class KODetailResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;

	public KODetail detail;

	public static class KODetail implements Serializable {
		private static final long serialVersionUID = 1L;

		public String headerImage;
		public String url;
		public boolean bnWebview;
		public String profileImage;
		public String title;
		public String description;
		public String option1;
		public String option2;
		public int option1Joined;
		public int option2Joined;
		public float option1Rate;
		public float option2Rate;
		/**
		 * 0 while there is no result, else the winning option (1 or 2).
		 */
		public int winSide;
		public boolean bnCompleted;
		/**
		 * 1 for a token bet, else a trophy game.
		 */
		public int koType;
		public int pointRequired;
		public KOChallengeItem challengeItem;
		/**
		 * "yyyy-MM-dd HH:mm:ss", GMT+8.
		 */
		public String endDate;

		/**
		 * endDate as a Date; null when it is missing or does not fit.
		 */
		public Date getDtEndDate() {
			if (endDate == null) {
				return null;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			try {
				return sdf.parse(endDate);
			} catch (ParseException e) {
				return null;
			}
		}
	}

	/**
	 * The trophy of a trophy game.
	 */
	public static class KOChallengeItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String name;
		public String listImage;
	}
}
