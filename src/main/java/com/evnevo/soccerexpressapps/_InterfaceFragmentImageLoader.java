/*
 * Contract a fragment uses to reach its host activity's shared image loader, loading indicator and
 * error dialogs. Each showLoading and showError comes in a string-resource-id form and a
 * plain-text form.
 */
package com.evnevo.soccerexpressapps;

import android.content.DialogInterface;

import com.evnevo.AndroidApp.imageloader.ImageWorker;

/**
 * A host activity that lends its fragments its image loader, its loading indicator and its error
 * dialogs.
 */
public interface _InterfaceFragmentImageLoader {

	public ImageWorker getImageLoader();

	public void showLoading(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl);

	public void showLoading(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl);

	/**
	 * isLoading reports whether the indicator raised by showLoading is still up.
	 */
	public void dismissLoading();

	public boolean isLoading();

	public void showError(int intTitleRes, int intDescRes);

	public void showError(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl);

	public void showError(String strTitle, String strDesc);

	public void showError(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl);

	/**
	 * Only this form adds a button label with its own click listener; the other showError forms
	 * take at most a cancel listener.
	 */
	public void showError(String strTitle, String strDesc, String strOk, DialogInterface.OnClickListener oclOK, DialogInterface.OnCancelListener ocl);
}
