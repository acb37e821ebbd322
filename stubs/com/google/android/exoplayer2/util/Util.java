// Stand-in for the player's utilities (ExoPlayer 2 Util): the platform's API level and a user agent.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {

	public static final int SDK_INT = Build.VERSION.SDK_INT;

	/** The app's name and version, then the platform's. */
	public static String getUserAgent(Context context, String applicationName) {
		String version = "?";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// unknown version
		}
		return applicationName + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + ")";
	}
}
