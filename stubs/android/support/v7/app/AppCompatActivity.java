// Stand-in for the support library's AppCompatActivity: a plain platform Activity with the support action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			supportActionBar = new ActionBar(this);
		}
		return supportActionBar;
	}
}
