// Stand-in (stubs/java) for the Hotmob ad SDK, which no registry serves; not the real library.
package com.hotmob.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Hotmob in-app banner: a grey box labelled "AD" and its ad code.
 */
public class HotmobInAppBanner extends TextView {
	public enum FADE_OUT_DIRECTION {
		OUT_TO_TOP, OUT_TO_BOTTOM
	}

	public HotmobInAppBanner(Activity activity, Handler handler, int width, String appTag, String adCode,
			FADE_OUT_DIRECTION direction) {
		super(activity);
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		manualRefresh(adCode);
	}

	public void manualRefresh(String adCode) {
		setText(adCode == null ? "AD" : "AD " + adCode);
	}
}
