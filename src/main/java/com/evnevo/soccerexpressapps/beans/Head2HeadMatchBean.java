package com.evnevo.soccerexpressapps.beans;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * One past match of a head-to-head reply (a team's match or a vsrecord record). Nothing reads its tags yet.
 */
public class Head2HeadMatchBean extends _AbstractBean {
	private static final long serialVersionUID = 1L;

	public Head2HeadMatchBean(_AbstractSubData qr) {
		super(qr);
	}
}
