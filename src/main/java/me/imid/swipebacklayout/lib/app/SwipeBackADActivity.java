package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.evnevo.soccerexpressapps._AbstractADFragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * The app's own ad-enabled fragment activity with swipe-back (the news screen's base): the ad
 * handling of _AbstractADFragmentActivity, the screen's content put in a SwipeBackLayout once it is
 * built, getSwipeBackLayout() for the subclass to enable or disable the gesture, and the support
 * fragmentManager for its dialogs.
 */
public class SwipeBackADActivity extends _AbstractADFragmentActivity {

	public FragmentManager fragmentManager = null;
	private SwipeBackLayout mSwipeBackLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
