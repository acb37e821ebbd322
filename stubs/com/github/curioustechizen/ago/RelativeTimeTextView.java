// Stand-in for android-ago's RelativeTimeTextView: a TextView that shows how long ago its reference time was.
package com.github.curioustechizen.ago;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class RelativeTimeTextView extends TextView {

	private static final long UPDATE_INTERVAL = DateUtils.MINUTE_IN_MILLIS;

	private long referenceTime;
	private String prefix = "";
	private final Runnable updater = new Runnable() {
		@Override
		public void run() {
			showTime();
			postDelayed(this, UPDATE_INTERVAL);
		}
	};

	public RelativeTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The time in milliseconds since the epoch that the text counts from, such as "5 minutes ago". */
	public void setReferenceTime(long referenceTime) {
		this.referenceTime = referenceTime;
		showTime();
	}

	/** A text shown before the time, such as "Ending on ". */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
		showTime();
	}

	private void showTime() {
		setText(prefix + DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(updater, UPDATE_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(updater);
		super.onDetachedFromWindow();
	}
}
