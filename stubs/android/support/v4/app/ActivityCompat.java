// Stand-in for the support library's ActivityCompat: the platform's runtime permission requests, and an activity's menu made anew.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static void invalidateOptionsMenu(Activity activity) {
		activity.invalidateOptionsMenu();
	}
}
