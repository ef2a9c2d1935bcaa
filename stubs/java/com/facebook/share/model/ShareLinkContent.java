// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for a Facebook link share: the link and its description.
 */
public final class ShareLinkContent extends ShareContent {
	private final Uri contentUrl;
	private final String contentDescription;

	private ShareLinkContent(Builder builder) {
		this.contentUrl = builder.contentUrl;
		this.contentDescription = builder.contentDescription;
	}

	@Override
	public String toString() {
		return "link " + contentUrl + " (" + contentDescription + ")";
	}

	public static final class Builder {
		private Uri contentUrl;
		private String contentDescription;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
