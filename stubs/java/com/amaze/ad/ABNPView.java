// Stand-in (stubs/java) for the Amaze ad SDK, which no registry serves; not the real library.
package com.amaze.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Amaze banner view: a grey box labelled "AD". A list banner reports its
 * height, a 320x50 shape at the given width, once it is laid out, as a banner that loaded.
 */
public class ABNPView extends TextView {
	public interface OnBannerSizeChangeListener {
		public void onSizeChange(int height, ABNPView view);
	}

	private final String strType;

	ABNPView(Context context, String strType) {
		super(context);
		this.strType = strType;
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		reloadBanner();
	}

	void reportSize(final int width, final OnBannerSizeChangeListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && getLayoutParams() != null) {
					listener.onSizeChange(width * 50 / 320, ABNPView.this);
					requestLayout();
				}
			}
		});
	}

	public void reloadBanner() {
		setText("AD " + strType);
		setVisibility(VISIBLE);
	}

	public void destoryBanner() {
		setText("");
	}
}
