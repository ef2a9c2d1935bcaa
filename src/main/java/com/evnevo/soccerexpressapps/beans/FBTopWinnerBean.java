package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One data row of a top winner reply (FBTopWinnerBeanList). Nothing reads its tags yet.
 */
public class FBTopWinnerBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public FBTopWinnerBean(_AbstractSubData qr) {
		super(qr);
	}
}
