// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook share dialog: there is no Facebook app on this host, so a share is
 * written to the log and counts as done.
 */
public final class ShareDialog {
	private static final String TAG = "ShareDialog";

	public ShareDialog(Fragment fragment) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public static void show(Activity activity, ShareContent content) {
		Log.i(TAG, "shared from " + activity.getClass().getSimpleName() + ": " + content);
	}

	public static void show(Fragment fragment, ShareContent content) {
		Log.i(TAG, "shared from " + fragment.getClass().getSimpleName() + ": " + content);
	}
}
