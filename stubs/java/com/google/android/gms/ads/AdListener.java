// Stand-in (stubs/java) for the Google Mobile Ads SDK (AdMob, DoubleClick), which no registry serves; not the real library.
package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob banner listener.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
