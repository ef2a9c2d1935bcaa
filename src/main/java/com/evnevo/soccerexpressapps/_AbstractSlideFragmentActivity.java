package com.evnevo.soccerexpressapps;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

/**
 * A fragment screen with the right slide menu (RightMenuFragment) in a drawer: setContentView puts
 * the screen's layout into the drawer's content frame and attaches the menu; toggle() opens and
 * closes it.
 */
public abstract class _AbstractSlideFragmentActivity extends _AbstractFragmentActivity {

	protected DrawerLayout dlSlideMenu = null;

	/**
	 * The drawer layout the screen's own layout goes into.
	 */
	protected int getSlideLayout() {
		return R.layout.activity_slidemenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		dlSlideMenu = (DrawerLayout) getLayoutInflater().inflate(getSlideLayout(), null);
		ViewGroup vgContent = (ViewGroup) dlSlideMenu.findViewById(R.id.content_frame);
		getLayoutInflater().inflate(layoutResID, vgContent, true);
		super.setContentView(dlSlideMenu);

		if (getSupportFragmentManager().findFragmentById(R.id.right_menu_frame) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.right_menu_frame, new RightMenuFragment()).commit();
		}
	}

	/**
	 * Opens the right menu, or closes it when it is open.
	 */
	public void toggle() {
		if (dlSlideMenu == null)
			return;
		if (dlSlideMenu.isDrawerOpen(GravityCompat.END))
			dlSlideMenu.closeDrawer(GravityCompat.END);
		else
			dlSlideMenu.openDrawer(GravityCompat.END);
	}
}
