// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK's internal utilities: the app id that the manifest's
 * com.facebook.sdk.ApplicationId meta-data gives.
 */
public final class Utility {
	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData == null) return null;
			Object value = ai.metaData.get(APPLICATION_ID_PROPERTY);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
