package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One data row of a top count reply (FBTopCountBeanList). Nothing reads its tags yet.
 */
public class FBTopCountBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public FBTopCountBean(_AbstractSubData qr) {
		super(qr);
	}
}
