// Stand-in for the design library's Snackbar: a message shown at the bottom of a layout for a while.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {

	public static final int LENGTH_LONG = 0;
	public static final int LENGTH_SHORT = -1;
	public static final int LENGTH_INDEFINITE = -2;

	private final ViewGroup parent;
	private final TextView message;
	private final int duration;

	private Snackbar(ViewGroup parent, CharSequence text, int duration) {
		this.parent = parent;
		this.duration = duration;
		message = new TextView(parent.getContext());
		message.setText(text);
		message.setTextColor(Color.WHITE);
		message.setBackgroundColor(Color.DKGRAY);
		message.setPadding(24, 24, 24, 24);
	}

	/** The view is the layout to show it in; LENGTH_INDEFINITE shows it until dismissed. */
	public static Snackbar make(View view, CharSequence text, int duration) {
		return new Snackbar((ViewGroup) view, text, duration);
	}

	public void show() {
		parent.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		if (duration != LENGTH_INDEFINITE) {
			parent.postDelayed(() -> parent.removeView(message), duration == LENGTH_SHORT ? 1500 : 2750);
		}
	}
}
