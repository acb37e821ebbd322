/*
 * Starts audio recording on finger release, attaches the recorder's file to the post as audio
 * media and leaves only the stop button enabled; without external storage it only warns.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.AsknlearnUtils;

class BlogPostRecordTouchListener implements android.view.View.OnTouchListener {

	private final BlogPostActivity activity;

	BlogPostRecordTouchListener(BlogPostActivity blogPostActivity) {
		activity = blogPostActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The storage check runs before the action check, so the toast appears for each touch
		// event, down and up alike.
		if (!AsknlearnUtils.isExternalStorageMounted()){
			Toast.makeText(activity, R.string.sorry_no_sd_card_found, Toast.LENGTH_LONG).show();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP){
			activity.audioRecorder.startRecording();
			activity.timer.start();
			

			String filename = AsknlearnUtils.getFileName(activity.audioRecorder.getAudioFile().getAbsolutePath());
			String extension = AsknlearnUtils.getFileExtension(filename);
			// The suffix is a dot plus the extension: if the helpers yield rec.3gp and 3gp, the
			// call gets .3gp.
			activity.setMediaFile(activity.audioRecorder.getAudioFile(), "Audio", "."+extension);
			activity.disableButton(activity.recordButton);
			activity.enableButton(activity.stopButton);
			activity.disableButton(activity.playButton);
		}
		return true;
	}
}
