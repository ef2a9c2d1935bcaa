package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One data row of a player activity reply (FBPlayerActivityBeanList). Nothing reads its tags yet.
 */
public class FBPlayerActivityBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public FBPlayerActivityBean(_AbstractSubData qr) {
		super(qr);
	}
}
