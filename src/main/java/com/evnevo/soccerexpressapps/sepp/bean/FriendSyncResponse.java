package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * Reply of the Facebook and Weibo friend sync: how many friends the server matched.
 */
public class FriendSyncResponse extends BasicResponse {
	public Integer intFriendFound;

	public FriendSyncResponse() {
		intFriendFound = 0;
	}
}
