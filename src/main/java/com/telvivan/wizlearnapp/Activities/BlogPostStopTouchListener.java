/*
 * On finger release, ends recording: play and record become usable again, stop is disabled, then
 * the timer and the recorder are stopped in that order.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.MotionEvent;
import android.view.View;

class BlogPostStopTouchListener implements View.OnTouchListener {

	private final BlogPostActivity activity;

	BlogPostStopTouchListener(BlogPostActivity blogPostActivity) {
		activity = blogPostActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP){
			// enable buttons
			activity.enableButton(activity.playButton);
			activity.enableButton(activity.recordButton);
			activity.disableButton(activity.stopButton);
			activity.timer.stop();
			activity.audioRecorder.stopRecording();
			
		}
		// Consumes every event, as the play and record listeners do.
		return true;
	}
}
