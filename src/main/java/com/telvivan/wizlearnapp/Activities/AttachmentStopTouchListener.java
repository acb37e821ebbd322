/*
 * Ends attachment playback when the stop control is released and leaves the play control ready to
 * start again.
 */
package com.telvivan.wizlearnapp.Activities;

import android.view.MotionEvent;
import android.view.View;

import com.telvivan.wizlearnapp.util.AudioRecorder;

/**
 * On release, swaps the buttons, stops the animation and stops audio playback. This mirrors
 * AttachmentPlayTouchListener.
 */
class AttachmentStopTouchListener implements View.OnTouchListener
{
	final AttachmentActivity activity;

	AttachmentStopTouchListener (AttachmentActivity attachmentActivity)
	{
		activity = attachmentActivity;
	}

	@Override
	public boolean onTouch (View view, MotionEvent motionEvent)
	{
		if (motionEvent.getAction () == MotionEvent.ACTION_UP)
		{
			activity.disableButton (activity.stopButton);
			activity.enableButton (activity.playButton);

			// The player stops before the recorder, the reverse of the order used when starting.
			activity.audioPlayer.stop ();
			AudioRecorder.getInstance (activity).stopPlayback ();
		}
		return true;
	}
}
