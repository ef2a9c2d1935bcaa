// Stand-in (stubs/java) for the Google Mobile Ads SDK (AdMob, DoubleClick), which no registry serves; not the real library.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the DoubleClick banner view: a grey box labelled "AD", as high as the first
 * size asked for, that tells its listener the banner loaded.
 */
public class PublisherAdView extends TextView {
	private AdListener adListener;
	private AdSize adSize = AdSize.BANNER;

	public PublisherAdView(Context context) {
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... adSizes) {
		if (adSizes != null && adSizes.length > 0) adSize = adSizes[0];
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		setMinHeight(adSize.getHeightInPixels(getContext()));
		post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		adListener = null;
	}
}
