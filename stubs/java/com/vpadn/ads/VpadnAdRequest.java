package com.vpadn.ads;

/**
 * Stand-in for the Vpon ad request.
 */
public class VpadnAdRequest {
	boolean enableAutoRefresh;

	public void setEnableAutoRefresh(boolean enableAutoRefresh) {
		this.enableAutoRefresh = enableAutoRefresh;
	}
}
