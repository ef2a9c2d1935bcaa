// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for one photo of a Facebook photo share.
 */
public final class SharePhoto {
	final Bitmap bitmap;

	private SharePhoto(Builder builder) {
		this.bitmap = builder.bitmap;
	}

	public static final class Builder {
		private Bitmap bitmap;

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
