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
