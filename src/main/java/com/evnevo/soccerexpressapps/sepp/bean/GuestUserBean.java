package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

/**
 * A passport user as the challenge, KO and match screens show one: id, name and image URL.
 */
public class GuestUserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String strUserId;
	public String strName;
	public String strUserImage;
}
