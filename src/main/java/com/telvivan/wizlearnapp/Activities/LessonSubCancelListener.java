/*
 * When a dialog in LessonSubActivity is cancelled, stops both AudioRecorder playback and the
 * activity's audio player, so no sound keeps playing after the dialog closes.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.DialogInterface;

import com.telvivan.wizlearnapp.util.AudioRecorder;

class LessonSubCancelListener implements DialogInterface.OnCancelListener {

	final LessonSubActivity activity;
	
	LessonSubCancelListener(LessonSubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AudioRecorder.getInstance(activity).stopPlayback();
		activity.audioPlayer.stop();
	}

}
