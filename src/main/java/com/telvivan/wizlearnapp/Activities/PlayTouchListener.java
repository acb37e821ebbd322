/*
 * Starts playback of a stored recording when a touch on the play control ends. It disables play,
 * enables stop, points the shared AudioRecorder at the file, then starts the activity's audio
 * player and the recorder's playback. Every touch event is consumed.
 */
package com.telvivan.wizlearnapp.Activities;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.telvivan.wizlearnapp.util.AudioRecorder;

import java.io.File;

class PlayTouchListener implements View.OnTouchListener {
	final LessonSubActivity activity;
	
	private final String filePath;

	PlayTouchListener(LessonSubActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.disableButton(activity.playButton);
			activity.enableButton(activity.stopButton);
			
			// The file sits in the hidden .asknlearn folder at the root of external storage, so a
			// filePath of a.3gp gives <storage>/.asknlearn/a.3gp.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ ".asknlearn" + File.separator + this.filePath;
			AudioRecorder.getInstance(activity).setAudioFile(path);

			activity.audioPlayer.start();
			AudioRecorder.getInstance(activity).startPlayback();
		}

		return true;
	}

}
