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
			activity.hideView(activity.recordButton);
			activity.showView(activity.stopButton);
			activity.hideView(activity.playButton);
			// Playback and the timer start on release; returning true consumes the touch.
			activity.audioRecorder.startPlaying();
			activity.recordTimer.start();
			
		}
		return true;
	}
}
