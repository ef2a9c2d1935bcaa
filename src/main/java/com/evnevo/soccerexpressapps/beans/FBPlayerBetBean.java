package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One data row of a player bet reply (FBPlayerBetBeanList). Nothing reads its tags yet.
 */
public class FBPlayerBetBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public FBPlayerBetBean(_AbstractSubData qr) {
		super(qr);
	}
}
