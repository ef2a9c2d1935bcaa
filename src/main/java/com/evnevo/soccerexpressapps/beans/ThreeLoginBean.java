package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The operator's login reply (h3glogin.api): logged in when status is "ok" and monthly is "true"
 * (any letter case), as ThreeLoginActivity reads the same reply.
 */
public class ThreeLoginBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public Boolean login = false;
	public String token = null;

	public ThreeLoginBean(_AbstractSubData qr) {
		super(qr);
		login = "ok".equalsIgnoreCase(qr.getTagText("status"))
				&& "true".equalsIgnoreCase(qr.getTagText("monthly"));
		token = qr.getTagText("token");
	}
}
