// Stand-in for the support library's AlertDialog (obfuscated names): k.a_2 is its Builder, over the platform's.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class k {

	public static class a_2 {

		private final AlertDialog.Builder builder;

		public a_2(Context context) {
			builder = new AlertDialog.Builder(context);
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
		public AlertDialog a() {
			return builder.create();
		}
	}
}
