/*
 * Plays one named attachment when the play control is released. The file is found in a hidden
 * folder at the root of external storage and handed to the AudioRecorder instance. That playback
 * starts while the activity's audioPlayer runs alongside it.
 */
package com.telvivan.wizlearnapp.Activities;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.telvivan.wizlearnapp.util.AudioRecorder;

import java.io.File;

class AttachmentPlayTouchListener implements View.OnTouchListener
{
	final AttachmentActivity activity;
	final String fileName;

	AttachmentPlayTouchListener (AttachmentActivity attachmentActivity, String fileName)
	{
		activity = attachmentActivity;
		this.fileName = fileName;
	}

	/**
	 * On touch release, plays the attachment's audio file from external storage.
	 */
	@Override
	public boolean onTouch (View view, MotionEvent motionEvent)
	{
		if (motionEvent.getAction () == MotionEvent.ACTION_UP)
		{
			// Sets the buttons the opposite way from AttachmentStopTouchListener before playback
			// starts.
			activity.disableButton (activity.playButton);
			activity.enableButton (activity.stopButton);

			String path = Environment.getExternalStorageDirectory ().getAbsolutePath ();
			// For a fileName of "a.mp3" the path becomes the external storage directory followed
			// by /.asknlearn/a.mp3.
			path += File.separator + ".asknlearn" + File.separator + fileName;
			// setAudioFile must come before startPlayback so that the recorder plays this file.
			AudioRecorder.getInstance (activity).setAudioFile (path);
			activity.audioPlayer.start ();
			AudioRecorder.getInstance (activity).startPlayback ();
		}
		// Returning true consumes every touch, including DOWN and MOVE, so the view gets no click
		// handling of its own.
		return true;
	}
}
