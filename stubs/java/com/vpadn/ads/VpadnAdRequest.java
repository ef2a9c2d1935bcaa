// Stand-in (stubs/java) for the Vpon ad SDK, which no registry serves; not the real library.
package com.vpadn.ads;

/**
 * Stand-in for the Vpon ad request.
 */
public class VpadnAdRequest {
	/** The placeholder banner never changes, so there is nothing to refresh. */
	public void setEnableAutoRefresh(boolean enableAutoRefresh) {
	}
}
