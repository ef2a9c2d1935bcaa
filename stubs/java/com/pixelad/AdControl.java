// Stand-in (stubs/java) for the PixelAd ad SDK, which no registry serves; not the real library.
package com.pixelad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the PixelAd banner control: a grey box labelled "AD" and its slot id.
 */
public class AdControl extends TextView {
	public AdControl(Activity activity) {
		super(activity);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setSID(String sid) {
		setText(sid == null ? "AD" : "AD " + sid);
	}
}
