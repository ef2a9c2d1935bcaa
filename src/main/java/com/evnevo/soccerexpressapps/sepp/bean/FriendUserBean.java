package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

/**
 * A user on the passport friend list; ExtendedFriendUserBean adds the friend's own JSON fields.
 */
public class FriendUserBean extends GuestUserBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
