package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * The stat element of one team in a head-to-head reply. Nothing reads its tags yet.
 */
public class Head2HeadStatBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public Head2HeadStatBean(_AbstractSubData qr) {
		super(qr);
	}
}
