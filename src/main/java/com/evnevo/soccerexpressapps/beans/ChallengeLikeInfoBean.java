package com.evnevo.soccerexpressapps.beans;

import com.evnevo.soccerexpressapps.sepp.bean.GuestUserBean;

import java.util.List;

/**
 * Likes of one challenge, and whether the user liked it (Gson; pp/like/challenge/you/byids.json).
 */
public class ChallengeLikeInfoBean {
	public String challengeId;
	public int totalLikes;
	public int totalUsers;
	public boolean isLiked;
	public boolean isFriendList;
	public List<GuestUserBean> users;
}
