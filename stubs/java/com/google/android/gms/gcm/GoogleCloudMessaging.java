// Stand-in (stubs/java) for Google Cloud Messaging (Play services), which no registry serves; not the real library.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (push service): register gives this installation a
 * registration id, kept in its preferences; getMessageType reads the intent's "message_type"
 * extra, a plain message when there is none.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
		String strRegId = prefs.getString("regid", null);
		if (strRegId == null) {
			strRegId = "standin-" + UUID.randomUUID().toString();
			prefs.edit().putString("regid", strRegId).commit();
		}
		return strRegId;
	}

	public String getMessageType(Intent intent) {
		String strType = intent.getStringExtra("message_type");
		return strType == null ? MESSAGE_TYPE_MESSAGE : strType;
	}
}
