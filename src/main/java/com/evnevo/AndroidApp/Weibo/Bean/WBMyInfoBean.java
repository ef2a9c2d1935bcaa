package com.evnevo.AndroidApp.Weibo.Bean;

/**
 * The logged-in Weibo user: id, screen name, gender ("m" = male) and avatar URL.
 */
public class WBMyInfoBean {
	public String strId;
	public String strName;
	public String strGender;
	public String strImageURL;
}
