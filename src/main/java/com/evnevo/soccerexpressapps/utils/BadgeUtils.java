package com.evnevo.soccerexpressapps.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon, sent as the launchers' badge broadcast for the app's
 * launcher activity.
 */
public class BadgeUtils {

	public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	public static void setBadge(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null)
			return;
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(intent);
	}

	public static void clearBadge(Context context) {
		setBadge(context, 0);
	}
}
