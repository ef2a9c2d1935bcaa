package com.evnevo.AndroidApp.AD;

import android.app.Activity;

import com.amaze.ad.AmazeAd;

/**
 * Gives the Amaze ad SDK instance for an activity, set to the given publisher id.
 */
public class AmazeExtend {

	public static AmazeAd getAmazeInstance(Activity activity, String strAmazeId) {
		AmazeAd.setAmazePID(strAmazeId);
		return AmazeAd.getInstance(activity);
	}
}
