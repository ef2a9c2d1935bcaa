/*
 * A FragmentActivity version of the same base: onCreate sets up _self, the ResourceTaker, the
 * language, the dialog helper, the image loader and the Facebook callback manager in that order,
 * and the lifecycle callbacks keep intActivityStatus and the loader in step. Here the loader also
 * gets an image cache, registered through the support fragment manager with ResourceTaker's cache
 * parameters. onDestroy cancels and clears every view in alImageViewNeedRecycle before closing
 * that cache. All dialog overloads funnel into one _ActivityDialogs, whose calls are posted to
 * _Handler, so subclasses and callbacks may call them from background threads.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.evnevo.AndroidApp.imageloader.ImageFetcher;
import com.evnevo.AndroidApp.imageloader.ImageWorker;

import java.util.ArrayList;

/**
 * Base of the fragment screens: the shared ResourceTaker, a UI handler, the image
 * loader, the Facebook/Weibo plugins and the loading and error dialogs, which may be called from
 * any thread. intActivityStatus: 0 created, 1 started or paused, 2 resumed, 3 stopped, 4
 * destroyed.
 */
public abstract class _AbstractFragmentActivity extends FragmentActivity implements _InterfaceFragmentImageLoader {

	/**
	 * Null until onCreate; subclasses use it for all passport calls.
	 */
	public ResourceTaker rat = null;
	public _AbstractFragmentActivity _self = null;
	/**
	 * Made with the activity on the main thread; every dialog runnable is posted to it.
	 */
	public final Handler _Handler = new Handler();
	public ImageWorker imageLoader = null;
	/**
	 * Views added here are cleared in onDestroy so their bitmaps are not kept.
	 */
	public ArrayList<ImageView> alImageViewNeedRecycle = new ArrayList<ImageView>();
	public CallbackManager callbackManager = null;
	public int intActivityStatus = 0;

	/**
	 * Only valid after onCreate.
	 */
	private _ActivityDialogs dialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_self = this;
		intActivityStatus = 0;
		rat = ResourceTaker.getInstance(this);
		// Each screen shows the language picked on the first run or in Settings (its texts and dates).
		rat.fixCurrentLanguage(rat.getResources());
		// This activity's own resources get the language fix as well as the shared ones.
		rat.fixCurrentLanguage(getResources());
		// Needs _Handler, which already exists as a final field.
		dialogs = new _ActivityDialogs(this, _Handler);
		imageLoader = new ImageFetcher(this, 120);
		// The cache is attached through this activity's support fragment manager, with parameters
		// from the shared ResourceTaker.
		imageLoader.addImageCache(getSupportFragmentManager(), rat.getImageCacheParams());
		imageLoader.setImageFadeIn(false);

		// Must exist before the plugin setup below, which receives it.
		callbackManager = CallbackManager.Factory.create();
		rat.initFacebookAndWeiboPlugin(_self, savedInstanceState, callbackManager);
	}

	@Override
	protected void onStart() {
		super.onStart();
		intActivityStatus = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		intActivityStatus = 2;
		// Resumes the loader's work that onPause stopped.
		imageLoader.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		intActivityStatus = 1;
		// Stops loader work and writes the cache out while the screen is paused.
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
	}

	@Override
	protected void onStop() {
		super.onStop();
		intActivityStatus = 3;
	}

	@Override
	protected void onDestroy() {
		// Marked destroyed before any cleanup runs.
		intActivityStatus = 4;
		// Posted, so the dialog actually closes after this method returns.
		dialogs.dismissLoading();
		for (ImageView vwImage : alImageViewNeedRecycle) {
			// Each registered view has its pending load cancelled and its image cleared.
			ImageWorker.cancelWork(vwImage);
			vwImage.setImageDrawable(null);
		}
		alImageViewNeedRecycle.clear();
		// Closed before super.onDestroy, while the activity is still alive.
		imageLoader.closeCache();
		super.onDestroy();
	}

	/**
	 * The activity that dialogs are built on: the hosting parent when this one is embedded, else
	 * this one.
	 */
	public Activity getParentActivity() {
		// Falls back to this activity when it is not embedded in a parent.
		return getParent() != null ? getParent() : this;
	}

	@Override
	public ImageWorker getImageLoader() {
		return imageLoader;
	}

	@Override
	public void showLoading(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl) {
		// Resolves the resource ids, then uses the String overload.
		showLoading(getString(intTitleRes), getString(intDescRes), ocl);
	}

	@Override
	public void showLoading(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
		dialogs.showLoading(strTitle, strDesc, ocl);
	}

	@Override
	public void dismissLoading() {
		dialogs.dismissLoading();
	}

	@Override
	public boolean isLoading() {
		return dialogs.isLoading();
	}

	@Override
	public void showError(int intTitleRes, int intDescRes) {
		showError(getString(intTitleRes), getString(intDescRes), null);
	}

	@Override
	public void showError(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl) {
		showError(getString(intTitleRes), getString(intDescRes), ocl);
	}

	@Override
	public void showError(String strTitle, String strDesc) {
		showError(strTitle, strDesc, null);
	}

	@Override
	public void showError(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
		// No OK button is possible through this overload; only the five-argument form can add one.
		dialogs.showError(strTitle, strDesc, null, null, ocl);
	}

	@Override
	public void showError(String strTitle, String strDesc, String strOk, DialogInterface.OnClickListener oclOK, DialogInterface.OnCancelListener ocl) {
		dialogs.showError(strTitle, strDesc, strOk, oclOK, ocl);
	}
}
