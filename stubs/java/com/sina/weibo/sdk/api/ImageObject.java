// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for a Weibo image message part: the image as PNG bytes.
 */
public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	@Override
	public String toString() {
		return "image: " + (imageData == null ? 0 : imageData.length) + " bytes";
	}
}
