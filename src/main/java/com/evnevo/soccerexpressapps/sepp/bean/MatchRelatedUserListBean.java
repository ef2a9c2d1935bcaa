package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The users related to one match; isFriendList tells that they are the user's friends.
 */
public class MatchRelatedUserListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer matchId;
	public ArrayList<MatchRelatedUserBean> users;
	public boolean isFriendList;

	public MatchRelatedUserListBean() {
		matchId = 0;
		users = new ArrayList<MatchRelatedUserBean>();
		isFriendList = false;
	}
}
