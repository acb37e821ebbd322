// Stand-in for the support library's Custom Tabs intent: a view intent for the browser, with its toolbar and animation options.
package android.support.customtabs;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CustomTabsIntent {

	/** The intent to start, with the page as its data. */
	public final Intent intent;
	/** The options that animate the tab in; null for the default animation. */
	public final Bundle startAnimationBundle;

	private CustomTabsIntent(Intent intent, Bundle startAnimationBundle) {
		this.intent = intent;
		this.startAnimationBundle = startAnimationBundle;
	}

	public static class Builder {

		private final Intent intent = new Intent(Intent.ACTION_VIEW);
		private Bundle startAnimationBundle;

		public Builder setToolbarColor(int color) {
			intent.putExtra("toolbar_color", color);
			return this;
		}

		public Builder setShowTitle(boolean showTitle) {
			intent.putExtra("show_title", showTitle);
			return this;
		}

		public Builder setStartAnimations(Context context, int enterResId, int exitResId) {
			startAnimationBundle = ActivityOptions.makeCustomAnimation(context, enterResId, exitResId).toBundle();
			return this;
		}

		/** The animations of leaving the tab, which the browser plays. */
		public Builder setExitAnimations(Context context, int enterResId, int exitResId) {
			intent.putExtra("exit_animation_bundle", ActivityOptions.makeCustomAnimation(context, enterResId, exitResId).toBundle());
			return this;
		}

		public CustomTabsIntent build() {
			return new CustomTabsIntent(intent, startAnimationBundle);
		}
	}
}
