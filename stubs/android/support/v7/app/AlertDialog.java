// Stand-in for the support library's AlertDialog (obfuscated names): AlertDialog.a_2 is its Builder, over the platform's.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

	public static class a_2 {

		private final android.app.AlertDialog.Builder builder;

		public a_2(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		/** setTitle */
		public a_2 b(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		/** setMessage */
		public a_2 a(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		/** setPositiveButton */
		public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		/** create */
		public android.app.AlertDialog a() {
			return builder.create();
		}
	}
}
