package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Likes of one news item: the total, whether the user likes it, and who else does.
 */
public class LikeInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer newsId;
	public boolean isLiked;
	public boolean isFriendList;
	public int totalLikes;
	public int totalUsers;
	public ArrayList<GuestUserBean> users;
}
