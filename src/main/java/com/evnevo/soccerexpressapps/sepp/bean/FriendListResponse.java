package com.evnevo.soccerexpressapps.sepp.bean;

import java.util.ArrayList;

/**
 * Reply of pp/friend/list.json and the chatroom friend search.
 */
public class FriendListResponse extends BasicResponse {
	public ArrayList<ExtendedFriendUserBean> friends;

	public FriendListResponse() {
		friends = new ArrayList<ExtendedFriendUserBean>();
	}
}
