package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One row of a following list reply (FBFollowingBeanList). Nothing reads its tags yet.
 */
public class FBFollowingBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public FBFollowingBean(_AbstractSubData qr) {
		super(qr);
	}
}
