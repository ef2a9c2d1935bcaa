// Stand-in (stubs/java) for the Vpon ad SDK, which no registry serves; not the real library.
package com.vpadn.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Vpon banner view: a grey box labelled "AD", shown once an ad is asked for.
 */
public class VpadnBanner extends TextView {
	public VpadnBanner(Activity activity, String bannerId, VpadnAdSize adSize, String platform) {
		super(activity);
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadAd(VpadnAdRequest request) {
		setText("AD");
	}

	public void destroy() {
		setText("");
	}
}
