package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The dialog a push notification opens: it shows the message (extras TITLE, DESCRIPTION) and, on
 * OK, starts the app through LoadingActivity with EXTRA_FROM "push" and the push bundle, which
 * routes to the push target. Either button removes the notification (extra NOTFID).
 */
public class GCMDialog extends Activity {

	public static final String EXTRA_TITLE = "TITLE";
	public static final String EXTRA_DESCRIPTION = "DESCRIPTION";
	public static final String EXTRA_NOTFID = "NOTFID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gcm);

		final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		String strTitle = extras.getString(EXTRA_TITLE);
		if (TextUtils.isEmpty(strTitle))
			strTitle = getString(R.string.app_name);
		((TextView) findViewById(R.id.txtTitle)).setText(strTitle);
		((TextView) findViewById(R.id.txtDescription)).setText(extras.getString(EXTRA_DESCRIPTION));

		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelNotification(extras);
				Intent intent = new Intent(GCMDialog.this, LoadingActivity.class);
				intent.putExtras(extras);
				intent.putExtra(LoadingActivity.EXTRA_FROM, "push");
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelNotification(extras);
				finish();
			}
		});
	}

	private void cancelNotification(Bundle extras) {
		int intNotfId = extras.getInt(EXTRA_NOTFID, -1);
		if (intNotfId >= 0)
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intNotfId);
	}
}
