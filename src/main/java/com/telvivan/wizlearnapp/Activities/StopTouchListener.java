/*
 * Handles touches on LessonSubActivity's stop button. On finger release it disables stop, enables
 * play, and stops both the audio player and AudioRecorder playback.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.MotionEvent;
import android.view.View;

import com.telvivan.wizlearnapp.util.AudioRecorder;

class StopTouchListener implements View.OnTouchListener {

	final LessonSubActivity activity;
	
	StopTouchListener(LessonSubActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.disableButton(activity.stopButton);
			activity.enableButton(activity.playButton);
			
			activity.audioPlayer.stop();
			
			AudioRecorder.getInstance(activity).stopPlayback();
		}

		// Returning true for every event consumes the whole gesture, so the button's own click
		// handling never receives it.
		return true;
	}

}
