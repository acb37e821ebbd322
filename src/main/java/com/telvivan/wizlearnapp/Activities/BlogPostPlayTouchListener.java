/*
 * On finger release, switches the recording controls to playback mode, then starts playback and
 * the timer.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.MotionEvent;
import android.view.View;

class BlogPostPlayTouchListener implements View.OnTouchListener {

	private final BlogPostActivity activity;

	BlogPostPlayTouchListener(BlogPostActivity blogPostActivity) {
		activity = blogPostActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP){
			// only the stop button stays visible during playback
			activity.disableButton(activity.recordButton);
			activity.enableButton(activity.stopButton);
			activity.disableButton(activity.playButton);
			activity.audioRecorder.startPlayback();
			activity.timer.start();
			
		}
		// Returning true consumes every touch event, including the ones ignored above, so the
		// view's own click handling does not run.
		return true;
	}
}
