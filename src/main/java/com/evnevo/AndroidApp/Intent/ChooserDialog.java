package com.evnevo.AndroidApp.Intent;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user pick the app that sends an e-mail intent.
 */
public class ChooserDialog {

	public static void showEMailChooser(Activity activity, Intent intent, String strTitle) {
		activity.startActivity(Intent.createChooser(intent, strTitle));
	}
}
