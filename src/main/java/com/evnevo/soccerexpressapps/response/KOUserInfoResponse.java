package com.evnevo.soccerexpressapps.response;

import com.evnevo.soccerexpressapps.sepp.bean.GuestUserBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's part in one KO game and who else played (Gson; pp/ko/status/{id}.json).
 */
public class KOUserInfoResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;

	public KOUserInfo detail;

	public static class KOUserInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean played;
		public boolean win;
		public boolean isFriendList;
		public int bet;
		/**
		 * The option the user chose: 1 or 2.
		 */
		public int yourSelection;
		public int totalUsers;
		public String resultMessage1;
		public List<GuestUserBean> users = new ArrayList<GuestUserBean>();
	}
}
