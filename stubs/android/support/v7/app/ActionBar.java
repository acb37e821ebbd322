// Stand-in for the support library's ActionBar: it drives its activity's title and platform action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {

	private final Activity activity;

	/**
	 * The support library's ActionBar is abstract; this one forwards to the platform bar.
	 */
	ActionBar(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(CharSequence title) {
		activity.setTitle(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		if (activity.getActionBar() != null) {
			activity.getActionBar().setSubtitle(subtitle);
		}
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		if (activity.getActionBar() != null) {
			activity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	public void show() {
		if (activity.getActionBar() != null) {
			activity.getActionBar().show();
		}
	}

	public void hide() {
		if (activity.getActionBar() != null) {
			activity.getActionBar().hide();
		}
	}
}
