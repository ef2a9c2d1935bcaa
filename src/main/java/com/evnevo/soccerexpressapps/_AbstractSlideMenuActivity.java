package com.evnevo.soccerexpressapps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * A slide-menu screen that may also have a left menu: a screen puts its menu fragment into
 * R.id.menu_frame and hands its menu button to setLeftMenuButton, which unlocks the left drawer.
 */
public abstract class _AbstractSlideMenuActivity extends _AbstractSlideFragmentActivity {

	public FragmentManager fragmentManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	protected int getSlideLayout() {
		return R.layout.activity_slidemenu_left;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		dlSlideMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
	}

	/**
	 * The given view opens and closes the left menu (R.id.menu_frame).
	 */
	public void setLeftMenuButton(View vwButton) {
		dlSlideMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
		vwButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlSlideMenu.isDrawerOpen(GravityCompat.START))
					dlSlideMenu.closeDrawer(GravityCompat.START);
				else
					dlSlideMenu.openDrawer(GravityCompat.START);
			}
		});
	}

	/**
	 * Refreshes the pending-message badge of the right menu.
	 */
	public void getPendingEvent() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.right_menu_frame);
		if (f instanceof RightMenuFragment)
			((RightMenuFragment) f).getPendingEvent();
	}
}
