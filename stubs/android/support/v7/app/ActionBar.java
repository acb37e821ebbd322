// Stand-in for the support library's ActionBar (obfuscated member names): it drives its activity's title and platform action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {

	private final Activity activity;

	ActionBar(Activity activity) {
		this.activity = activity;
	}

	/** setTitle */
	public void b(CharSequence title) {
		activity.setTitle(title);
	}

	/** setSubtitle */
	public void a(CharSequence subtitle) {
		if (activity.getActionBar() != null) {
			activity.getActionBar().setSubtitle(subtitle);
		}
	}

	/** setDisplayHomeAsUpEnabled */
	public void c(boolean showHomeAsUp) {
		if (activity.getActionBar() != null) {
			activity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	/** show */
	public void i() {
		if (activity.getActionBar() != null) {
			activity.getActionBar().show();
		}
	}

	/** hide */
	public void e() {
		if (activity.getActionBar() != null) {
			activity.getActionBar().hide();
		}
	}

	public void setTitle(CharSequence title) {
		b(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		a(subtitle);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		c(showHomeAsUp);
	}
}
