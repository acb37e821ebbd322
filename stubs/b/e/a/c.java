// Stand-in for the barcode-scan integrator (an obfuscated library): asks a scanner app for a code and reads its answer.
package b.e.a;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;

public class c {

	/** The request a scanner app answers, and the names of its extras: the formats asked for and the code read. */
	public static final String ACTION = "com.google.zxing.client.android.SCAN";
	public static final String FORMATS = "SCAN_FORMATS";
	public static final String RESULT = "SCAN_RESULT";
	/** The codes to read: QR codes. */
	public static final Collection<String> i = Collections.singletonList("QR_CODE");
	private static final int REQUEST = 0x5ca7;

	private final Activity activity;

	public c(Activity activity) {
		this.activity = activity;
	}

	/** initiateScan: the scanner's answer comes to the activity's onActivityResult. */
	public void a(Collection<String> formats) {
		activity.startActivityForResult(new Intent(ACTION).putExtra(FORMATS, TextUtils.join(",", formats)), REQUEST);
	}

	/** parseActivityResult: null when the result is no scan's; a scan given up has no contents. */
	public static d a(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST) {
			return null;
		}
		return new d(resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra(RESULT) : null);
	}
}
