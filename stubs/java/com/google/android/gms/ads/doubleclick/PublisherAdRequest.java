// Stand-in (stubs/java) for the Google Mobile Ads SDK (AdMob, DoubleClick), which no registry serves; not the real library.
package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for the DoubleClick ad request.
 */
public class PublisherAdRequest {
	private PublisherAdRequest() {
	}

	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
