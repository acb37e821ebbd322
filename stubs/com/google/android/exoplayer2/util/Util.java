// Stand-in for the player's utilities (obfuscated ExoPlayer 2 Util): the platform's API level and a user agent.
package b.c.a.a.H;

import android.content.Context;
import android.os.Build;

public class r {

	/** SDK_INT */
	public static final int a = Build.VERSION.SDK_INT;

	/** getUserAgent: the app's name and version, then the platform's */
	public static String a(Context context, String applicationName) {
		String version = "?";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// unknown version
		}
		return applicationName + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + ")";
	}
}
