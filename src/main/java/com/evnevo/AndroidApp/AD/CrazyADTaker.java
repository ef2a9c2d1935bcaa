package com.evnevo.AndroidApp.AD;

import com.evnevo.AndroidApp._AbstractResourceTaker;

/**
 * The banner list of the "crazy" ad app id; read as ADTaker reads its list.
 */
public class CrazyADTaker extends ADTaker {

	public CrazyADTaker(_AbstractResourceTaker rt, String strApiUrl, String strAppId) {
		super(rt, strApiUrl, strAppId);
	}
}
