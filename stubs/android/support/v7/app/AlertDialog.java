// Stand-in for the support library's AlertDialog: its Builder, over the platform's.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

	public static class Builder {

		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		/**
		 * This returns the platform dialog; the support library's create() returns its own
		 * AlertDialog.
		 */
		public android.app.AlertDialog create() {
			return builder.create();
		}
	}
}
