// Stand-in (stubs/java) for Android-PullToRefresh, which no registry serves; not the real library.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Part of the pull-to-refresh stand-in: the header row that grows as the list is pulled and
 * says what letting go will do, then shows that the list is loading.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final TextView label;
	private final int refreshingHeight;
	private CharSequence pullLabel = "Pull to refresh";

	LoadingLayout(Context context) {
		super(context);
		refreshingHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.DKGRAY);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		reset();
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	int getRefreshingHeight() {
		return refreshingHeight;
	}

	/** Shows the pulled part of the header; past the threshold it says to let go. */
	void pull(int height, boolean pastThreshold) {
		label.setText(pastThreshold ? "Release to refresh" : pullLabel);
		setLabelHeight(height);
	}

	void refreshing() {
		label.setText("Loading...");
		setLabelHeight(refreshingHeight);
	}

	void reset() {
		label.setText(pullLabel);
		setLabelHeight(0);
	}

	private void setLabelHeight(int height) {
		LayoutParams lp = (LayoutParams) label.getLayoutParams();
		lp.height = height;
		label.setLayoutParams(lp);
		label.setVisibility(height > 0 ? VISIBLE : GONE);
	}
}
