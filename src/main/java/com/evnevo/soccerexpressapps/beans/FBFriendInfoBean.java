package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One data row of a friend info reply (FBFriendInfoBeanList). Nothing reads its tags yet.
 */
public class FBFriendInfoBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public FBFriendInfoBean(_AbstractSubData qr) {
		super(qr);
	}
}
