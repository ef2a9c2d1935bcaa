package com.evnevo.AndroidApp.Weibo.Bean;

/**
 * One page of Weibo friends, as parallel arrays (index i is one friend) that the friend sync
 * posts as they are.
 */
public class WBFriendBean {
	public String[] strWeiboIds;
	public String[] strNames;
	public String[] strImageURLs;
	public String[] strGenders;
}
