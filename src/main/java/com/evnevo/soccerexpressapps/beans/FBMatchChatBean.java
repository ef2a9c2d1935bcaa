package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One data row of a match chat reply (FBMatchChatBeanList). Nothing reads its tags yet.
 */
public class FBMatchChatBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public FBMatchChatBean(_AbstractSubData qr) {
		super(qr);
	}
}
