// Stand-in for the support library's ActivityCompat (obfuscated names).
package android.support.v4.app;

import android.app.Activity;

public class a_2 {

	/** invalidateOptionsMenu */
	public static void b(Activity activity) {
		activity.invalidateOptionsMenu();
	}
}
