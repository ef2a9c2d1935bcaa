package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

/**
 * The loading and error dialogs of the activity bases. Callers may be on any thread: each call is
 * posted to the activity's handler, as _AbstractFragment does for its own dialogs.
 */
class _ActivityDialogs {

	private final Activity act;
	private final Handler handler;
	private ProgressDialog pd = null;

	_ActivityDialogs(Activity act, Handler handler) {
		this.act = act;
		this.handler = handler;
	}

	/**
	 * Without a cancel listener the dialog cannot be dismissed with Back; only dismissLoading
	 * closes it.
	 */
	void showLoading(final String strTitle, final String strDesc, final DialogInterface.OnCancelListener ocl) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (act.isFinishing())
					return;
				if (pd == null)
					pd = new ProgressDialog(act);
				pd.setTitle(strTitle);
				pd.setMessage(strDesc);
				pd.setIndeterminate(true);
				pd.setCancelable(ocl != null);
				pd.setOnCancelListener(ocl);
				if (!pd.isShowing()) {
					try {
						pd.show();
					} catch (Exception e) {
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "Loading Dialog not shown", e);
					}
				}
			}
		});
	}

	void dismissLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pd != null) {
					try {
						pd.dismiss();
					} catch (Exception e) {
						if (ResourceTaker.ISDEBUG)
							Log.d(getClass().getName(), "Error while dismissing Loading Dialog", e);
					}
					pd = null;
				}
			}
		});
	}

	boolean isLoading() {
		return pd != null && pd.isShowing();
	}

	/**
	 * A Cancel button appears only with a cancel listener, and an OK button only with both its
	 * label and its listener.
	 */
	void showError(final String strTitle, final String strDesc, final String strOk,
			final DialogInterface.OnClickListener oclOK, final DialogInterface.OnCancelListener ocl) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (act.isFinishing())
					return;
				AlertDialog.Builder alertBldr = new AlertDialog.Builder(act);
				alertBldr.setTitle(strTitle);
				alertBldr.setMessage(strDesc);
				if (ocl != null) {
					alertBldr.setOnCancelListener(ocl);
					alertBldr.setNeutralButton(act.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ocl.onCancel(dialog);
						}
					});
				}
				if (strOk != null && oclOK != null)
					alertBldr.setPositiveButton(strOk, oclOK);
				try {
					alertBldr.show();
				} catch (Exception e) {
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "Error Dialog not shown", e);
				}
			}
		});
	}
}
