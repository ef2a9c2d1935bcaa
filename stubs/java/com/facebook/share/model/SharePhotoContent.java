// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Facebook photo share: its photos.
 */
public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		this.photos = new ArrayList<SharePhoto>(builder.photos);
	}

	@Override
	public String toString() {
		int size = 0;
		for (SharePhoto photo : photos) {
			if (photo.bitmap != null) size++;
		}
		return photos.size() + " photo(s), " + size + " with a bitmap";
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			if (photo != null) photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
