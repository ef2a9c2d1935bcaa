// Stand-in (stubs/java) for the Amaze ad SDK, which no registry serves; not the real library.
package com.amaze.ad;

import android.content.Context;

/**
 * Stand-in for the Amaze ad SDK: hands out placeholder banners (ABNPView).
 */
public class AmazeAd {
	private final Context context;

	protected AmazeAd(Context context) {
		this.context = context;
	}

	/** The publisher id picks no ads here: every banner is the same placeholder. */
	public static void setAmazePID(String pid) {
	}

	public static AmazeAd getInstance(Context context) {
		return new AmazeAd(context);
	}

	/** A banner for a list row; the listener hears its height once it is laid out. */
	public ABNPView commitListAd(String type, int width, ABNPView.OnBannerSizeChangeListener listener) {
		ABNPView view = new ABNPView(context, type);
		view.reportSize(width, listener);
		return view;
	}

	public ABNPView commitABNPBanner(String type) {
		return new ABNPView(context, type);
	}

	/** Loads a banner again into a view that this SDK gave. */
	public void commitABNPBanner(String type, ABNPView view, boolean bnAutoRefresh) {
		view.reloadBanner();
	}
}
